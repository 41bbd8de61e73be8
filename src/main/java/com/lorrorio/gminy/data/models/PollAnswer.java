package com.lorrorio.gminy.data.models;

/**
 * Possible answers: yes, no, no opinion. Results are sorted by this order, so it must stay.
 */
public enum PollAnswer {
    Y, N, NA
}
