package com.lorrorio.gminy.data.models;

/**
 * Gallery picture, kept as JSON inside the content rows.
 */
public class Image {
    public String url;
    public String descr;
}
