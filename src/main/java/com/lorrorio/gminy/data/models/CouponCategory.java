package com.lorrorio.gminy.data.models;

/**
 * Coupon category, with its coupons when the server sends them.
 */
public class CouponCategory {
    public long id;
    public String title;
    public int items;
    public String thumb;
    public Coupon[] coupons;

    public boolean isDeleted;
}
