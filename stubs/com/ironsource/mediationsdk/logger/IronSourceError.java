/*
 * Stand-in for the IronSource SDK's IronSourceError, which is not part of this build.
 */
package com.ironsource.mediationsdk.logger;

/**
 * An error code with its message, as handed to onRewardedVideoAdShowFailed.
 */
public class IronSourceError {

    private final int mErrorCode;
    private final String mErrorMessage;

    public IronSourceError(int errorCode, String errorMessage) {
        this.mErrorCode = errorCode;
        this.mErrorMessage = errorMessage;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    /**
     * E.g. "errorCode:509, errorMessage:no rewarded video available".
     */
    @Override
    public String toString() {
        return "errorCode:" + mErrorCode + ", errorMessage:" + mErrorMessage;
    }
}
