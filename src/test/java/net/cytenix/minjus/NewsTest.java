/*
 * Tests the news home: the paged news list, its source filters, campaigns with links and video,
 * the player's quality choice and the help dialog. It walks the screens through AppTest and counts
 * the requests the server received through `requested()`. The first visit to the news list opens
 * the filters by themselves, so `newsList()` closes them before a test reads the list. The last
 * two tests call `NewsAdapter` and the parsers directly: the adapter reports through its paging
 * callback, and the parsers through a collecting `Handler`.
 */
package net.cytenix.minjus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.widget.FrameLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import net.cytenix.minjus.io.parsers.CampaignsParser;
import net.cytenix.minjus.io.parsers.NewsParser;
import net.cytenix.minjus.model.dto.news.CampaignDto;
import net.cytenix.minjus.model.dto.news.CampaignsDto;
import net.cytenix.minjus.model.dto.news.NewDto;
import net.cytenix.minjus.model.dto.news.NewsDto;
import net.cytenix.minjus.ui.adapters.NewsAdapter;
import net.cytenix.minjus.ui.fragments.news.NewsSettingsFragment;
import net.cytenix.minjus.utils.Utils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import rijksoverheid.minvenj.R;

/** Issue 5: the news jobs from the news home, against the stand-in server. */
public class NewsTest extends AppTest {

    /** The news list, past the filters that open by themselves on the first visit. */
    private String newsList() throws Exception {
        home();
        // OK closes the notice on the filters screen that opened by itself, and back leaves the
        // filters for the list.
        return run("tap Nieuws", "tap OK", "back");
    }

    @Test
    public void newsListPagesUntilABatchBringsNothingNew() throws Exception {
        String list = newsList();
        assertTrue(list, list.contains("title: Nieuws") && list.contains("- Meer geld voor slachtofferhulp | Rijksoverheid | "));
        String rest = scrollToEnd();
        assertTrue(rest, rest.contains("Consultatie over nieuwe privacyregels | Rijksoverheid") // n29, from batch 1
                && rest.contains("Zaak over milieudelict voor de rechter"));
        assertEquals(1, requested("batchSize=25&batchNumber=1").size());
        assertEquals(1, requested("batchSize=25&batchNumber=2").size());
        assertTrue(requested("batchNumber=3").isEmpty());
    }

    @Test
    public void newsItemOpensItsArticle() throws Exception {
        newsList();
        String article = run("tap Hogere straffen voor geweld");
        // The article opens in a web view at the server's view page for the item's id; the server
        // port varies, hence the pattern.
        assertTrue(article, article.matches("(?s).*web: http://localhost:\\d+/actueel/news/view\\?id=n2\\n.*"));
    }

    @Test
    public void filtersSwitchSourcesOffAndTheListLeavesThemOut() throws Exception {
        home();
        String filters = run("tap Nieuws");
        assertTrue(filters, filters.contains("title: Nieuwsfilters") && filters.contains("- Politie*") && filters.contains("Tik op een bron"));
        run("tap OK", "tap Politie");
        String off = run("tap Rijksoverheid");
        assertTrue(off, off.contains("- Politie\n") && off.contains("- Rijksoverheid\n") && off.contains("- Rechtspraak*"));
        String list = run("back");
        assertEquals("rijksoverheid,politie", Utils.getPrefs(host.top()).getString("PREFS_NEWS_DISSABLED_ITEMS", null));
        assertTrue(requested("removeSource=rijksoverheid,politie&batchSize=25&batchNumber=0").size() > 0);
        String shown = list + scrollToEnd();
        assertTrue(shown, shown.contains("| Openbaar Ministerie |") && !shown.contains("| Politie |") && !shown.contains("| Rijksoverheid |"));

        String again = run("tap Filters");
        assertTrue(again, again.contains("- Rijksoverheid\n") && !again.contains("dialog:")); // the warning shows once
        run("tap Openbaar Ministerie", "tap Rechtspraak");
        String empty = run("back");
        assertTrue(empty, empty.contains("Geen nieuws gevonden"));
    }

