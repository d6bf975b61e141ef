/*
 * Static helpers over the app context and system services: a short toast, the storage and
 * notification checks that the permission screen shows, and a lookup of the foreground package.
 */
package focus.lianpeng.util;

import android.Manifest;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import focus.lianpeng.App;

public class AppUtils {

    public static void showToast(String message) {
        // Uses App's application context, so it works from any caller but needs App.Host to have
        // run first.
        Toast.makeText(App.getInstance().context, message, Toast.LENGTH_SHORT).show();
    }

    public static boolean hasStoragePermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasNotificationPermission(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * The package that last came to the foreground in the past minute, from the system's usage
     * events (needs usage access); null when unknown.
     */
    public static String getTopPackageName(Context context) {
        UsageStatsManager manager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        long now = System.currentTimeMillis();
        // Looks back one minute (60 * 1000 ms); a package brought forward before that window is
        // not seen, and the result is null.
        UsageEvents events = manager.queryEvents(now - 60 * 1000, now);
        String top = null;
        UsageEvents.Event event = new UsageEvents.Event();
        // A null events object skips the loop and leaves top null.
        while (events != null && events.hasNextEvent()) {
            events.getNextEvent(event);
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                // Events come oldest first, so overwriting keeps the latest move to the
                // foreground.
                top = event.getPackageName();
            }
        }
        return top;
    }
}
