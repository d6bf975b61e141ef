/*
 * Gives activities a status-bar setup that makes the bar translucent with content fitted to system
 * windows, falling back to a semi-transparent black bar when the dark-text call returns false.
 */
package focus.lianpeng.ui;

import androidx.appcompat.app.AppCompatActivity;

import focus.lianpeng.util.StatusBarUtil;

public abstract class BaseActivity extends AppCompatActivity {

    public void setupStatusBar() {
        StatusBarUtil.setRootViewFitsSystemWindows(this, true);
        StatusBarUtil.setTranslucentStatus(this);
        // 不支持深色状态栏文字时，使用半透明黑色状态栏
        if (!StatusBarUtil.setStatusBarDarkTheme(this, true)) {
            StatusBarUtil.setStatusBarColor(this, 0x55000000);
        }
    }
}
