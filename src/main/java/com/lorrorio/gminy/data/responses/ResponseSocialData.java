/*
 * Response carrying updated like and dislike counts, without a comment count.
 */
package com.lorrorio.gminy.data.responses;

public class ResponseSocialData extends ResponseBase {
    public int likes;
    public int dislikes;
}
