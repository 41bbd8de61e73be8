package com.lorrorio.gminy.data.models;

/**
 * Place with address, contact data, gallery, social links and documents.
 */
public class Place extends SocialContent {
    public long id;
    public String name;
    public String abstr;
    public String descr;
    public String phone;
    public String email;
    public String addr;
    public String web;
    public SocialMedia[] socialMedia;
    public Image[] imgs;
    public Document[] docs;

    public boolean isDeleted;

    @Override
    public String getShareTitle() {
        return name;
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
