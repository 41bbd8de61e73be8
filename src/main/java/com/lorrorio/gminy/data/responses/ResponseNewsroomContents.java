/*
 * Response carrying RssNews items in its rssnews array.
 */
package com.lorrorio.gminy.data.responses;

import com.lorrorio.gminy.data.models.RssNews;

public class ResponseNewsroomContents extends ResponseBase {
    public RssNews[] rssnews;
}
