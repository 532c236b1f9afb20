/*
 * Robolectric tests of the topics section, the fines tree, the web page links, the mApp page's
 * calls to the app and search. Each one drives the app with AppTest's run helper and asserts on
 * the rendered text. view and shown reach into the activity on top for checks the text cannot
 * show, such as drawables, list counts and the fragment in the main container. server gives the
 * base URL that the web page lines start with. The last test calls three parsers directly with
 * hand-made JSON and reads the messages they post to a main-looper handler.
 */
package net.cytenix.minjus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.cytenix.minjus.io.parsers.SearchResultsParser;
import net.cytenix.minjus.io.parsers.TopicsEndpointParser;
import net.cytenix.minjus.io.parsers.TopicsParser;
import net.cytenix.minjus.model.dto.topics.TopicDto;
import net.cytenix.minjus.model.dto.topics.TopicEndpointDto;
import net.cytenix.minjus.model.dto.topics.TopicsDto;
import net.cytenix.minjus.model.dto.topics.TopicsEndpointDto;
import net.cytenix.minjus.ui.activities.SearchActivity;
import net.cytenix.minjus.ui.fragments.topics.BoeteFragment;
import net.cytenix.minjus.ui.fragments.topics.SingleTopicFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import rijksoverheid.minvenj.R;

public class TopicsTest extends AppTest {

    private String topics() throws Exception {
        home();
        return run("tap Onderwerpen");
    }

    /** The stand-in server's base, once the app is launched. */
    private static String server() {
        // The property is only set once the app has launched, so this is null before launch.
        return System.getProperty("minjus.server");
    }

    private <T extends View> T view(int id) {
        // The cast to T is unchecked; a wrong type shows up at the caller's assignment.
        return host.top().findViewById(id);
    }

    @Test
    public void topicListIsSortedAndOpensATopic() throws Exception {
        String list = topics();
        // Topics are listed in alphabetical order.
        assertTrue(list, list.contains("- Boetes\n- Cybercrime\n- Echtscheiding\n- Slachtofferhulp"));
        String topic = run("tap Cybercrime");
        assertTrue(topic, topic.contains("Hoe herkent u online oplichting") && topic.contains("title: Onderwerpen"));
        // This topic has both fines and articles; "Meer artikelen" lists its articles.
        String fines = run("back", "tap Verkeersovertredingen", "tap Meer artikelen"); // a topic with fines and articles
        assertTrue(fines, fines.contains("- Rijbewijs kwijt na een overtreding"));
    }

    @Test
    public void repliesAfterLeavingATopicAreDropped() throws Exception {
        topics();
        run("tap Boetes", "tap Boetebedragen");
        BoeteFragment fines = (BoeteFragment) shown();
        run("back");
        // The test passes only if this late reply does not throw.
        fines.handleTopicsMessage(Message.obtain(null, 4)); // offline, answered after leaving
        // The single-topic screen is reached here through search instead of the topic list.
        run("tap Actueel", "tap Zoeken", "type slachtoffer", "tap Slachtofferhulp");
        SingleTopicFragment topic = (SingleTopicFragment) shown();
        run("back");
        topic.handleTopicMessage(Message.obtain(null, 4));
    }

    private Fragment shown() {
        // The fragment that now fills the main container.
        return ((FragmentActivity) host.top()).getSupportFragmentManager().findFragmentById(R.id.activity_main_nav_fragment_container);
    }

