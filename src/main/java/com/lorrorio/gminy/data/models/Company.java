package com.lorrorio.gminy.data.models;

/**
 * Company with contact data and documents; offers and coupons, when sent, replace the stored ones.
 */
public class Company extends SocialContent {
    public long id;
    public String name;
    public String abstr;
    public String descr;
    public String phone;
    public String email;
    public String addr;
    public String web;
    public String logo;
    public SocialMedia[] socialMedia;
    public Document[] docs;
    public Offer[] offers;
    public Coupon[] coupons;

    public boolean isDeleted;

    @Override
    public String getShareTitle() {
        return name;
    }

    @Override
    public String getShareImage() {
        return logo;
    }

    @Override
    public String getShareDescription() {
        return descr;
    }
}
