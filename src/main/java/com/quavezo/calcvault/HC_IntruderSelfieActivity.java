/*
 * Lists intruder photos found in the app's cache directory and lets the user open, select and
 * delete them. loadSelfies rebuilds the list from disk on every onResume and after each delete,
 * swapping between a RecyclerView and an empty-state placeholder. Selection state lives in the
 * adapter's items, so the delete path first takes those items into selfies, deletes the selected
 * files on a background task, and then removes them from the list and reloads. A local finish
 * broadcast is registered in onResume and unregistered in onDestroy; when received, it closes the
 * screen.
 */
package com.quavezo.calcvault;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.quavezo.calcvault.helper.SelfieItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import unnamed.AdapterActionListener;
import unnamed.IntruderSelfieAdapter;
import unnamed.LoadingDialog;

public class HC_IntruderSelfieActivity extends Activity implements AdapterActionListener,View.OnClickListener {
    ImageView enableButton;
    ImageView deleteButton;
    /**
     * Rebuilt by loadSelfies and replaced by the adapter's items just before a delete, so it
     * carries the selection flags only during a delete.
     */
    ArrayList<SelfieItem> selfies;
    LoadingDialog progressDialog;
    IntruderSelfieAdapter adapter;
    /**
     * One instance for the activity's lifetime, which lets onDestroy unregister the same object
     * that onResume registered.
     */
    private FinishReceiver finishReceiver = new FinishReceiver();
    private AdView bannerAd;

