package io.branch.referral;

/**
 * Stand-in for the Branch SDK's error (see Branch): the stand-in never reports one.
 */
public class BranchError {

    private final String mMessage;
    private final int mErrorCode;

    public BranchError(String message, int errorCode) {
        mMessage = message;
        mErrorCode = errorCode;
    }

    public String getMessage() {
        return mMessage;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
