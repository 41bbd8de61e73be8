package com.lorrorio.gminy.data.models;

/**
 * Company coupon in a coupon category; validTill is in seconds.
 */
public class Coupon {
    public long id;
    public long catId;
    public long companyId;
    public String companyName;
    public String companyAddr;
    public String title;
    public String descr;
    public String rules;
    public String url;
    public String photo;
    public long validTill;

    public boolean isDeleted;
}
