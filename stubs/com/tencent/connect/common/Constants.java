// Stand-in for the QQ SDK's Constants (the QQ SDK is not available here).
package com.tencent.connect.common;

public class Constants {
    public static final int REQUEST_LOGIN = 10100;
    public static final String KEY_SCOPE = "scope";
}
