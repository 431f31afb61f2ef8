/*
 * Builds a sorted listing of one directory under the app's cache dir and keeps it in a singleton
 * created on first use, together with a list of folder names. loadFolder() replaces the item list
 * on each call, and getItems() and deselectAll() act on that current list. The folder-name list is
 * swapped for an empty one only when the cache root is listed. Each file becomes a folder entry or
 * a media item according to a MIME type taken from its name or from the content resolver, and each
 * group is then sorted by file name, ignoring case.
 */
package com.quavezo.calcvault.helper;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class VaultManager {
    private static VaultManager instance = null;
    private ArrayList<SelfieItem> files = new ArrayList<SelfieItem>();
    private ArrayList<String> folderNames = new ArrayList<String>();

    /**
     * Creates the instance on the first call; later calls return the same object with its stored
     * lists.
     */
    public static VaultManager getInstance() {
        if (instance == null)
            instance = new VaultManager();

        return instance;
    }

    /**
     * Content URIs ask the resolver; others map the lower-cased extension. Null means unknown
     * type; an exception yields "", which loadFolder() files under type 3.
     */
    private String getMimeType(Context context, Uri uri)
    {
        try {
            // The file URIs that loadFolder passes in take the extension branch.
            if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT))
                return context.getContentResolver().getType(uri);
            else
                return MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri.toString()).toLowerCase());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return "";
    }

    /**
     * Lists cacheDir, or a subfolder when customPath is non-empty, into getItems(). Keys in paths
     * are skipped. foldersFirst true puts folder entries before media.
     */
    public void loadFolder(Context context, String customPath, HashMap<String, SelfieItem> paths, boolean foldersFirst)  {
        // A new list is made on each call, so a list returned earlier by getItems keeps the old
        // entries.
        this.files = new ArrayList<SelfieItem>();

        ArrayList<SelfieItem> folderFiles = new ArrayList<SelfieItem>();
        ArrayList<SelfieItem> mediaFiles  = new ArrayList<SelfieItem>();

        String path;

        // An empty customPath means the cache root. Otherwise customPath is appended after a
        // separator, so "a/b" gives <cache>/a/b. A null customPath throws here.
        if (customPath.length() == 0) {

            path = context.getCacheDir().getAbsolutePath();
            this.folderNames = new ArrayList<String>();
        }
        else
            path = context.getCacheDir().getAbsolutePath() + File.separator+ customPath;

        Log.e("Files", "Path: " + path);
        File directory = new File(path);
        // listFiles returns null when the path is missing or is not a directory, and then the item
        // list stays empty.
        File[] files = directory.listFiles();
        if(files != null) {
            Log.e("Files", "Size: " + files.length);
            boolean skip;
            for (int i = 0; i < files.length; i++) {
                Log.e("Files", "FileName:" + files[i].getName());
                Log.e("Files", "MimeType:" + getMimeType(context, Uri.fromFile(files[i])));
                skip = false;

                // paths holds absolute paths to leave out; null excludes none.
                if (paths != null)
                {
                    if (paths.containsKey(files[i].getAbsolutePath()))
                        skip = true;
                }

                // Files whose path contains this marker are never listed.
                if (files[i].getAbsolutePath().contains("0_0_0_0intruder_"))
                    skip = true;

                    if (!skip) {

                    String mimeType = getMimeType(context, Uri.fromFile(files[i]));

                    // Without a MIME type, only names containing the marker 1_4_3_2 become folder
                    // entries (type 4); other files of unknown type are dropped.
                    if (mimeType == null)
                    {
                        if(files[i].getName().contains("1_4_3_2")) {
                            // The display name drops the first 7 characters of the file name. The
                            // name holds the 7-char marker, so substring(7) stays in range.
                            folderFiles.add(new SelfieItem(files[i].getName().substring(7, files[i].getName().length()), files[i].getName(), files[i].getAbsolutePath(), 4));
                        }
                    }
                    else {
                        // The type codes are image 0, video 1 and audio 2, and any other non-null
                        // type is 3, including the "" returned when a lookup fails.
                        if (mimeType.contains("image/")) {
                            Log.e("fbfilename",files[i].getAbsolutePath());
                            mediaFiles.add(new SelfieItem(files[i].getName(), files[i].getName(), files[i].getAbsolutePath(), 0));
                        }
                        else if (mimeType.contains("video/"))
                            mediaFiles.add(new SelfieItem(files[i].getName(), files[i].getName(), files[i].getAbsolutePath(), 1));
                        else if (mimeType.contains("audio/"))
                            mediaFiles.add(new SelfieItem(files[i].getName(), files[i].getName(), files[i].getAbsolutePath(), 2));
                        else
                            mediaFiles.add(new SelfieItem(files[i].getName(), files[i].getName(), files[i].getAbsolutePath(), 3));
                    }
                }
            }

            // Both comparators order by file name, ignoring case. For folders that includes the 7
            // characters dropped from the display name.
            Collections.sort(folderFiles, new FolderNameComparator());

            Collections.sort(mediaFiles, new MediaNameComparator());

            // foldersFirst decides which sorted group comes first in the list.
            if (foldersFirst)
            {
                this.files.addAll(folderFiles);
                this.files.addAll(mediaFiles);
            }
            else
            {
                this.files.addAll(mediaFiles);
                this.files.addAll(folderFiles);
            }
        }
    }

    public ArrayList<SelfieItem> getItems()
    {
        return this.files;
    }

    public ArrayList<String> getFolderStack()
    {
        return this.folderNames;
    }

    /**
     * Clears the flag only on the items of the current listing.
     */
    public void deselectAll()
    {
        for(SelfieItem item : this.files) {
            item.setSelected(false);
        }
    }

    /**
     * Raw Comparator: compare casts both arguments to SelfieItem, so a list sorted with it must
     * hold only SelfieItems.
     */
    class FolderNameComparator implements Comparator
    {
        public int compareNames(SelfieItem f1, SelfieItem f2)
        {
            return f1.getFileName().compareToIgnoreCase(f2.getFileName());
        }

        @Override
        public int compare(Object arg0, Object arg1) {
            return compareNames((SelfieItem)arg0,(SelfieItem)arg1);
        }
    }

    class MediaNameComparator implements Comparator
    {
        public int compareNames(SelfieItem f1, SelfieItem f2)
        {
            return f1.getFileName().compareToIgnoreCase(f2.getFileName());
        }

        @Override
        public int compare(Object arg0, Object arg1) {
            return compareNames((SelfieItem)arg0,(SelfieItem)arg1);
        }
    }
}
