/*
 * Robolectric tests that drive the app through AppTest's launch, home and run helpers and check
 * the text each step renders. The rate-prompt tests read and rewrite the "apprater" preferences
 * directly to simulate later launches. The cache tests start a loopback HttpServer on first use
 * and send each GET through CommRequest with a parser that hands the body back through a queue.
 * They then check both the cache file in the files dir and its DownloadCacheDb row. The server,
 * its handler pool and the hit counter are shared by every test and are released after each one.
 */
package net.cytenix.minjus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import net.cytenix.minjus.io.cache.DownloadCacheDb;
import net.cytenix.minjus.io.cache.DownloadCacheQueue;
import net.cytenix.minjus.io.comm.http.CommRequest;
import net.cytenix.minjus.io.common.CustomParser;
import net.cytenix.minjus.io.parsers.HelpInfoParser;
import net.cytenix.minjus.ui.fragments.WebViewGenericFragment;
import net.cytenix.minjus.ui.fragments.news.NewsFragment;
import net.cytenix.minjus.ui.fragments.news.NewsMainFragment;
import net.cytenix.minjus.ui.information.InformationDialog;
import net.cytenix.minjus.utils.Constants;
import net.cytenix.minjus.utils.Utils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import rijksoverheid.minvenj.R;

/** Issue 10: rate prompt, response cache, sections and back, the two-pane layout, analytics. */
public class ShellTest extends AppTest {

    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000. It serves both as a cache
     * lifespan and as the amount the first-launch date is moved back.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    /**
     * Null until the first serve call, so tests that never serve anything skip stopping it.
     */
    private HttpServer server;
    /**
     * A cached pool gives each exchange its own thread, so the handler that sleeps in the stall
     * test does not hold up the next request.
     */
    private final ExecutorService handlers = Executors.newCachedThreadPool();
    /**
     * Counts exchanges over every context. serve also reads it to make each new path unique.
     */
    private final AtomicInteger hits = new AtomicInteger();

    @After
    public void stopServer() {
        // A delay of 0 closes the server without waiting for exchanges still open.
        if (server != null) server.stop(0);
        // shutdownNow interrupts any handler still sleeping, which makes the stall handler return.
        handlers.shutdownNow();
    }

    // ---- 1. rate prompt

    @Test
    public void rateYesOpensTheStoreAndOnReturnTheApp() throws Exception {
        // A fresh install shows the rate dialog on the first launch.
        assertTrue(launch().contains("Beoordeel Min. VenJ"));
        String store = run("tap Beoordelen");
        assertTrue(store, store.contains("intent: android.intent.action.VIEW data=market://details?id=rijksoverheid.minvenj"));
        assertTrue(run("back").contains("== MainNavActivity =="));
        // Accepting sets dontshowagain, which the next test shows keeps the prompt away.
        assertTrue(rater().getBoolean("dontshowagain", false));
    }

    @Test
    public void rateLaterNoAndTheDaysBetweenPrompts() throws Exception {
        launch();
        assertTrue(run("tap Later").contains("== MainNavActivity =="));
        // "Later" resets the launch count to 0 rather than stopping the prompt.
        assertEquals(0, rater().getLong("launch_count", -1));
        // The fifth launch one day after the first: the two days have not passed.
        rater().edit().putLong("launch_count", 4).putLong("date_firstlaunch", System.currentTimeMillis() - DAY).commit();
        assertFalse(launch().contains("Beoordeel"));
        // With the first launch three days back and a count of 4, the next launch shows the
        // prompt. Showing it resets the count to 0, as checked next.
        rater().edit().putLong("launch_count", 4).putLong("date_firstlaunch", System.currentTimeMillis() - 3 * DAY).commit();
        assertTrue(launch().contains("Beoordeel"));
        assertEquals(0, rater().getLong("launch_count", -1));
        assertTrue(run("tap Nee, bedankt").contains("== MainNavActivity =="));
        // After "Nee, bedankt" the same count and age bring no prompt, so declining lasts like
        // accepting.
        rater().edit().putLong("launch_count", 4).putLong("date_firstlaunch", System.currentTimeMillis() - 3 * DAY).commit();
        assertFalse(launch().contains("Beoordeel"));
    }

