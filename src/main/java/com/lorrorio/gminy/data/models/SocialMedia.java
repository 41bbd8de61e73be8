/*
 * Pair of a type string and a URL, with no behaviour.
 */
package com.lorrorio.gminy.data.models;

public class SocialMedia {
    public String type;
    public String url;
}
