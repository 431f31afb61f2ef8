/*
 * Records audio from the microphone into a timestamped 3GPP file under the app cache, optionally
 * in a subfolder named by the intent, while a running timer and a ripple show progress. A tap on
 * the centre image toggles between starting and stopping. Stopping resets the timer and opens a
 * dialog whose buttons report back through onDialogResult, where the recording is either copied
 * under the typed name or deleted. On Android 6 and later, storage and audio permissions must both
 * be granted before a tap records. Leaving with back deletes the unsaved file, and a local
 * broadcast closes the screen.
 */
package com.quavezo.calcvault;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.quavezo.calcvault.helper.HC_RippleBackground;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import unnamed.CaptureCallback;
import unnamed.RecordingDialog;

public class HC_RecordAudioActivity extends Activity implements CaptureCallback {

    /**
     * A new recorder is made for every start and is released in stopRecording or when starting
     * fails.
     */
    private MediaRecorder recorder;
    /**
     * The file of the latest recording. It is replaced on each start and is used by save, dismiss
     * and back.
     */
    private File outputFile;
    /**
     * Uptime at the tap that started recording; the timer measures from it.
     */
    private long startTime;
    private long elapsedMillis;
    private int seconds;
    private int minutes;
    private int millis;
    /**
     * Made on the main thread in onCreate, so the timer runnable runs there and can update views.
     */
    private Handler handler;
    private TextView timeText;
    private TextView infoText;
    private AdView adView;
    private BroadcastReceiver finishReceiver = new FinishReceiver();

    //Keeps track of permissions.
    private boolean permissionsGranted = false;

    //The folder to save recording in: If null, the app cache directory will be used.
    private String folderName;

    //Keeps track of recording state.
    private boolean isStopped = true;