    @Test
    public void topicDetailShowsImagesNewsButtonsAndShares() throws Exception {
        topics();
        String boetes = run("tap Boetes");
        // Buttons on one line share a row and a line break starts a new row. The share menu shows
        // only for topics with a share link.
        assertTrue(boetes, boetes.contains("menu: Delen") && boetes.contains("[Meer artikelen]\n[Boetebedragen]")
                && boetes.contains("Hulp bij schulden na een boete\n01-03-2024"));
        ImageView logo = view(R.id.fragment_topics_single_topic_logo);
        ImageView image = view(R.id.fragment_topics_single_topic_image);
        assertEquals(View.VISIBLE, logo.getVisibility());
        // Both images must have a drawable, not just be visible.
        assertNotNull("logo through ImageSetter", logo.getDrawable());
        assertNotNull("image through the image loader", image.getDrawable());
        assertTrue(run("tap Lees meer").contains("intent: android.intent.action.VIEW data=https://www.rijksoverheid.nl\n"));
        assertTrue(run("tap Meer artikelen").contains("intent: android.intent.action.VIEW data=https://www.om.nl/onderwerpen/boetes"));
        assertTrue(run("tap Delen").contains("android.intent.action.SEND type=text/plain extras={android.intent.extra.TEXT="
                + "https://www.rijksoverheid.nl/onderwerpen/boetes}}, android.intent.extra.TITLE=Delen via}"));
        assertTrue(run("tap Boetebedragen").contains("title: Boetes"));

        String help = run("back", "back", "tap Slachtofferhulp");
        // A topic without a "Lees meer" link shows none.
        assertTrue(help, help.contains("[Hulp aanvragen] | [Meer informatie]\n[Schadefonds]") && !help.contains("Lees meer"));
        assertTrue(run("tap Schadefonds").contains("intent: android.intent.action.VIEW data=https://www.schadefonds.nl"));
        String info = run("tap Meer informatie");
        assertTrue(info, info.contains("dialog:\n  Slachtofferhulp Nederland biedt gratis"));

        String scheiden = run("tap OK", "back", "tap Echtscheiding");
        // No share menu without a share link.
        assertTrue(scheiden, scheiden.contains("[Meer artikelen]\n[Veelgestelde vragen]") && !scheiden.contains("menu: Delen"));
        assertTrue(run("tap Veelgestelde vragen").contains("- Moet ik een ouderschapsplan maken?\n- Hoe lang duurt een scheiding?"));
    }

    @Test
    public void articlesAndFaqsOpenTheirPage() throws Exception {
        topics();
        String articles = run("tap Echtscheiding", "tap Meer artikelen");
        assertTrue(articles, articles.contains("- Hoe vraag ik een echtscheiding aan?\n- Alimentatie berekenen"));
        String page = run("tap Alimentatie");
        // An article opens as a web page whose URL carries the file and the topic's source.
        assertTrue(page, page.contains("web: " + server() + "/onderwerpen/article?file=alimentatie.html&src=scheiden"));
    }

    @Test
    public void finesDrillDownToAFinesPage() throws Exception {
        topics();
        String root = run("tap Boetes", "tap Boetebedragen");
        // At the root of the fines tree there is no link back to the overview.
        assertTrue(root, root.contains("Alcohol in het openbaar\nOverlast\nVerkeer") && !root.contains("Terug naar overzicht"));
        String traffic = run("tap Verkeer", "tap Snelheid");
        // Going deeper shows the trail: the back link, then each chosen level, then the next
        // choices.
        assertTrue(traffic, traffic.contains("Terug naar overzicht\nVerkeer\nSnelheid\nBinnen de bebouwde kom"));
        // Tapping a level in the trail cuts the trail back to that level.
        String cut = run("tap Verkeer");
        assertTrue(cut, cut.contains("Verkeer\nSnelheid\nFoutparkeren\nMobiele telefoon vasthouden"));
        assertTrue(run("tap Terug naar overzicht").contains("Alcohol in het openbaar\nOverlast\nVerkeer"));
        String fine = run("tap Verkeer", "tap Snelheid", "tap Buiten de bebouwde kom");
        // A leaf opens the fines page with its ids in the query.
        assertTrue(fine, fine.contains("web: " + server() + "/onderwerpen/boete/view?id=10,11,13"));
    }

