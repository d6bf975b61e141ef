/*
 * The WeChat SDK receives this activity's intent in onCreate and calls onReq or onResp back. Every
 * path finishes the activity, so it never stays on screen.
 */
package focus.lianpeng.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import focus.lianpeng.App;
import focus.lianpeng.ui.LoginActivity;

/**
 * WeChat hands its answer to this activity. The code of a granted sign-in goes on to
 * LoginActivity as the "code" extra.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If init never ran or the SDK does not recognise the intent, nothing gets handled, so the
        // activity closes at once.
        if (App.wxApi == null || !App.wxApi.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Cancelled or denied sign-ins, and any other response type, just close without opening
        // LoginActivity.
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("code", ((SendAuth.Resp) resp).code);
            startActivity(intent);
        }
        finish();
    }
}
