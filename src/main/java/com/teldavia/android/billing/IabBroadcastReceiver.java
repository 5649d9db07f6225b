package com.teldavia.android.billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Type of MyMembershipActivity's mBroadcastReceiver field, which is never registered: purchase
 * updates reach the screen through the billing client's PurchasesUpdatedListener instead, so
 * nothing arrives here.
 */
public class IabBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