    class FinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("AccelerometerService", "HC_IntruderSelfieActivity Finished");
            // Any local broadcast with the action "LOCAL_BROADCAST_MANAGER_INTENT" closes this
            // screen while it is registered.
            finish();
        }
    }

    class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    }

    private void loadSelfies() {
        // A freshly loaded list has no selection, so the enable button is shown and the delete
        // button is hidden.
        deleteButton.setVisibility(View.GONE);
        enableButton.setVisibility(View.VISIBLE);
        selfies = new ArrayList<>();
        File cacheDir = new File(getCacheDir().getAbsolutePath());
        File[] files = cacheDir.listFiles();
        if (files != null) {
            for (File file : files) {
                // Matches on the full path, and both name fields drop "0_0_0_0", so
                // "0_0_0_0intruder_a.jpg" is listed as "intruder_a.jpg" while the path stays
                // unchanged.
                if (file.getAbsolutePath().contains("0_0_0_0intruder_")) {
                    selfies.add(new SelfieItem(file.getName().replace("0_0_0_0", ""), file.getName().replace("0_0_0_0", ""), file.getAbsolutePath(), 0));
                }
            }
        }
        // With no matches, the placeholder image and text are shown instead of the list; otherwise
        // a new adapter is built on each load.
        if (selfies.size() > 0) {
            findViewById(R.id.imgIntruderSelfie).setVisibility(View.GONE);
            findViewById(R.id.txtIntruderSelfie).setVisibility(View.GONE);
            RecyclerView recyclerView = findViewById(R.id.recyclerIntruderSelfie);
            recyclerView.setVisibility(View.VISIBLE);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
            // The activity is passed as the action listener, which is how adapter events reach
            // onSelectionStarted and onItemClick.
            adapter = new IntruderSelfieAdapter(this, selfies, this);
            recyclerView.setAdapter(adapter);
        } else {
            findViewById(R.id.imgIntruderSelfie).setVisibility(View.VISIBLE);
            findViewById(R.id.txtIntruderSelfie).setVisibility(View.VISIBLE);
            findViewById(R.id.recyclerIntruderSelfie).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intruder_selfie);
        // for banner add
        LinearLayout adContainer = (LinearLayout) findViewById(R.id.fbbanner_intruselfi);
        bannerAd = new AdView(this, getString(R.string.fb_banner),AdSize.BANNER_320_50);
        adContainer.addView(bannerAd);
        bannerAd.loadAd();
        Typeface typeface = Typeface.createFromAsset(getAssets(), getString(R.string.interface_font));
        ((TextView) findViewById(R.id.txtTittle)).setTypeface(typeface);
        ((TextView) findViewById(R.id.txtIntruderSelfie)).setTypeface(typeface);
        enableButton = findViewById(R.id.cbxEnableIntruderSelfie);
        enableButton.setOnClickListener(this);
        deleteButton = findViewById(R.id.imgDelete);
        deleteButton.setOnClickListener(this);
        findViewById(R.id.imgBack).setOnClickListener(this);
        // Built once here and shown only while the delete task runs, not cancelable so the list
        // can't be touched mid-delete.
        progressDialog = new LoadingDialog(this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        // Replaces the listener set above on the same view, and both end in onBackPressed.
        findViewById(R.id.imgBack).setOnClickListener(new BackClickListener());

    }

    class DeleteSelfiesTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            // Runs off the main thread and deletes only the files of items whose selection flag is
            // set.
            for (int i = 0; i < selfies.size(); i++) {
                if (selfies.get(i).isSelected()) {
                    File file = new File(selfies.get(i).getPath());
                    file.delete();
                }
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog != null) {
                progressDialog.show();
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // Removes the selected items from the list and counts them; a count of exactly 1 picks
            // the singular message, and any other count, 0 included, picks the plural.
            Iterator<SelfieItem> iterator = selfies.iterator();
            int filesDeleted = 0;
            while (iterator.hasNext()) {
                if (iterator.next().isSelected()) {
                    filesDeleted++;
                    iterator.remove();
                }
            }
            Toast.makeText(HC_IntruderSelfieActivity.this, filesDeleted == 1 ? getString(R.string.file_deleted) : getString(R.string.files_deleted), Toast.LENGTH_SHORT).show();
            // Reloads from disk, which rebuilds selfies and the adapter and resets the buttons.
            loadSelfies();
        }
    }

    @Override
    public void onSelectionStarted(int viewId, int position) {
        // While items are being selected, the delete button takes the enable button's place.
        deleteButton.setVisibility(View.VISIBLE);
        enableButton.setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(int viewId, int position) {
        //on empty selection
        if (viewId == -1) {
            // Returns before position is read, so a -1 event never indexes the list.
            deleteButton.setVisibility(View.GONE);
            enableButton.setVisibility(View.VISIBLE);
            return;
        }

        Intent intent = new Intent(this, HC_PhotoPreviewActivity.class);
        // The preview receives the file path, the display name without the prefix, and a flag
        // saying it was opened from this screen.
        intent.putExtra("INTENT_FILE_PATH", selfies.get(position).getPath());
        intent.putExtra("INTENT_FILE_NAME", selfies.get(position).getName());
        intent.putExtra("INTENT_OPEN_FROM_INTRUDER_ACTIVITY", true);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // The first back press only leaves selection mode; the screen closes only when nothing is
        // selected or no adapter exists.
        if (adapter != null && adapter.isSelectionMode()) {
            adapter.clearSelection();
            deleteButton.setVisibility(View.GONE);
            enableButton.setVisibility(View.VISIBLE);
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cbxEnableIntruderSelfie:
                // The enable button opens the intruder settings screen rather than toggling
                // anything here.
                Intent intent = new Intent(this,HC_Intru_Test.class);
                startActivity(intent);
                break;
            case R.id.imgBack:
                onBackPressed();
                break;
            case R.id.imgDelete:
                // The adapter's items carry the selection flags the delete task reads.
                selfies = adapter.getItems();
                // A new task instance is needed for each delete, because an AsyncTask can run only
                // once.
                DeleteSelfiesTask deleteSelfiesTask = new DeleteSelfiesTask();
                deleteSelfiesTask.execute();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        android.support.v4.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume and released only in onDestroy.
        android.support.v4.content.LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver, new IntentFilter("LOCAL_BROADCAST_MANAGER_INTENT"));
        // Reloading on each resume picks up photos added and files deleted while the screen was
        // away, including deletions from the preview.
        loadSelfies();
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
    }
}
