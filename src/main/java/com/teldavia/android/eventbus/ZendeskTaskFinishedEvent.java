/*
 * Holds a result string given to the constructor and returns it unchanged from getResult.
 */
package com.teldavia.android.eventbus;

public class ZendeskTaskFinishedEvent {

    private String result;

    public ZendeskTaskFinishedEvent(String result){
        this.result = result;
    }

    public String getResult() {
        return result;
    }

}
