/*
 * Radio station entry for the "radio" table, built either empty or from a database Cursor row. The
 * no-argument constructor leaves every field at its default value. The Cursor constructor reads
 * each column by name, decodes the stored image JSON into an Image array and fills the like,
 * dislike and comment counters inherited from SocialContent. The share getters then expose the
 * name, the first image and the description.
 */
package com.lorrorio.gminy.data.models;

import android.database.Cursor;

import com.google.gson.Gson;

public class Radio extends SocialContent {
    public static final String TABLE = "radio";

    public static final String COL_ID = "_id";
    public static final String COL_MODULE_ID = "module_id";
    public static final String COL_PARENT_CAT_ID = "parent_cat_id";
    public static final String COL_VISITED = "visited";
    public static final String COL_NAME = "name";
    public static final String COL_ABSTR = "abstr";
    public static final String COL_DESCR = "descr";
    public static final String COL_URL = "url";
    public static final String COL_STATION_ID = "station_id";
    public static final String COL_IMGS_JSON = "imgs_json";
    public static final String COL_SORT_ORDER = "sort_order";

    public long id;
    public String name;
    public String abstr;
    public String descr;
    public String url;
    public int stationId;
    public int sortOrder;
    public Image[] imgs;

    public boolean isDeleted;

    public Radio() {}

    /**
     * The cursor must already be positioned on a row, and its projection must include every column
     * read below, including the inherited counter columns.
     */
    public Radio(Cursor c) {
        this.id = c.getLong(c.getColumnIndex(COL_ID));

        this.name = c.getString(c.getColumnIndex(COL_NAME));
        this.abstr = c.getString(c.getColumnIndex(COL_ABSTR));
        this.descr = c.getString(c.getColumnIndex(COL_DESCR));
        this.url = c.getString(c.getColumnIndex(COL_URL));

        this.stationId = c.getInt(c.getColumnIndex(COL_STATION_ID));
        this.sortOrder = c.getInt(c.getColumnIndex(COL_SORT_ORDER));

        // The images are stored as one JSON array string; Gson maps it to Image[], and a null
        // column value yields null imgs, which getShareImage allows for.
        String imgsJson = c.getString(c.getColumnIndex(COL_IMGS_JSON));
        this.imgs = new Gson().fromJson(imgsJson, Image[].class);

        // The counter columns are named in SocialContent, so any query that feeds this constructor
        // must also select likes, dislikes and comments.
        this.likes = c.getInt(c.getColumnIndex(COL_LIKES));
        this.dislikes = c.getInt(c.getColumnIndex(COL_DISLIKES));
        this.comments = c.getInt(c.getColumnIndex(COL_COMMENTS));
    }

    @Override
    public String getShareTitle() {
        return name;
    }

    @Override
    public String getShareImage() {
        // Only the first image's URL is used; null is returned when imgs is null or has no
        // entries.
        return (imgs != null && imgs.length > 0) ? imgs[0].url : null;
    }

    @Override
    public String getShareDescription() {
        return descr;
    }
}
