// Stand-in for the QQ SDK's UiError (the QQ SDK is not available here).
package com.tencent.tauth;

public class UiError {
    public int errorCode;
    public String errorMessage;

    /**
     * The real SDK's constructor also takes an error detail.
     */
    public UiError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
