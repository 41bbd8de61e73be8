package com.lorrorio.gminy.data.models;

/**
 * Attached document, kept as JSON inside the content rows.
 */
public class Document {
    public String name;
    public String type;
    public String url;
}
