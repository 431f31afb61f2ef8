package com.quavezo.calcvault.helper;

import java.util.ArrayList;

public class MediaFolder {
    private ArrayList<String> selected = null;
    private String text = null;
    private String shortText = null;
    private ArrayList<String> items = null;

    private StringBuilder builder;

    public String getName() {
        return text;
    }

    /**
     * Texts over 15 chars become the first 15 plus "...", so 20 chars give 18. Null throws;
     * shortText stays null until set.
     */
    public void setName(String text) {
        this.text = text;

        if(this.text.length() > 15)
        {
            builder = new StringBuilder();
            builder.append(this.text.substring(0,15));
            builder.append("...");
            this.shortText = builder.toString();
        }
        else
            this.shortText = text;
    }

    public void setPaths(ArrayList<String> items) {
        // Lists are kept as passed, so later changes by the caller show here.
        this.items = items;
    }

    public ArrayList<String> getPaths() {
        return items;
    }

    public void setTitles(ArrayList<String> selected) {
        this.selected = selected;
    }

    public ArrayList<String> getTitles() {
        return selected;
    }

    public String getDisplayName() {
        return shortText;
    }
}
