/*
 * Compares the server's version record with the installed versionCode and offers an update dialog
 * when the server's code is higher. Accepting queues the package with DownloadManager and polls
 * the download every 500 ms on the main thread to drive the dialog's progress bar. The completion
 * receiver is separate: it only works between registerReceiver and unregisterReceiver, which the
 * owning activity must pair, and it starts the installer for the finished file. show(false) is
 * silent unless a newer version exists. show(true) also toasts when nothing is newer or the
 * request fails.
 */
package focus.lianpeng.util;

import static io.reactivex.android.schedulers.AndroidSchedulers.mainThread;
import static io.reactivex.schedulers.Schedulers.io;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import focus.lianpeng.net.Api;
import focus.lianpeng.ui.view.UpdateProgressDialog;

/**
 * The app's update check. load() asks the server for the latest version and offers a newer one in
 * UpdateProgressDialog; show(true) does the same on demand and says when nothing is newer. The
 * package downloads through the system DownloadManager, and the receiver hands the finished file
 * to the installer.
 */
public class AppSettings {
    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A download that failed, or an id the manager cannot resolve, gives a null URI, and
            // nothing is installed.
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            Uri uri = ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).getUriForDownloadedFile(id);
            if (uri == null) {
                return;
            }
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setDataAndType(uri, "application/vnd.android.package-archive");
            // NEW_TASK is needed because the receiving context may not be an activity. The read
            // grant lets the installer open the content URI.
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(install);
        }
    };

    public AppSettings(Activity activity) {
        this.activity = activity;
    }

    public void registerReceiver() {
        activity.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    public void unregisterReceiver() {
        activity.unregisterReceiver(receiver);
    }

    public void load() {
        show(false);
    }

    public void show(boolean manual) {
        Api.getInstance().getVersion()
                .subscribeOn(io())
                .observeOn(mainThread())
                .subscribe(response -> {
                    Version version = response.data;
                    // A failed response, a missing record, or an equal or lower code all count as
                    // nothing newer. For example, with 12 installed, a server code of 13 is
                    // offered and a server code of 12 is not.
                    if (response.errCode == 0 && version != null && version.versionCode > currentVersionCode()) {
                        offer(version);
                    } else if (manual) {
                        AppUtils.showToast("已是最新版本");
                    }
                }, e -> {
                    Log.d("AppSettings", "show: " + e);
                    if (manual) {
                        AppUtils.showToast("检查更新失败");
                    }
                });
    }

    private int currentVersionCode() {
        try {
            // Falls back to 0 if the lookup fails, so any positive server code would then look
            // newer.
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    private void offer(Version version) {
        UpdateProgressDialog dialog = new UpdateProgressDialog.UpdateProgressDialogBuilder(activity)
                .setMessage("发现新版本 " + version.versionName)
                .setDetailMessage(version.notes)
                .setNegativeButton("以后再说", (d, which) -> d.dismiss())
                .setPositiveButton("立即更新", (d, which) -> download(version, (UpdateProgressDialog) d))
                .create();
        dialog.show();
    }

    private void download(Version version, UpdateProgressDialog dialog) {
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(version.url))
                .setTitle(version.versionName)
                .setMimeType("application/vnd.android.package-archive")
                .setDestinationInExternalFilesDir(activity, Environment.DIRECTORY_DOWNLOADS, "focus-" + version.versionName + ".apk");
        long id = manager.enqueue(request);
        dialog.showProgress();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // try-with-resources closes the cursor on every round, including the early
                // returns.
                try (Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(id))) {
                    if (!cursor.moveToFirst()) {
                        // If there is no row for the id, polling ends without touching the dialog.
                        return;
                    }
                    long total = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                    // The total reads -1 until it is known, so the bar only updates once a size
                    // arrives.
                    if (total > 0) {
                        dialog.setMax((int) total);
                        dialog.setProgress((int) cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)));
                    }
                    int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    // Either end state closes the dialog and stops polling; installing is left to
                    // the receiver.
                    if (status == DownloadManager.STATUS_SUCCESSFUL || status == DownloadManager.STATUS_FAILED) {
                        dialog.dismiss();
                        return;
                    }
                }
                // Any other status, such as pending, running or paused, polls again after 500 ms.
                handler.postDelayed(this, 500);
            }
        });
    }

    /**
     * The server's latest version record.
     */
    public static class Version {
        public int versionCode;
        public String versionName;
        public String notes;
        public String url;
    }
}
