/*
 * Feed news row for the "rss_news" table. Unlike Radio, Report and Text, it does not extend
 * SocialContent, so it has no like, dislike or comment counters and no share getters.
 */
package com.lorrorio.gminy.data.models;

public class RssNews {
    public static final String TABLE = "rss_news";

    public static final String COL_ID = "_id";
    public static final String COL_MODULE_ID = "module_id";
    public static final String COL_PARENT_CAT_ID = "parent_cat_id";
    public static final String COL_VISITED = "visited";
    public static final String COL_TITLE = "title";
    public static final String COL_URL = "url";
    public static final String COL_EDITORIAL = "editorial";
    public static final String COL_DESCR = "descr";
    public static final String COL_PUBL_TS = "publ_ts";
    public static final String COL_PUBL_TS_STRING = "publ_ts_string";

    public long id;
    public String title;
    public String url;
    public String editorial;
    public String descr;
    /**
     * The publication time is held twice, as a number in publTs and as text in publTsString, and
     * each has its own column.
     */
    public long publTs;
    public String publTsString;
}
