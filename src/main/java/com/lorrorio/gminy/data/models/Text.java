/*
 * Text article for the "texts" table. When shared, its title serves as the share title and its
 * full body as the description. It has no image.
 */
package com.lorrorio.gminy.data.models;

public class Text extends SocialContent {
    public static final String TABLE = "texts";

    public static final String COL_ID = "_id";
    public static final String COL_MODULE_ID = "module_id";
    public static final String COL_PARENT_CAT_ID = "parent_cat_id";
    public static final String COL_VISITED = "visited";
    public static final String COL_TITLE = "title";
    public static final String COL_TEXT = "text";


    public long id;
    public String title;
    public String text;

    public boolean isDeleted;

    @Override
    public String getShareTitle() {
        return title;
    }

    @Override
    public String getShareDescription() {
        return text;
    }

    @Override
    public String getShareImage() {
        // Texts carry no image field, so callers must handle a null share image.
        return null;
    }
}
