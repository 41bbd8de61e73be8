/*
 * Report entry for the "reports" table, carrying its text, images, author, location, status and an
 * admin reply with its answer time. It shares through SocialContent using its name, its full photo
 * and its description.
 */
package com.lorrorio.gminy.data.models;

public class Report extends SocialContent {
    public static final String TABLE = "reports";

    public static final String COL_ID = "_id";
    public static final String COL_MODULE_ID = "module_id";
    public static final String COL_PARENT_CAT_ID = "parent_cat_id";
    public static final String COL_VISITED = "visited";
    public static final String COL_NAME = "name";
    public static final String COL_DESCR = "descr";
    public static final String COL_EDITORIAL = "editorial";
    public static final String COL_ADMIN = "admin";
    public static final String COL_THUMBNAIL = "thumbnail";
    public static final String COL_PHOTO = "photo";
    public static final String COL_CREATED_AT = "created_at";
    public static final String COL_AUTHOR = "author";
    public static final String COL_ADDRESS = "address";
    public static final String COL_LAT = "lat";
    public static final String COL_LON = "lon";
    public static final String COL_STATUS = "status";
    public static final String COL_ADMIN_COMMENT = "admin_comment";
    public static final String COL_ANSWERED_AT = "answered_at";

    /**
     * Codes held in status: 0 new, 1 received, 2 closed.
     */
    public static final int STATUS_NEW = 0;
    public static final int STATUS_RECEIVED = 1;
    public static final int STATUS_CLOSED = 2;

    public long id;
    public String name;
    public String descr;
    public String editorial;
    public String admin;
    public String thumbnail;
    public String photo;
    public long createdAt;
    public String author;
    public String address;
    /**
     * Boxed Double rather than double, so a report can have no location (null) instead of a
     * misleading 0,0.
     */
    public Double lat;
    public Double lon;
    public int status;
    public String adminComment;
    /**
     * Stays 0 unless it is set explicitly.
     */
    public long answeredAt;

    public boolean isDeleted;

    @Override
    public String getShareTitle() {
        return name;
    }

    @Override
    public String getShareImage() {
        // The full photo is shared, not the thumbnail.
        return photo;
    }

    @Override
    public String getShareDescription() {
        return descr;
    }
}
