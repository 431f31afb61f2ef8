/*
 * Lets the user browse device photos, videos, sounds or other files grouped into folders, select
 * items and copy them into a private cache folder. The gallery type and the cache subfolder name
 * come from the launching intent. LoadTask queries MediaStore off the main thread and fills the
 * shared folders list. showFolders and onFolderClick then swap the RecyclerView between a folder
 * list and a three-column item grid, fading it out and back in. Pressing the lock button reruns
 * LoadTask, which first copies the adapter's selected files, unlists them from MediaStore and then
 * rebuilds the folder list.
 */
package com.quavezo.calcvault;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.constraint.Group;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavezo.calcvault.helper.AudioItem;
import com.quavezo.calcvault.helper.MediaFolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

import unnamed.AdapterActionListener;
import unnamed.FolderAdapter;
import unnamed.LoadingDialog;
import unnamed.MediaAdapter;

/**
 * Acts as its own folder and item callback for the adapters and as the click handler for the lock
 * and select-all buttons.
 */
public class HC_GalleryActivity extends Activity implements AdapterActionListener, View.OnClickListener {

    RecyclerView recyclerView;

    ImageView selectAllImage;

    MediaAdapter adapter;

    /**
     * Written by LoadTask on a background thread and read on the UI thread only after
     * onPostExecute; folder positions from the adapter index into this list.
     */
    ArrayList<MediaFolder> folders;

    LoadingDialog loadingDialog;

    TextView titleText;

    Group buttonGroup;

    /**
     * Decides what Back does; it changes only when a fade-out animation ends, not at the moment of
     * the tap.
     */
    boolean atFolderList = true;
    /**
     * 0 photos, 1 videos, 2 sounds, anything else documents; it defaults to 0 when the intent
     * carries no value.
     */
    int galleryType;
    /**
     * Name of the subfolder under the app cache directory that receives copied files.
     */
    String folderName;

