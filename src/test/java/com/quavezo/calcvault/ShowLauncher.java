/*
 * One test method drives the whole run. It builds the launcher through the full Robolectric
 * lifecycle, so the decor view is measured and laid out before anything reads it. printTexts then
 * recurses over that view tree. The same decor view is drawn into a bitmap sized from its laid-out
 * width and height, and the shadow's record of started intents is read last.
 */
package com.quavezo.calcvault;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command, not a test: starts the launcher under Robolectric, prints the
 * activity on top and the texts its screen shows, and draws the screen to target/launcher.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShowLauncher {

    @Test
    public void show() throws Exception {
        Activity launcher = Robolectric.setupActivity(HC_MiniAppActivity.class);
        System.out.println("Activity on top: " + launcher.getClass().getSimpleName());
        printTexts(launcher.getWindow().getDecorView());
        View screen = launcher.getWindow().getDecorView();
        // The size comes from the layout that setupActivity already ran. Under the xhdpi qualifier
        // one dp is two pixels, so the 360 by 640 dp screen gives a bitmap of about 720 by 1280.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws
        // FileNotFoundException if the target folder there does not exist.
        File png = new File("target/launcher.png");
        FileOutputStream out = new FileOutputStream(png);
        // PNG is lossless, so the quality argument of 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screen drawn to " + png.getAbsolutePath());
        // This is null when the launcher started nothing; with empty preferences, StartTest shows
        // that the launcher starts the tutorial.
        Intent next = shadowOf(launcher).getNextStartedActivity();
        if (next != null) {
            System.out.println("It opens on top: " + next.getComponent().getShortClassName());
        }
    }

    private static void printTexts(View view) {
        // isShown is false when this view or any ancestor is not visible, so a hidden subtree is
        // skipped as a whole.
        if (!view.isShown()) {
            return;
        }
        // Empty texts are skipped, so only labels that show something are printed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
