package com.teldavia.android.eventbus;

/**
 * Event that indicates that user is logged out of his account
 */
public class UserLoggedOutEvent {
}