    @Test
    public void rateYesWithoutAStoreAppGoesOnToTheApp() throws Exception {
        launch();
        // With no app able to take the store intent, accepting just goes on to the main screen
        // instead of failing.
        run("apps none");
        assertTrue(run("tap Beoordelen").contains("== MainNavActivity =="));
    }

    // ---- first-run help: a reply after the dialog closed, a reply that is no help text

    @Test
    public void helpDialogClosedBeforeItsReplyAndRepliesThatAreNoHelp() throws Exception {
        launch();
        run("tap Later");
        // The dialog is fetched by its tag before it closes, so the reply can still be delivered
        // to it afterwards.
        InformationDialog dialog = (InformationDialog) ((FragmentActivity) host.top()).getSupportFragmentManager().findFragmentByTag("infoDialog");
        run("tap Sluiten");
        // An error reply to a dialog that is already closed; the test passes only if this does not
        // throw.
        dialog.handleHelpInformation(Message.obtain(null, Constants.HANDLER_MSG_ERROR));
        List<Message> got = new ArrayList<>();
        HelpInfoParser parser = new HelpInfoParser(RuntimeEnvironment.getApplication(), collector(got));
        // A 200 reply whose body is HTML, and a reply with status 0 and no body, both reach the
        // handler as HANDLER_MSG_ERROR.
        assertEquals(Constants.HANDLER_MSG_ERROR, reply(parser, 200, "<html>Onderhoud</html>", got).what);
        assertEquals(Constants.HANDLER_MSG_ERROR, reply(parser, 0, null, got).what);
    }

    // ---- 2. response cache

    @Test
    public void freshAnswerIsServedFromTheCache() throws Exception {
        String url = serve(200);
        assertEquals("antwoord 1", request(url, DAY));
        assertEquals("antwoord 1", request(url, DAY));
        // A single hit proves the second request, within its one-day lifespan, was answered from
        // the cache.
        assertEquals(1, hits.get());
    }

    @Test
    public void aServerThatStallsWhileAnsweringIsAskedAgain() throws Exception {
        String url = serve(200);
        AtomicInteger calls = new AtomicInteger();
        // The first call to this context sleeps a minute and later calls answer "ok". The
        // assertion can only pass if CommRequest sends a second request before request's 45-second
        // wait runs out.
        server.createContext("/traag", exchange -> {
            if (calls.incrementAndGet() == 1) {
                try {
                    Thread.sleep(60000);
                } catch (InterruptedException e) {
                    // The interrupt comes from shutdownNow in stopServer; the stalled exchange is
                    // left unanswered.
                    return;
                }
            }
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("ok".getBytes(StandardCharsets.UTF_8));
            exchange.close();
        });
        // Dropping the last path segment reaches /traag on the same server. A lifespan of 0 keeps
        // the reply out of the cache.
        assertEquals("ok", request(url.substring(0, url.lastIndexOf('/')) + "/traag", 0));
    }

    @Test
    public void cacheKeepsOnlyFreshOkAnswersAndTheSweepDropsExpiredOnes() throws Exception {
        String url = serve(200);
        // HttpServer matches contexts by path prefix, so /nul, /kort and /lang all share one
        // counter. /nul gets "antwoord 1" and then "antwoord 2", /kort 3 and /lang 4.
        request(url + "/nul", 0);
        assertEquals("antwoord 2", request(url + "/nul", 0)); // lifespan 0: never stored
        // A second context with its own counter. Two hits so far make its path "/500-2".
        String error = serve(500);
        assertEquals("antwoord 1", request(error, DAY));
        assertEquals("antwoord 2", request(error, DAY)); // an error answer goes to the parser but is not stored
        // A 1 ms lifespan has run out after the 5 ms sleep, while the one-day entry stays fresh.
        request(url + "/kort", 1);
        request(url + "/lang", DAY);
        Thread.sleep(5);
        launch(); // SplashActivity's sweep
        Context app = RuntimeEnvironment.getApplication();
        File expired = cacheFile(app, url + "/kort"), fresh = cacheFile(app, url + "/lang");
        // The sweep may finish after launch returns, so the test polls for up to 50 × 100 ms = 5
        // s.
        for (int i = 0; i < 50 && expired.exists(); i++) Thread.sleep(100);
        assertFalse(expired.exists());
        assertTrue(fresh.exists());
        // The sweep must remove the database row along with the file; the fresh entry keeps both.
        assertFalse(cached(app, expired.getName()));
        assertTrue(cached(app, fresh.getName()));
    }

