package com.lorrorio.gminy.data.models;

/**
 * Share of one answer in a question's results, in percent.
 */
public class PollResultAnswer {
    public PollAnswer text;
    public float percent;
}
