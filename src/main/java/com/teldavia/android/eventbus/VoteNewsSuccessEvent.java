/*
 * Carries one int vote state, fixed at construction and read through getVoteState.
 */
package com.teldavia.android.eventbus;

public class VoteNewsSuccessEvent {

    private int voteState;

    public VoteNewsSuccessEvent(int state){
        this.voteState = state;
    }

    public int getVoteState() {
        return voteState;
    }
}