    // ---- 3. sections and back

    @Test
    public void bottomBarOpensTheSectionsAndBackLeavesTheApp() throws Exception {
        home();
        // Each pair is a tab to tap and the bar text expected after it; the star marks the
        // selected tab.
        String[][] tabs = {{"Onderwerpen", "Actueel | Onderwerpen* | Contact | Info"}, {"Contact", "Actueel | Onderwerpen | Contact* | Info"},
                {"Info", "Actueel | Onderwerpen | Contact | Info*"}, {"Actueel", "Actueel* | Onderwerpen | Contact | Info"}};
        // Expected visibility of the three separators for each tab in the same order. For example,
        // with Onderwerpen selected only the third separator shows.
        boolean[][] separators = {{false, false, true}, {true, false, false}, {true, true, false}, {false, true, true}};
        for (int i = 0; i < tabs.length; i++) {
            String screen = run("tap " + tabs[i][0]);
            assertTrue(screen, screen.contains(tabs[i][1]));
            Activity nav = host.top();
            boolean[] shown = new boolean[3];
            int[] ids = {R.id.bottom_bar_nav_sepator1, R.id.bottom_bar_nav_sepator2, R.id.bottom_bar_nav_sepator3};
            for (int s = 0; s < 3; s++) shown[s] = nav.findViewById(ids[s]).getVisibility() == View.VISIBLE;
            assertArrayEquals(tabs[i][0], separators[i], shown);
        }
        // "tap OK" closes the dialog that opens with Nieuws.
        run("tap Nieuws", "tap OK");
        assertTrue(run("back").contains("title: Nieuws"));
        assertTrue(run("back").contains("Campagnes"));
        // The first back on the home screen only shows the exit toast; the second back closes the
        // app.
        assertTrue(run("back").contains("toast: Druk nogmaals op Terug om af te sluiten"));
        assertTrue(run("back").contains("== (app closed) =="));
    }

    // ---- 4. two panes

    @Test
    @Config(qualifiers = "xlarge")
    public void tabletShowsListDetailAndPopupSideBySide() throws Exception {
        // The xlarge qualifier makes the app start SplitNavActivity instead of MainNavActivity.
        assertTrue(home().contains("== SplitNavActivity =="));
        String news = run("tap Nieuws");
        // On a tablet the list, the first item's detail page and the popup all appear in one
        // screen.
        assertTrue(news, news.contains("- Meer geld voor slachtofferhulp") && news.contains("/actueel/news/view?id=n1")
                && news.contains("popup:\n  - Rijksoverheid"));
        run("tap OK");
        assertFalse(run("tap outside").contains("popup:"));
        String detail = run("tap Hogere straffen");
        assertTrue(detail, detail.contains("/actueel/news/view?id=n2") && detail.contains("Meer geld voor slachtofferhulp"));
        FragmentActivity split = (FragmentActivity) host.top();
        assertEquals(View.VISIBLE, split.findViewById(R.id.activity_main_nav_fragment_list).getVisibility());
        assertTrue(split.getSupportFragmentManager().findFragmentById(R.id.activity_main_nav_fragment_list) instanceof NewsFragment);
        assertTrue(split.getSupportFragmentManager().findFragmentById(R.id.activity_main_nav_fragment_container) instanceof WebViewGenericFragment);
        // Back first returns the detail pane to the previous item before it leaves the news
        // section.
        assertTrue(run("back").contains("/actueel/news/view?id=n1"));
        run("back", "back");
        assertTrue(split.getSupportFragmentManager().findFragmentById(R.id.activity_main_nav_fragment_container) instanceof NewsMainFragment);
        // The tablet's exit toast text differs from the phone's.
        assertTrue(run("back").contains("toast: click back again to exit app"));
        assertTrue(run("back").contains("== (app closed) =="));
    }

    // ---- 5. analytics

