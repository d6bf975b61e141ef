/*
 * Runs the app under Robolectric for the tests that extend it. Each test starts with the
 * application set up, the bridge's recorded scripts cleared and the overlay's static showing flag
 * reset. A test may queue trains with addTrain and then call start(), which writes the users and
 * trains to a seed file and starts the stub server on the port taken from api_base. The helpers
 * read the server's live state, or drive the main looper while background threads run in real
 * time. The server is stopped after each test.
 */
package focus.lianpeng;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import focus.lianpeng.service.FloatTimeWindowService;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

/**
 * Runs the app under Robolectric against the stub server, seeded with two users ("t1" is u1's
 * token, "t2" u2's) and the trains a test adds before start().
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Application app;
    protected StubServer server;
    /**
     * Trains are read only when start() writes the seed, so a train added after start() never
     * reaches the server.
     */
    protected final JsonArray trains = new JsonArray();

    @Before
    public void setUpApp() {
        app = RuntimeEnvironment.getApplication();
        // Both values are static, so they would otherwise carry over from the previous test run in
        // the same JVM.
        Cocos2dxJavascriptJavaBridge.scripts.clear();
        FloatTimeWindowService.showing = false;
    }

    @After
    public void stopServer() {
        // The server is null when a test never called start().
        if (server != null) {
            server.stop();
        }
    }

    protected void start() throws IOException {
        String users = "[{'userName':'u1','token':'t1','nickName':'甲','motto':'m1','coins':0},"
                + "{'userName':'u2','token':'t2','nickName':'乙','motto':'','coins':0}]";
        File seed = File.createTempFile("seed", ".json");
        // The file is removed only when the JVM exits, not at the end of the test.
        seed.deleteOnExit();
        Files.write(seed.toPath(), ("{'users':" + users + ",'trains':" + trains + "}").replace('\'', '"')
                .getBytes(StandardCharsets.UTF_8));
        // The port comes from the app's own api_base string, so the app's requests reach this
        // server without any change to its config.
        server = StubServer.start(Uri.parse(app.getString(R.string.api_base)).getPort(), seed);
    }

    protected void addTrain(String id, String user, int status, int minutes, String tag, long beginTime) {
        JsonObject train = new JsonObject();
        train.addProperty("id", id);
        train.addProperty("userName", user);
        train.addProperty("status", status);
        train.addProperty("duration", minutes);
        train.addProperty("tag", tag);
        train.addProperty("beginTime", beginTime);
        trains.add(train);
    }

    /**
     * Scans the server's current state rather than the seed, so changes the server made during the
     * test are seen. Returns null when no user has that name, for example after a logout has
     * erased u1.
     */
    protected JsonObject user(String userName) {
        for (int i = 0; i < server.state.getAsJsonArray("users").size(); i++) {
            JsonObject user = server.state.getAsJsonArray("users").get(i).getAsJsonObject();
            if (user.get("userName").getAsString().equals(userName)) {
                return user;
            }
        }
        return null;
    }

    /** Runs the main looper, in 100 ms steps of app time, until the condition holds. */
    protected void await(BooleanSupplier condition) {
        // 300 steps of 100 ms give up to 30 s of app time. The 10 ms real sleep per step lets
        // server and GL threads make progress, so a failure comes after at least 3 s of real time.
        // The condition is checked only after an idle, so the looper always runs at least once.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            sleep(10);
        }
        fail("condition not met");
    }

    /** Lets background work (server calls, the GL thread) run its course. */
    protected void settle() {
        // Has no condition and always runs all 20 steps: 2 s of app time and at least 400 ms of
        // real time. Tests use it before asserting that something did not happen.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            sleep(20);
        }
    }

    protected String script(String prefix) {
        // Waits for the first match but returns the last one, because reduce keeps b. The newest
        // emission with that prefix wins.
        await(() -> Cocos2dxJavascriptJavaBridge.scripts.stream().anyMatch(s -> s.startsWith(prefix)));
        return Cocos2dxJavascriptJavaBridge.scripts.stream().filter(s -> s.startsWith(prefix)).reduce((a, b) -> b).get();
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Wrapping the exception keeps the helpers free of a throws clause.
            throw new IllegalStateException(e);
        }
    }
}
