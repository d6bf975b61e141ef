// Stand-in for the QQ SDK's DefaultUiListener (the QQ SDK is not available here): a listener that ignores all.
package com.tencent.tauth;

public class DefaultUiListener implements IUiListener {
    @Override
    public void onComplete(Object response) {
    }

    @Override
    public void onError(UiError uiError) {
    }

    @Override
    public void onCancel() {
    }
}
