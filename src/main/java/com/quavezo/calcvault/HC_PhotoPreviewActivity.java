/*
 * Shows a set of photos in a swipeable pager, opened on the page whose path matches the path
 * passed in the intent, with buttons to step through, rotate, delete and share the current photo.
 * The list comes either from VaultManager's items of type 0 or, when the intruder flag is set in
 * the intent, from cache files whose names hold the intruder prefix. Deleting removes the file,
 * the entry in items and, for vault photos, the VaultManager entry, then rebuilds the adapter.
 * Sharing copies the photo to the external cache and deletes that copy when the chooser returns. A
 * local broadcast closes the screen.
 */
package com.quavezo.calcvault;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavezo.calcvault.helper.HC_CustomViewPager;
import com.quavezo.calcvault.helper.SelfieItem;
import com.quavezo.calcvault.helper.VaultManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

import android.support.v4.view.ViewPager;
import unnamed.PhotoPagerAdapter;

public class HC_PhotoPreviewActivity extends Activity implements View.OnClickListener {
    ImageView previewImage;
    /**
     * Path taken from the intent; it is only used to pick the page shown first.
     */
    String filePath;
    HC_CustomViewPager viewPager;
    PhotoPagerAdapter adapter;
    /**
     * The photos the pager shows. Pager positions index this list, so a delete removes the entry
     * at the current position and then rebuilds the adapter.
     */
    ArrayList<SelfieItem> items = new ArrayList<>();

