// Stand-in for the QQ SDK's IUiListener (the QQ SDK is not available here).
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);
    void onError(UiError uiError);
    void onCancel();
}
