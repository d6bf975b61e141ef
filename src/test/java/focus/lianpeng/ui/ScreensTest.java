/*
 * Robolectric tests that drive the about, main, web, permission, note and feedback screens by
 * clicking their views, then check started intents, toasts, dialog texts and the JSON the server
 * keeps in server.state. A test stages data in that state first, such as a newer version or a
 * token the server accepts or rejects. It reads stored notes and feedback back from that state
 * afterwards. Network answers come asynchronously, so results that depend on them are polled with
 * await, while purely local reactions are asserted right after the click.
 */
package focus.lianpeng.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.database.Cursor;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonParser;

import focus.lianpeng.AppTest;
import focus.lianpeng.R;
import focus.lianpeng.ui.view.UpdateProgressDialog;
import focus.lianpeng.util.PrefsHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

public class ScreensTest extends AppTest {

    /**
     * Adds a version entry with versionCode 9 and name 1.5; the installed build shows 1.4, so from
     * then on the update check finds something newer. Call it before the click or launch that runs
     * the check.
     */
    private void newerVersionOnServer() {
        server.state.add("version", new JsonParser().parse("{\"versionCode\":9,\"versionName\":\"1.5\","
                + "\"notes\":\"修复问题\",\"url\":\"http://localhost:8787/files/focus-1.5.apk\"}"));
    }

