/*
 * Wraps a ResetPasswordResponse. The field has package access, so classes in this package can read
 * or replace it without going through the getter.
 */
package com.teldavia.android.eventbus;

import com.teldavia.android.model.user.ResetPasswordResponse;

public class ResetedPasswordEvent {
    ResetPasswordResponse resetPasswordResponse;

    public ResetedPasswordEvent(ResetPasswordResponse resetPasswordResponse){
        this.resetPasswordResponse = resetPasswordResponse;
    }

    public ResetPasswordResponse getResetPasswordResponse() {
        return resetPasswordResponse;
    }
}
