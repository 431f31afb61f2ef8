/*
 * One entry in a vault listing: a display name, a file name, an absolute path, a type code and a
 * selection flag, plus two shortened forms of the name for display.
 */
package com.quavezo.calcvault.helper;

public class SelfieItem {

    private String name;
    private String fileName;
    private String path;
    /**
     * Set by VaultManager.loadFolder: 0 image, 1 video, 2 audio, 3 other MIME type, 4 folder entry.
     */
    private int type = 0;
    private boolean selected = false;
    private String mediumName;

    private String shortName;

    public SelfieItem(String name, String fileName, String path, int type) {
        this.name = name;
        this.fileName = fileName;
        this.path = path;
        this.type = type;

        // Names over 10 chars keep the first 8 plus "...", so an 11-char or a 20-char name both
        // show as 11 chars, and names of 9 or 10 chars stay whole. A null name throws.
        if(name.length() > 10)
        {
            shortName = name.substring(0,8);
            shortName += "...";
        }
        else
            shortName = name;

        // Names over 17 chars keep 17 plus "...", so an 18-char name shows as 20 chars.
        if(name.length() > 17)
        {
            mediumName = name.substring(0,17);
            mediumName += "...";
        }
        else
            mediumName = name;
    }


    public String getShortName() {
        return shortName;
    }

    /**
     * Repeats the constructor's shortening so shortName and mediumName follow the new name.
     * fileName and path are left unchanged.
     */
    public void setName(String name) {
        this.name = name;

        if(this.name.length() > 10)
        {
            shortName = name.substring(0,8);
            shortName += "...";
        }
        else
            shortName = name;

        if(name.length() > 17)
        {
            mediumName = name.substring(0,17);
            mediumName += "...";
        }
        else
            mediumName = name;
    }

    public void setSelected(boolean value)
    {
        this.selected = value;
    }

    public String getName() {
        return name;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Returns the medium form of the name, not the full name.
     */
    public String getTitle() {
        return mediumName;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFileName() {
        return fileName;
    }

    public String getPath() {
        return path;
    }

    public int getType() {
        return  type;
    }

    public boolean isSelected() {
        return selected;
    }
}
