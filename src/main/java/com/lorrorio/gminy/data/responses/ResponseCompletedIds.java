/*
 * Response whose data holds boxed Long ids, so individual entries may be null.
 */
package com.lorrorio.gminy.data.responses;

public class ResponseCompletedIds extends ResponseBase {
    public Long[] data;
}
