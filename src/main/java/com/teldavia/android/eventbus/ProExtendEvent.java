/*
 * Stores the ProModel passed in as proLoginResult and returns it unchanged from getProExtend.
 */
package com.teldavia.android.eventbus;

import com.teldavia.android.model.pro.ProModel;

public class ProExtendEvent {

    private ProModel mProModel;

    public ProExtendEvent(ProModel proLoginResult) {
        mProModel = proLoginResult;
    }

    public ProModel getProExtend() {
        return mProModel;
    }
}
