package com.lorrorio.gminy.data.models;

/**
 * News item; publTs is in seconds, categoryId is filled from the stored row only.
 */
public class News extends SocialContent {
    public long id;
    public long categoryId;
    public String title;
    public String abstr;
    public String descr;
    public long publTs;
    public String author;
    public String editorial;
    public String email;
    public String phone;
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