    @Test
    public void webPageLinksLeaveForOtherApps() throws Exception {
        topics();
        String page = run("tap Cybercrime", "tap Meer artikelen", "tap Aangifte doen");
        // The share menu only appears after the page's script reports its URL through
        // MinjusAndroid.onJsResult.
        assertFalse(page, page.contains("menu: Delen"));
        String shared = run("js MinjusAndroid.onJsResult " + server() + "/onderwerpen/article?file=aangifte.html");
        assertTrue(shared, shared.contains("menu: Delen"));
        assertTrue(run("tap Delen").contains("extras={android.intent.extra.TEXT=" + server() + "/onderwerpen/article?file=aangifte.html}"));
        // A mailto link becomes a SEND intent with the address in EMAIL, the subject in SUBJECT
        // and CC set to null.
        assertTrue(run("link mailto:info@example.nl?subject=Vraag").contains(
                "intent: android.intent.action.SEND type=text/plain extras={android.intent.extra.CC=null, android.intent.extra.EMAIL=[info@example.nl], android.intent.extra.SUBJECT=Vraag"));
        assertTrue(run("link tel:0800-0000").contains("intent: android.intent.action.DIAL data=tel:0800-0000"));
        assertEquals("no loading left", View.GONE, view(R.id.toolbar_progress).getVisibility());
        // The document is downloaded to documents/ in the cache dir and handed out as a file
        // provider URI with its MIME type.
        assertTrue(run("link /documenten/boetebedragen.pdf").contains(
                "intent: android.intent.action.VIEW data=content://rijksoverheid.minvenj.fileprovider/documents/boetebedragen.pdf type=application/pdf"));
        File pdf = new File(RuntimeEnvironment.getApplication().getCacheDir(), "documents/boetebedragen.pdf");
        assertEquals(600, pdf.length());
        String failed = run("link /documenten/weg.pdf");
        // A failed download shows a toast and leaves no file behind.
        assertTrue(failed, failed.contains("toast: Ophalen mislukt") && !failed.contains("weg.pdf type="));
        assertFalse(new File(pdf.getParentFile(), "weg.pdf").exists());
        // With no app able to dial, the toast is shown instead of an intent.
        assertTrue(run("apps none", "link tel:0800-0000").contains("toast: Er is geen app gevonden om deze link te openen"));
        String noApp = run("link /documenten/uitleg-aangifte.mp3");
        assertTrue(noApp, noApp.contains("Geen app gevonden\n  Er is geen app geïnstalleerd om audio af te spelen"));
        // For audio with no player installed, OK opens the store page of a player app.
        assertTrue(run("apps all", "tap OK").contains("intent: android.intent.action.VIEW data=https://play.google.com/store/apps/details?id=com.doubleTwist.androidPlayer"));
        // Outside links ask before leaving the app.
        assertTrue(run("link https://www.rijksoverheid.nl").contains("dialog:\n  U verlaat de app. Wilt u doorgaan?"));
        assertTrue(run("tap OK").contains("intent: android.intent.action.VIEW data=https://www.rijksoverheid.nl"));
    }

