/*
 * Carries a failure: the code is fixed at construction, the message can be rewritten later, and
 * extra information is optional.
 */
package com.pubmatic.sdk.common;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

/**
 * An error of the SDK: a numeric code and a message, with optional extra information.
 */
public class POBError {

    private final int errorCode;
    @NonNull
    private String errorMessage;
    /**
     * Null unless the three-argument constructor is used; the map is kept as passed, not copied,
     * so later changes to it show here.
     */
    @Nullable
    private Map<String, Object> extraInfo;

    public POBError(int errorCode, @NonNull String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public POBError(int errorCode, @NonNull String errorMessage, @Nullable Map<String, Object> extraInfo) {
        this(errorCode, errorMessage);
        this.extraInfo = extraInfo;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @NonNull
    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(@NonNull String errorMessage) {
        this.errorMessage = errorMessage;
    }

    @Nullable
    public Map<String, Object> getExtraInfo() {
        return extraInfo;
    }

    @NonNull
    @Override
    public String toString() {
        // Leaves out extraInfo; only the code and message appear.
        return "POBError{errorCode=" + errorCode + ", errorMessage='" + errorMessage + "'}";
    }
}
