/*
 * Re-checks all four permissions in onResume, so each line updates when the user returns from a
 * settings screen or the permission dialog. Storage is requested in place, while the other three
 * each open their own system settings screen.
 */
package focus.lianpeng.ui;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.provider.Settings;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import focus.lianpeng.R;
import focus.lianpeng.util.AppUtils;

/**
 * 权限: each permission the app's jobs need, whether it is granted, and a tap to grant it.
 */
public class PermissionActivity extends BaseActivity {

    private void showState(int id, String name, boolean granted, Runnable grant) {
        TextView view = findViewById(id);
        view.setText(name + "：" + (granted ? "已开启" : "未开启，点击开启"));
        // A granted line gets no click listener, so tapping it does nothing. Setting null also
        // drops a listener left over from an earlier onResume.
        view.setOnClickListener(granted ? null : v -> grant.run());
    }

    private void openSettings(String action, boolean withPackageUri) {
        Intent intent = new Intent(action);
        if (withPackageUri) {
            // Only the overlay screen is opened with a package: URI naming this app.
            intent.setData(Uri.parse("package:" + getPackageName()));
        }
        // Every intent carries the app-package extra, which the notification settings screen reads
        // to know which app to show.
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
        startActivity(intent);
    }

    private boolean hasUsageAccess() {
        AppOpsManager appOps = (AppOpsManager) getSystemService(APP_OPS_SERVICE);
        // Any mode other than MODE_ALLOWED, including MODE_DEFAULT, counts as not granted.
        return appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), getPackageName())
                == AppOpsManager.MODE_ALLOWED;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);
        setupStatusBar();
        findViewById(R.id.back).setOnClickListener(v -> finish());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The dialog pauses this activity, so its result shows up through the next onResume, which
        // redraws the line.
        showState(R.id.storage, "存储", AppUtils.hasStoragePermission(this), () -> ActivityCompat.requestPermissions(
                this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1));
        showState(R.id.notification, "通知", AppUtils.hasNotificationPermission(this),
                () -> openSettings(Settings.ACTION_APP_NOTIFICATION_SETTINGS, false));
        showState(R.id.overlay, "悬浮窗", Settings.canDrawOverlays(this),
                () -> openSettings(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, true));
        showState(R.id.usage, "使用情况访问", hasUsageAccess(),
                () -> openSettings(Settings.ACTION_USAGE_ACCESS_SETTINGS, false));
    }
}
