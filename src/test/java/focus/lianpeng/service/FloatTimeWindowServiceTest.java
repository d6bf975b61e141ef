/*
 * Drives FloatTimeWindowService through the same HIDE_APP message the game sends. The RxJava
 * computation scheduler is replaced by a TestScheduler, so the service's timer fires only when
 * tick() advances it, one second at a time. Foreground apps are fed as UsageStatsManager events.
 * Each test then inspects the overlay's time text, the media players in the order they were
 * created, the vibrator and the window list. Results posted to the main thread are applied by
 * idling the main looper after each step.
 */
package focus.lianpeng.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import focus.lianpeng.AppTest;
import focus.lianpeng.R;
import focus.lianpeng.message.GameMessage;
import focus.lianpeng.ui.MainActivity;
import focus.lianpeng.util.PrefsHelper;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

public class FloatTimeWindowServiceTest extends AppTest {
    /**
     * This is a virtual clock: nothing scheduled on the computation scheduler runs until
     * advanceTimeBy is called.
     */
    private final TestScheduler ticks = new TestScheduler();
    /**
     * The list is filled in creation order, so index 0 is always the first player the service made
     * in the test.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        // The handler is installed here, before hideApp builds the service, so any interval the
        // service creates on the computation scheduler lands on ticks.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> ticks);
        // Every media source reports a 1000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ShadowSettings.setCanDrawOverlays(true);
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    /** HIDE_APP from the game, as MainActivity hands it to the service. */
    private ServiceController<FloatTimeWindowService> hideApp(String timeMode, String strictMode, int minutes,
                                                              long secondsAgo, String bgm) {
        // MainActivity must exist before the message arrives, because it is what passes HIDE_APP
        // on to the service.
        Robolectric.buildActivity(MainActivity.class).setup();
        // begin_time is in milliseconds: now minus secondsAgo × 1000. For example, secondsAgo 60
        // puts the start one minute in the past.
        GameMessage.call("{\"cmd\":\"HIDE_APP\",\"begin_time\":" + (System.currentTimeMillis() - secondsAgo * 1000)
                + ",\"duration\":" + minutes + ",\"timeMode\":\"" + timeMode + "\",\"strictMode\":\"" + strictMode
                + "\",\"bgm\":\"" + bgm + "\"}");
        // Idling runs the posted handling, which asks for the service to be started.
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric only records the start, so the test builds the service itself from that
        // intent and gives it startId 1.
        Intent intent = shadowOf(app).getNextStartedService();
        return Robolectric.buildService(FloatTimeWindowService.class, intent).create().startCommand(0, 1);
    }

    /**
     * Events start 30 s in the past and each call adds 1 s, so every new event is later than all
     * earlier ones.
     */
    private long eventTime = System.currentTimeMillis() - 30_000;

    private void inForeground(String packageName) {
        eventTime += 1000;
        shadowOf(app.getSystemService(UsageStatsManager.class))
                .addEvent(packageName, eventTime, UsageEvents.Event.MOVE_TO_FOREGROUND);
    }

    private void tick() {
        ticks.advanceTimeBy(1, TimeUnit.SECONDS);
        // Idling after the advance applies whatever the tick posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<View> overlays() {
        // The list is copied before it is filtered. Only views holding R.id.header, the timer
        // overlay, are kept, so any other window is ignored.
        List<View> views = new ArrayList<>(((ShadowWindowManagerImpl) Shadow.extract(
                app.getSystemService(WindowManager.class))).getViews());
        views.removeIf(view -> view.findViewById(R.id.header) == null);
        return views;
    }

    private String overlayTime() {
        return ((TextView) overlays().get(0).findViewById(R.id.time)).getText().toString();
    }

    @Test
    public void countDownShowsWhatRemainsWithMusic() {
        // The app in front is neither this app nor whitelisted.
        inForeground("com.other.app");
        // A 25-minute count-down ("1") begun 60 s ago: 25:00 − 1:00 gives 24:00.
        hideApp("1", "2", 25, 60, "over");
        tick();
        assertEquals("24:00", overlayTime());
        assertTrue(players.get(0).getState() == ShadowMediaPlayer.State.STARTED);
        // The bgm value "over" is expected to play R.raw.over.
        assertEquals(R.raw.over, players.get(0).getSourceResId());
    }

