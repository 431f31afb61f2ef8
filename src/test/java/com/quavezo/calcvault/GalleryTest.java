/*
 * Drives the gallery screen against FakeMediaStore rows that point at real files under external
 * storage. Each test checks how rows are grouped into folders for the gallery type. Opening a
 * folder lists its items. The photo test also locks selected photos into a vault folder under the
 * cache directory. It checks the preference that maps each locked file to its source path, the
 * deleted media row, and the name given to a second photo of the same name.
 */
package com.quavezo.calcvault;

import static com.quavezo.calcvault.TestSupport.idle;
import static com.quavezo.calcvault.TestSupport.prefs;
import static com.quavezo.calcvault.TestSupport.row;
import static com.quavezo.calcvault.TestSupport.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    private final File cache = RuntimeEnvironment.getApplication().getCacheDir();
    private final File storage = Environment.getExternalStorageDirectory();
    private FakeMediaStore media;

    @Before
    public void registerTheMediaStore() {
        TestSupport.runTasksAtOnce();
        // Registering under the real media authority sends the gallery's content-resolver queries
        // to this fake.
        media = Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
    }

    private Activity gallery(int type, String folder) {
        // Creates the target folder first so locked files have somewhere to land.
        new File(cache, folder).mkdirs();
        Intent intent = new Intent().putExtra("GALLERY_TYPE", type).putExtra("INTENT_FOLDER_NAME", folder);
        Activity gallery = Robolectric.buildActivity(HC_GalleryActivity.class, intent).setup().get();
        // Gives the gallery's loading time to finish before the test reads the list.
        idle(400);
        return gallery;
    }

    private String text(Activity activity, int position, int viewId) {
        return ((TextView) row(activity, R.id.recyclerGallery, position).findViewById(viewId)).getText().toString();
    }

    private int count(Activity activity) {
        return ((RecyclerView) activity.findViewById(R.id.recyclerGallery)).getAdapter().getItemCount();
    }

    @Test
    public void locksTheSelectedPhotosOfAFolderIntoTheVault() throws Exception {
        File first = write(new File(storage, "DCIM/Camera/p1.jpg"), "1");
        File second = write(new File(storage, "DCIM/Camera/p2.jpg"), "2");
        media.add(first.getPath(), "image/jpeg", "Camera", "p1", null);
        media.add(second.getPath(), "image/jpeg", "Camera", "p2", null);
        media.add(write(new File(storage, "Movies/m.mp4"), "m").getPath(), "video/mp4", "Movies", "m", null);
        Activity gallery = gallery(0, "1_4_3_2Photos/");
        // Images only: the mp4 row fails the image mime match, so Camera is the one folder, with a
        // count of 2.
        assertEquals(1, count(gallery));
        assertEquals("Camera", text(gallery, 0, R.id.txtName));
        assertEquals("2", text(gallery, 0, R.id.txtCount));

        row(gallery, R.id.recyclerGallery, 0).performClick();
        idle(400);
        assertEquals("Camera", ((TextView) gallery.findViewById(R.id.txtTittle)).getText().toString());
        assertEquals(2, count(gallery));
        gallery.findViewById(R.id.imgLock).performClick();
        // Locking with nothing selected only shows a toast.
        assertEquals(gallery.getString(R.string.You_need_to_select_at_least_one_image), ShadowToast.getTextOfLatestToast());

        // The asserts below expect these two presses to leave nothing selected. Row 1 then turns
        // p2 on, and the two taps on row 0 turn p1 on and then off, so only p2 is locked.
        gallery.findViewById(R.id.imgSelectAll).performClick();
        gallery.findViewById(R.id.imgSelectAll).performClick();
        row(gallery, R.id.recyclerGallery, 1).performClick();
        row(gallery, R.id.recyclerGallery, 0).performClick();
        row(gallery, R.id.recyclerGallery, 0).performClick();
        gallery.findViewById(R.id.imgLock).performClick();
        idle(400);
        File locked = new File(cache, "1_4_3_2Photos/p2.jpg");
        assertTrue(locked.exists());
        assertFalse(new File(cache, "1_4_3_2Photos/p1.jpg").exists());
        // The preference keyed by the locked file's path holds the path it came from.
        assertEquals(second.getAbsolutePath(), prefs().getString(locked.getAbsolutePath(), null));
        Cursor left = gallery.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_data"}, null, null, null);
        // The locked photo's media row was deleted, leaving p1 as the one image row.
        assertEquals(1, left.getCount());
        left.close();
        // Back in the folder list, Camera now counts only p1.
        assertEquals("1", text(gallery, 0, R.id.txtCount));

        media.add(write(new File(storage, "Pictures/s.jpg"), "s").getPath(), "image/jpeg", "Screenshots", "s", null);
        media.add(write(new File(storage, "Pictures/p2.jpg"), "x").getPath(), "image/jpeg", "Screenshots", "p2", null);
        // Each pass opens the first folder in the list: first Camera, holding only p1, then
        // Screenshots, holding s.jpg and the second p2.jpg, once Camera is empty.
        for (String name : new String[]{"p1.jpg", "s.jpg"}) {
            row(gallery, R.id.recyclerGallery, 0).performClick();
            idle(400);
            gallery.findViewById(R.id.imgSelectAll).performClick();
            gallery.findViewById(R.id.imgLock).performClick();
            idle(400);
            assertTrue(name, new File(cache, "1_4_3_2Photos/" + name).exists());
        }
        // A photo of the same name from another folder is kept beside the first.
        assertEquals("2", new String(Files.readAllBytes(locked.toPath())));
        // The clash is settled by putting " (1)" before the extension, so the earlier file is not
        // overwritten.
        assertEquals("x", new String(Files.readAllBytes(new File(cache, "1_4_3_2Photos/p2 (1).jpg").toPath())));
    }

    @Test
    public void aPhotoWithoutABucketNameIsListedUnderItsFolder() throws Exception {
        media.add(write(new File(storage, "top.jpg"), "t").getPath(), "image/jpeg", null, "top", null);
        media.add(write(new File(storage, "DCIM/Camera/p.jpg"), "p").getPath(), "image/jpeg", "Camera", "p", null);
        Activity gallery = gallery(0, "1_4_3_2Photos/");
        assertEquals(2, count(gallery));
        // A row with a null bucket is grouped under the name of the folder that holds the file,
        // and that group is listed first here.
        assertEquals(storage.getName(), text(gallery, 0, R.id.txtName));
    }

    @Test
    public void soundsAreGroupedByAlbumWithTheirTitles() throws Exception {
        media.add(write(new File(storage, "Music/a.mp3"), "a").getPath(), "audio/mpeg", null, "Song A", "Album");
        media.add(write(new File(storage, "Music/b.mp3"), "b").getPath(), "audio/mpeg", null, "Song B", "Album");
        // This row's file is never written, and the single folder below shows that a missing file
        // is left out of the list.
        media.add(new File(storage, "Music/gone.mp3").getPath(), "audio/mpeg", null, "Gone", "Lost");
        Activity gallery = gallery(2, "1_4_3_2Files/");
        assertEquals(1, count(gallery));
        assertEquals("Album", text(gallery, 0, R.id.txtName));
        row(gallery, R.id.recyclerGallery, 0).performClick();
        idle(400);
        // Titles come from the title column, and rows keep the order they were added in, so Song B
        // is second.
        assertEquals("Song B", text(gallery, 1, R.id.txtName));
    }

    @Test
    public void documentsAreGroupedByExtensionWithoutMediaOrZips() throws Exception {
        media.add(write(new File(storage, "Download/report.pdf"), "r").getPath(), "application/pdf", null, null, null);
        media.add(write(new File(storage, "Download/all.zip"), "z").getPath(), "application/zip", null, null, null);
        media.add(write(new File(storage, "Download/p.jpg"), "p").getPath(), "image/jpeg", null, null, null);
        Activity gallery = gallery(3, "1_4_3_2Files/");
        // The zip and the jpg are left out, and the pdf is grouped under its extension with the
        // first letter capitalised.
        assertEquals(1, count(gallery));
        assertEquals("Pdf", text(gallery, 0, R.id.txtName));
        row(gallery, R.id.recyclerGallery, 0).performClick();
        idle(400);
        // Items are shown by file name without the extension.
        assertEquals("report", text(gallery, 0, R.id.txtName));
    }
}
