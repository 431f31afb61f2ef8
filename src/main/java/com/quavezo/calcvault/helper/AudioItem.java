package com.quavezo.calcvault.helper;

/**
 * Four strings fixed at construction; only first, third and fourth have getters.
 */
public class AudioItem  {

    private String first;
    private String second;
    private String third;
    private String fourth;

    public AudioItem(String first,String second,String third,String fourth) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    public String getTitle() {
        return first;
    }

    public String getFolderName() {
        return third;
    }

    public String getPath() {
        return fourth;
    }
}
