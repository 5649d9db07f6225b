/*
 * Empty marker type with no fields, so posting it conveys only its class.
 */
package com.teldavia.android.eventbus.comments;

public class CommentDeletedEvent {
}
