/*
 * Contains no data; an instance conveys meaning purely through its type.
 */
package com.teldavia.android.eventbus;

public class MembershipExpiredEvent {
}
