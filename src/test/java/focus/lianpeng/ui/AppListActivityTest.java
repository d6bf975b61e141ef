/*
 * Installs fake packages in the shadow PackageManager and opens AppListActivity. The list should
 * show only non-system apps, whitelisted ones first, and filter them by the search text. Each
 * toggle writes to the "app_list" pref, which FloatTimeWindowService reads to decide whether to
 * cover an app. A second test checks that leaving while the list loads closes the loading dialog.
 */
package focus.lianpeng.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import focus.lianpeng.AppTest;
import focus.lianpeng.R;
import focus.lianpeng.service.FloatTimeWindowService;
import focus.lianpeng.util.PrefsHelper;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class AppListActivityTest extends AppTest {

    private void install(String packageName, String label, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // nonLocalizedLabel gives the label with no resources, and flags decide whether the app
        // counts as a system app.
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private String label(RecyclerView list, int position) {
        return ((TextView) list.getChildAt(position).findViewById(R.id.label)).getText().toString();
    }

    @Test
    public void listsUserAppsWhitelistedFirstFiltersAndSavesToggles() {
        install("com.alpha", "Alpha", 0);
        install("com.beta", "Beta", 0);
        // The system app must not be listed, so only two rows are expected.
        install("com.system", "System", ApplicationInfo.FLAG_SYSTEM);
        PrefsHelper.getInstance().putString("app_list", "com.beta").commit();
        AppListActivity activity = Robolectric.buildActivity(AppListActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Rows appear only after loading finishes, so the test waits for them.
        await(() -> list.getChildCount() == 2);
        // Beta comes first although it sorts after Alpha, because it is whitelisted, and its
        // switch is checked.
        assertEquals("Beta", label(list, 0));
        assertTrue(((SwitchCompat) list.getChildAt(0).findViewById(R.id.toggle)).isChecked());
        assertEquals("Alpha", label(list, 1));

        ((EditText) activity.findViewById(R.id.search)).setText("Al");
        await(() -> list.getChildCount() == 1);
        assertEquals("Alpha", label(list, 0));
        list.getChildAt(0).findViewById(R.id.toggle).performClick();
        // The two packages are compared as a set, because the order of the saved list is not
        // fixed.
        assertEquals(new HashSet<>(Arrays.asList("com.alpha", "com.beta")),
                new HashSet<>(Arrays.asList(PrefsHelper.getInstance().getString("app_list").split(","))));

        // The service is created before the toggle below but still sees the change, so the pref is
        // read on each call, not only at create.
        FloatTimeWindowService service = Robolectric.buildService(FloatTimeWindowService.class).create().get();
        assertFalse(service.shouldShowWindow("com.alpha"));
        list.getChildAt(0).findViewById(R.id.toggle).performClick();
        // Turning Alpha off leaves exactly "com.beta", with no stray comma.
        assertEquals("com.beta", PrefsHelper.getInstance().getString("app_list"));
        assertTrue(service.shouldShowWindow("com.alpha"));
    }

    @Test
    public void leavingWhileTheListLoadsClosesTheDialog() {
        // Only create is run, so the loading dialog is up when the activity is destroyed.
        ActivityController<AppListActivity> controller = Robolectric.buildActivity(AppListActivity.class).create();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        controller.destroy();
        assertFalse(loading.isShowing());
    }
}
