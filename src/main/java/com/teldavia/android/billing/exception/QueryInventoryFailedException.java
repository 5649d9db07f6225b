/*
 * Request exception for a failed inventory query; the message goes straight to
 * BaseRequestException.
 */
package com.teldavia.android.billing.exception;

import com.teldavia.android.api.rest.exception.BaseRequestException;

public class QueryInventoryFailedException extends BaseRequestException {
    public QueryInventoryFailedException(String message) {
        super(message);
    }
}
