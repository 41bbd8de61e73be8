package com.lorrorio.gminy.data.models;

/**
 * Person profile with contact data, social links and documents.
 */
public class Person extends SocialContent {
    public long id;
    public String name;
    public String surname;
    public String function;
    public String quote;
    public String descr;
    public String phone;
    public String email;
    public String img;
    public SocialMedia[] socialMedia;
    public Document[] docs;
    public int sortOrder;

    public boolean isDeleted;

    @Override
    public String getShareTitle() {
        return surname != null ? name + " " + surname : name;
    }

    @Override
    public String getShareImage() {
        return img;
    }

    @Override
    public String getShareDescription() {
        return descr;
    }
}
