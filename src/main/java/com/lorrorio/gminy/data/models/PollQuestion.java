package com.lorrorio.gminy.data.models;

/**
 * One poll question.
 */
public class PollQuestion {
    public long id;
    public String text;
}
