/*
 * Checks push handling from end to end. Launch registers the Firebase token at the backend, whose
 * list the server serves at `/push/registrations`. A push shows a notification whose tap opens the
 * mApp page and hands the message's data to the page script. The page can ask for the token
 * through a `vwnw:` link. `registration()` and `logged()` poll, since the POST and the log line
 * come from work off the test thread.
 */
package net.cytenix.minjus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** Issue 9: token registration at the backend, push messages, the mApp page's token. */
public class PushTest extends AppTest {

    @Test
    public void registersTheTokenAtTheBackend() throws Exception {
        launch();
        String token = FirebaseInstanceId.getInstance().getToken();
        JSONObject registration = registration(token);
        assertEquals("Min. VenJ", registration.getString("appname"));
        assertEquals("24", registration.getString("appversion"));
        assertEquals(String.valueOf(android.os.Build.VERSION.SDK_INT), registration.getString("deviceversion"));
        assertTrue(registration.has("devicename") && registration.has("devicemodel"));
        assertTrue(logged("Registration OK"));
    }

    @Test
    public void messageOpensTheMAppPageWithItsRedirect() throws Exception {
        home();
        // The push command takes the text and then the ef JSON. On tap, the page gets
        // `VWNW.redirect` with that JSON escaped inside a quoted string.
        assertTrue(run("push Hallo {\"id\":\"5\"}").contains("notification: Min. VenJ — Hallo"));
        String page = run("notification");
        assertTrue(page, page.contains("== MainNavActivity ==") && page.contains("title: mApp") && page.contains("/vwnw/#"));
        assertTrue(page, page.contains("script: VWNW.redirect('{\\\"id\\\":\\\"5\\\"}')"));
        // With the mApp page in front the redirect reaches it at once, and the notification's tap does nothing.
        String live = run("push Tweede {\"id\":\"6\"}");
        assertTrue(live, live.contains("script: VWNW.redirect('{\\\"id\\\":\\\"6\\\"}')") && live.contains("notification: Min. VenJ — Tweede"));
        String tapped = run("notification");
        assertTrue(tapped, tapped.contains("title: mApp") && !tapped.contains("script:"));
        run("back"); // leaves the page, so a later push is not taken for a live one
    }

    @Test
    public void messageWithoutTextOrWithBrokenEf() throws Exception {
        home();
        // A push without text gets the default message text.
        assertTrue(run("push").contains("notification: Min. VenJ — Er is een nieuw bericht."));
        // Without a readable ef there is nothing to open: the tap leaves the screen as it was.
        String broken = run("push Let op {kapot");
        assertTrue(broken, broken.contains("notification: Min. VenJ — Let op") && !broken.contains("script:"));
        String tapped = run("notification");
        assertTrue(tapped, tapped.contains("Actueel* | Onderwerpen") && !tapped.contains("mApp"));
    }

    @Test
    public void mAppPageGetsTheRegisteredToken() throws Exception {
        home();
        run("tap Info", "tap mApp");
        WebView web = webView(host.top().getWindow().getDecorView());
        assertNotNull(web);
        // The page's "Apparaattoken ophalen" link, as it reaches the app's WebViewClient.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "vwnw:///getToken/?callback=VWNW.token('TOKEN')");
        shadowOf(Looper.getMainLooper()).idle();
        String token = registration(FirebaseInstanceId.getInstance().getToken()).getString("registration_id");
        assertEquals("javascript:VWNW.token('" + token + "')", shadowOf(web).getLastLoadedUrl());
        run("back");
    }

    /** The backend's record of this token, read from the stand-in server (waits for the app's POST). */
    private static JSONObject registration(String token) throws Exception {
        // Up to 50 reads of the full list, 100 ms apart (about 5 s). Each read matches on
        // `registration_id` and returns that record; otherwise an AssertionError is thrown.
        for (int i = 0; i < 50; i++) {
            try (InputStream in = new URL(System.getProperty("minjus.server") + "/push/registrations").openStream()) {
                JSONArray all = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                for (int j = 0; j < all.length(); j++) {
                    if (token.equals(all.getJSONObject(j).optString("registration_id"))) return all.getJSONObject(j);
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no registration for " + token);
    }

    private static boolean logged(String message) throws InterruptedException {
        // The sleep sits in the loop's update part, so each round checks first and waits after. It
        // makes up to 50 checks of the "minjus" log tag.
        for (int i = 0; i < 50; i++, Thread.sleep(100)) {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("minjus")) {
                if (message.equals(item.msg)) return true;
            }
        }
        return false;
    }

    /**
     * Depth-first search of the view tree that returns the first WebView met, or null if there is
     * none.
     */
    private static WebView webView(View v) {
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
