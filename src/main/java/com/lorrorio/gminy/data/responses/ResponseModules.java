/*
 * Response listing Module models, with the type named in full.
 */
package com.lorrorio.gminy.data.responses;

public class ResponseModules extends ResponseBase{
    public com.lorrorio.gminy.data.models.Module[] modules;
}
