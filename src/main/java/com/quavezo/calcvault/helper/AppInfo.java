/*
 * Holds an app's title, subtitle (returned by getPackageName) and icon, plus shortened copies of
 * both strings that are made once in the constructor for display.
 */
package com.quavezo.calcvault.helper;

import android.graphics.drawable.Drawable;

public class AppInfo {
    private String title;
    private String subtitle;
    private Drawable icon;
    private String shortTitle;
    private String shortSubtitle;

    public AppInfo(String title, String subtitle, Drawable icon) {
        this.title = title;

        // Titles over 18 chars keep the first 15 plus "...", so a 20-char title shows as 18 chars,
        // and titles of 16 to 18 chars stay whole. A null title throws.
        if (title.length() > 18) {
            shortTitle = title.substring(0, 15);
            shortTitle += "...";
        } else
            shortTitle = title;
        this.subtitle = subtitle;

        // Subtitles over 27 chars keep 27 plus "...", so a 30-char subtitle shows as 30 chars.
        if (subtitle.length() > 27) {
            shortSubtitle = subtitle.substring(0, 27);
            shortSubtitle += "...";
        } else
            shortSubtitle = subtitle;

        this.icon = icon;
    }

    public String getName() {
        return title;
    }

    public String getPackageName() {
        return subtitle;
    }

    public String getLabel() {
        return shortTitle;
    }

    public String getPackageLabel() {
        return shortSubtitle;
    }

    public Drawable getIcon() {
        return icon;
    }
}
