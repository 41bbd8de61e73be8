/*
 * Base for shareable content. It holds the like, dislike and comment counts with their column
 * names, and each subclass must supply a share title, image and description; the image may be
 * null.
 */
package com.lorrorio.gminy.data.models;

public abstract class SocialContent {
    public static final String COL_LIKES = "likes";
    public static final String COL_DISLIKES = "dislikes";
    public static final String COL_COMMENTS = "comments";

    public int likes;
    public int dislikes;
    public int comments;

    public abstract String getShareTitle();
    public abstract String getShareImage();
    public abstract String getShareDescription();
}
