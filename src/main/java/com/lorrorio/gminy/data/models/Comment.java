package com.lorrorio.gminy.data.models;

/**
 * User comment on a content item; createdAt is in seconds.
 */
public class Comment {
    public long id;
    public String text;
    public String author;
    public long createdAt;
    public long userId;
    public int likes;
    public int dislikes;

    public boolean isDeleted;
}