    @Test
    public void mAppPageCallsReachTheApp() throws Exception {
        home();
        String page = run("tap Info", "tap mApp");
        // The mApp page loads with a # path and no logout menu until the page asks for one.
        assertTrue(page, page.contains("web: " + server() + "/vwnw/#") && !page.contains("Uitloggen"));
        String menu = run("link vwnw:///showButton/?type=menu&callback=VWNW.done('menu')");
        assertTrue(menu, menu.contains("menu: Uitloggen") && menu.contains("script: VWNW.done('menu')"));
        assertTrue(run("tap Uitloggen").contains("Wilt u uitloggen?"));
        // Confirming logout runs VWNW.logOut() in the page.
        assertTrue(run("tap OK").contains("script: VWNW.logOut()"));
        assertFalse(run("link vwnw:///hideButton/?type=menu").contains("Uitloggen"));
        // %20 decodes to a space. 10:00 to 11:30 is 90 minutes, so endTime is the start plus
        // 5,400,000 ms.
        String calendar = run("link vwnw:///calendar/?startDate=2030-01-02%2010:00&endDate=2030-01-02%2011:30&title=Spreekuur"
                + "&note=Legitimatie&location=Den%20Haag&callback=VWNW.done('agenda')");
        // GregorianCalendar months count from 0, so 0 is January. The time zone is the default, as
        // in the app.
        long start = new java.util.GregorianCalendar(2030, 0, 2, 10, 0).getTimeInMillis();
        assertTrue(calendar, calendar.contains("intent: android.intent.action.EDIT type=vnd.android.cursor.item/event extras={beginTime=" + start
                + ", description=Legitimatie, endTime=" + (start + 90 * 60000) + ", eventLocation=Den Haag, title=Spreekuur}\nscript: VWNW.done('agenda')"));
        // Dates without a time give no beginTime or endTime, and missing fields become empty
        // strings.
        assertTrue(run("link vwnw:///calendar/?startDate=2030-01-02&endDate=2030-01-02&title=Dag").contains(
                "intent: android.intent.action.EDIT type=vnd.android.cursor.item/event extras={description=, eventLocation=, title=Dag}"));
        String token = com.google.firebase.iid.FirebaseInstanceId.getInstance().getToken();
        // The app replaces TOKEN in the callback with the instance id token.
        assertTrue(run("link vwnw:///getToken/?callback=VWNW.token('TOKEN')").contains("script: VWNW.token('" + token + "')"));
        run("link vwnw:///setGA/?page=mApp%20berichten");
        assertTrue(GoogleAnalytics.getSentScreens().contains("mApp berichten"));
        WebView web = view(R.id.fragment_webview_generic_webview);
        shadowOf(web).pushEntryToHistory(server() + "/vwnw/#inbox");
        shadowOf(web).pushEntryToHistory(server() + "/vwnw/#bericht");
        // The webback button makes back go one step back in the web view instead of leaving the
        // page.
        String back = run("link vwnw:///showButton/?type=webback", "back");
        assertTrue(back, back.contains("title: mApp"));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
    }

    @Test
    public void searchShowsPagedResultsAndItsMessages() throws Exception {
        home();
        // Fewer than 3 characters only gives a toast.
        assertTrue(run("tap Zoeken", "type bo").contains("toast: Typ minimaal 3 tekens"));
        String results = run("type boete");
        assertTrue(results, results.contains("- Boetes | Wat kost een verkeersboete") && results.contains("- Overzicht boetebedragen | Boetes"));
        ListView list = view(R.id.resultsListView);
        ImageView icon = list.getChildAt(0).findViewById(R.id.list_item_image_type);
        assertEquals(R.drawable.icn_srch_onderwerpen, shadowOf(icon.getDrawable()).getCreatedFromResId());
        run("type voor");
        assertEquals(10, list.getCount());
        for (int i = 0; i < 10; i++) run("scroll");
        // Results come in pages of 10; a shorter page ends the loading.
        assertEquals(25, list.getCount()); // 10 + 10 + a short page of 5: the end
        String none = run("type xyzzy");
        assertTrue(none, none.contains("Geen resultaten gevonden"));
        SearchActivity search = (SearchActivity) host.top();
        // A 500 reply goes through the real parser to the activity's handler, as a network reply
        // would.
        new SearchResultsParser(search, new Handler(Looper.getMainLooper(), msg -> {
            search.handleSearchResult(msg);
            return true;
        })).processIncomingData(bytes("{\"error\":\"kapot\"}"), 500);
        // The reply is posted to the main looper and runs only once it is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Er ging iets mis bij het zoeken", ((TextView) view(R.id.emptyList)).getText().toString());
    }

    @Test
    public void searchShowsOnlyTheLastText() throws Exception {
        home();
        run("tap Zoeken");
        EditText field = view(R.id.searchText);
        ListView list = view(R.id.resultsListView);
        field.setText("boete");
        // Typing within the search delay replaces the pending text, so nothing is shown yet.
        run("type bo"); // within the delay
        assertEquals(0, list.getCount());
        field.setText("boete");
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        looper.idle();
        // Sleeps until the looper has work again, which is the reply posted from the request's
        // thread.
        for (int i = 0; i < 1000 && looper.isIdle(); i++) Thread.sleep(10); // its reply waits on the main thread
        run("type voor");
        // Only the last text's results may be shown; a late reply for the earlier text must not
        // replace them.
        assertEquals("no late reply for boete", 10, list.getCount());
    }

