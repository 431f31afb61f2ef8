/*
 * Runs the main screen of a file vault kept under the app's cache directory, where each vault
 * folder's name starts with "1_4_3_2". VaultManager holds both the loaded item list and a stack of
 * open folder names; getCurrentPath joins that stack into a relative path, and openFolder reloads
 * the list for that path and rebuilds the adapter. Adapter and dialog callbacks lead to
 * onItemClick, onDialogResult and onClick, which rename, share, open or create items directly, or
 * start a background task that deletes, exports to external storage or moves every selected item.
 * Move mode is a separate state: the chosen items are gathered into movingItems, the user browses
 * to a target folder, and the move-here button runs MoveTask there. Shared or viewed files are
 * first copied to the external cache and deleted when request 64281937 returns.
 */
package com.quavezo.calcvault;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.provider.Settings;
import android.support.constraint.Group;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.quavezo.calcvault.helper.WrapContentLinearLayoutManager;
import com.quavezo.calcvault.helper.SelfieItem;
import com.quavezo.calcvault.helper.VaultManager;
import com.quavezo.calcvault.services.AccelerometerSensorService;
import com.quavezo.calcvault.services.CheckAppService;
import com.quavezo.calcvault.services.HomePressListenService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import unnamed.FolderNameDialog;
import unnamed.ItemOptionsDialog;
import unnamed.VaultItemAdapter;
import unnamed.LoadingDialog;
import unnamed.AdapterActionListener;
import unnamed.CaptureCallback;

public class HC_VaultActivity extends Activity implements AdapterActionListener, CaptureCallback, View.OnClickListener {
    /**
     * Rotated 45 degrees when the options menu opens and turned back to zero when it closes;
     * hidden while in move mode.
     */
    ImageView optionsIcon;
    ImageView backIcon;

    ImageView folderFileIcon;
    ImageView gridListIcon;

    /**
     * Shown only in move mode, where a tap moves the gathered items into the folder now open.
     */
    ImageView moveHereIcon;

    /**
     * The three rows of the options menu; expandOptionsMenu and collapseOptionsMenu slide and fade
     * them together.
     */
    LinearLayout lockAppsHolder;
    LinearLayout addItemsHolder;
    LinearLayout createFolderHolder;

    /**
     * Replaced by a new instance on every openFolder call, so any reference to an older adapter no
     * longer matches the list on screen.
     */
    VaultItemAdapter adapter;
    RecyclerView recyclerView;

    private AdView bannerAd;

    TextView titleText;

    /**
     * Position of the item whose options dialog was opened last; rename and share in
     * onDialogResult read it, and it stays -1 until the first such tap.
     */
    private int selectedIndex = -1;

    /**
     * True for three seconds after a first back press at the root; a second press in that window
     * finishes the activity.
     */
    private boolean exitPending = false;

    /**
     * The normal toolbar buttons and the multi-select actions; the code shows one group and hides
     * the other.
     */
    Group buttonsGroup;
    Group multiSelectGroup;

    /**
     * Measured height of the options icon, set once in the layout listener from onCreate; 0 until
     * the first layout, so the menu does not move before then.
     */
    int optionsHeight;
    /**
     * Five sixths of optionsHeight in integer math, for example 60 gives 50; used as the slide
     * distance of the two lower menu rows.
     */
    int collapsedOffset;

    /**
     * Covers the screen behind the open options menu; faded in and made clickable on expand, faded
     * out and made unclickable on collapse.
     */
    RelativeLayout overlayLayout;

    /**
     * Passed to VaultManager.loadFolder to choose what the list shows; toggled by the folder/file
     * icon.
     */
    boolean showingFolders = true;
    /**
     * Chooses a three-column grid or a vertical list when openFolder sets the layout manager.
     */
    boolean gridMode = false;

    /**
     * Copy of a vault file in the external cache made for sharing or viewing; deleted when request
     * 64281937 returns, and kept across recreation through the saved instance state.
     */
    File tempShareFile;

    /**
     * Non-cancelable dialog that each background task shows before its work and dismisses after
     * it.
     */
    LoadingDialog progressDialog;

    /**
     * Registered in onResume for two local actions: LOCAL_BROADCAST_MANAGER_INTENT closes the
     * screen, and any other action with a name reloads the current folder in the current move
     * mode.
     */
    private BroadcastReceiver localReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("AccelerometerService", "HC_VaultActivity Finished");
            // A broadcast without an action is ignored after logging.
            if(intent.getAction() == null)
                return;