    /**
     * Closes this screen when a local broadcast with the matching action arrives; it is registered
     * in onResume and unregistered in onDestroy.
     */
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("AccelerometerService", "HC_GalleryActivity Finished");
            finish();
        }
    };
    /**
     * Mirrors the select-all button icon, so it must be reset whenever a new adapter is installed.
     */
    private boolean allSelected = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        Typeface tf = Typeface.createFromAsset(getAssets(), getString(R.string.interface_font));

        titleText = findViewById(R.id.txtTittle);
        titleText.setTypeface(tf);

        galleryType = getIntent().getIntExtra("GALLERY_TYPE", 0);
        folderName = getIntent().getStringExtra("INTENT_FOLDER_NAME");

        findViewById(R.id.imgLock).setOnClickListener(this);
        selectAllImage = findViewById(R.id.imgSelectAll);
        selectAllImage.setOnClickListener(this);
        buttonGroup = findViewById(R.id.groupButtons);

        // The lock and select-all buttons stay hidden until a folder is opened, so adapter is
        // never used by onClick while it is null.
        buttonGroup.setVisibility(View.GONE);

        recyclerView = findViewById(R.id.recyclerGallery);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(HC_GalleryActivity.this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        loadingDialog = new LoadingDialog(HC_GalleryActivity.this);
        loadingDialog.setMessage(getString(R.string.please_wait));
        loadingDialog.setCancelable(false);

        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // On the first run adapter is still null, so the task only loads folders.
        LoadTask loadTask = new LoadTask();
        loadTask.execute();
    }

    /**
     * Fades the list out over 150 ms, swaps in a vertical FolderAdapter over the current folders
     * and fades back in; the title, flag and buttons change only once the list is invisible.
     */
    private void showFolders() {
        recyclerView.animate().alpha(0f).setDuration(150).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                atFolderList = true;

                // A type outside 0–3 leaves the title unchanged.
                switch (galleryType) {
                    case 0:
                        titleText.setText(R.string.photos);
                        break;
                    case 1:
                        titleText.setText(R.string.videos);
                        break;
                    case 2:
                        titleText.setText(R.string.sounds);
                        break;
                    case 3:
                        titleText.setText(R.string.files);
                        break;
                }

                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(HC_GalleryActivity.this);
                linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(linearLayoutManager);

                recyclerView.setAdapter(new FolderAdapter(folders, HC_GalleryActivity.this, HC_GalleryActivity.this, galleryType));

                buttonGroup.setVisibility(View.GONE);
                recyclerView.animate().alpha(1).setDuration(150).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                    }
                });
            }
        });
    }

    /**
     * Deletes the MediaStore row for a file so it drops out of media listings; the file on disk is
     * untouched.
     */
    public static void removeFromMediaStore(ContentResolver contentResolver, File file) {
        String canonicalPath;
        try {
            canonicalPath = file.getCanonicalPath();
        } catch (IOException ioe) {
            canonicalPath = file.getAbsolutePath();
        }

        Uri uri = MediaStore.Files.getContentUri("external");

        // Matches on the stored data path; the canonical path is tried first because it resolves
        // links and relative segments.
        int deleted = contentResolver.delete(uri,
                MediaStore.Images.ImageColumns.DATA + "=?", new String[]{canonicalPath});

        // The second try uses the absolute path only when the first deleted nothing and the two
        // spellings differ, for example a link path versus its resolved target.
        if (deleted == 0 && !file.getAbsolutePath().equals(canonicalPath)) {
            contentResolver.delete(uri,
                    MediaStore.Images.ImageColumns.DATA + "=?", new String[]{file.getAbsolutePath()});
        }
    }

    /**
     * Item taps need no handling in this class.
     */
    @Override
    public void onItemClick(int viewId, int position) {

    }

    /**
     * Fades out, then replaces the list with a three-column grid of the tapped folder's items and
     * shows the selection buttons.
     */
    @Override
    public void onFolderClick(int viewId, int position) {

        recyclerView.animate().alpha(0f).setDuration(150).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                atFolderList = false;

                titleText.setText(folders.get(position).getDisplayName());
                adapter = new MediaAdapter(folders.get(position).getPaths(), folders.get(position).getTitles(), HC_GalleryActivity.this, galleryType);
                recyclerView.setLayoutManager(new GridLayoutManager(HC_GalleryActivity.this, 3));
                recyclerView.setAdapter(adapter);
                // A fresh adapter starts with nothing selected, so the flag and icon are put back
                // in step with it.
                allSelected = false;
                selectAllImage.setImageResource(R.drawable.ic_done_all_black_24dp);
                buttonGroup.setVisibility(View.VISIBLE);
                recyclerView.animate().alpha(1).setDuration(150).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);

                    }
                });
            }
        });
    }

    /**
     * From a folder's contents Back returns to the folder list; from the folder list it closes the
     * screen.
     */
    @Override
    public void onBackPressed() {
        if (atFolderList) {
            finish();
        } else {
            showFolders();
        }
    }

    /**
     * Shows a non-cancelable wait dialog, copies any selected files, reloads folders for
     * galleryType and then redisplays the folder list.
     */
    private class LoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {

            // Selected files are copied before the reload, so that the rebuilt list no longer
            // shows items just removed from MediaStore.
            if (adapter != null) {
                ArrayList<String> paths = adapter.getSelectedPaths();

                for (String s : paths) {
                    Log.e("HC_GalleryActivity", s);
                    cacheFile(s);
                }
            }

            // 0 = photos, 1 = videos, 2 = sounds, anything else = documents
            if (galleryType == 0 ||
                    galleryType == 1) {
                folders = loadMediaFolders(galleryType);
            } else if (galleryType == 2) {
                folders = loadAudioFolders();
            } else {
                folders = loadDocumentFolders();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Always returns to the folder list, even when the call came from inside a folder.
            showFolders();
            // An exception from dismiss is only printed, so showing the folders is not undone.
            try {
                loadingDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingDialog.show();
        }
    }

    /**
     * Copies one existing file into cacheDir/folderName, saves a preference that maps the copy's
     * path to the source path, and unlists the source from MediaStore; the source file itself is
     * left in place. A missing source does nothing, and any exception is only printed.
     */
    private void cacheFile(String path) {
        File fileSrc = new File(path);
        if (fileSrc.exists()) {
            FileChannel in = null;
            FileChannel out = null;
            try {
                MimeTypeMap.getFileExtensionFromUrl(getPathFromUri(Uri.fromFile(fileSrc)));

                Log.e("FileName", "FN: " + fileSrc.getName());
                File fileDest = new File(getCacheDir().getAbsolutePath() +
                        File.separator + folderName + File.separator + fileSrc.getName());
                // A file of the same name already in the folder is kept: the copy gets a number,
                // e.g. "a (1).jpg".
                int dot = fileSrc.getName().lastIndexOf('.');
                // Each try rebuilds the name from the source, so numbers do not pile up: if a.jpg
                // and a (1).jpg already exist, the copy becomes a (2).jpg. A name whose only dot
                // is at index 0, such as .nomedia, becomes .nomedia (1).
                for (int i = 1; fileDest.exists(); i++) {
                    fileDest = new File(fileDest.getParent(), dot > 0 ? fileSrc.getName().substring(0, dot) + " (" + i + ")" + fileSrc.getName().substring(dot) : fileSrc.getName() + " (" + i + ")");
                }

                in = new FileInputStream(fileSrc).getChannel();
                // FileOutputStream creates or truncates the chosen destination; the loop above
                // made sure no existing file has that name.
                out = new FileOutputStream(fileDest).getChannel();
                if (in != null)
                    out.transferFrom(in, 0, in.size());
                if (in != null) {
                    in.close();
                }
                out.close();

                // remember where the cached copy originally came from
                SharedPreferences prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                // Keys are cached paths and values are source paths, stored in the preferences
                // file named after the package.
                editor.putString(fileDest.getAbsolutePath(), fileSrc.getAbsolutePath()).apply();

                // Runs only after the copy and preference write succeed; an earlier exception
                // skips it.
                removeFromMediaStore(getContentResolver(), fileSrc);

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closing again after a copy that worked does nothing.
                try {
                    if (in != null) {
                        in.close();
                    }
                    if (out != null) {
                        out.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Groups audio rows by the folder name AudioItem derives from each path. A folder is created
     * only when its first file exists on disk; later rows for that folder are appended without a
     * disk check.
     */
    private ArrayList<MediaFolder> loadAudioFolders() {
        ArrayList<MediaFolder> folders = new ArrayList<>();

        final String[] projection = {
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.DATA, // The path to the music file
                MediaStore.Audio.Media._ID
        };

        // Rows come back sorted by title, so each folder's lists are in title order.
        Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Audio.Media.TITLE);
        if (cursor != null) {
            int folderIndex = 0;
            boolean isFolder = false;
            while (cursor.moveToNext()) {
                // Indexes follow the projection: 0 title, 1 artist, 2 album, 4 data path.
                AudioItem audioItem = new AudioItem(cursor.getString(0), cursor.getString(1),
                        cursor.getString(2), cursor.getString(4));

                // Linear search by name; with no match isFolder ends false, and the row may start
                // a new folder.
                for (int i = 0; i < folders.size(); i++) {
                    isFolder = folders.get(i).getName().equals(audioItem.getFolderName());
                    if (isFolder) {
                        folderIndex = i;
                        break;
                    }
                }

                if (isFolder) {
                    // Paths and titles are copied, extended and set back together, so the two
                    // lists stay the same length and index-aligned.
                    ArrayList<String> paths = new ArrayList<>(folders.get(folderIndex).getPaths());
                    ArrayList<String> title = new ArrayList<>(folders.get(folderIndex).getTitles());
                    paths.add(audioItem.getPath());
                    title.add(audioItem.getTitle());

                    folders.get(folderIndex).setPaths(paths);
                    folders.get(folderIndex).setTitles(title);

                } else if (new File(audioItem.getPath()).exists()) {
                    ArrayList<String> paths = new ArrayList<>();
                    ArrayList<String> title = new ArrayList<>();

                    paths.add(audioItem.getPath());
                    title.add(audioItem.getTitle());

                    MediaFolder mediaFolder = new MediaFolder();

                    mediaFolder.setName(audioItem.getFolderName());
                    mediaFolder.setPaths(paths);
                    mediaFolder.setTitles(title);

                    folders.add(mediaFolder);
                }
            }
            cursor.close();

        }
        return folders;
    }

    /**
     * Builds folders from the MediaStore Files table for every row whose MIME type is not image,
     * video or audio and is not application/zip; each folder holds one file extension.
     */
    private ArrayList<MediaFolder> loadDocumentFolders() {

        ArrayList<MediaFolder> folders = new ArrayList<>();

        Uri uri = MediaStore.Files.getContentUri("external");
        // With a null projection all columns are returned, and the code below reads column 7 as
        // the MIME type and column 1 as the path by position.
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        if (cursor != null) {
            int folderIndex = 0;
            boolean isFolder = false;

            while (cursor.moveToNext()) {

                // Rows with no MIME type are skipped.
                if (cursor.getString(7) != null) {
                    if (!cursor.getString(7).contains("image/") &&
                            !cursor.getString(7).contains("video/") &&
                            !cursor.getString(7).contains("audio/") &&
                            !cursor.getString(7).equals("application/zip")) {
                        String absolutePath = cursor.getString(1);

                        if (new File(absolutePath).exists()) {

                            String extension;
                            int lastIndexOfDot = absolutePath.lastIndexOf(".");

                            if (lastIndexOfDot != -1) {
                                // For /sdcard/Docs/report.pdf the extension is pdf.
                                extension = absolutePath.substring(lastIndexOfDot + 1, absolutePath.length());
                            } else {
                                // A path with no dot is grouped under a localized unknown label.
                                extension = getString(R.string.unknow);
                            }
                            // Capitalizes the first letter, so pdf becomes the folder name Pdf.
                            String folderName = extension.substring(0, 1).toUpperCase() + extension.substring(1);

                            Log.e("absolutePath", absolutePath);
                            Log.e("Folder", folderName);

                            for (int i = 0; i < folders.size(); i++) {
                                isFolder = folders.get(i).getName().equals(folderName);
                                if (isFolder) {
                                    folderIndex = i;
                                    break;
                                }
                            }

                            if (isFolder) {

                                // The title is the file name between the last slash and the last
                                // dot: /sdcard/Docs/report.pdf gives report.
                                int titleStartIndex = absolutePath.lastIndexOf("/") + 1;
                                int titleEndIndex = absolutePath.lastIndexOf(".");
                                String title = "Unknown";
                                if (titleStartIndex != -1 && titleEndIndex != -1) {
                                    title = absolutePath.substring(titleStartIndex, titleEndIndex);
                                }

                                ArrayList<String> paths = new ArrayList<>(folders.get(folderIndex).getPaths());
                                ArrayList<String> titles = new ArrayList<>(folders.get(folderIndex).getTitles());
                                paths.add(absolutePath);
                                titles.add(title);

                                folders.get(folderIndex).setPaths(paths);
                                folders.get(folderIndex).setTitles(titles);

                            } else if (new File(absolutePath).exists()) {
                                ArrayList<String> paths = new ArrayList<>();
                                ArrayList<String> titles = new ArrayList<>();

                                int titleStartIndex = absolutePath.lastIndexOf("/") + 1;
                                int titleEndIndex = absolutePath.lastIndexOf(".");
                                String title = "Unknown";
                                if (titleStartIndex != -1 && titleEndIndex != -1) {
                                    title = absolutePath.substring(titleStartIndex, titleEndIndex);
                                }

                                paths.add(absolutePath);
                                titles.add(title);

                                MediaFolder mediaFolder = new MediaFolder();

                                mediaFolder.setName(folderName);
                                mediaFolder.setPaths(paths);
                                mediaFolder.setTitles(titles);

                                folders.add(mediaFolder);
                            }
                        }
                    }
                }
            }
            cursor.close();
        }

        return folders;
    }

    /**
     * Looks up the data column for a URI and falls back to the URI's string form when the query
     * finds no row or a null value.
     */
    public String getPathFromUri(Uri uri) {
        String result = null;
        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
            result = cursor.getString(column_index);
            cursor.close();
        }
        if (result == null) {
            result = uri.toString();
        }
        return result;
    }

    /**
     * Groups image rows (type 0) or video rows (any other type) by bucket display name, storing
     * paths only. A folder starts only when its first file exists on disk.
     */
    public ArrayList<MediaFolder> loadMediaFolders(int mediaType) {

        ArrayList<MediaFolder> folders = new ArrayList<>();

        Uri mediaUri = null;

        if (mediaType == 0) {
            mediaUri = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        } else {
            mediaUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        }
        Cursor cursor = null;

        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        // Newest-first order by date taken carries through, so each folder lists its most recent
        // items first.
        cursor = getApplicationContext().getContentResolver().query(mediaUri, projection, null, null,
                MediaStore.Images.Media.DATE_TAKEN + " DESC");
        if (cursor != null) {
            int column_index_data = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            int column_index_folder_name = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);

            int folderIndex = 0;
            boolean isFolder = false;
            while (cursor.moveToNext()) {
                String absolutePath = cursor.getString(column_index_data);
                // A row without a bucket name, such as a file at the top of storage, is grouped
                // under the name of its folder.
                String bucketName = cursor.getString(column_index_folder_name) != null ? cursor.getString(column_index_folder_name) : new File(absolutePath).getParentFile().getName();
                Log.e("Column", absolutePath);
                Log.e("Folder", bucketName);

                for (int i = 0; i < folders.size(); i++) {
                    isFolder = folders.get(i).getName().equals(bucketName);
                    if (isFolder) {
                        folderIndex = i;
                        break;
                    }
                }
                // Appends to a matched folder by copying its path list, adding the path and
                // setting the list back.
                if (isFolder) {

                    ArrayList<String> paths = new ArrayList<>(folders.get(folderIndex).getPaths());
                    paths.add(absolutePath);

                    folders.get(folderIndex).setPaths(paths);
                } else if (new File(absolutePath).exists()) {

                    ArrayList<String> paths = new ArrayList<>();
                    paths.add(absolutePath);

                    MediaFolder mediaFolder = new MediaFolder();
                    mediaFolder.setName(bucketName);
                    mediaFolder.setPaths(paths);

                    folders.add(mediaFolder);
                }
            }
            cursor.close();
        }

        return folders;
    }

    /**
     * Handles the lock and select-all buttons, which are visible only while a folder's grid is
     * shown.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgLock:
                // Copying needs at least one selected item; otherwise a short toast explains why
                // nothing happens.
                if (adapter.hasSelection()) {
                    LoadTask loadTask = new LoadTask();
                    loadTask.execute();
                } else {
                    Toast.makeText(HC_GalleryActivity.this, getString(R.string.You_need_to_select_at_least_one_image), Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.imgSelectAll:
                // A flag that toggles on each tap; opening a folder resets it.
                allSelected = !allSelected;

                if (allSelected) {
                    adapter.selectAll();
                    selectAllImage.setImageResource(R.drawable.ic_close_black_24dp_new);
                } else {
                    adapter.deselectAll();
                    selectAllImage.setImageResource(R.drawable.ic_done_all_black_24dp);
                }

                break;

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listens only for this exact action string, delivered inside the app through
        // LocalBroadcastManager.
        LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver, new IntentFilter("LOCAL_BROADCAST_MANAGER_INTENT"));
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
    }

}
