/*
 * Response carrying an array of Comment models on top of the base envelope.
 */
package com.lorrorio.gminy.data.responses;

import com.lorrorio.gminy.data.models.Comment;

public class ResponseComments extends ResponseBase {
    public Comment[] comments;
}
