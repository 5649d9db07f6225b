/*
 * A server response that adds the resulting vote state to the common response fields.
 */
package com.teldavia.android.model;

public class VoteNewsResponse extends BaseResponseItem {
    private int voteState;

    public int getVoteState() {
        return voteState;
    }

    public void setVoteState(int voteState) {
        this.voteState = voteState;
    }
}
