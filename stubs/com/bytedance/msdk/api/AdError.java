// Stand-in for the ad SDK's AdError (the ad SDK is not available here).
package com.bytedance.msdk.api;

public class AdError {
    public int code;
    public String message;
    public int thirdSdkErrorCode;
    public String thirdSdkErrorMessage;
}
