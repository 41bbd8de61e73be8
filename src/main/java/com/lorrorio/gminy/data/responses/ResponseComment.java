/*
 * Single-comment response whose fields sit flat beside the base envelope. getComment copies them
 * into a Comment model.
 */
package com.lorrorio.gminy.data.responses;

import com.lorrorio.gminy.data.models.Comment;

public class ResponseComment extends ResponseBase {
    public long id;
    public String text;
    public String author;
    public long createdAt;
    public int likes;
    public int dislikes;
    public long userId;

    /**
     * Builds a new Comment on each call. Only the comment fields are copied, and the envelope
     * values error, msg and ts are left out.
     */
    public Comment getComment() {
        Comment comment = new Comment();
        comment.id = id;
        comment.text = text;
        comment.author = author;
        comment.createdAt = createdAt;
        comment.likes = likes;
        comment.dislikes = dislikes;
        comment.userId = userId;
        return comment;
    }
}
