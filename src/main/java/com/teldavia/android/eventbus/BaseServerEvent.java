/*
 * Abstract and empty; it can only be subclassed, giving related types a shared supertype.
 */
package com.teldavia.android.eventbus;

public abstract class BaseServerEvent {
}