    //True while no recording runs.
    private boolean isIdle = true;
    HC_RippleBackground rippleView;
    ImageView centerImage;
    public Animation pulseAnimation;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_audio);
        LinearLayout fbBanner=(LinearLayout)findViewById(R.id.fbbanner_record_audio);
        adView=new AdView(this,getString(R.string.fb_banner), AdSize.BANNER_320_50);
        fbBanner.addView(adView);
        adView.loadAd();

        Typeface typeface = Typeface.createFromAsset(getAssets(), getString(R.string.interface_font));

        // Before Android 6, permissions are granted at install, so no check is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionsGranted = checkPermissions();
        } else {
            permissionsGranted = true;
        }

        // May be null, in which case recordings go straight into the cache folder.
        folderName = getIntent().getStringExtra("INTENT_FOLDER_NAME");

        pulseAnimation=  AnimationUtils.loadAnimation(this, R.anim.pulse);
        handler = new Handler();
        infoText = (TextView) findViewById(R.id.txtRecordingInfo);
        infoText.setTypeface(typeface);
        timeText = (TextView) findViewById(R.id.txtRecordingTime);
        timeText.setTypeface(typeface);
        rippleView = (HC_RippleBackground) findViewById(R.id.content);
        centerImage = (ImageView) findViewById(R.id.centerImage);
        centerImage.setOnClickListener(new RecordButtonListener());
    }

    private void startRecording() {
        try {

            recorder = new MediaRecorder();
            // MediaRecorder needs this order: source, output format, output file and encoder, then
            // prepare before start. Calling these out of order throws IllegalStateException.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            outputFile = createOutputFile(this);
            // The File overload of setOutputFile exists only from Android 8; older versions take
            // the path string.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                recorder.setOutputFile(outputFile);
            } else {
                recorder.setOutputFile(outputFile.getAbsolutePath());
            }

            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.prepare();
            recorder.start();
            // Marks a running recording so that stopRecording will stop it.
            isStopped = false;
        } catch (Exception e) {
            Log.e("RECORD_TEST", "prepare() failed");
            // The recorder is let go and the timer stopped, as nothing is being recorded.
            if (recorder != null) {
                recorder.release();
            }
            handler.removeCallbacks(timerRunnable);
            infoText.setText(getString(R.string.tap_microphone_to_start_recording));
            rippleView.stopRipple();
            // The click listener has already set isIdle to false, so toggling it back lets the
            // next tap try to start again.
            isIdle = !isIdle;
            e.printStackTrace();
        }
    }

    private void stopRecording() {
        try {
            // Guards against stopping twice or before a start. The recorder is released and
            // marked stopped even when stop throws.
            if (recorder != null && !isStopped) {
                isStopped = true;
                try {
                    recorder.stop();
                } finally {
                    recorder.release();
                }
            }
        } catch (Exception e) {
            // stop throws when nothing was recorded, e.g. right after the start, and the file
            // holds no usable recording.
            outputFile.delete();
            e.printStackTrace();
        }
    }

    private static String generateFileName() {
        // Names use local time down to the second, as AUDIO_yyyy_MM_dd_HH_mm_ss.3gp, so two
        // recordings started within the same second get the same name.
        return "AUDIO_" + new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.getDefault()).format(new Date()) + ".3gp";
    }

    private boolean checkPermissions() {
        int writeStorageResult = ContextCompat.checkSelfPermission(HC_RecordAudioActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int recordAudioResult = ContextCompat.checkSelfPermission(HC_RecordAudioActivity.this, Manifest.permission.RECORD_AUDIO);

        // Both permissions must be granted; if either one is missing, a tap asks for permissions
        // instead of recording.
        return writeStorageResult == PackageManager.PERMISSION_GRANTED && recordAudioResult == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermissions() {
        // The explanation dialog appears only when both permissions have a rationale to show, and
        // its OK button asks again. Otherwise the system request is made at once with code 12345,
        // which onRequestPermissionsResult checks for.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.you_need_to_enable_permission));
            builder.setPositiveButton(getString(R.string.ok), new PermissionRetryListener());
            builder.create().show();
        } else {
            ActivityCompat.requestPermissions(HC_RecordAudioActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO}, 12345);
        }
    }

    //This listener launches the permission dialog when the ok button is clicked.
    class PermissionRetryListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            ActivityCompat.requestPermissions(HC_RecordAudioActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO}, 12345);
        }
    }

    /**
     * Creates any missing folders along the path with mkdirs and returns a file under the
     * generated name; the recorder itself creates the file later.
     */
    public File createOutputFile(Context context) {
        String path;
        if (folderName != null) {
            path = getCacheDir().getAbsolutePath() + File.separator + folderName;
        } else {
            path = getCacheDir().getAbsolutePath();
        }
        String fileName = generateFileName();
        File folder = new File(path);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return new File(path, fileName);
    }

    //CaptureCallback
    @Override
    public void onDialogResult(int what, String message) {
        // what is the id of the dialog button that was pressed; message carries the typed name for
        // the save button.
        switch (what) {
            case R.id.btnUpdate:
                // The update button opens another RecordingDialog with this activity as its
                // callback, so that dialog's result also comes back here.
                RecordingDialog dialog =new RecordingDialog(this,this, 1);
                dialog.show();
                break;
            case R.id.btnDialogSaveRecordingSave:
                // The save dialog is shown right after stopRecording, so outputFile is the
                // recording that just finished.
                saveRecording(outputFile, message);
                break;
            case R.id.btnDialogSaveRecordingDismiss:
                try {
                    // Dismiss throws the recording away; any failure is only logged.
                    outputFile.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    private void saveRecording(File file, String fileName) {
        // A missing file, e.g. one deleted because stop failed, makes saving do nothing.
        if (file.exists()) {
            String recordingFolder;
            if (folderName != null) {
                recordingFolder = getCacheDir().getAbsolutePath() + File.separator + folderName;
            } else {
                recordingFolder = getCacheDir().getAbsolutePath();
            }
            // The copy is named from the typed name plus .mp3, in the same folder that
            // createOutputFile used; e.g. "memo" becomes memo.mp3 there.
            File recording = new File(recordingFolder, fileName + ".mp3");
            if (!file.getAbsolutePath().equals(recording.getAbsolutePath())) {
                FileInputStream inputStream = null;
                FileOutputStream outputStream = null;
                try {
                    //Copy the recording to the new location with the custom name.
                    //Then delete the original.
                    inputStream = new FileInputStream(file);
                    FileChannel inputChannel = inputStream.getChannel();

                    outputStream = new FileOutputStream(recording);
                    FileChannel outputChannel = outputStream.getChannel();

                    if (inputChannel != null) {
                        outputChannel.transferFrom(inputChannel, 0, inputChannel.size());
                    }
                    if (inputChannel != null) {
                        inputChannel.close();
                    }
                    outputChannel.close();

                    //Delete the original recording.
                    //noinspection ResultOfMethodCallIgnored
                    file.delete();
                    // The media scanner is told about the new file; its scan-finished listener
                    // does nothing.
                    scanFile(recording);
                    Toast.makeText(this, getString(R.string.recording_saved), Toast.LENGTH_SHORT).show();
                    // Back also tries to delete outputFile, which is already gone at this point,
                    // and then closes the screen.
                    onBackPressed();
                } catch (Exception e) {
                    // A failed copy happens before the delete, so the original recording stays in
                    // place and the screen stays open.
                    e.printStackTrace();
                } finally {
                    // Closing again after a copy that worked does nothing.
                    try {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                        if (outputStream != null) {
                            outputStream.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public void scanFile(File file) {
        // A null MIME type array is passed, so the scanner works out the type from the file.
        MediaScannerConnection.scanFile(this, new String[]{file.toString()}, null, new ScanCompletedListener());
    }

    class ScanCompletedListener implements MediaScannerConnection.OnScanCompletedListener {

        @Override
        public void onScanCompleted(String path, Uri uri) {

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 12345:
                // The result arrays follow the order of the request: storage first, then audio.
                // Both must be granted.
                permissionsGranted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED;

                if (!permissionsGranted) {
                    // If either permission may no longer be asked for, e.g. after "don't ask
                    // again", a dialog offers the app's settings page instead.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0]) || !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[1])) {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                        dialog.setTitle(getString(R.string.you_need_to_enable_permission));
                        dialog.setNegativeButton(getString(R.string.settings), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Opens this package's detail page in its own task, kept out of
                                // history and recents.
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                intent.setData(Uri.parse("package:" + getPackageName()));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                startActivity(intent);
                            }
                        });
                        dialog.setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.cancel();
                            }
                        });
                        dialog.create().show();
                    }
                }
                break;
        }
    }

    //This runnable keeps track of recording, and updates the view accordingly.
    public Runnable timerRunnable = new TimerRunnable();

    class TimerRunnable implements Runnable {

        @Override
        public void run() {
            // Worked example: 125456 ms elapsed gives 125 s, so minutes is 2, seconds is 5 and
            // millis is 456, shown as 02:05:45.
            elapsedMillis = (SystemClock.uptimeMillis() - startTime);
            seconds = (int) (elapsedMillis / 1000);
            minutes = seconds / 60;
            seconds = seconds % 60;
            millis = (int) (elapsedMillis % 1000);
            String minute = String.format(Locale.getDefault(), "%02d", minutes);
            String second = String.format(Locale.getDefault(), "%02d", seconds);
            // The millisecond value is shown in hundredths of a second, e.g. 456 becomes "45" and
            // 45 becomes "04".
            String milliSecond = String.format(Locale.getDefault(), "%02d", millis / 10).substring(0, 2);
            timeText.setText(minute + ":" + second + ":" + milliSecond);
            // Reposts itself with no delay, so the text updates on every pass of the main message
            // queue until removeCallbacks is called on stop, on a failed start or on destroy.
            handler.postDelayed(this, 0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(HC_RecordAudioActivity.this).unregisterReceiver(finishReceiver);
        try {
            // Resets the timer state and stops the recorder so the microphone is released if the
            // screen goes away while recording. Failures here are only logged.
            elapsedMillis = 0;
            startTime = 0;
            seconds = 0;
            minutes = 0;
            millis = 0;
            timeText.setText(getString(R.string.start_time));
            handler.removeCallbacks(timerRunnable);
            rippleView.stopRipple();
            stopRecording();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving by back deletes the current file, so an unsaved recording doesn't stay in the
        // cache. If no recording was made, outputFile is null and the exception is caught.
        super.onBackPressed();
        try {
            outputFile.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Any local broadcast with this action finishes the screen while the receiver is
        // registered.
        LocalBroadcastManager.getInstance(HC_RecordAudioActivity.this).registerReceiver(finishReceiver, new IntentFilter("LOCAL_BROADCAST_MANAGER_INTENT"));
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
    }

    //This receiver listens to a LocalBroadcast & close the activity when this broadcast is received.
    class FinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("AccelerometerService", "HC_RecordAudioActivity Finished");
            finish();
        }
    }

    class RecordButtonListener implements View.OnClickListener {

        @Override
        public void onClick(final View view) {
            // Without permissions, a tap only asks for them and leaves the toggle state as it is.
            if (permissionsGranted) {
                // After the toggle, true means the running recording must be stopped, and false
                // means a new recording should start.
                isIdle = !isIdle;
                if (isIdle) {
                    // The stop branch resets the timer and ripple before stopping the recorder,
                    // then asks for a name. The dialog's answer arrives in onDialogResult.
                    infoText.animate().alpha(0f).setDuration(150).setListener(new StartAnimationListener());
                    elapsedMillis = 0;
                    startTime = 0;
                    seconds = 0;
                    minutes = 0;
                    millis = 0;
                    timeText.setText("00:00:00");
                    handler.removeCallbacks(timerRunnable);
                    rippleView.stopRipple();
                    stopRecording();
                    RecordingDialog saveDetailsDialog = new RecordingDialog(HC_RecordAudioActivity.this, HC_RecordAudioActivity.this, 0);
                    saveDetailsDialog.show();
                } else {
                    infoText.animate().alpha(0f).setDuration(150).setListener(new StopAnimationListener());
                    // startTime is set before the timer is posted, so its first tick reads close
                    // to zero.
                    startTime = SystemClock.uptimeMillis();
                    handler.postDelayed(timerRunnable, 0);
                    rippleView.startRipple();
                    // Recording starts after the timer and ripple; if it fails, startRecording
                    // undoes both.
                    startRecording();
                }
            } else {
                requestPermissions();
            }
        }

        //Shows the start hint again once the info text has faded out.
        class StartAnimationListener extends AnimatorListenerAdapter {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                infoText.setText(getString(R.string.tap_microphone_to_start_recording));
                // setListener stays on the view's animator for later animations, so the fade-in
                // gets an empty listener. Without it, this method would run again at the end of
                // the fade-in and start the fade over.
                infoText.animate().alpha(1f).setDuration(150).setListener(new AnimationEndListener());
            }

            class AnimationEndListener extends AnimatorListenerAdapter {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                }
            }
        }

        //Shows the stop hint once the info text has faded out.
        class StopAnimationListener extends AnimatorListenerAdapter {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                infoText.setText(getString(R.string.tap_microphone_to_stop_recording));
                // As with the start hint, the empty listener replaces this one so that the fade-in
                // doesn't trigger another text switch.
                infoText.animate().alpha(1f).setDuration(150).setListener(new StopAnimationEndListener());
            }

            class StopAnimationEndListener extends AnimatorListenerAdapter {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                }
            }
        }
    }
}
