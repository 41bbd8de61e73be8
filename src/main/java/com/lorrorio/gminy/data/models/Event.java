package com.lorrorio.gminy.data.models;

/**
 * Event with its place and organizer; publTs and eventTs are in seconds.
 */
public class Event extends SocialContent {
    public long id;
    public String title;
    public String abstr;
    public String descr;
    public String addr;
    public String organizer;
    public String email;
    public String phone;
    public long publTs;
    public long eventTs;
    public String author;
    public String editorial;
    public String authorPhoto;
    public Image[] imgs;

    public boolean isDeleted;

    @Override
    public String getShareTitle() {
        return title;
    }

    @Override
    public String getShareImage() {
        return (imgs != null && imgs.length > 0) ? imgs[0].url : null;
    }

    @Override
    public String getShareDescription() {
        return descr;
    }
}