            if ("LOCAL_BROADCAST_MANAGER_INTENT".equals(intent.getAction())) {

                HC_VaultActivity.this.finish();
            } else {

                // The reload passes null moving items, so the list is loaded without the
                // movingItems map.
                openFolder(getCurrentPath(), moveMode, null);
            }
        }
    };

    /**
     * True from choosing Move until MoveTask finishes or back is pressed at the root; while set,
     * taps open folders only.
     */
    private boolean moveMode = false;
    /**
     * Whether storage, audio and camera are all granted; set in onCreate and after each permission
     * result, and checked before adding files or opening app locking.
     */
    private boolean permissionsGranted = false;
    /**
     * Decides what OK in the folder name dialog does: true renames the selected item, false
     * creates a new folder. Set just before each dialog is shown.
     */
    private boolean renameMode = true;

    /**
     * Whether the options menu is open; onClick flips it only when canAnimate allows the animation
     * to start, so the flag and the menu stay in step.
     */
    boolean optionsOpen = false;

    /**
     * Items to move, keyed by vault path so an item added twice is stored once; MoveTask empties
     * it as it goes.
     */
    private HashMap<String, SelfieItem> movingItems = new HashMap<>();

    /**
     * Cleared when a menu animation starts and set again when the last row finishes, so taps
     * during the 300 ms animation start nothing.
     */
    boolean canAnimate = true;

    /**
     * requestCode is 12345 for adding files or 54321 for app locking; onRequestPermissionsResult
     * uses it to carry on with that action after a grant. The explanation dialog appears only when
     * the system advises a rationale for all three permissions, otherwise the request goes
     * straight out.
     */
    private void requestStoragePermissions(final int requestCode) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO) &&
                ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.you_need_to_enable_permission));
            // The dialog's only button sends the same three-permission request.
            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    ActivityCompat.requestPermissions(
                            HC_VaultActivity.this,
                            new String[]{
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.RECORD_AUDIO,
                                    Manifest.permission.CAMERA
                            },
                            requestCode
                    );
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.RECORD_AUDIO,
                            Manifest.permission.CAMERA
                    },
                    requestCode
            );
        }
    }

    /**
     * Copies the file and then optionally deletes the source. It does nothing if the source is
     * missing or is the destination itself, because opening the output would truncate the file
     * being read. A move also keeps both files when the destination exists. Returns whether the
     * copy was made.
     */
    private boolean moveFile(File src, File dst, boolean deleteSrc) {
        if (!src.exists() || src.getAbsolutePath().equals(dst.getAbsolutePath()) || (deleteSrc && dst.exists())) {
            return false;
        }

        FileChannel inChannel = null;
        FileChannel outChannel = null;
        try {
            // Both streams are opened before any byte moves; a missing source or an unwritable
            // destination throws here and the method returns false.
            inChannel = new FileInputStream(src).getChannel();
            outChannel = new FileOutputStream(dst).getChannel();

            if (inChannel != null) {
                // transferFrom copies size bytes from position 0 of the destination, so the whole
                // file is written in one call.
                outChannel.transferFrom(inChannel, 0, inChannel.size());
            }

            // Both channels are closed before the source is deleted, so the copy is complete on
            // disk first.
            if (inChannel != null) {
                inChannel.close();
            }

            outChannel.close();

            // Only a move deletes the source and asks the media scanner to index the new file; a
            // copy for sharing is not scanned.
            if (deleteSrc) {
                src.delete();
                scanMediaFile(dst);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            closeChannels(inChannel, outChannel);
        }
    }

    // Closes what a failed copy left open; closing an already closed channel does nothing.
    private void closeChannels(FileChannel inChannel, FileChannel outChannel) {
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

    /**
     * Returns whether every file under the folder was exported, so that the caller deletes the
     * vault folder only then.
     */
    private boolean exportFolder(String folderPath) {

        // Vault folder names carry the "1_4_3_2" prefix, which is stripped for the exported copy
        String projectedPath = folderPath.substring(getCacheDir().getAbsolutePath().length() + getCurrentPath().length() + 1).replace("1_4_3_2", "");
        // Worked example: cache dir C, current path "" and folder C/1_4_3_2Trip give projectedPath
        // "Trip"; its subfolder C/1_4_3_2Trip/1_4_3_2Day gives "Trip/Day", because the current
        // path length stays the same through the recursion.
        File restoreParent = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + getString(R.string.app_name) + File.separator + projectedPath);
        // mkdirs also makes the app's export folder, which does not exist before the first export.
        // Nested folders work because each call creates its own folder before it recurses.
        restoreParent.mkdirs();

        boolean allExported = true;
        // listFiles gives null when the path is not a readable folder; then the loop is skipped
        // and the method returns true.
        File[] files = new File(folderPath).listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    // The &= keeps going after a failure, so the remaining files are still
                    // exported while the overall result turns false.
                    allExported &= exportFolder(f.getAbsolutePath());
                    Log.e("RESTORE", "Folder: " + f.getAbsolutePath());
                } else {
                    allExported &= exportFile(f.getAbsolutePath(), restoreParent.getAbsolutePath() + File.separator + f.getName(), f.getName());
                    Log.e("RESTORE", "File: " + f.getAbsolutePath());
                }
            }
        }
        return allExported;
    }

    /**
     * An empty dst means there is no stored original location, so the file goes to the app-named
     * folder at the top of external storage. Returns whether the file was exported.
     */
    private boolean exportFile(String src, String dst, String fName) {
        File srcFile = new File(src);
        // A source that no longer exists exports nothing and returns false.
        if (srcFile.exists()) {

            File dstFile;
            if (dst.length() == 0) {
                File exportedImagesParent = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + getString(R.string.app_name));
                if (!exportedImagesParent.exists()) {
                    exportedImagesParent.mkdir();
                }

                dstFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + getString(R.string.app_name) + File.separator + fName);
            } else {
                // For a single file, dst is its original location read from shared preferences;
                // for folder contents it is a path under the export folder built by exportFolder.
                dstFile = new File(dst);
            }

            FileChannel inChannel = null;
            FileChannel outChannel = null;
            try {
                inChannel = new FileInputStream(srcFile).getChannel();
                // FileOutputStream truncates any file already at dstFile, so an existing file of
                // the same name is overwritten.
                outChannel = new FileOutputStream(dstFile).getChannel();

                if (inChannel != null) {
                    outChannel.transferFrom(inChannel, 0, inChannel.size());
                }

                if (inChannel != null) {
                    inChannel.close();
                }

                outChannel.close();
                // The vault copy is deleted only after the copy and both closes have run without
                // an exception.
                srcFile.delete();

                // Indexing the exported file lets gallery and file apps see it.
                scanMediaFile(dstFile);

                final String path = dstFile.getAbsolutePath();
                // This method runs on UnhideTask's background thread, so the toast is posted to
                // the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(HC_VaultActivity.this, getString(R.string.file_restored) + path, Toast.LENGTH_SHORT).show();
                    }
                });
                return true;
            } catch (Exception e) {
                // Any failure is logged and the method falls through to return false after the
                // finally block closes the channels.
                e.printStackTrace();
            } finally {
                closeChannels(inChannel, outChannel);
            }
        }
        return false;
    }

    /**
     * key is a path relative to the cache dir in getCurrentPath form, such as
     * "1_4_3_2A/1_4_3_2B/", or "" for the root. The items are loaded before the adapter is built,
     * so the new adapter reads the fresh list.
     */
    private void openFolder(String key, boolean moveMode, HashMap<String, SelfieItem> movingItems) {
        Log.e("FilePath", "Path: " + key);

        VaultManager.getInstance().loadFolder(this, key, movingItems, showingFolders);
        adapter = new VaultItemAdapter(this, this, gridMode, moveMode);

        // The list fades out over 150 ms, the layout manager and adapter are swapped while it is
        // invisible, then it fades back in, so the new content never appears half drawn.
        recyclerView.animate().alpha(0.0f).setDuration(150).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                RecyclerView.LayoutManager mLayoutManager;
                if (gridMode) {
                    // Grid mode shows three items per row.
                    mLayoutManager = new GridLayoutManager(HC_VaultActivity.this, 3);
                    recyclerView.setLayoutManager(mLayoutManager);
                } else {
                    mLayoutManager = new WrapContentLinearLayoutManager(HC_VaultActivity.this);
                    ((WrapContentLinearLayoutManager) mLayoutManager).setOrientation(LinearLayoutManager.VERTICAL);
                    recyclerView.setLayoutManager(mLayoutManager);
                }

                recyclerView.setAdapter(adapter);
                recyclerView.animate().alpha(1.0f).setDuration(150).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);

                    }
                });
            }
        });

        // The menu rows are hidden at once with GONE; expandOptionsMenu makes them visible again
        // when its animations start.
        lockAppsHolder.setVisibility(View.GONE);
        addItemsHolder.setVisibility(View.GONE);
        createFolderHolder.setVisibility(View.GONE);

        // In move mode the toolbar and selection buttons give way to the move-here icon, and the
        // title names the target folder.
        if (moveMode) {
            buttonsGroup.setVisibility(View.GONE);
            multiSelectGroup.setVisibility(View.GONE);

            moveHereIcon.setVisibility(View.VISIBLE);
            optionsIcon.setVisibility(View.GONE);

            if (key.length() == 0) {
                titleText.setText(getString(R.string.vault) + getString(R.string.move_here));
                backIcon.setVisibility(View.GONE);
            } else {
                // Every prefix and slash is removed, so "1_4_3_2A/1_4_3_2B/" becomes "AB". Over 10
                // characters is cut to 9 plus "...": "Photographs" becomes "Photograp...".
                String title = key.replace("1_4_3_2", "").replace("/", "");
                if (title.length() > 10) {
                    title = title.substring(0, 9) + "...";
                }

                titleText.setText(title + getString(R.string.move_here));
                backIcon.setVisibility(View.VISIBLE);
            }
        } else {
            buttonsGroup.setVisibility(View.VISIBLE);
            multiSelectGroup.setVisibility(View.GONE);

            moveHereIcon.setVisibility(View.GONE);

            // Reloading closes an open menu without hiding the options icon.
            if (optionsOpen) {
                collapseOptionsMenu(false);
                optionsOpen = false;
            }

            optionsIcon.setVisibility(View.VISIBLE);

            if (key.length() == 0) {
                titleText.setText(R.string.vault);
                backIcon.setVisibility(View.GONE);
                // At the root the title is the vault name and the back icon is hidden.
                return;
            }

            // Title is the last folder name, after its "1_4_3_2" prefix and without the trailing slash
            int pos = key.lastIndexOf("1_4_3_2");
            if (pos != -1) {
                // Skips the 7 characters of the prefix. For "1_4_3_2A/1_4_3_2Trips/", lastIndexOf
                // finds the second prefix, and the substring without the final slash is "Trips".
                // Over 18 characters is cut to 15 plus "...". A key without the prefix leaves the
                // title and back icon as they were.
                pos += 7;
                String sub = key.substring(pos, key.length() - 1);
                if (sub.length() > 18) {
                    sub = sub.substring(0, 15) + "...";
                }

                titleText.setText(sub);
                backIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * shouldFade hides the options icon once it has turned back; every call in this class passes
     * false. Nothing happens while another menu animation is running.
     */
    private void collapseOptionsMenu(final boolean shouldFade) {
        if (canAnimate) {
            canAnimate = false;
            // Each row moves down by the same amount expandOptionsMenu moved it up, offset plus a
            // fifth, so the rows return to their start. With optionsHeight 60 this is 60 for these
            // two rows and 72 for the app lock row.
            createFolderHolder.animate().alpha(0.0f).translationYBy(collapsedOffset + (collapsedOffset / 5)).setDuration(300).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    createFolderHolder.setVisibility(View.INVISIBLE);
                }
            });

            addItemsHolder.animate().alpha(0.0f).translationYBy(collapsedOffset + (collapsedOffset / 5)).setDuration(300).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    addItemsHolder.setVisibility(View.INVISIBLE);
                }
            });

            // canAnimate is restored only at the end of this row's animation, which has the same
            // 300 ms length as the others.
            lockAppsHolder.animate().alpha(0.0f).translationYBy(optionsHeight + (optionsHeight / 5)).setDuration(300).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    lockAppsHolder.setVisibility(View.INVISIBLE);
                    canAnimate = true;
                }
            });

            // Rotating by minus the current angle returns the icon to 0 whatever angle it had
            // reached.
            optionsIcon.animate().rotationBy(-optionsIcon.getRotation()).setDuration(300).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    if (shouldFade) {
                        optionsIcon.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);

                    // The overlay stops taking taps as soon as the close starts, so the list below
                    // is usable during the fade.
                    overlayLayout.setClickable(false);
                    overlayLayout.animate().alpha(0.0f).setDuration(300).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);

                        }
                    });
                }
            });
        }
    }

    /**
     * Usage access is needed before CheckAppService is started. Below Lollipop it counts as
     * granted. If no AppOpsManager is returned, mode stays MODE_ALLOWED and the result is true;
     * MODE_DEFAULT falls back to the PACKAGE_USAGE_STATS permission check on Marshmallow and
     * later, and any other mode gives false.
     */
    private boolean hasUsageStatsPermission() {
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return true;
        } else {
            AppOpsManager appOpsManager = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
            int mode = AppOpsManager.MODE_ALLOWED;
            if (appOpsManager != null) {
                mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), getPackageName());
            }

            if (mode == AppOpsManager.MODE_DEFAULT) {
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkCallingOrSelfPermission(android.Manifest.permission.PACKAGE_USAGE_STATS) == PackageManager.PERMISSION_GRANTED) {
                        return true;
                    }
                }
            } else if (mode == AppOpsManager.MODE_ALLOWED) {
                return true;
            }

            return false;
        }
    }

    /**
     * Runs only while the first-run flag is true, and clears the flag after the attempts whatever
     * mkdir returned, so the three default folders are made at most once, at the root of the
     * vault.
     */
    private void createDefaultFolders() {
        if (getSharedPreferences(getPackageName(), MODE_PRIVATE).getBoolean("SHARED_PREF_FIRST_TIME", true)) {
            File VAULT_PHOTOS = new File(getCacheDir(), "1_4_3_2" + getString(R.string.photos));
            if (!VAULT_PHOTOS.exists()) {
                Log.e("HC_VaultActivity", "Create Photos dir: " + VAULT_PHOTOS.mkdir());
            }

            File VAULT_VIDEOS = new File(getCacheDir(), "1_4_3_2" + getString(R.string.videos));
            if (!VAULT_VIDEOS.exists()) {
                Log.e("HC_VaultActivity", "Create Videos dir: " + VAULT_VIDEOS.mkdir());
            }

            File VAULT_FILES = new File(getCacheDir(), "1_4_3_2" + getString(R.string.files));
            if (!VAULT_FILES.exists()) {
                Log.e("HC_VaultActivity", "Create Photos dir: " + VAULT_FILES.mkdir());
            }

            getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putBoolean("SHARED_PREF_FIRST_TIME", false).apply();
        }
    }

    /**
     * Exports the selected items on a background thread and then updates the list on the UI
     * thread.
     */
    class UnhideTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            return unhideSelected(voids);
        }

        protected Void unhideSelected(Void... voids) {

            // Walks VaultManager's item list; folders of type 4 are exported as trees and other
            // items one by one.
            for (int i = 0; i < VaultManager.getInstance().getItems().size(); i++) {
                if (VaultManager.getInstance().getItems().get(i).isSelected()) {
                    // Type 4 is a folder
                    if (VaultManager.getInstance().getItems().get(i).getType() == 4) {
                        // A file that could not be exported stays, and so does its vault folder.
                        if (exportFolder(VaultManager.getInstance().getItems().get(i).getPath())) {
                            deleteRecursive(new File(VaultManager.getInstance().getItems().get(i).getPath()));
                        }
                    } else {
                        // The original location is stored in shared preferences under the item's
                        // vault path; "" when none is stored, which sends the file to the default
                        // export folder.
                        exportFile(VaultManager.getInstance().getItems().get(i).getPath(), getSharedPreferences(getPackageName(), MODE_PRIVATE).getString(VaultManager.getInstance().getItems().get(i).getPath(), ""), VaultManager.getInstance().getItems().get(i).getName());
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            onUnhideFinished(aVoid);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (progressDialog != null) {
                progressDialog.show();
            }
        }

        /**
         * Called from onPostExecute on the UI thread; the super call is made here because this
         * method does onPostExecute's work.
         */
        protected void onUnhideFinished(Void aVoid) {
            super.onPostExecute(aVoid);

            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            // Every selected item is removed from the in-memory list without reloading the folder.
            Iterator<SelfieItem> iterator = VaultManager.getInstance().getItems().iterator();
            while (iterator.hasNext()) {
                SelfieItem v = iterator.next();
                if (v.isSelected()) {
                    iterator.remove();
                }
            }

            multiSelectGroup.setVisibility(View.GONE);
            buttonsGroup.setVisibility(View.VISIBLE);
            adapter.clearSelection();
        }
    }

    /**
     * Children are deleted before their parent because a folder must be empty to be deleted. Only
     * the result for the top path is returned; a folder whose listFiles gives null throws, which
     * is caught, and the result is false.
     */
    private boolean deleteRecursive(File fileOrDirectory) {
        try {
            if (fileOrDirectory.isDirectory()) {
                for (File child : fileOrDirectory.listFiles()) {
                    deleteRecursive(child);
                }
            }

            return fileOrDirectory.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Deletes every selected item and its contents on a background thread, then updates the list
     * on the UI thread.
     */
    class DeleteTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            return deleteSelected(voids);
        }

        protected Void deleteSelected(Void... voids) {

            for (int i = 0; i < VaultManager.getInstance().getItems().size(); i++) {
                if (VaultManager.getInstance().getItems().get(i).isSelected()) {
                    deleteRecursive(new File(VaultManager.getInstance().getItems().get(i).getPath()));
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            onDeleteFinished(aVoid);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (progressDialog != null) {
                progressDialog.show();
            }
        }

        /**
         * The count of removed items picks the message: exactly 1 uses the singular text, any
         * other count, 0 included, the plural.
         */
        protected void onDeleteFinished(Void aVoid) {
            super.onPostExecute(aVoid);

            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            Iterator<SelfieItem> iterator = VaultManager.getInstance().getItems().iterator();
            int deletedFiles = 0;
            while (iterator.hasNext()) {
                SelfieItem v = iterator.next();
                if (v.isSelected()) {
                    deletedFiles++;
                    iterator.remove();
                }
            }

            multiSelectGroup.setVisibility(View.GONE);
            buttonsGroup.setVisibility(View.VISIBLE);
            adapter.clearSelection();

            Toast.makeText(HC_VaultActivity.this, deletedFiles == 1 ? getString(R.string.file_deleted) : getString(R.string.files_deleted), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Recreates the folder, adding the prefix if needed, under currentPath and moves its contents
     * into it. If the folder already exists, mkdir returns false, nothing is moved, and the caller
     * keeps the source. It also returns false when a file could not be moved.
     */
    private boolean moveFolder(String folderName, String folderPath, String currentPath) {
        // Paths are logged before the prefix is added to the name.
        Log.e("MOVE", "FolderName: " + folderName);
        Log.e("MOVE", "FolderPath: " + folderPath);
        Log.e("MOVE", "CurrentFolder: " + currentPath);

        if (!folderName.contains("1_4_3_2")) {
            folderName = "1_4_3_2" + folderName;
        }

        File f;
        if (currentPath.length() > 0) {
            // The current path ends with a slash, so the joined path has a doubled separator,
            // which java.io.File reduces to one.
            f = new File(getCacheDir().getAbsolutePath() + File.separator + currentPath + File.separator + folderName);
        } else {
            f = new File(getCacheDir().getAbsolutePath() + File.separator + folderName);
        }

        boolean wasCreated = f.mkdir();
        boolean allMoved = wasCreated;

        if (wasCreated) {
            File[] toMove = new File(folderPath).listFiles();
            if (toMove != null) {
                for (File file : toMove) {
                    if (file.isDirectory()) {
                        // Children are placed inside the new folder by extending the target path
                        // with its name, so the tree keeps its shape; each file is moved, deleting
                        // its source as it goes.
                        allMoved &= moveFolder(file.getName(), file.getAbsolutePath(), currentPath + File.separator + folderName);
                    } else {
                        allMoved &= moveFileToFolder(file.getName(), file.getAbsolutePath(), currentPath + File.separator + folderName);
                    }
                }
            }
        }

        return allMoved;
    }

    /**
     * Joins the folder stack with a trailing slash: ["1_4_3_2A", "1_4_3_2B"] gives
     * "1_4_3_2A/1_4_3_2B/", an empty stack gives "". openFolder's title and exportFolder's length
     * offset both count on that trailing slash.
     */
    private String getCurrentPath() {
        String pathBuilder = "";
        if (VaultManager.getInstance().getFolderStack().size() > 0) {
            StringBuilder vaultPathBuilder = new StringBuilder();
            for (String s : VaultManager.getInstance().getFolderStack()) {
                vaultPathBuilder.append(s);
                vaultPathBuilder.append("/");
            }

            pathBuilder = vaultPathBuilder.toString();
        }

        return pathBuilder;
    }

    /**
     * Moves one file into the folder at currentPath with the same name; moveFile refuses when a
     * file of that name already exists there, and the result says whether it was moved.
     */
    private boolean moveFileToFolder(String fileName, String filePath, String currentPath) {
        Log.e("MOVE", "FileName: " + fileName);
        Log.e("MOVE", "FilePath: " + filePath);
        Log.e("MOVE", "CurrentFolder: " + currentPath);

        if (currentPath.length() > 0) {
            File f = new File(filePath);
            return moveFile(f, new File(getCacheDir().getAbsolutePath() + File.separator + currentPath + File.separator + fileName), true);
        } else {
            File f = new File(filePath);
            return moveFile(f, new File(getCacheDir().getAbsolutePath() + File.separator + fileName), true);
        }
    }

    /**
     * Mirrors collapseOptionsMenu: each row becomes visible when its animation starts and moves up
     * by the distance collapse moves it down.
     */
    private void expandOptionsMenu() {
        if (canAnimate) {
            canAnimate = false;
            lockAppsHolder.animate().alpha(1.0f).translationYBy(-(optionsHeight + (optionsHeight / 5))).setDuration(300).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                }

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);

                    lockAppsHolder.setVisibility(View.VISIBLE);
                }
            });
            addItemsHolder.animate().alpha(1.0f).translationYBy(-(collapsedOffset + (collapsedOffset / 5))).setDuration(300).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                }

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);

                    addItemsHolder.setVisibility(View.VISIBLE);
                }
            });
            createFolderHolder.animate().alpha(1.0f).translationYBy(-(collapsedOffset + (collapsedOffset / 5))).setDuration(300).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    // canAnimate is restored only when the create-folder row finishes.
                    canAnimate = true;
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);

                    createFolderHolder.setVisibility(View.VISIBLE);
                }
            });

            // Rotation is relative, so collapse's return to zero is needed before the next 45
            // degree turn.
            optionsIcon.animate().rotationBy(45).setDuration(300).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);

                    // The overlay takes taps from the moment the menu starts opening.
                    overlayLayout.setClickable(true);
                    overlayLayout.animate().alpha(1.0f).setDuration(300).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);

                        }
                    });
                }
            });
        }
    }

    /**
     * True only when all three permissions are granted; one missing permission counts as not
     * granted.
     */
    private boolean hasStoragePermissions() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * FileProvider URIs use the content scheme, so on Nougat and later the type comes from the
     * provider; file URIs are matched by their lowercased extension, and an unknown extension
     * gives null.
     */
    public String getMimeType(Uri uri) {
        String mimeType;

        if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            ContentResolver cr = getContentResolver();
            mimeType = cr.getType(uri);
        } else {
            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.toLowerCase());
        }

        return mimeType;
    }

    @Override
    public void onSelectionStarted(int viewId, int position) {
        // The adapter calls this when a long selection begins, so the multi-select actions replace
        // the toolbar.
        multiSelectGroup.setVisibility(View.VISIBLE);
        buttonsGroup.setVisibility(View.GONE);
    }

    /**
     * action is the id of the button pressed in the item options dialog or the folder name dialog;
     * name is the text typed in the latter and is used only for OK.
     */
    @Override
    public void onDialogResult(int action, String name) {
        switch (action) {
            case R.id.btnMove:

                // A new map is built from the items selected now, replacing any earlier gathering.
                movingItems = new HashMap<>();

                for (SelfieItem s : VaultManager.getInstance().getItems()) {
                    if (s.isSelected()) {
                        movingItems.put(s.getPath(), s);
                    }
                }

                moveMode = true;
                openFolder(getCurrentPath(), moveMode, movingItems);

                break;
            case R.id.btnRename:

                renameMode = true;
                // The dialog is filled in with the item's current display name.
                FolderNameDialog fd = new FolderNameDialog(this, this, VaultManager.getInstance().getItems().get(selectedIndex).getName());
                fd.show();
                break;
            case R.id.btnShare:

                try {
                    File shareMe = new File(VaultManager.getInstance().getItems().get(selectedIndex).getPath());
                    tempShareFile = new File(getExternalCacheDir(), shareMe.getName());
                    // A failed copy goes to the catch, which tells the user.
                    if (!moveFile(shareMe, tempShareFile, false)) {
                        throw new IOException("Could not copy " + shareMe);
                    }

                    Intent share = new Intent(Intent.ACTION_SEND);
                    // On Nougat and later the copy is shared through the FileProvider authority
                    // named in the app's resources, before that as a file URI.
                    Uri file = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(this, getString(R.string.app_id_string), tempShareFile) : Uri.fromFile(tempShareFile);

                    share.putExtra(Intent.EXTRA_STREAM, file);
                    share.setType(getMimeType(file));

                    // The temporary copy is deleted when this request returns
                    startActivityForResult(Intent.createChooser(share, getString(R.string.share_with)), 64281937);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, getString(R.string.error_while_trying_to_share_image), Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.btnDelete:

                // Delete and unhide act on every item marked selected in the list.
                new DeleteTask().execute();
                break;
            case R.id.btnUnhide:

                new UnhideTask().execute();
                break;
            case R.id.btnDialogFolderOK:

                if (renameMode) {
                    if (name.length() > 0) {
                        File curFile = new File(VaultManager.getInstance().getItems().get(selectedIndex).getPath());

                        String ext = "";
                        int pos = curFile.getName().lastIndexOf(".");

                        Log.e("HC_VaultActivity", "Path: " + curFile.getAbsolutePath());
                        Log.e("HC_VaultActivity", "Name: " + VaultManager.getInstance().getItems().get(selectedIndex).getFileName());

                        if (pos != -1) {
                            // The extension is taken from the last dot in the file name. A name
                            // without a dot has none.
                            ext = curFile.getName().substring(pos + 1);
                            Log.e("HC_VaultActivity", "Extension: " + ext);
                        }

                        String filePath = getCacheDir().getAbsolutePath();
                        // The folder part is everything before the item's file name in its
                        // absolute path; if the name is not found, the cache root is used. For
                        // ".../cache/1_4_3_2A/pic.jpg" and the name "beach", the target becomes
                        // ".../cache/1_4_3_2A/beach.jpg".
                        pos = curFile.getAbsolutePath().lastIndexOf(VaultManager.getInstance().getItems().get(selectedIndex).getFileName());
                        if (pos != -1) {
                            filePath = curFile.getAbsolutePath().substring(0, pos);
                            Log.e("HC_VaultActivity", "FilePath: " + filePath);
                        }

                        File dest;
                        // Files keep their old extension, so "a.tar.gz" renamed to "b" becomes
                        // "b.gz"; folders get the prefix and no extension.
                        if (VaultManager.getInstance().getItems().get(selectedIndex).getType() != 4) {
                            dest = new File(filePath + File.separator + name + (ext.length() > 0 ? "." + ext : ""));
                        } else {
                            dest = new File(filePath + File.separator + "1_4_3_2" + name);
                        }

                        // The item is updated and its row redrawn only when the rename works; the
                        // display name drops the prefix, the file name keeps it.
                        if (curFile.renameTo(dest)) {
                            VaultManager.getInstance().getItems().get(selectedIndex).setName(dest.getName().replace("1_4_3_2", ""));
                            VaultManager.getInstance().getItems().get(selectedIndex).setFileName(dest.getName());
                            VaultManager.getInstance().getItems().get(selectedIndex).setPath(dest.getAbsolutePath());

                            adapter.notifyItemChanged(selectedIndex);
                            Toast.makeText(this, getString(R.string.file_renamed), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(HC_VaultActivity.this, getString(R.string.please_enter_valid_name), Toast.LENGTH_SHORT).show();
                    }
                } else {

                    if (name.length() > 0) {
                        // The new folder goes under the open folder; if a folder of that name
                        // exists, nothing is created and the list is not reloaded.
                        File newFolder = new File(getCacheDir().getAbsolutePath() + File.separator + getCurrentPath() + File.separator + "1_4_3_2" + name);
                        if (!newFolder.exists()) {
                            newFolder.mkdir();
                            Log.e("HC_AddItemsActivity", "Folder Created " + newFolder.getAbsolutePath());
                            openFolder(getCurrentPath(), false, null);
                        }
                    }
                }

                break;
        }
    }

    /**
     * Asks the media scanner to index the file so other apps can see it; the completion callback
     * does nothing.
     */
    public void scanMediaFile(File file) {
        MediaScannerConnection.scanFile(this, new String[]{file.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
            public void onScanCompleted(String path, Uri uri) {

            }
        });
    }

    @Override
    public void onItemClick(int action, int position) {
        // -1 ends selection mode and drops any items gathered for a move.
        if (action == -1) {
            multiSelectGroup.setVisibility(View.GONE);
            buttonsGroup.setVisibility(View.VISIBLE);
            adapter.clearSelection();
            movingItems = new HashMap<>();
        } else if (action == R.id.imgSeparatorSettings) {
            // The options dialog gets false for folders and true for other items.
            selectedIndex = position;
            // selectedIndex is kept for rename and share in onDialogResult, so it must match the
            // list that is loaded at that time. Delete, move and unhide act on this item alone.
            VaultManager.getInstance().deselectAll();
            VaultManager.getInstance().getItems().get(position).setSelected(true);

            ItemOptionsDialog ad;
            if (VaultManager.getInstance().getItems().get(position).getType() == 4) {
                ad = new ItemOptionsDialog(this, this, false);
            } else {
                ad = new ItemOptionsDialog(this, this, true);
            }

            ad.show();
        } else {

            // In move mode only folders react, opening them as the move target while keeping the
            // gathered items marked.
            if (moveMode) {
                if (VaultManager.getInstance().getItems().get(position).getType() != 4) {
                } else {
                    VaultManager.getInstance().getFolderStack().add(VaultManager.getInstance().getItems().get(position).getFileName());
                    if (VaultManager.getInstance().getFolderStack().size() <= 0) {
                        return;
                    }

                    String pathBuilder = getCurrentPath();
                    openFolder(pathBuilder, moveMode, movingItems);
                }
            } else {

                if (VaultManager.getInstance().getItems().get(position).getType() != 4) {

                    // Types: 0 photo, 1 video, 2 audio, 3 other file
                    Intent intent;
                    // Photos open in the photo preview; video and audio share a preview activity
                    // told apart by INTENT_FILE_TYPE 1 or 2.
                    if (VaultManager.getInstance().getItems().get(position).getType() == 0) {
                        intent = new Intent(this, HC_PhotoPreviewActivity.class);
                        intent.putExtra("INTENT_FILE_PATH", VaultManager.getInstance().getItems().get(position).getPath());
                        intent.putExtra("INTENT_FILE_NAME", VaultManager.getInstance().getItems().get(position).getFileName());
                        intent.putExtra("INTENT_OPEN_FROM_INTRUDER_ACTIVITY", false);
                    } else if (VaultManager.getInstance().getItems().get(position).getType() == 1) {
                        intent = new Intent(this, HC_VideoAudioPreviewActivity.class);
                        intent.putExtra("INTENT_FILE_PATH", VaultManager.getInstance().getItems().get(position).getPath());
                        intent.putExtra("INTENT_FILE_TYPE", 1);
                        intent.putExtra("INTENT_FILE_NAME", VaultManager.getInstance().getItems().get(position).getTitle());
                    } else if (VaultManager.getInstance().getItems().get(position).getType() == 2) {
                        intent = new Intent(this, HC_VideoAudioPreviewActivity.class);
                        intent.putExtra("INTENT_FILE_PATH", VaultManager.getInstance().getItems().get(position).getPath());
                        intent.putExtra("INTENT_FILE_TYPE", 2);
                        intent.putExtra("INTENT_FILE_NAME", VaultManager.getInstance().getItems().get(position).getTitle());
                    } else if (VaultManager.getInstance().getItems().get(position).getType() == 3) {
                        // Any file whose name contains ".txt" opens in the text editor; other
                        // files are copied out and handed to a chooser.
                        if (VaultManager.getInstance().getItems().get(position).getFileName().contains(".txt")) {
                            intent = new Intent(this, CreateFileActivity.class);
                            intent.putExtra("INTENT_FILE_PATH", VaultManager.getInstance().getItems().get(position).getPath());
                            intent.putExtra("INTENT_FILE_NAME", VaultManager.getInstance().getItems().get(position).getFileName());
                            // Saving writes the file back into its own folder.
                            intent.putExtra("INTENT_FOLDER_NAME", getCurrentPath());
                            startActivity(intent);

                            if (optionsOpen) {
                                collapseOptionsMenu(false);
                                optionsOpen = false;
                            }

                            return;
                        } else {
                            File shareMe = new File(VaultManager.getInstance().getItems().get(position).getPath());
                            tempShareFile = new File(getExternalCacheDir(), shareMe.getName());
                            // The copy result is not checked here, unlike the share path in
                            // onDialogResult.
                            moveFile(shareMe, tempShareFile, false);

                            Intent share = new Intent(Intent.ACTION_VIEW);
                            Uri file = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(this, getString(R.string.app_id_string), tempShareFile) : Uri.fromFile(tempShareFile);

                            share.setDataAndType(file, getMimeType(file));
                            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            // Using the share request code makes onActivityResult delete the copy
                            // when the viewer returns.
                            startActivityForResult(Intent.createChooser(share, getString(R.string.choose_an_application_to_open_with)), 64281937);

                            return;
                        }

                    } else {
                        // An unknown type opens nothing.
                        return;
                    }

                    startActivity(intent);
                } else {
                    // Opening a folder pushes its file name, prefix included, so getCurrentPath
                    // builds the real folder path.
                    VaultManager.getInstance().getFolderStack().add(VaultManager.getInstance().getItems().get(position).getFileName());
                    if (VaultManager.getInstance().getFolderStack().size() <= 0) {
                        return;
                    }

                    String pathBuilder = getCurrentPath();
                    openFolder(pathBuilder, moveMode, null);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 1234 returns from setting a pattern; app locking opens only if a pattern was
        // saved.
        if (requestCode == 1234) {
            String p = getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("SHARED_PREF_PATTERN", "");
            if (p.length() != 0) {
                Intent takeMeToLockApps = new Intent(this, HC_LockAppsActivity.class);
                takeMeToLockApps.putExtra("INTENT_OPEN_LOCK_APPS", true);
                startActivity(takeMeToLockApps);
            }
        } else if (requestCode == 64281937) {
            try {
                // Deletes the shared or viewed copy once the chosen app returns; a null
                // tempShareFile throws here and is only logged.
                Log.e("HC_VaultActivity", "onActivityResult deleted: " + tempShareFile.delete());
            } catch (Exception e) {
                Log.e("HC_VaultActivity", "onActivityResult deleted: " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {

        // Back first ends selection mode, before anything else.
        if (adapter.isSelectionMode()) {
            multiSelectGroup.setVisibility(View.GONE);
            buttonsGroup.setVisibility(View.VISIBLE);
            VaultManager.getInstance().deselectAll();
            adapter.clearSelection();
        } else {
            String pathBuilder = "";
            boolean shouldMove = false;
            if (VaultManager.getInstance().getFolderStack().size() > 0) {

                // Pops the open folder and rebuilds the parent path in the same way getCurrentPath
                // does.
                VaultManager.getInstance().getFolderStack().remove(VaultManager.getInstance().getFolderStack().size() - 1);

                if (VaultManager.getInstance().getFolderStack().size() > 0) {
                    StringBuilder vaultPathBuilder = new StringBuilder();
                    for (String s : VaultManager.getInstance().getFolderStack()) {
                        vaultPathBuilder.append(s);
                        vaultPathBuilder.append("/");
                    }

                    pathBuilder = vaultPathBuilder.toString();
                }

                // Going up a level keeps move mode, so the user can keep looking for a target.
                shouldMove = moveMode;
            } else {
                // At the root, back first leaves move mode, drops the gathered items and clears
                // the selection before reloading the root.
                if (moveMode) {
                    moveMode = false;
                    movingItems = new HashMap<>();
                    VaultManager.getInstance().deselectAll();
                } else {
                    if (optionsOpen) {
                        collapseOptionsMenu(false);
                        optionsOpen = false;
                        return;
                    }

                    if (exitPending) {
                        finish();
                        return;
                    }

                    exitPending = true;
                    Toast.makeText(this, getString(R.string.press_again_back_to_exit), Toast.LENGTH_SHORT).show();

                    // One three-second tick clears exitPending, so only a second back press within
                    // that time finishes.
                    new CountDownTimer(3000, 3000) {
                        @Override
                        public void onTick(long l) {

                        }

                        @Override
                        public void onFinish() {
                            exitPending = false;
                        }
                    }.start();
                    return;
                }
            }

            // Reached after popping a folder or leaving move mode; other root cases have returned
            // already.
            openFolder(pathBuilder, shouldMove, movingItems);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgOptions: {
                // Ignored during an animation, so optionsOpen is flipped only when an animation
                // actually starts.
                if (canAnimate) {
                    if (optionsOpen) {
                        collapseOptionsMenu(false);
                    } else {
                        expandOptionsMenu();
                    }

                    optionsOpen = !optionsOpen;
                }
                break;
            }
            case R.id.imgFolderFile: {
                // The icon is set from the state before the toggle, then the list is reloaded in
                // the new state.
                if (showingFolders) {
                    folderFileIcon.setImageResource(R.drawable.ic_folder_black_24dp);
                } else {
                    folderFileIcon.setImageResource(R.drawable.ic_insert_photo_black_24dp);
                }

                showingFolders = !showingFolders;
                openFolder(getCurrentPath(), moveMode, null);
                break;
            }
            case R.id.imgGridList: {
                if (gridMode) {
                    gridListIcon.setImageResource(R.drawable.ic_grid_on_black_24dp);
                } else {
                    gridListIcon.setImageResource(R.drawable.ic_filter_list_black_24dp);
                }

                gridMode = !gridMode;
                openFolder(getCurrentPath(), moveMode, null);
                break;
            }
            case R.id.imgAddFiles: {
                // Without permissions, the request runs first and onRequestPermissionsResult opens
                // the screen on a grant.
                if (permissionsGranted) {
                    Intent takeMeToAddItems = new Intent(this, HC_AddItemsActivity.class);
                    takeMeToAddItems.putExtra("INTENT_FOLDER_NAME", getCurrentPath());
                    startActivity(takeMeToAddItems);

                    if (optionsOpen) {
                        collapseOptionsMenu(false);
                        optionsOpen = false;
                    }
                } else {
                    requestStoragePermissions(12345);
                }
                break;
            }
            case R.id.imgLockApps: {
                if (permissionsGranted) {
                    String p1 = getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("SHARED_PREF_PATTERN", "");
                    // With no pattern saved, the pattern screen is opened first and its result,
                    // request 1234, leads on to app locking.
                    if (p1.length() == 0) {
                        Intent intent = new Intent(this, HC_SetPatternActivity.class);
                        startActivityForResult(intent, 1234);
                        // The list is moved back to the root on leaving for the pattern screen.
                        openFolder("", moveMode, null);
                    } else {
                        Intent takeMeToLockApps = new Intent(this, HC_LockAppsActivity.class);
                        takeMeToLockApps.putExtra("INTENT_OPEN_LOCK_APPS", true);
                        startActivity(takeMeToLockApps);

                        if (getCurrentPath().length() != 0) {
                            openFolder("", moveMode, null);
                        }
                    }

                    if (optionsOpen) {
                        collapseOptionsMenu(false);
                        optionsOpen = false;
                    }
                } else {
                    requestStoragePermissions(54321);
                }
                break;
            }
            case R.id.imgCreateFolder: {
                // OK in the dialog then creates a folder instead of renaming.
                renameMode = false;
                FolderNameDialog fd = new FolderNameDialog(this, this, "");
                fd.show();
                break;
            }
            case R.id.imgInfo: {
                startActivity(new Intent(this, HC_InfoActivity.class));
                break;
            }
            case R.id.imgSettings:
                startActivity(new Intent(this, HC_SettingsActivity.class));
                // Leaving for settings resets a nested folder view to the root.
                if (getCurrentPath().length() != 0) {
                    openFolder("", moveMode, null);
                }
                break;
            case R.id.imgMultipleSelectDelete:
                new DeleteTask().execute();
                break;
            case R.id.imgMultipleSelectMove:

                // Adds to movingItems without clearing it first; the map is reset on selection
                // end, on leaving move mode and after MoveTask.
                for (SelfieItem s : VaultManager.getInstance().getItems()) {
                    if (s.isSelected()) {
                        movingItems.put(s.getPath(), s);
                    }
                }

                moveMode = true;
                openFolder(getCurrentPath(), moveMode, movingItems);
                break;
            case R.id.imgMultipleSelectUnhide:

                new UnhideTask().execute();
                break;
            case R.id.imgBack:

                onBackPressed();
                break;
            case R.id.imgMoveHere:

                // Moves the gathered items into the folder open now.
                new MoveTask().execute();
                break;
        }
    }

    /**
     * Moves every gathered item into the open folder on a background thread, then returns to
     * normal browsing there.
     */
    class MoveTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            return moveSelected(voids);
        }

        protected Void moveSelected(Void... voids) {

            // The target path is read once, before any item is moved.
            String currentPath = getCurrentPath();

            Iterator<Map.Entry<String, SelfieItem>> it = movingItems.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, SelfieItem> pair = it.next();

                if (pair.getValue().getType() != 4) {
                    // Files are moved one by one; a file whose name is taken in the target stays
                    // where it was.
                    moveFileToFolder(pair.getValue().getName(), pair.getValue().getPath(), currentPath);
                } else {
                    boolean wasMoved = moveFolder(pair.getValue().getName(), pair.getValue().getPath(), currentPath);

                    // The source tree is removed only when a new folder was created and every file
                    // moved, so a name clash or a failed copy leaves the original untouched.
                    if (wasMoved) {
                        deleteRecursive(new File(pair.getValue().getPath()));
                    }
                }

                // Each entry leaves the map whether or not its move worked.
                it.remove();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            onMoveFinished(aVoid);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (progressDialog != null) {
                progressDialog.show();
            }
        }

        protected void onMoveFinished(Void aVoid) {
            super.onPostExecute(aVoid);

            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            // Items selected in the list are removed from memory; the reload at the end rebuilds
            // the list from disk.
            Iterator<SelfieItem> iterator = VaultManager.getInstance().getItems().iterator();
            while (iterator.hasNext()) {
                SelfieItem v = iterator.next();
                if (v.isSelected()) {
                    iterator.remove();
                }
            }

            multiSelectGroup.setVisibility(View.GONE);
            buttonsGroup.setVisibility(View.VISIBLE);
            adapter.clearSelection();

            movingItems = new HashMap<>();
            moveMode = false;
            openFolder(getCurrentPath(), moveMode, null);
        }
    }

    @SuppressLint({"InlinedApi", "WrongViewCast"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vault);
        // A screen made again, e.g. after the process was stopped during a share, still deletes
        // the shared copy when the result arrives.
        if (savedInstanceState != null && savedInstanceState.getString("TEMP_SHARE_FILE") != null) {
            tempShareFile = new File(savedInstanceState.getString("TEMP_SHARE_FILE"));
        }

        // An interstitial ad loaded by another activity is shown here if it is ready.
        if (HC_MiniAppActivity.interstitialAd != null && HC_MiniAppActivity.interstitialAd.isAdLoaded())
        {
            HC_MiniAppActivity.interstitialAd.show();
        }
        LinearLayout adContainer = findViewById(R.id.fbbanerrvault);
        // The banner ad is added to its container and starts loading at once.
        bannerAd = new AdView(this, getString(R.string.fb_banner), AdSize.BANNER_320_50);
        adContainer.addView(bannerAd);
        bannerAd.loadAd();
        startService(new Intent(HC_VaultActivity.this, HomePressListenService.class));

        // The intruder message is shown once, then the flag is cleared.
        boolean intrudersSelfie = getSharedPreferences(getPackageName(), MODE_PRIVATE).getBoolean("SHARED_PREF_HAS_NEW_INTRUDER_PICTURES", false);
        if (intrudersSelfie) {
            Toast.makeText(this, getString(R.string.intruder_gallery_info), Toast.LENGTH_LONG).show();
            getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putBoolean("SHARED_PREF_HAS_NEW_INTRUDER_PICTURES", false).apply();
        }

        Typeface interfaceFont = Typeface.createFromAsset(getAssets(), getString(R.string.interface_font));
        titleText = findViewById(R.id.txtTittle);
        titleText.setTypeface(interfaceFont);

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android O and later need a notification channel; it uses the package name as its id
            // and low importance.
            NotificationChannel notificationChannel = new NotificationChannel(getPackageName(), getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);

            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Asks for drawing over other apps on Marshmallow and later, with request 11111111,
            // which onActivityResult does not handle.
            if (!Settings.canDrawOverlays(HC_VaultActivity.this)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 11111111);
            }
        }

        // Before Marshmallow permissions are granted at install, so they count as granted.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionsGranted = hasStoragePermissions();
        } else {
            permissionsGranted = true;
        }

        // CheckAppService is started only with usage access; the home-press and accelerometer
        // services start in every case.
        if (hasUsageStatsPermission()) {
            startService(new Intent(HC_VaultActivity.this, CheckAppService.class));
        }

        startService(new Intent(this, AccelerometerSensorService.class));

        buttonsGroup = findViewById(R.id.groupButtons);
        multiSelectGroup = findViewById(R.id.groupMultipleSelect);
        multiSelectGroup.setVisibility(View.GONE);

        moveHereIcon = findViewById(R.id.imgMoveHere);
        moveHereIcon.setOnClickListener(this);

        findViewById(R.id.imgAddFiles).setOnClickListener(this);
        findViewById(R.id.imgLockApps).setOnClickListener(this);
        findViewById(R.id.imgCreateFolder).setOnClickListener(this);
        findViewById(R.id.imgInfo).setOnClickListener(this);
        findViewById(R.id.imgSettings).setOnClickListener(this);
        findViewById(R.id.imgMultipleSelectDelete).setOnClickListener(this);
        findViewById(R.id.imgMultipleSelectMove).setOnClickListener(this);
        findViewById(R.id.imgMultipleSelectUnhide).setOnClickListener(this);

        ((TextView) findViewById(R.id.txtAddFiles)).setTypeface(interfaceFont);
        ((TextView) findViewById(R.id.txtLockApps)).setTypeface(interfaceFont);
        ((TextView) findViewById(R.id.txtCreateFolder)).setTypeface(interfaceFont);

        backIcon = findViewById(R.id.imgBack);
        backIcon.setOnClickListener(this);

        folderFileIcon = findViewById(R.id.imgFolderFile);
        folderFileIcon.setOnClickListener(this);

        gridListIcon = findViewById(R.id.imgGridList);
        gridListIcon.setOnClickListener(this);

        optionsIcon = findViewById(R.id.imgOptions);
        optionsIcon.setOnClickListener(this);

        lockAppsHolder = findViewById(R.id.linearHolderAppLock);
        addItemsHolder = findViewById(R.id.linearHolderAddItems);
        createFolderHolder = findViewById(R.id.linearHolderCreateFolder);

        overlayLayout = findViewById(R.id.relativeHolder);

        // The default folders are made before the first openFolder, so a first run shows them at
        // the root.
        createDefaultFolders();

        recyclerView = findViewById(R.id.recyclerVault);
        // A plain list layout until openFolder's fade swaps in the manager for the current mode.
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        ((LinearLayoutManager) mLayoutManager).setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);

        openFolder("", moveMode, null);

        optionsIcon.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself, so the height is measured once, after the first
                // layout pass.
                optionsIcon.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                optionsHeight = optionsIcon.getMeasuredHeight();
                // Integer math: 60 gives 50, 50 gives 41.
                collapsedOffset = optionsHeight * 5 / 6;
                Log.e("HeightBig", "H: " + optionsHeight);
                Log.e("HeightSmall", "H: " + collapsedOffset);
            }
        });

        // Made after the first openFolder; the tasks check it for null before showing or
        // dismissing.
        progressDialog = new LoadingDialog(this);
        progressDialog.setCancelable(false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the copy's path so a recreated screen can still delete it.
        if (tempShareFile != null) {
            outState.putString("TEMP_SHARE_FILE", tempShareFile.getAbsolutePath());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Undoes the registration made in onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(localReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Indexes 1 and 2 assume the three permissions come back in the order
        // requestStoragePermissions asks for them. An empty result, for example from an
        // interrupted request, counts as denied but shows no dialog, as there is no answer.
        permissionsGranted = (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                grantResults[1] == PackageManager.PERMISSION_GRANTED &&
                grantResults[2] == PackageManager.PERMISSION_GRANTED);

        if (permissionsGranted) {
            // The request code resumes the action that asked: 12345 opens add items, 54321 follows
            // the same pattern check as the app lock button.
            if (requestCode == 12345) {
                Intent takeMeToAddItems = new Intent(this, HC_AddItemsActivity.class);
                takeMeToAddItems.putExtra("INTENT_FOLDER_NAME", getCurrentPath());
                startActivity(takeMeToAddItems);
            } else if (requestCode == 54321) {
                String p = getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("SHARED_PREF_PATTERN", "");
                if (p.length() == 0) {
                    Intent intent = new Intent(this, HC_SetPatternActivity.class);
                    startActivityForResult(intent, 1234);
                    openFolder("", moveMode, null);
                } else {
                    Intent takeMeToLockApps = new Intent(this, HC_LockAppsActivity.class);
                    takeMeToLockApps.putExtra("INTENT_OPEN_LOCK_APPS", true);
                    startActivity(takeMeToLockApps);

                    if (getCurrentPath().length() != 0) {
                        openFolder("", moveMode, null);
                    }
                }
            }

            if (optionsOpen) {
                collapseOptionsMenu(false);
                optionsOpen = false;
            }
        } else if (grantResults.length > 0) {
            // The Settings dialog shows when the system would not give a rationale for at least
            // one of the three, such as after a permanent refusal; Settings opens this app's
            // details in a new task, Cancel closes the dialog.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0]) ||
                    !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[1]) ||
                    !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[2])) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.you_need_to_enable_permission));
                builder.setNegativeButton(getString(R.string.settings), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        Intent openSettings = new Intent();
                        openSettings.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        openSettings.addCategory(Intent.CATEGORY_DEFAULT);
                        openSettings.setData(Uri.parse("package:" + getPackageName()));
                        openSettings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        openSettings.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        openSettings.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        startActivity(openSettings);
                    }
                });
                builder.setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // This is registered on every resume, so the earlier registration is dropped first; the
        // receiver stays registered while paused and is unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(localReceiver);
        // Both actions the receiver handles: closing the screen and reloading the list.
        IntentFilter filter = new IntentFilter();
        filter.addAction("LOCAL_BROADCAST_MANAGER_INTENT");
        filter.addAction("LOCAL_BROADCAST_MANAGER_INTENT_REFRESH_ADAPTER");
        LocalBroadcastManager.getInstance(this).registerReceiver(localReceiver, filter);
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();

    }
}
