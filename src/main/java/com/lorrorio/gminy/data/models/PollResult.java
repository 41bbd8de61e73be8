package com.lorrorio.gminy.data.models;

/**
 * Results of one question, one entry per answer.
 */
public class PollResult {
    public long qID;
    public PollResultAnswer[] answers;
}
