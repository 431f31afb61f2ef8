/*
 * Plain holder for a media folder's name, its shortened display name and two lists of strings,
 * paths and titles. The setters store the lists passed in, not copies.
 */
package com.quavezo.calcvault.helper;

import java.util.ArrayList;

public class MediaFolder {
    /**
     * Every field starts as null, and each getter returns null until its setter runs.
     */
    private ArrayList<String> titles = null;
    private String name = null;
    private String displayName = null;
    private ArrayList<String> paths = null;

    /**
     * Used only inside setName; a new builder is made for each long name.
     */
    private StringBuilder builder;

    public String getName() {
        return name;
    }

    /**
     * Names over 15 chars become the first 15 plus "...", so 20 chars give 18. Null throws;
     * displayName stays null until set.
     */
    public void setName(String name) {
        this.name = name;

        if(this.name.length() > 15)
        {
            builder = new StringBuilder();
            builder.append(this.name.substring(0,15));
            builder.append("...");
            this.displayName = builder.toString();
        }
        else
            this.displayName = name;
    }

    public void setPaths(ArrayList<String> paths) {
        this.paths = paths;
    }

    public ArrayList<String> getPaths() {
        return paths;
    }

    public void setTitles(ArrayList<String> titles) {
        this.titles = titles;
    }

    public ArrayList<String> getTitles() {
        return titles;
    }

    public String getDisplayName() {
        return displayName;
    }
}
