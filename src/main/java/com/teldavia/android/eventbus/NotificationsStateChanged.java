/*
 * Carries one boolean state fixed at construction; its getter uses a get prefix rather than is.
 */
package com.teldavia.android.eventbus;

public class NotificationsStateChanged {

    private boolean notificationsState;

    public NotificationsStateChanged(boolean notificationsState){
        this.notificationsState = notificationsState;
    }

    public boolean getNotificationsState(){
        return notificationsState;
    }
}