    @Test
    public void searchResultsOpenByType() throws Exception {
        home();
        run("tap Zoeken", "type slachtoffer");
        String topic = run("tap Slachtofferhulp");
        assertTrue(topic, topic.contains("title: Onderwerp") && topic.contains("[Hulp aanvragen] | [Meer informatie]"));
        String web = run("back", "type bebouwde", "tap Binnen de bebouwde kom");
        // Each result type opens its own screen, and its title names the type.
        assertTrue(web, web.contains("title: Boete\nweb: " + server() + "/onderwerpen/boete/view?id=10,11,12"));
        String contact = run("back", "type rechtbank amsterdam", "tap Rechtbank Amsterdam");
        assertTrue(contact, contact.contains("title: Contact\nRechtbank Amsterdam") && contact.contains("Parnassusweg 280"));
        String org = run("back", "type ministerie van justitie", "tap Ministerie van Justitie");
        assertTrue(org, org.contains("title: Organisatie") && org.contains("Turfmarkt 147"));
        String campaign = run("back", "type woninginbraak", "tap Wees alert");
        assertTrue(campaign, campaign.contains("title: Campagne") && campaign.contains("Wees alert op woninginbraak"));
        String social = run("back", "type justitie", "tap Twitter");
        assertTrue(social, social.contains("title: Twitter\nweb: https://twitter.com/JenV_Actueel"));
    }

    @Test
    public void parsersRejectBrokenAnswersAndOrderTheirLists() throws Exception {
        launch();
        List<Message> got = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper(), msg -> got.add(Message.obtain(msg)));
        Activity activity = host.top();
        // One topic with every field; %s takes the name.
        String topic = "{\"name\":\"%s\",\"description\":\"d\",\"src\":\"\",\"button\":[],\"actueel\":[],\"endpoint\":\"\"}";
        // Four names b, Z, ab and a. Ordinal comparison puts uppercase first and a prefix before
        // its extension: "Z a ab b".
        new TopicsParser(activity, handler, false).processIncomingData(bytes("[" + String.format(topic, "b") + ","
                + String.format(topic, "Z") + "," + String.format(topic, "ab") + "," + String.format(topic, "a") + "]"), 200);
        // The second topic lacks every field but name, so the whole list fails.
        new TopicsParser(activity, handler, false).processIncomingData(bytes("[" + String.format(topic, "a") + ",{\"name\":\"x\"}]"), 200);
        // Top-level entries are keyed by id, and children come either as an empty array or as an
        // id-keyed object.
        new TopicsEndpointParser(activity, handler).processIncomingData(bytes("{\"3\":{\"name\":\"Overige\"},\"2\":{\"name\":\"Overig\",\"children\":[]},"
                + "\"1\":{\"name\":\"Verkeer\",\"children\":{\"9\":{\"name\":\"Zz\"},\"8\":{\"name\":\"Aa\"}}}}"), 200);
        // Messages arrive in parse order, so got holds them by index 0, 1 and 2.
        shadowOf(Looper.getMainLooper()).idle();

        List<TopicDto> sorted = ((TopicsDto) got.get(0).getData().getParcelable(TopicsDto.INTENT_ID)).getTopicsList();
        assertEquals("Z a ab b", sorted.get(0).getName() + " " + sorted.get(1).getName() + " " + sorted.get(2).getName() + " " + sorted.get(3).getName());
        assertEquals("one invalid topic fails the list", 2, got.get(1).what);
        List<TopicEndpointDto> tree = ((TopicsEndpointDto) got.get(2).getData().getParcelable(TopicsEndpointDto.INTENT_ID)).getTopicsList();
        assertEquals("Overig Overige", tree.get(0).getName() + " " + tree.get(1).getName()); // a name before its extension
        assertTrue(tree.get(0).getChildrenList() == null || tree.get(0).getChildrenList().isEmpty());
        // Zz, the first child in the reply, stays first, so children are not sorted by name like
        // the top level.
        assertEquals("Zz", tree.get(2).getChildrenList().get(0).getName());
    }

    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }
}