    @Test
    public void filtersOpenedAtOnceOpenOnlyOnceAndALateOfflineReplyIsDropped() throws Exception {
        home();
        // A direct click opens the news list, which would open the filters after 2 s by itself.
        host.top().findViewById(R.id.fragment_news_persnews_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the list is shown; the filters would open by themselves in 2 s
        FragmentManager fragments = ((FragmentActivity) host.top()).getSupportFragmentManager();
        // The Filters menu item is chosen directly, so the filters are opened while the list's own
        // timer is pending. After OK and back the list must be in front, so only one filters
        // screen opened.
        fragments.findFragmentById(R.id.activity_main_nav_fragment_container).onOptionsItemSelected(new RoboMenuItem(R.id.item_filters));
        shadowOf(Looper.getMainLooper()).idle();
        NewsSettingsFragment filters = (NewsSettingsFragment) fragments.findFragmentById(R.id.activity_main_nav_fragment_container);
        String list = run("tap OK", "back");
        assertTrue(list, list.contains("title: Nieuws\n"));
        Message offline = new Message();
        offline.what = 4;
        filters.handleNewsSettingsMessage(offline); // the sources request of the closed filters screen reports offline
    }

    @Test
    public void campaignsShowBodyLinksMoreAndYouTube() throws Exception {
        home();
        String campaigns = run("tap Campagnes");
        assertTrue(campaigns, campaigns.contains("title: Campagnes")
                && campaigns.contains("- Stop huiselijk geweld | [Video afspelen] | Huiselijk geweld komt vaker voor dan u denkt. Praat erover en zoek hulp via rijksoverheid.nl. | [Meer informatie]"));
        assertTrue(run("tap Meer informatie").contains("intent: android.intent.action.VIEW data=https://www.rijksoverheid.nl/onderwerpen/huiselijk-geweld"));
        ListView list = host.top().findViewById(R.id.fragment_news_campaigns_listview);
        // Binding the existing child again mimics a reused row, so the link inside the body must
        // still work after a rebind.
        list.getAdapter().getView(0, list.getChildAt(0), list); // the row bound again, as a reused row is
        assertTrue(run("tap rijksoverheid.nl").contains("intent: android.intent.action.VIEW data=https://www.rijksoverheid.nl "));
        assertTrue(run("tap Video afspelen").contains("intent: android.intent.action.VIEW data=https://www.youtube.com/watch?v=StandIn0001"));
        // Two scrolls reach later campaigns: one has a video but no url, and one has neither.
        String more = run("scroll", "scroll"); // no url: no more button; no video: no play button
        assertTrue(more, more.contains("- Veilig online bankieren | [Video afspelen] | Oplichters doen zich voor als uw bank. Geef nooit uw pincode of inlogcodes door.\n")
                && more.contains("- Wees alert op woninginbraak | Sluit ramen"));
    }

    @Test
    public void videoPlayerPlaysTheNormalVideoOnMobileAndHdOnWifi() throws Exception {
        home();
        run("tap Campagnes", "scroll", "scroll");
        String normal = run("tap Video afspelen");
        assertTrue(normal, normal.matches("(?s)== VideoPlayer ==\\nvideo: http://localhost:\\d+/video/veilig-bankieren\\.mp4 \\(playing\\)\\n.*"));
        run("back", "network wifi");
        String hd = run("tap Video afspelen");
        assertTrue(hd, hd.contains("/video/veilig-bankieren-hd.mp4 (playing)"));
    }

    @Test
    public void helpShowsOnFirstLaunchAndFromTheHelpButton() throws Exception {
        launch();
        String first = run("tap Later");
        assertTrue(first, first.contains("dialog:\n  Welkom\n  Met deze app leest u het laatste nieuws"));
        assertFalse(run("tap Sluiten").contains("dialog:"));
        String again = run("tap Uitleg");
        assertTrue(again, again.contains("dialog:\n  Welkom\n  Met deze app") && again.contains("[Sluiten]"));
        assertFalse(run("tap Sluiten").contains("dialog:"));
        assertTrue(requested("/actueel/news/info").size() > 0);
    }

    @Test
    public void pagingAsksForTheNextBatchUntilNothingNewArrives() {
        Context context = RuntimeEnvironment.getApplication();
        List<Integer> asked = new ArrayList<>();
        NewsAdapter adapter = new NewsAdapter(context, news("a", "b"), item -> { }, (position, size, batch) -> asked.add(batch));
        FrameLayout parent = new FrameLayout(context);
        adapter.getView(0, null, parent);
        assertTrue(asked.isEmpty()); // only the last row asks
        adapter.getView(1, null, parent);
        adapter.addBatch(news("b", "c")); // b is known: only c is added
        assertEquals(3, adapter.getCount());
        adapter.getView(2, null, parent);
        adapter.addBatch(news("c")); // nothing new: the paging ends
        adapter.getView(2, null, parent);
        assertEquals(List.of(1, 2), asked);
        adapter.setItems(news("x")); // a reload starts over at batch 1
        adapter.getView(0, null, parent);
        assertEquals(List.of(1, 2, 1), asked);
        NewsDto merged = new NewsDto(); // its list not made yet
        merged.addAll(news("a", "b"));
        assertEquals(2, merged.size());
    }

    @Test
    public void parsersReportBadRepliesAsErrorsAndPickTheVideo() {
        Context context = RuntimeEnvironment.getApplication();
        List<Message> got = new ArrayList<>();
        Handler handler = collector(got);
        assertEquals(2, reply(new NewsParser(context, handler), 200, "[{\"id\":\"n1\",\"title\":\"Zonder bron\"}]", got).what);
        assertEquals(2, reply(new NewsParser(context, handler), 0, null, got).what); // a failed request
        Message none = reply(new NewsParser(context, handler), 200, "[]", got);
        assertEquals(0, none.what);
        assertEquals(0, ((NewsDto) none.getData().getParcelable(NewsDto.INTENT_ID)).size());
        assertEquals(2, reply(new CampaignsParser(context, handler), 200, "{\"title\":", got).what);

        Message one = reply(new CampaignsParser(context, handler), 200, "{\"title\":\"Een\",\"video\":[{\"url\":\"hd\",\"quality\":\"hd\"},"
                + "{\"url\":\"normaal\"}]}", got); // a single object, not an array
        CampaignsDto campaigns = one.getData().getParcelable(CampaignsDto.INTENT_ID);
        CampaignDto campaign = campaigns.getCampaignList().get(0);
        assertEquals("hd", campaign.getHDVideo().getUrl());
        assertEquals("normaal", campaign.getNormalVideo().getUrl());
    }

    /**
     * Items carry only an id and a title, "Bericht " plus the id; the adapter tells new items from
     * known ones by id.
     */
    private static NewsDto news(String... ids) {
        NewsDto news = new NewsDto();
        for (String id : ids) {
            NewDto item = new NewDto();
            item.setId(id);
            item.setTitle("Bericht " + id);
            news.getNewsList().add(item);
        }
        return news;
    }
}
