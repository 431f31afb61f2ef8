package com.quavezo.calcvault.helper;

/**
 * Four strings fixed at construction; only title, album and path have getters.
 */
public class AudioItem  {

    private String title;
    private String artist;
    private String album;
    private String path;

    public AudioItem(String title,String artist,String album,String path) {
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.path = path;
    }

    public String getTitle() {
        return title;
    }

    public String getFolderName() {
        return album;
    }

    public String getPath() {
        return path;
    }
}
