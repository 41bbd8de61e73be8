/*
 * Envelope fields that every response subclass inherits: an error flag, a message, a timestamp ts
 * and a reported string.
 */
package com.lorrorio.gminy.data.responses;

public class ResponseBase {
    public boolean error;
    public String msg;
    public long ts;
    public String reported;
}
