/*
 * Runs the app's own request code against the HTTP server at `minjus.server`, without the screen
 * harness. One test goes through `NewsManager` and a `Handler`, the other through `DataManager`'s
 * callbacks. `server()` starts StandInServer only when no earlier class has set the property, so
 * the test classes share one server. `await` polls, since the replies arrive on the main looper.
 */
package net.cytenix.minjus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import net.cytenix.minjus.io.comm.api.ApiConstants;
import net.cytenix.minjus.io.comm.api.DataManager;
import net.cytenix.minjus.io.comm.api.NewsManager;
import net.cytenix.minjus.model.dto.news.NewsSourcesDto;
import net.cytenix.minjus.model.dto.news.SocialMediaDto;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

/** The app's own request code (CommRequest with a parser, DataManager's Volley queue) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ServerTest {

    @BeforeClass
    public static void server() throws Exception {
        if (System.getProperty("minjus.server") == null) {
            // Port 0 lets the server bind a free port, and the port it returns forms the URL.
            System.setProperty("minjus.server", "http://localhost:" + StandInServer.start(0));
        }
    }

    private static void await(AtomicReference<?> ref) throws InterruptedException {
        // Up to 200 rounds of 25 ms (about 5 s). Each round runs pending main-looper tasks so the
        // Handler gets its message. On timeout it returns quietly and the caller's assertions fail
        // on null.
        for (int i = 0; i < 200 && ref.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    @Test
    public void commRequestParsesTheServersAnswer() throws Exception {
        // The app's base host must point at this server, or the request would go elsewhere.
        assertTrue(ApiConstants.BASE_HOST.startsWith(System.getProperty("minjus.server")));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicReference<Message> got = new AtomicReference<>();
        NewsManager.getNewsSources(activity, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The message is copied because Android recycles the original once `handleMessage`
                // returns.
                got.set(Message.obtain(msg));
            }
        });
        await(got);
        assertEquals(0, got.get().what);
        // Without the DTO's class loader the Bundle cannot unparcel `NewsSourcesDto`.
        got.get().getData().setClassLoader(NewsSourcesDto.class.getClassLoader());
        NewsSourcesDto sources = got.get().getData().getParcelable(NewsSourcesDto.INTENT_ID);
        assertEquals("Openbaar Ministerie", sources.getSourceList().get(1).getName());
    }

    @Test
    public void volleyQueueParsesTheServersAnswer() throws Exception {
        AtomicReference<ArrayList<SocialMediaDto>> got = new AtomicReference<>();
        DataManager.getInstance(Robolectric.buildActivity(Activity.class).setup().get()).getSocialMediaTop100(new DataManager.SocialMediaData() {
            public void onSocialMediaDataRecieved(ArrayList<SocialMediaDto> data) {
                got.set(data);
            }

            public void onSocialMediaDataFailed() {
                // A failure stores an empty list, so `await` ends at once and the size check fails
                // instead of timing out.
                got.set(new ArrayList<>());
            }
        }, DataManager.TWITTER);
        await(got);
        assertNotNull(got.get());
        assertTrue(got.get().size() > 1);
    }
}