    @Test
    public void longCountDownRunsUntilZero() {
        inForeground("com.other.app");
        // 90 minutes less the 60 s already gone is 89 minutes, shown with hours as 01:29:00. An
        // empty bgm must create no player, and nothing vibrates yet.
        hideApp("1", "2", 90, 60, "");
        tick();
        assertEquals("01:29:00", overlayTime());
        assertFalse(shadowOf(app.getSystemService(Vibrator.class)).isVibrating());
        assertTrue(players.isEmpty());
    }

    @Test
    public void countUpShowsTimeSinceBegin() {
        inForeground("com.other.app");
        // A count-up ("0") begun 125 s ago shows 2 minutes 5 seconds.
        hideApp("0", "2", 25, 125, "");
        tick();
        assertEquals("02:05", overlayTime());
    }

    @Test
    public void timeUpVibratesAndPlaysOverOnce() {
        // A 1-minute session begun 61 s ago has already run out. After two ticks the bgm player is
        // released, a second player plays R.raw.over, the vibrator runs the given pattern and the
        // overlay is gone.
        hideApp("1", "1", 1, 61, "over");
        tick();
        tick();
        assertArrayEquals(new long[]{100, 100, 100, 2000}, shadowOf(app.getSystemService(Vibrator.class)).getPattern());
        assertEquals(2, players.size());
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        assertEquals(R.raw.over, players.get(1).getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(1).getState());
        assertTrue(overlays().isEmpty());
    }

    @Test
    public void musicIsLetGoOnEachNewStartAndAtTheEnd() {
        ServiceController<FloatTimeWindowService> service = hideApp("1", "1", 25, 60, "over");
        // A second start carrying a bgm must release the first player.
        service.withIntent(new Intent(app, FloatTimeWindowService.class).putExtra("bgm", "over")).startCommand(0, 2);
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        // A start without bgm also releases the player made by the previous start.
        service.withIntent(new Intent(app, FloatTimeWindowService.class)).startCommand(0, 3);
        assertEquals(ShadowMediaPlayer.State.END, players.get(1).getState());
        // a released player throws on use, as on a device
        players.get(1).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        // This start must leave the already released player alone, or the emulated invalid state
        // would throw.
        service.withIntent(new Intent(app, FloatTimeWindowService.class)).startCommand(0, 4);

        service.destroy();
        // Even with no bgm, the time-up creates a player for R.raw.over, which is index 2 here.
        service = hideApp("1", "1", 1, 61, "");
        tick();
        ShadowMediaPlayer over = players.get(2);
        // The sound finishes before destroy, and the player must still end up released with no
        // error.
        over.invokeCompletionListener();
        service.destroy();
        assertEquals(ShadowMediaPlayer.State.END, over.getState());
    }

    @Test
    public void stickyRestartWithoutIntentStops() {
        // The service is built with no intent, as on a sticky restart. It is expected to answer
        // START_NOT_STICKY and stop itself.
        FloatTimeWindowService service = Robolectric.buildService(FloatTimeWindowService.class).create().get();
        assertEquals(android.app.Service.START_NOT_STICKY, service.onStartCommand(null, 0, 1));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void strictModeCoversOtherAppsOnceUntilStopped() {
        // app_list is a comma-separated package list; the trailing comma leaves an empty last
        // entry.
        PrefsHelper.getInstance().putString("app_list", "com.white.app,").commit();
        inForeground("com.white.app");
        // The whitelisted app in front, and then this app itself, must both leave the screen
        // uncovered.
        ServiceController<FloatTimeWindowService> service = hideApp("0", "2", 25, 10, "");
        tick();
        inForeground(app.getPackageName());
        tick();
        assertTrue(overlays().isEmpty());
        // Another app gets one overlay, and the extra tick checks it is not added a second time.
        inForeground("com.other.app");
        tick();
        tick();
        assertEquals(1, overlays().size());

        overlays().get(0).findViewById(R.id.header).performClick();
        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // NEW_TASK is needed because the activity is started from the service's window, not from
        // an activity.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        service.destroy();
        // Destroying the service removes the overlay and clears the static flag.
        assertTrue(overlays().isEmpty());
        assertFalse(FloatTimeWindowService.showing);
    }
}