    /**
     * Kept equal to items.size() after loading and after each delete, because showAdjacent wraps
     * around with it.
     */
    int itemCount;
    TextView titleView;
    private BroadcastReceiver finishReceiver = new FinishReceiver();
    /**
     * Decides where items come from and whether a delete also updates VaultManager's list.
     */
    boolean openedFromIntruder=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_preview);
        Typeface typeface = Typeface.createFromAsset(getAssets(), getString(R.string.interface_font));
        titleView = (TextView) findViewById(R.id.txtTittle);
        titleView.setTypeface(typeface);
        findViewById(R.id.imgBack).setOnClickListener(this);
        findViewById(R.id.imgDelete).setOnClickListener(this);
        findViewById(R.id.imgShare).setOnClickListener(this);
        findViewById(R.id.imgPrevious).setOnClickListener(this);
        findViewById(R.id.imgRotateLeft).setOnClickListener(this);
        findViewById(R.id.imgRotateRight).setOnClickListener(this);
        findViewById(R.id.imgNext).setOnClickListener(this);
        previewImage = (ImageView) findViewById(R.id.imgPreview);
        filePath = getIntent().getStringExtra("INTENT_FILE_PATH");
        // A screen made again, e.g. after the process was stopped during a share, still deletes
        // the shared copy when the result arrives.
        if (savedInstanceState != null && savedInstanceState.getString("SHARED_FILE") != null) {
            sharedFile = new File(savedInstanceState.getString("SHARED_FILE"));
        }

        //Get items passed to this activity.
        openedFromIntruder = getIntent().getBooleanExtra("INTENT_OPEN_FROM_INTRUDER_ACTIVITY", false);

        if (!openedFromIntruder) {
            for (SelfieItem item : VaultManager.getInstance().getItems()) {
                // Only type 0 items are kept, so a position in this list differs from the item's
                // index in VaultManager's list; for that reason a delete finds the vault entry by
                // path.
                if (item.getType() == 0) {
                    items.add(item);
                }
            }
        } else {
            // listFiles returns null when the folder can't be read, hence the check below; the
            // list then stays empty.
            File[] files = new File(getCacheDir().getAbsolutePath()).listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.getAbsolutePath().contains("0_0_0_0"+"intruder_")) {
                        // The prefix is stripped for the shown name and the second field, while
                        // the path keeps the full file name so the file can still be opened and
                        // deleted.
                        items.add(new SelfieItem(file.getName().replace("0_0_0_0",""), file.getName().replace("0_0_0_0",""), file.getAbsolutePath(), 0));
                    }
                }
            }
        }
        //Get item count.
        itemCount = items.size();

        //Initialize ViewPager & Adapter
        viewPager = (HC_CustomViewPager) findViewById(R.id.viewPager);
        adapter = new PhotoPagerAdapter(this, items);
        viewPager.setAdapter(adapter);

        //Set the ViewPager's current item to the correct position when opening.
        for (int i = 0; i < itemCount; i++) {
            if (items.get(i).getPath().equals(filePath)) {
                viewPager.setCurrentItem(i);
                titleView.setText(items.get(i).getName());
                break;
            }
        }
        // Activate the listener.
        viewPager.addOnPageChangeListener(new PageChangeListener());
    }

    // Returns the MIME type of a file.
    public String getMimeType(Uri uri) {
        // Content URIs, which FileProvider gives on Android 7 and later, get their type from the
        // resolver. Other URIs use the lowercased extension, e.g. a path ending in IMG_1.JPG gives
        // "jpg" and then "image/jpeg".
        if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            return getContentResolver().getType(uri);
        }
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri.toString()).toLowerCase());
    }

    //The file being shared. This has to be class level so it can be accessed when the intent completes.
    File sharedFile;

    /**
     * Moves one page forward or back and wraps at the ends: with 5 photos, next from position 4
     * goes to 0, and previous from 0 goes to 4. An empty list leaves the screen instead.
     */
    private void showAdjacent(boolean isRight) {
        //Get current position.
        int position = viewPager.getCurrentItem();
        if (isRight) {

            position++;
            if (position >= itemCount) {
                position = 0;
            }
        } else {
            position--;
            if (position < 0) {
                position = itemCount - 1;
            }
        }
        if (items.size() > 0) {
            viewPager.setCurrentItem(position);
        } else {
            onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgBack:
                onBackPressed();
                break;
            case R.id.imgDelete:
                // The path is read before the item is removed, because it is needed below to find
                // the VaultManager entry.
                String path = items.get(viewPager.getCurrentItem()).getPath();
                File file = new File(path);
                // When the file can't be deleted, nothing else changes and no message is shown.
                if (file.delete()) {
                    Toast.makeText(this, getString(R.string.photo_deleted), Toast.LENGTH_SHORT).show();
                    //Send broadcast.
                    LocalBroadcastManager.getInstance(HC_PhotoPreviewActivity.this).sendBroadcast(new Intent("LOCAL_BROADCAST_MANAGER_INTENT_REFRESH_ADAPTER"));
                    int position = viewPager.getCurrentItem();
                    items.remove(position);
                    itemCount = items.size();
                    // A new adapter is set so that the pager rebuilds its pages from the shortened
                    // list.
                    adapter = new PhotoPagerAdapter(this, items);
                    viewPager.setAdapter(adapter);
                    if(!openedFromIntruder)
                    {
                        // The vault entry is found by path, and only the first match is removed.
                        // The loop stops right after the remove, so the list is not walked again
                        // after it has changed.
                        for (SelfieItem item : VaultManager.getInstance().getItems()) {
                            if(item.getPath().equals(path))
                            {
                                VaultManager.getInstance().getItems().remove(item);
                                break;
                            }
                        }
                    }
                    // The photo after the deleted one now holds its position, and deleting the
                    // last one wraps to the first. An empty list closes the activity.
                    if (items.size() > 0) {
                        // E.g. with 3 photos, deleting position 2 leaves itemCount at 2, so 2
                        // becomes 0. Deleting position 1 keeps 1, which now shows the former third
                        // photo.
                        position = position < itemCount ? position : 0;
                        viewPager.setCurrentItem(position);
                        titleView.setText(items.get(position).getName());
                    } else {
                        onBackPressed();
                    }
                }
                break;
            case R.id.imgRotateLeft:
                // Rotation is left to the adapter, which gets the current page position.
                adapter.rotateLeft(viewPager.getCurrentItem());
                break;
            case R.id.imgRotateRight:
                adapter.rotateRight(viewPager.getCurrentItem());
                break;
            case R.id.imgShare:
                try {
                    File originalFile = new File(items.get(viewPager.getCurrentItem()).getPath());
                    // The copy goes to the external cache under the same name. The original stays
                    // where it is, and only the copy is handed to the receiving app.
                    sharedFile = new File(getExternalCacheDir(), originalFile.getName());
                    copyFile(originalFile, sharedFile);
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    Uri shareUri;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        shareUri = FileProvider.getUriForFile(this, getString(R.string.app_id_string), sharedFile);
                    } else {
                        shareUri = Uri.fromFile(sharedFile);
                    }
                    shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
                    // Determine the file type.
                    String type = getMimeType(shareUri);
                    // Set the data type of the intent.
                    shareIntent.setType(type);

                    // The request code lets onActivityResult know that the chooser has closed, so
                    // it can delete the copy. Any failure while copying or building the intent
                    // ends in the toast below.
                    startActivityForResult(Intent.createChooser(shareIntent, getString(R.string.share_with)), 64281937);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, getString(R.string.error_while_trying_to_share_image), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.imgPrevious:
                showAdjacent(false);
                break;
            case R.id.imgNext:
                showAdjacent(true);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The copy is deleted whatever the result code is. If sharedFile is null, the exception is
        // caught and only logged.
        if (requestCode == 64281937) {
            try {
                //Delete file.
                sharedFile.delete();
                Log.e("HC_PhotoPreviewActivity", String.valueOf(data));
            } catch (Exception e) {
                Log.e("HC_PhotoPreviewActivity", String.valueOf(data));
                e.printStackTrace();
            }
        }
    }

    private void copyFile(File src, File dst) throws IOException {
        // Returns without copying when the source is missing or both paths are the same file,
        // since opening dst for writing would empty the source first.
        if (!src.exists() || (src.getAbsolutePath().equals(dst.getAbsolutePath()))) {
            return;
        }
        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            inputStream = new FileInputStream(src);
            FileChannel inputChannel = inputStream.getChannel();

            outputStream = new FileOutputStream(dst);
            FileChannel outputChannel = outputStream.getChannel();

            if (inputChannel != null) {
                // Copies from position 0 up to the source's size in one channel transfer.
                outputChannel.transferFrom(inputChannel, 0, inputChannel.size());
            }
            if (inputChannel != null) {
                inputChannel.close();
            }
            outputChannel.close();
        } catch (Exception e) {
            // The share's catch tells the user that the file could not be shared.
            e.printStackTrace();
            throw e;
        } finally {
            // Closing a stream twice does nothing, so this only matters after a failure.
            if (inputStream != null) {
                inputStream.close();
            }
            if (outputStream != null) {
                outputStream.close();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that a recreated screen can still delete the shared copy, which onCreate reads
        // back.
        if (sharedFile != null) {
            outState.putString("SHARED_FILE", sharedFile.getAbsolutePath());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the receiver added in onResume, so a later finish broadcast no longer reaches
        // this activity.
        LocalBroadcastManager.getInstance(HC_PhotoPreviewActivity.this).unregisterReceiver(finishReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Any local broadcast with this action finishes the screen while the receiver is
        // registered.
        LocalBroadcastManager.getInstance(HC_PhotoPreviewActivity.this).registerReceiver(finishReceiver, new IntentFilter("LOCAL_BROADCAST_MANAGER_INTENT"));
    }

    //This receiver listens to a LocalBroadcast & close the activity when this broadcast is received.
    class FinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("AccelerometerService", "HC_PhotoPreviewActivity Finished");
            finish();
        }
    }

    class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        /**
         * Runs when the pager settles on a new page, whether by a swipe or by setCurrentItem from
         * the buttons, and keeps the title on that photo's name.
         */
        @Override
        public void onPageSelected(int i) {
            //Update title when page changes.
            titleView.setText(items.get(i).getName());
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    }
}
