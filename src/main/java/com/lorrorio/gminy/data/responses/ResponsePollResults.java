/*
 * Response carrying PollResult entries in its answers array.
 */
package com.lorrorio.gminy.data.responses;

import com.lorrorio.gminy.data.models.PollResult;

public class ResponsePollResults extends ResponseBase {
    public PollResult[] answers;
}
