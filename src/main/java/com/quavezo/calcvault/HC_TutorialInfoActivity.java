/*
 * Shows the tutorial pages for one tutorial type at a time. Each tab in the type row picks a type
 * by its index, and the pager gets a fresh adapter for that type while that tab alone is marked
 * selected. The screen opens on type 0. While registered, the receiver closes the screen on the
 * local finish broadcast, which the home-key and face-down services send. The back icon acts like
 * the back key.
 */
package com.quavezo.calcvault;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.quavezo.calcvault.helper.HC_CustomViewPager;

import unnamed.TutorialPagerAdapter;

/**
 * The tutorial pages: one row of tabs chooses the tutorial type, 0 to 4, whose pages the pager
 * shows.
 */
public class HC_TutorialInfoActivity extends Activity implements View.OnClickListener {
    private HC_CustomViewPager viewPager;
    private LinearLayout typeTabs;

    /**
     * Registered in onResume and unregistered in onDestroy, so it can close the screen only after
     * the screen has been resumed once.
     */
    private BroadcastReceiver finishReceiver = new FinishReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial_info);
        viewPager = findViewById(R.id.viewPager);
        typeTabs = findViewById(R.id.linearTutorialTypes);
        for (int i = 0; i < typeTabs.getChildCount(); i++) {
            typeTabs.getChildAt(i).setOnClickListener(this);
        }
        findViewById(R.id.imgBack).setOnClickListener(this);
        // Opens on type 0, so the first tab is selected and its pages are showing before any tap.
        showTutorial(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver, new IntentFilter("LOCAL_BROADCAST_MANAGER_INTENT"));
    }

    /**
     * The tab's place in the row is the tutorial type.
     */
    private void showTutorial(int tutorialType) {
        for (int i = 0; i < typeTabs.getChildCount(); i++) {
            // Only the child whose index equals tutorialType is selected; an index past the end of
            // the row selects none.
            typeTabs.getChildAt(i).setSelected(i == tutorialType);
        }
        // A new adapter on every switch makes the pager start again from the first page of the
        // chosen type.
        viewPager.setAdapter(new TutorialPagerAdapter(this, tutorialType));
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.imgBack) {
            onBackPressed();
        } else {
            // Every view with this listener other than the back icon is a child of typeTabs, so
            // indexOfChild gives its place, 0 for the first tab.
            showTutorial(typeTabs.indexOfChild(view));
        }
    }

    class FinishReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("AccelerometerService", "HC_TutorialInfoActivity Finished");
            finish();
        }
    }
}
