package com.lorrorio.gminy.data.models;

/**
 * Obituary; date is in seconds. Only comments are counted, there are no likes.
 */
public class Obit extends SocialContent {
    public long id;
    public String name;
    public String surname;
    public long date;
    public String descr;
    public String photo;
    public int age;

    public boolean isDeleted;

    @Override
    public String getShareTitle() {
        return surname != null ? name + " " + surname : name;
    }

    @Override
    public String getShareImage() {
        return photo;
    }

    @Override
    public String getShareDescription() {
        return descr;
    }
}
