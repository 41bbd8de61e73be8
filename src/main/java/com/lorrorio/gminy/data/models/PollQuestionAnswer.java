package com.lorrorio.gminy.data.models;

/**
 * The user's answer to one question, as sent to the server.
 */
public class PollQuestionAnswer {
    public long qId;
    public PollAnswer answer;
}
