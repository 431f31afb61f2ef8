/*
 * Shows a menu of ways to add items to one folder under the app's private cache directory, named
 * by the "INTENT_FOLDER_NAME" extra. Gallery, record-audio and create-file buttons start other
 * screens and pass the folder name on. The two camera buttons start the system capture app, which
 * writes to a timestamped file in the external cache. Every returning result, whatever its code,
 * moves the last captured file into the folder when filePath is set, then sends the local
 * broadcast "LOCAL_BROADCAST_MANAGER_INTENT_REFRESH_ADAPTER". A local receiver closes the screen
 * on "LOCAL_BROADCAST_MANAGER_INTENT".
 */
package com.quavezo.calcvault;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.Calendar;

import unnamed.CaptureCallback;

public class HC_AddItemsActivity extends Activity implements CaptureCallback, View.OnClickListener {
    private AdView adView;
    ImageView btnAudioGallery;
    ImageView btnCameraPicture;
    ImageView btnCameraVideo;
    ImageView btnCreateFile;
    ImageView btnGalleryFile;
    ImageView btnPictureGallery;
    ImageView btnRecordAudio;
    ImageView btnVideoGallery;
    /**
     * The capture launchers set fileName and filePath together, and onActivityResult reads them.
     * They are never cleared, so a later result, even from a gallery screen, calls
     * moveFileToFolder again with the same path; that does nothing once the source file is gone.
     */
    String fileName = null;
    String filePath = null;
    String folderName;
    private BroadcastReceiver finishReceiver = new AddItemsFinishReceiver();

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_add_items);
        this.folderName = getIntent().getStringExtra("INTENT_FOLDER_NAME");
        Log.e("HC_AddItemsActivity", "FolderName: " + this.folderName);
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.fbbanner_add_item);
        this.adView = new AdView(this, getString(R.string.fb_banner), AdSize.BANNER_320_50);
        linearLayout.addView(this.adView);
        this.adView.loadAd();
        this.btnPictureGallery = (ImageView) findViewById(R.id.btnGalleryPicture);
        this.btnPictureGallery.setOnClickListener(this);
        this.btnVideoGallery = (ImageView) findViewById(R.id.btnGalleryVideo);
        this.btnVideoGallery.setOnClickListener(this);
        this.btnCameraPicture = (ImageView) findViewById(R.id.btnCameraPicture);
        this.btnCameraPicture.setOnClickListener(this);
        this.btnCameraVideo = (ImageView) findViewById(R.id.btnCameraVideo);
        this.btnCameraVideo.setOnClickListener(this);
        this.btnAudioGallery = (ImageView) findViewById(R.id.btnGalleryAudio);
        this.btnAudioGallery.setOnClickListener(this);
        this.btnRecordAudio = (ImageView) findViewById(R.id.btnRecordAudio);
        this.btnRecordAudio.setOnClickListener(this);
        this.btnGalleryFile = (ImageView) findViewById(R.id.btnGalleryFile);
        this.btnGalleryFile.setOnClickListener(this);
        this.btnCreateFile = (ImageView) findViewById(R.id.btnCreateFile);
        this.btnCreateFile.setOnClickListener(this);
        findViewById(R.id.imgBack).setOnClickListener(new AddItemsBackClickListener());
    }

    @Override
    public void onClick(View view) {
        // Create-file and record-audio open their own screens. The camera buttons return early
        // because they start capture themselves. The four gallery buttons open the same gallery
        // screen with GALLERY_TYPE 0 for pictures, 1 for video, 2 for audio and 3 for files. An id
        // that matches none of these leaves intent null, so nothing starts.
        int id = view.getId();
        Intent intent = null;
        if (id != R.id.btnCreateFile) {
            if (id == R.id.btnRecordAudio) {
                intent = new Intent(this, HC_RecordAudioActivity.class);
                intent.putExtra("INTENT_RECORD_AUDIO_OPEN_FROM_GALLERY", true);
            } else {
                switch (id) {
                    case R.id.btnCameraPicture:
                        launchImageCapture(0);
                        return;
                    case R.id.btnCameraVideo:
                        launchVideoCapture(1);
                        return;
                    default:
                        switch (id) {
                            case R.id.btnGalleryAudio:
                                intent = new Intent(this, HC_GalleryActivity.class);
                                intent.putExtra("GALLERY_TYPE", 2);
                                break;
                            case R.id.btnGalleryFile:
                                intent = new Intent(this, HC_GalleryActivity.class);
                                intent.putExtra("GALLERY_TYPE", 3);
                                break;
                            case R.id.btnGalleryPicture:
                                intent = new Intent(this, HC_GalleryActivity.class);
                                intent.putExtra("GALLERY_TYPE", 0);
                                break;
                            case R.id.btnGalleryVideo:
                                intent = new Intent(this, HC_GalleryActivity.class);
                                intent.putExtra("GALLERY_TYPE", 1);
                                break;
                        }
                }
            }
        } else {
            intent = new Intent(this, CreateFileActivity.class);
        }
        if (intent != null) {
            // Every screen started here uses request code 98765, the same as the camera launches,
            // and onActivityResult does not check the code.
            intent.putExtra("INTENT_FOLDER_NAME", this.folderName);
            startActivityForResult(intent, 98765);
        }
    }

    /**
     * Does nothing when the device reports no camera. The output name is "data_" plus the current
     * time in milliseconds plus ".mp4". The int parameter is not read.
     */
    private void launchVideoCapture(int i) {
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            this.fileName = "data_" + Calendar.getInstance().getTimeInMillis() + ".mp4";
            File file = new File(getExternalCacheDir().getAbsolutePath() + File.separator + this.fileName);
            Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            this.filePath = file.getAbsolutePath();
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(this, getString(R.string.app_id_string), file) : Uri.fromFile(file));
            startActivityForResult(intent, 98765);
        }
    }

    private void launchImageCapture(int i) {
        // Unlike the video launcher, this one runs only when i is 0 and catches exceptions. If no
        // app handles the capture intent, the ActivityNotFoundException is logged and no screen
        // opens, but fileName and filePath have already been updated.
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY) && i == 0) {
            try {
                this.fileName = "data_" + Calendar.getInstance().getTimeInMillis() + ".jpeg";
                File file = new File(getExternalCacheDir().getAbsolutePath() + File.separator + this.fileName);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                this.filePath = file.getAbsolutePath();
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(this, getString(R.string.app_id_string), file) : Uri.fromFile(file));
                startActivityForResult(intent, 98765);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("exceptioncamera", "exceptioncamera");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked, so a cancelled capture also reaches the move; the exists
        // check in moveFileToFolder decides whether anything is copied.
        if (this.filePath != null) {
            moveFileToFolder(new File(this.filePath));
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("LOCAL_BROADCAST_MANAGER_INTENT_REFRESH_ADAPTER"));
    }

    private void moveFileToFolder(File file) {
        // The destination keeps the captured file's name inside the current folder under the
        // internal cache directory, for example folder/data_<millis>.jpeg.
        File destination = new File(getCacheDir() + File.separator + this.folderName + File.separator + this.fileName);
        // A missing source is skipped. So is a source already at the destination, because opening
        // it for output would truncate it before the copy.
        if (file.exists() && !file.getAbsolutePath().equals(destination.getAbsolutePath())) {
            FileChannel inChannel = null;
            FileChannel outChannel = null;
            try {
                inChannel = new FileInputStream(file).getChannel();
                outChannel = new FileOutputStream(destination).getChannel();
                if (inChannel != null) {
                    // The copy runs from position 0 for the full source size. The source is
                    // deleted only after both channels close without an exception, so a failed
                    // copy leaves the original in the external cache.
                    outChannel.transferFrom(inChannel, 0L, inChannel.size());
                }
                if (inChannel != null) {
                    inChannel.close();
                }
                outChannel.close();
                file.delete();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closing again after a copy that worked does nothing.
                try {
                    if (inChannel != null) {
                        inChannel.close();
                    }
                    if (outChannel != null) {
                        outChannel.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // Creates a subfolder inside the current folder when the dialog's OK button is pressed
    @Override
    public void onDialogResult(int clickedViewId, String extra) {
        // The new folder's name is "1_4_3_2" followed by the entered text, so entering "trips"
        // creates "1_4_3_2trips" inside the current folder. mkdir creates only that last level, so
        // the current folder must already exist; its return value is not checked.
        if (clickedViewId == R.id.btnDialogFacedownOK && extra.length() > 0) {
            File file = new File(getCacheDir().getAbsolutePath() + File.separator + this.folderName + File.separator + "1_4_3_2" + extra);
            // An existing folder with that name is left as it is.
            if (!file.exists()) {
                file.mkdir();
                Log.e("HC_AddItemsActivity", "Folder Created " + file.getAbsolutePath());
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.finishReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // As in onResume elsewhere, the receiver is registered on every resume and removed only in
        // onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(this.finishReceiver, new IntentFilter("LOCAL_BROADCAST_MANAGER_INTENT"));
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
    }

    /**
     * Any broadcast matching the filter closes this screen; the intent's contents are ignored.
     */
    class AddItemsFinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("AccelerometerService", "HC_AddItemsActivity Finished");
            HC_AddItemsActivity.this.finish();
        }
    }

    /**
     * The back arrow calls onBackPressed, which this class does not override, so Activity's
     * default finishes the screen.
     */
    class AddItemsBackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            HC_AddItemsActivity.this.onBackPressed();
        }
    }
}
