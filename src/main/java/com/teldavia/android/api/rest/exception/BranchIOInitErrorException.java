/*
 * Message-only request failure that adds no fields to BaseRequestException.
 */
package com.teldavia.android.api.rest.exception;

public class BranchIOInitErrorException extends BaseRequestException {

    public BranchIOInitErrorException(String detailMessage) {
        super(detailMessage);
    }
}
