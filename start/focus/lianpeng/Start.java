/*
 * Runs the app by hand off a device: main turns its arguments into system properties and runs
 * Host.run as a single JUnit method, so Robolectric sets up the Android environment, and the
 * process exits with the result. Host.run starts the server and MainActivity, then sends each
 * command line and calls settle. settle advances the main looper, opens every in-app screen that
 * was started and prints only what changed since its last call, tracked in the last* fields.
 */
package focus.lianpeng;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import focus.lianpeng.message.GameMessage;
import focus.lianpeng.ui.MainActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/**
 * Starts the app here: MainActivity under Robolectric (the app's host on this machine), with the stub
 * server on the app's api_base port. Game commands, one JSON string a line, come from the file named
 * on the command line or from standard input and go to GameMessage.call as the game script would
 * send them. Prints each script the native side sends to the game ("[game] ..."), each screen a
 * command opens with its visible texts, other started intents, toasts, vibrations and changed
 * preferences.
 * Usage: Start [--seed seed.json] [commands.txt]
 */
public class Start {
    public static void main(String[] args) {
        int i = 0;
        // --seed must come first, followed by its file, and the next argument is the commands
        // file: --seed s.json c.txt sets both, c.txt alone sets only commands, and a lone --seed
        // is taken as a commands file named --seed.
        if (args.length > 1 && args[0].equals("--seed")) {
            System.setProperty("start.seed", args[1]);
            i = 2;
        }
        if (args.length > i) {
            System.setProperty("start.commands", args[i]);
        }
        // A JUnit test method takes no arguments, so the paths go through system properties that
        // Host.run reads.
        Result result = new JUnitCore().run(Request.method(Host.class, "run"));
        result.getFailures().forEach(failure -> failure.getException().printStackTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Host {
        private final android.app.Application app = RuntimeEnvironment.getApplication();
        private String lastToast;
        private long lastVibration;
        /**
         * Last printed toast, vibration and preferences; lastPrefs starts empty, so the first
         * settle prints every stored preference.
         */
        private Map<String, ?> lastPrefs = new TreeMap<>();

        @Test
        public void run() throws Exception {
            // The port comes from api_base, so the app's requests reach this server.
            StubServer server = StubServer.start(Uri.parse(app.getString(R.string.api_base)).getPort(),
                    new File(System.getProperty("start.seed", "stubs/server/seed.json")));
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
            System.out.println("[screen] MainActivity");
            String commands = System.getProperty("start.commands");
            try (BufferedReader in = new BufferedReader(commands == null
                    ? new InputStreamReader(System.in) : new FileReader(commands))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    if (line.trim().isEmpty()) {
                        continue;
                    }
                    System.out.println("> " + line);
                    GameMessage.call(line);
                    settle();
                    // Reading stops after the first command that leaves MainActivity finishing;
                    // the finally block stops the server either way.
                    if (main.get().isFinishing()) {
                        System.out.println("[finished] MainActivity");
                        break;
                    }
                }
            } finally {
                server.stop();
            }
        }

        /** Runs the main looper (3 s of app time) while the app's background work goes on. */
        private void settle() throws InterruptedException {
            // 30 rounds of 100 ms of looper time make 3 s, each followed by 30 ms of real sleep so
            // background threads can answer; started intents are drained after every round.
            for (int i = 0; i < 30; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(30);
                for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
                    // open calls settle again for the new screen, so a screen started from it is
                    // printed before its opener's [screen] line.
                    open(intent);
                }
            }
            String toast = ShadowToast.getTextOfLatestToast();
            // Only a changed toast text is printed, so the same text twice in a row appears once;
            // the vibration length is compared the same way.
            if (toast != null && !toast.equals(lastToast)) {
                System.out.println("[toast] " + toast);
            }
            lastToast = toast;
            long vibration = shadowOf(app.getSystemService(Vibrator.class)).getMilliseconds();
            if (vibration != lastVibration) {
                System.out.println("[vibrate] " + vibration + " ms");
            }
            lastVibration = vibration;
            // The TreeMap prints preferences in key order; only added or changed values are
            // printed, never removed keys.
            Map<String, ?> prefs = new TreeMap<>(app.getSharedPreferences("focus", 0).getAll());
            prefs.forEach((key, value) -> {
                if (!value.equals(lastPrefs.get(key))) {
                    System.out.println("[prefs] " + key + " = " + value);
                }
            });
            lastPrefs = prefs;
        }

        private void open(Intent intent) throws InterruptedException {
            // Intents for other packages or without a component are only printed, with their
            // extras.
            if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals("focus.lianpeng")) {
                System.out.println("[intent] " + intent + " " + intent.getExtras());
                return;
            }
            try {
                Class<? extends android.app.Activity> screen = Class.forName(intent.getComponent().getClassName())
                        .asSubclass(android.app.Activity.class);
                View root = Robolectric.buildActivity(screen, intent).setup().get().getWindow().getDecorView();
                settle();
                System.out.println("[screen] " + screen.getSimpleName());
                printTexts(root);
            } catch (ClassNotFoundException e) {
                // A component class that cannot be loaded is printed like an outside intent.
                System.out.println("[intent] " + intent);
            }
        }

        /**
         * Walks the view tree depth-first and prints only shown, non-empty TextViews, which
         * includes buttons and edit fields.
         */
        private static void printTexts(View view) {
            if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
                System.out.println("  " + ((TextView) view).getText());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    printTexts(((ViewGroup) view).getChildAt(i));
                }
            }
        }
    }
}