    @Test
    public void everyScreenSendsItsCombinedName() throws Exception {
        List<String> sent = GoogleAnalytics.getSentScreens();
        // The sent-screens list can already hold entries, so only those added from this index on
        // are checked.
        int from = sent.size();
        home();
        run("tap Nieuws");
        assertTrue(sent.subList(from, sent.size()).contains("Actueel - Nieuws"));
        boolean logged = false;
        // The screen name must also appear as the &cd= parameter in a log line under the GAv4 tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAv4")) logged |= item.msg.contains("&cd=Actueel - Nieuws");
        assertTrue(logged);
    }

    @Test
    public void backTrimsTheScreenPathAndTheMAppPageSendsNothing() throws Exception {
        List<String> sent = GoogleAnalytics.getSentScreens();
        home();
        run("tap Nieuws", "tap OK");
        int from = sent.size();
        run("back", "back");
        // Two backs send the shortened paths in order: first the news screen, then Actueel on its
        // own.
        assertEquals(List.of("Actueel - Nieuws", "Actueel"), new ArrayList<>(sent.subList(from, sent.size())));
        run("tap Campagnes");
        assertEquals("Actueel - Campagnes", sent.get(sent.size() - 1));
        run("tap Info");
        from = sent.size();
        run("tap mApp");
        // Opening mApp adds no screen name; going back from it sends "Info".
        assertEquals(from, sent.size());
        run("back");
        assertEquals(List.of("Info"), new ArrayList<>(sent.subList(from, sent.size())));
    }

    // ---- helpers

    private static SharedPreferences rater() {
        // Mode 0 is MODE_PRIVATE. This is the preferences file the rate prompt reads and writes.
        return RuntimeEnvironment.getApplication().getSharedPreferences("apprater", 0);
    }

    /** A server of the test's own whose answer to a path changes on each request ("antwoord 1", "antwoord 2", ...). */
    private String serve(int status) throws Exception {
        if (server == null) {
            // Port 0 lets the system pick a free port; the real port is read back when the URL is
            // built.
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.setExecutor(handlers);
            server.start();
        }
        // The path joins the status and the current hit count, so the first serve(200) in a test
        // gets "/200-0".
        String path = "/" + status + "-" + hits.get();
        AtomicInteger count = new AtomicInteger();
        server.createContext(path, exchange -> {
            hits.incrementAndGet();
            // count is per context, so each path's answers are numbered from 1, while hits keeps
            // rising over every context.
            byte[] body = ("antwoord " + count.incrementAndGet()).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** One GET through CommRequest; the text its parser gets. */
    private static String request(String url, long lifespan) throws Exception {
        // Capacity 1 is enough because each request produces a single parser call. The queue
        // carries the text back from whichever thread calls the parser.
        BlockingQueue<String> answer = new ArrayBlockingQueue<>(1);
        CustomParser parser = new CustomParser(RuntimeEnvironment.getApplication(), null) {
            @Override
            public void processIncomingData(byte[] result, int code) {
                // A null body is rendered as "(geen)" so the queue never receives null.
                answer.add(result == null ? "(geen)" : new String(result, StandardCharsets.UTF_8));
            }
        };
        // The request is sent by the constructor alone. The parser is passed in and the lifespan
        // is in milliseconds.
        new CommRequest(null, url, null, parser, RuntimeEnvironment.getApplication(), lifespan);
        // poll returns null if no parser call arrives within 45 s.
        String text = answer.poll(45, TimeUnit.SECONDS);
        // Runs whatever was posted to the main looper, so the request's follow-up work is done
        // before the next step.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        return text;
    }

    private static File cacheFile(Context app, String url) {
        // Builds the cache file name the same way the cache does: the storage string for the URL
        // with no extra part, converted to a file name.
        return new File(app.getFilesDir(), Utils.convertUrlToFileName(DownloadCacheQueue.getStorageString(url, null)));
    }

    private static boolean cached(Context app, String fileName) {
        // try-with-resources closes the cursor. Any row with this file name in the cache table
        // counts as cached.
        try (Cursor c = DownloadCacheDb.getOrOpenDatabase(app).query(DownloadCacheDb.TABLE_CACHE_TABLE_NAME, null,
                DownloadCacheDb.TABLE_CACHE_FIELD_FILENAME + "=?", new String[] {fileName}, null, null, null)) {
            return c.getCount() > 0;
        }
    }
}
