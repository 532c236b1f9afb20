package net.cytenix.minjus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.cytenix.minjus.io.common.CustomParser;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import standin.host.AppHost;

/**
 * Base of the job tests: runs the app from its launcher activity through the start command's host
 * (stubs/host) against the stand-in server, and hands back what the host shows after each step.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected final AppHost host = new AppHost();
    private ByteArrayOutputStream screen;

    /** Launches the app and returns its first screen. */
    protected String launch() throws Exception {
        screen = host.capture();
        host.launch();
        return shown();
    }

    /** Launches the app, answers the rate prompt with Later and closes the intro help: the news home. */
    protected String home() throws Exception {
        launch();
        run("tap Later");
        return run("tap Sluiten");
    }

    /** Runs the host's commands in turn and returns the screen after the last. */
    protected String run(String... commands) throws Exception {
        for (String command : commands) {
            screen.reset();
            host.perform(command);
        }
        return shown();
    }

    /** What each swipe shows, until the list goes no further. */
    protected String scrollToEnd() throws Exception {
        StringBuilder seen = new StringBuilder();
        for (int i = 0; i < 30; i++) {
            String screen = run("scroll");
            if (screen.contains("nothing on screen scrolls further")) break;
            seen.append(screen);
        }
        return seen.toString();
    }

    /** The addresses the app's requests went to (its request log), that contain the part. */
    protected static List<String> requested(String part) {
        List<String> urls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.startsWith("Url: ") && item.msg.contains(part)) urls.add(item.msg.substring(5));
        }
        return urls;
    }

    protected static Handler collector(List<Message> got) {
        return new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                got.add(Message.obtain(msg));
            }
        };
    }

    /** The one message a parser sends for a reply with this status and body (null: the request failed). */
    protected static Message reply(CustomParser parser, int status, String body, List<Message> got) {
        got.clear();
        parser.processIncomingData(body == null ? null : body.getBytes(StandardCharsets.UTF_8), status);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, got.size());
        return got.get(0);
    }

    private String shown() {
        return new String(screen.toByteArray(), StandardCharsets.UTF_8);
    }
}
