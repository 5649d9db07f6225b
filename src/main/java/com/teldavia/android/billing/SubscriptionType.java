/*
 * Two subscription periods, monthly and yearly, with no attached data.
 */
package com.teldavia.android.billing;

public enum SubscriptionType {
    MONTHLY,
    YEARLY
}