    /**
     * An id that is missing or not a TextView fails with an exception rather than giving an empty
     * string.
     */
    private String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void aboutShowsVersionLinksAndChecksForUpdates() throws Exception {
        start();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("1.4", ((TextView) about.findViewById(R.id.version)).getText().toString());
        about.findViewById(R.id.email).performClick();
        // getNextStartedActivity removes the intent it returns, so each click is checked against
        // exactly the activity it started, in click order.
        assertEquals("mailto:service@mail.example", shadowOf(app).getNextStartedActivity().getDataString());
        about.findViewById(R.id.rate).performClick();
        assertEquals("market://details?id=focus.lianpeng", shadowOf(app).getNextStartedActivity().getDataString());
        about.findViewById(R.id.privacy).performClick();
        assertEquals("protocol", shadowOf(app).getNextStartedActivity().getStringExtra("page"));

        // On this screen the view with id switchAccount runs the update check: with nothing staged
        // the first click ends in the up-to-date toast, and after newerVersionOnServer the second
        // opens a dialog whose message is the staged notes.
        about.findViewById(R.id.switchAccount).performClick();
        await(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        newerVersionOnServer();
        about.findViewById(R.id.switchAccount).performClick();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("修复问题", text(ShadowDialog.getLatestDialog(), R.id.tv_message));

        // no app store on the device
        shadowOf(app).checkActivities(true);
        // With checkActivities on, Robolectric makes startActivity throw when nothing resolves the
        // intent, so this click must end in a toast instead of a started market intent.
        about.findViewById(R.id.rate).performClick();
        assertEquals("没有找到应用市场", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void startOffersUpdateDownloadsWithProgressAndInstalls() throws Exception {
        start();
        // Staged before MainActivity is built, because the screen checks for updates while it
        // starts and the dialog is awaited right after setup.
        newerVersionOnServer();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("发现新版本 1.5", text(dialog, R.id.tv_title));
        dialog.findViewById(R.id.positiveBtn).performClick();

        DownloadManager manager = app.getSystemService(DownloadManager.class);
        ShadowDownloadManager downloads = shadowOf(manager);
        // The positive button enqueues exactly one download; its id is read back through a query
        // cursor and used to fetch the request the app handed over.
        assertEquals(1, downloads.getRequestCount());
        Cursor cursor = manager.query(new DownloadManager.Query());
        cursor.moveToFirst();
        long id = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
        DownloadManager.Request request = downloads.getRequest(id);
        assertEquals("http://localhost:8787/files/focus-1.5.apk", shadowOf(request).getUri().toString());
        // Progress is faked on the request: 5 MiB of 10 MiB must show as 50% and as megabytes with
        // two decimals, 5.00M/10.00M.
        shadowOf(request).setTotalSize(10 * 1024 * 1024);
        shadowOf(request).setBytesSoFar(5 * 1024 * 1024);
        await(() -> text(dialog, R.id.tv_percent).equals("50%"));
        assertEquals("5.00M/10.00M", text(dialog, R.id.tv_progress));

        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // Marking the request successful and broadcasting completion with its id makes the app
        // start the installer, whose intent has the APK MIME type and a URI ending in that id.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().toString().endsWith("/" + id));

        // progress set before the dialog shows reaches its bar
        UpdateProgressDialog early = new UpdateProgressDialog.UpdateProgressDialogBuilder(main).create();
        // 1 MiB of a 4 MiB maximum, set before show(), must come out as 25%, so the dialog has to
        // keep both values until its views exist.
        early.setMax(4 * 1024 * 1024);
        early.setProgress(1024 * 1024);
        early.show();
        assertEquals("25%", text(early, R.id.tv_percent));
    }

    /**
     * The title extra labels the screen and the page extra is appended to api_base plus page/, so
     * msg loads api_base + page/msg; the back view finishes the activity.
     */
    @Test
    public void webPageComesFromTheServer() {
        WebActivity web = Robolectric.buildActivity(WebActivity.class,
                new Intent().putExtra("title", "消息").putExtra("page", "msg")).setup().get();
        assertEquals("消息", ((TextView) web.findViewById(R.id.title)).getText().toString());
        assertEquals(app.getString(R.string.api_base) + "page/msg",
                shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
        web.findViewById(R.id.back).performClick();
        assertTrue(web.isFinishing());
    }

    /**
     * Storage starts ungranted and says so, overlay opens the system overlay-permission screen for
     * this package, and a click on storage requests WRITE_EXTERNAL_STORAGE.
     */
    @Test
    public void permissionsShowTheirStateAndOpenTheirGrant() {
        ActivityController<PermissionActivity> controller = Robolectric.buildActivity(PermissionActivity.class).setup();
        PermissionActivity activity = controller.get();
        TextView storage = activity.findViewById(R.id.storage);
        assertEquals("存储：未开启，点击开启", storage.getText().toString());
        activity.findViewById(R.id.overlay).performClick();
        Intent overlay = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        assertEquals("package:focus.lianpeng", overlay.getDataString());
        assertEquals("使用情况访问：已开启", ((TextView) activity.findViewById(R.id.usage)).getText().toString());

        storage.performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The labels are refreshed on resume, so after the grant storage reads as enabled only
        // once the activity has gone through pause and resume.
        controller.pause().resume();
        assertEquals("存储：已开启", storage.getText().toString());
    }

    @Test
    public void noteIsStoredOnItsTrain() throws Exception {
        // Seeds train x1 for user u1, the train the note is attached to through the trainId extra.
        addTrain("x1", "u1", 1, 25, "#3461C3|学习", 1000);
        start();
        PrefsHelper.getInstance().putString("token", "t1").commit();
        CommentActivity activity = Robolectric.buildActivity(CommentActivity.class,
                new Intent().putExtra("trainId", "x1")).setup().get();
        activity.findViewById(R.id.save).performClick();
        // Empty content is refused at once with a toast, with no wait for the server.
        assertEquals("没有输入内容", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.content)).setText("很专注");
        // The counter shows characters typed out of 100: three characters give 3/100.
        assertEquals("3/100", ((TextView) activity.findViewById(R.id.count)).getText().toString());
        // Saving must fail the same way with a token the server rejects and, below, with the
        // server stopped.
        PrefsHelper.getInstance().putString("token", "expired").commit();
        activity.findViewById(R.id.save).performClick();
        await(() -> "保存失败".equals(ShadowToast.getTextOfLatestToast()));
        server.stop();
        // Both failures show the same toast text, so the old toast is cleared first; otherwise
        // await would pass at once on the earlier one.
        ShadowToast.reset();
        PrefsHelper.getInstance().putString("token", "t1").commit();
        activity.findViewById(R.id.save).performClick();
        await(() -> "保存失败".equals(ShadowToast.getTextOfLatestToast()));
        // After a failure the dialog is gone and the screen stays open; once the server runs again
        // the same click saves and finishes it.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());
        start();
        activity.findViewById(R.id.save).performClick();
        await(activity::isFinishing);
        // The server keeps the note as trainId, userName and content, with userName u1.
        assertEquals("{\"trainId\":\"x1\",\"userName\":\"u1\",\"content\":\"很专注\"}",
                server.state.getAsJsonArray("notes").get(0).toString());
    }

    /**
     * Covers the empty-input toast, the contact mail link, a rejected token that leaves the screen
     * open with a login toast, and a valid one that finishes it with a thanks toast while the
     * server stores the text and a non-empty userName.
     */
    @Test
    public void feedbackIsSentAndTheServerAnswerShown() throws Exception {
        start();
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        activity.findViewById(R.id.btn_send).performClick();
        assertEquals("没有输入内容", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.contact).performClick();
        assertEquals("mailto:support@app.example", shadowOf(app).getNextStartedActivity().getDataString());
        ((EditText) activity.findViewById(R.id.contentInput)).setText("希望增加白噪音");
        PrefsHelper.getInstance().putString("token", "expired").commit();
        activity.findViewById(R.id.btn_send).performClick();
        await(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        PrefsHelper.getInstance().putString("token", "t2").commit();
        activity.findViewById(R.id.btn_send).performClick();
        await(activity::isFinishing);
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
        assertEquals("希望增加白噪音", server.state.getAsJsonArray("feedback").get(0).getAsJsonObject().get("content").getAsString());
        assertFalse(server.state.getAsJsonArray("feedback").get(0).getAsJsonObject().get("userName").getAsString().isEmpty());
    }
}
