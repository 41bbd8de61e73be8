package com.lorrorio.gminy.data.models;

/**
 * Poll with its questions; filled is kept on the device only and results come from a separate
 * request. activeTill is in seconds.
 */
public class Poll extends SocialContent {
    public long id;
    public String name;
    public long activeTill;
    public boolean active;
    public String terms;
    public PollQuestion[] questions;
    public boolean filled;
    public PollResult[] results;

    public boolean isDeleted;

    @Override
    public String getShareTitle() {
        return name;
    }

    /**
     * A poll has no picture.
     */
    @Override
    public String getShareImage() {
        return null;
    }

    /**
     * A poll has no text beyond its name.
     */
    @Override
    public String getShareDescription() {
        return null;
    }
}
