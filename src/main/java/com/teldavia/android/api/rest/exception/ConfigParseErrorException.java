/*
 * Message-only request failure that adds no fields to BaseRequestException.
 */
package com.teldavia.android.api.rest.exception;

public class ConfigParseErrorException extends BaseRequestException {

    public ConfigParseErrorException(String detailMessage) {
        super(detailMessage);
    }
}
