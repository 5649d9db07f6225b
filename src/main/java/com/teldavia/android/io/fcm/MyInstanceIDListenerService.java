/*
 * Empty class with no members, superclass or behaviour of its own.
 */
package com.teldavia.android.io.fcm;

public class MyInstanceIDListenerService {
}
