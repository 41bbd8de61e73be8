package com.lorrorio.gminy.data.models;

/**
 * Downloadable file; unlike the other contents its id comes as a string.
 */
public class File extends SocialContent {
    public String id;
    public String url;
    public String type;
    public String title;

    public boolean isDeleted;

    @Override
    public String getShareTitle() {
        return title;
    }

    /**
     * A file has no picture of its own.
     */
    @Override
    public String getShareImage() {
        return null;
    }

    @Override
    public String getShareDescription() {
        return url;
    }
}
