/*
 * Plays the file whose path comes in the starting intent as INTENT_FILE_PATH, and titles the
 * screen with INTENT_FILE_NAME. Playback is started in onCreate with a media controller attached.
 * The receiver, registered on resume and unregistered on destroy, closes the screen when the local
 * finish broadcast arrives. The back icon acts like the back key.
 */
package com.quavezo.calcvault;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

/**
 * Plays a vault video or sound (INTENT_FILE_TYPE 1 or 2) with its name as title; closes on the
 * local finish broadcast like the other vault screens.
 */
public class HC_VideoAudioPreviewActivity extends Activity {
    /**
     * Only registered between the first resume and destroy, so a broadcast sent before the screen
     * resumes does not close it.
     */
    private BroadcastReceiver finishReceiver = new FinishReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_audio_preview);
        TextView titleView = findViewById(R.id.txtTittle);
        titleView.setTypeface(Typeface.createFromAsset(getAssets(), getString(R.string.interface_font)));
        titleView.setText(getIntent().getStringExtra("INTENT_FILE_NAME"));
        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // A VideoView plays sounds as well; the controller gives pause and seek for both.
        VideoView videoView = findViewById(R.id.videoView);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoPath(getIntent().getStringExtra("INTENT_FILE_PATH"));
        // start() may follow setVideoPath at once: VideoView holds the request and begins playback
        // once the file is prepared.
        videoView.start();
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

    class FinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    }
}
