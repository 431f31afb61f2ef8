/*
 * Lets the user write a plain-text note and save it as a .txt file in the app's private cache
 * directory, inside the folder named by the launching intent when one is given. When the intent
 * carries a path and a name, onCreate preloads the body from that file and the title from the
 * name. Saving builds the path from the title, so saving under an unchanged title rewrites the
 * same file. From onResume until onDestroy, a local receiver waits for
 * "LOCAL_BROADCAST_MANAGER_INTENT" and finishes the activity when it arrives.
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
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class CreateFileActivity extends Activity implements View.OnClickListener {
    private AdView adView;
    EditText bodyEditText;
    /**
     * A null folderName puts the saved file directly in the cache directory instead of a
     * subfolder.
     */
    private String folderName;
    EditText titleEditText;
    private BroadcastReceiver finishReceiver = new CreateFileFinishReceiver();

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_create_file);
        // The font file named by a string resource is loaded from assets and applied to the
        // heading and both text fields.
        Typeface typeface = Typeface.createFromAsset(getAssets(), getString(R.string.interface_font));
        ((TextView) findViewById(R.id.txtTittle)).setTypeface(typeface);
        this.titleEditText = (EditText) findViewById(R.id.etxFileTittle);
        this.titleEditText.setTypeface(typeface);
        this.bodyEditText = (EditText) findViewById(R.id.etxFileBody);
        this.bodyEditText.setTypeface(typeface);
        String filePath = getIntent().getStringExtra("INTENT_FILE_PATH");
        // Null and empty extras are both skipped, so a new note opens with empty fields.
        if (filePath != null && filePath.length() > 0) {
            this.bodyEditText.setText(readFile(filePath));
        }
        String fileName = getIntent().getStringExtra("INTENT_FILE_NAME");
        if (fileName != null && fileName.length() > 0) {
            // replace removes every ".txt" in the name, not just a trailing one, so
            // "my.txtfile.txt" shows as "myfile".
            this.titleEditText.setText(fileName.replace(".txt", ""));
        }
        this.folderName = getIntent().getStringExtra("INTENT_FOLDER_NAME");
        findViewById(R.id.imgBack).setOnClickListener(this);
        findViewById(R.id.imgSave).setOnClickListener(this);
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.fbbanner_text);
        this.adView = new AdView(this, getString(R.string.fb_banner), AdSize.BANNER_320_50);
        linearLayout.addView(this.adView);
        this.adView.loadAd();
    }

    /**
     * Reads the file line by line and adds '\n' after each line, so any non-empty result ends in a
     * newline and "\r\n" endings come back as "\n". On an IOException it returns the lines read
     * before the error; a missing file gives "".
     */
    private String readFile(String path) {
        File file = new File(path);
        StringBuilder sb = new StringBuilder();
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new FileReader(file));
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine != null) {
                    sb.append(readLine);
                    sb.append('\n');
                } else {
                    bufferedReader.close();
                    return sb.toString();
                }
            }
        } catch (IOException e) {
            // The reader is closed here too, or a read error would leave the file open.
            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (IOException ignored) {
            }
            return sb.toString();
        }
    }

    @Override
    public void onClick(View view) {
        File file;
        int id = view.getId();
        if (id == R.id.imgBack) {
            onBackPressed();
        } else if (id == R.id.imgSave) {
            // Saving needs both a non-empty title and a non-empty body; otherwise only a toast is
            // shown and nothing is written.
            if (this.titleEditText.getText().toString().length() > 0 && this.bodyEditText.getText().toString().length() > 0) {
                if (this.folderName != null) {
                    // The title is used unchanged as the file name, so the title "notes" with
                    // folder "work" writes work/notes.txt under the cache directory.
                    file = new File(getCacheDir().getAbsolutePath() + File.separator + this.folderName + File.separator + this.titleEditText.getText().toString() + ".txt");
                } else {
                    file = new File(getCacheDir().getAbsolutePath() + File.separator + this.titleEditText.getText().toString() + ".txt");
                }
                FileWriter fileWriter = null;
                try {
                    // FileWriter truncates an existing file, so saving under an existing title
                    // replaces that file's content.
                    fileWriter = new FileWriter(file);
                    fileWriter.append(this.bodyEditText.getText().toString());
                    fileWriter.flush();
                    fileWriter.close();
                    Toast.makeText(this, getString(R.string.txt_file_created), Toast.LENGTH_SHORT).show();
                    // The screen closes only after the write and close succeed; on failure it
                    // stays open with the text still in the fields.
                    onBackPressed();
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failed write still closes the file.
                    try {
                        if (fileWriter != null) {
                            fileWriter.close();
                        }
                    } catch (IOException ignored) {
                    }
                }
            } else {
                Toast.makeText(this, getString(R.string.enter_valid_tittle_and_body), Toast.LENGTH_SHORT).show();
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
        // The receiver is registered on every resume and removed only in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(this.finishReceiver, new IntentFilter("LOCAL_BROADCAST_MANAGER_INTENT"));
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
    }

    /**
     * Any broadcast matching the filter ends this screen; the intent's contents are not read.
     */
    class CreateFileFinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("AccelerometerService", "CreateFileActivity Finished");
            CreateFileActivity.this.finish();
        }
    }
}
