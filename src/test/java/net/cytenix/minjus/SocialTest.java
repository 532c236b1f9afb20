/*
 * Robolectric tests of the social media screens reached from the news home tile, driven through
 * AppTest's run helper and checked on the rendered text. The timeline tests go past the filter
 * screen that opens on the first visit and then check merged order, the action dialog's intents,
 * the row icons and which feeds were fetched. The theme and top-100 tests walk the "Social media
 * over" screens. One of them points the default ProxySelector at a dead address to make every
 * request fail, and restores it in a finally block. The last test feeds raw replies straight to
 * the three parsers through AppTest's reply and collector helpers.
 */
package net.cytenix.minjus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.util.ArrayList;
import java.util.List;

import net.cytenix.minjus.io.parsers.SocialMediaFacebookFeedParser;
import net.cytenix.minjus.io.parsers.SocialMediaFacebookTokenParser;
import net.cytenix.minjus.io.parsers.SocialMediaSourcesParser;
import net.cytenix.minjus.model.dto.news.PostDto;
import net.cytenix.minjus.model.dto.news.SocialMediaSourcesDto;
import net.cytenix.minjus.model.dto.news.SocialTimeLineDto;
import net.cytenix.minjus.ui.adapters.SocialAdapter;
import net.cytenix.minjus.ui.fragments.news.SocialMediaAboutMinVenjFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import rijksoverheid.minvenj.R;

/** Issue 6: the social media jobs from the news home's "Social media" tile, against the stand-in server. */
public class SocialTest extends AppTest {

    /** Past the filters that open by themselves on the first visit. */
    private String timeline() throws Exception {
        home();
        // The first visit opens the filters with a help dialog. OK closes the dialog and the back
        // in the return line leaves the filters for the timeline.
        run("tap Social media", "tap Social media van", "tap OK");
        return run("back");
    }

    private int icon(int row) {
        // The list is read from the activity on top, so this only works while the timeline is
        // shown.
        ListView list = host.top().findViewById(R.id.fragment_news_socialmedia_listview);
        TextView title = list.getChildAt(row).findViewById(R.id.update_title);
        // Index 2 of the compound drawables is the right-hand one. The shadow reports the resource
        // id it was created from.
        return shadowOf(title.getCompoundDrawables()[2]).getCreatedFromResId();
    }

    @Test
    public void timelineMergesTheAccountsNewestFirst() throws Exception {
        String first = timeline();
        // (?s) lets . cross line breaks. The Twitter post must come before the Facebook post, each
        // with a dd-dd-yyyy date and a starred account name.
        assertTrue(first, first.matches("(?s).*\\n- Justitie en Veiligheid \\| \\d\\d-\\d\\d-\\d{4} \\| JenV_Actueel\\* \\| Vandaag start de campagne.*"
                + "\\n- Justitie en Veiligheid \\| \\d\\d-\\d\\d-\\d{4} \\| /JenVpagina\\* \\| Vandaag start onze campagne.*"));
        assertEquals(R.drawable.icn_socialmedia_twitter, icon(0));
        assertEquals(R.drawable.icn_socialmedia_facebook, icon(1));

        String dialog = run("tap Vandaag start de campagne");
        assertTrue(dialog, dialog.contains("dialog:\n  Kies een actie\n  [Openen in Twitter] | [Delen via] | [Annuleer]"));
        assertTrue(run("tap Openen in Twitter").contains("intent: android.intent.action.VIEW data=https://twitter.com/JenV_Actueel/status/900101\n"));
        String share = run("tap Vandaag start de campagne", "tap Delen via");
        assertTrue(share, share.contains("android.intent.action.SEND type=text/plain extras={android.intent.extra.TEXT=https://twitter.com/JenV_Actueel/status/900101}"));
        assertTrue(run("tap Vandaag start onze campagne", "tap Openen in Facebook").contains("intent: android.intent.action.VIEW data=fb://post/100200300_501"));
        String cancelled = run("tap Vandaag start onze campagne", "tap Annuleer");
        // Cancelling must leave neither a dialog nor an intent in the output.
        assertTrue(cancelled, !cancelled.contains("dialog:") && !cancelled.contains("intent:"));

        // scrollToEnd gives the rows loaded by scrolling, so the joined text holds the whole
        // timeline.
        String all = first + scrollToEnd();
        String[] newestFirst = {"Vandaag start de campagne", "Vandaag start onze campagne", "Het OM eist", "Heeft u iets ergs",
            "Het jaarverslag", "Slachtoffers krijgen spreekrecht", "Meer geld voor slachtofferhulp, lees", "Bekijk de nieuwe regels",
            "Slachtoffers van ernstige misdrijven"};
        for (int i = 1; i < newestFirst.length; i++) {
            // A missing later text gives indexOf -1, which fails the comparison too, so each text
            // must be present and in order.
            assertTrue(newestFirst[i], all.indexOf(newestFirst[i - 1]) >= 0 && all.indexOf(newestFirst[i - 1]) < all.indexOf(newestFirst[i]));
        }
        assertFalse(all, all.contains("meer dan twee jaar")); // older than two years
        assertFalse(all, all.contains("aan een andere pagina")); // a Facebook post to another page
        String more = run("tap Lees meer");
        // "Lees meer" expands a long post, and the row then offers "Minder".
        assertTrue(more, more.contains("- meer begeleiding voor nabestaanden | Minder"));
    }

    @Test
    public void postsOfTheSameTimeSortNewestFirst() {
        ArrayList<PostDto> posts = new ArrayList<>();
        for (int i = 0; i < 32; i++) { // two accounts that post at the same two moments
            // Even i gives time 0 and odd i gives 60000, so two groups of 16 posts share the same
            // two moments.
            posts.add(new PostDto("JenV_Actueel", "" + i, "JenV", "Bericht " + i, i % 2 * 60000L, "01-03-2026", "", "", 0, false, "JenV"));
        }
        // The adapter's first item must be from the later moment; a null context is enough to sort
        // the list.
        assertEquals(60000L, (long) ((PostDto) new SocialAdapter(null, posts).getItem(0)).getInternalDate());
    }

    @Test
    public void aSourcesReplyAfterTheTimelineWasLeftIsDropped() throws Exception {
        timeline();
        // The fragment is captured before back so the late reply can still be handed to it.
        SocialMediaAboutMinVenjFragment left = (SocialMediaAboutMinVenjFragment) ((FragmentActivity) host.top())
                .getSupportFragmentManager().findFragmentById(R.id.activity_main_nav_fragment_container);
        run("back");
        SocialMediaSourcesDto sources = new SocialMediaSourcesDto();
        sources.addTwitterSource("JenV", "JenV_Actueel");
        Message reply = new Message();
        reply.getData().putParcelable(SocialMediaSourcesDto.INTENT_ID, sources);
        // The test passes only if this reply does not throw once the fragment is gone.
        left.handleSourcesMessage(reply); // the sources arrive after the user left
    }

    @Test
    public void filtersOpenOnTheFirstVisitAndOnlyEnabledAccountsAreFetched() throws Exception {
        home();
        String filters = run("tap Social media", "tap Social media van");
        // On the first visit only JenV_Actueel carries the star, and the help dialog is shown over
        // the list.
        assertTrue(filters, filters.contains("title: Filters social media\n- Twitter\n- Justitie en Veiligheid | JenV_Actueel | [Tonen]*\n")
                && filters.contains("- Facebook\n") && filters.contains("dialog:\n  Tik op een bron"));
        run("tap OK");
        // Tapping a source toggles it; here the row loses its star.
        assertTrue(run("tap Openbaar Ministerie").contains("- Openbaar Ministerie | OM_Actueel | [Tonen]\n"));
        run("scroll");
        assertTrue(run("tap Slachtofferhulp").contains("- Slachtofferhulp | Slachtofferpagina | [Tonen]\n"));
        // Back shows the timeline; only the starred accounts appear.
        String shown = run("back") + scrollToEnd();
        assertTrue(shown, shown.contains("| JenV_Actueel* |") && shown.contains("| /JenVpagina* |")
                && !shown.contains("OM_Actueel") && !shown.contains("Slachtofferpagina"));
        // requested gives the requests made to a path. This feed was fetched once, on the first
        // load before the filters were changed.
        assertEquals(1, requested("/100200400/feed").size()); // only on the first load, before the filters
        assertEquals(2, requested("/100200300/feed").size());

        String again = run("tap Filters");
        assertTrue(again, again.contains("title: Filters social media") && !again.contains("dialog:")); // the warning shows once
        // Turning off the last two accounts leaves nothing to show.
        run("tap JenV_Actueel", "tap JenVpagina");
        String none = run("back");
        assertTrue(none, none.contains("Geen berichten gevonden"));
    }

    @Test
    public void themesLeadToTheirTop5AndTheHelpExplains() throws Exception {
        home();
        String first = run("tap Social media", "tap Social media over");
        // The first screen lists the theme entry and the four rankings, with a help dialog on top.
        assertTrue(first, first.contains("Thema\nTwitter top 100\nLinkedIn groepen\nLinkedIn personen\nFacebook top 100\n")
                && first.contains("dialog:\n  Social media over Justitie en Veiligheid\n  Kies een thema"));
        run("tap Sluiten");
        String themes = run("tap Thema");
        assertTrue(themes, themes.contains("Thema\nVeiligheid\nRechtspraak\nMigratie\n"));
        String level2 = run("tap Veiligheid");
        assertTrue(level2, level2.contains("Thema\nVeiligheid\nPolitie\nCybercrime\n"));
        String top5 = run("tap Politie");
        assertTrue(top5, top5.contains("- Twitter top 5\n- Politie Nederland | Nieuws en tips van de politie. | Volgend | 1200 | | | Volgers | 512000 | | | Tweets | 45000\n"));
        assertTrue(run("tap Politie Nederland").contains("dialog:\n  U verlaat de app. Doorgaan?\n  [Annuleren] | [OK]"));
        assertTrue(run("tap OK").contains("intent: android.intent.action.VIEW data=https://twitter.com/Politie\n"));
        // After back, Thema starts again at the first level.
        String leaf = run("back", "tap Thema", "tap Rechtspraak"); // a theme without children goes straight to its top 5
        assertTrue(leaf, leaf.contains("- Twitter top 5\n- Rechtspraak |") && leaf.contains("- LinkedIn groepen top 5\n"));
        String help = run("back", "tap Uitleg");
        // The "Uitleg" button reopens the same help dialog.
        assertTrue(help, help.contains("dialog:\n  Social media over Justitie en Veiligheid"));
    }

    @Test
    public void top100ShowsTheRankingsWithTheirCounters() throws Exception {
        home();
        String twitter = run("tap Social media", "tap Social media over", "tap Sluiten", "tap Twitter top 100");
        assertTrue(twitter, twitter.contains("- Politie Nederland | Nieuws en tips van de politie. | Volgend | 1200 | | | Volgers | 512000 | | | Tweets | 45000\n")
                && twitter.contains("- Rechtspraak | Berichten over rechtspraak en uitspraken.\nNieuws van de rechtbanken") && twitter.contains("| Lees meer |"));
        assertTrue(run("tap Lees meer").contains("| Minder |"));
        String cancelled = run("tap Politie Nederland", "tap Annuleren");
        assertTrue(cancelled, !cancelled.contains("dialog:") && !cancelled.contains("intent:"));
        assertTrue(run("tap Politie Nederland", "tap OK").contains("intent: android.intent.action.VIEW data=https://twitter.com/Politie\n"));
        String facebook = run("back", "tap Facebook top 100");
        // Facebook rows show only likes, without Twitter's counters.
        assertTrue(facebook, facebook.contains("- Politie | De officiële pagina van de politie. | Likes | 380000\n") && !facebook.contains("Volgend"));
        String groups = run("back", "tap LinkedIn groepen");
        assertTrue(groups, groups.contains("- Juristen Netwerk | Groep voor juristen in Nederland.\n")); // no counters
    }

    @Test
    public void failedThemeTop5AndTop100RequestsSayItAndStopLoading() throws Exception {
        home();
        run("tap Social media", "tap Social media over", "tap Sluiten");
        ProxySelector direct = ProxySelector.getDefault();
        // Every connection through this proxy fails.
        ProxySelector down = ProxySelector.of(new InetSocketAddress("localhost", 9)); // no connection gets through
        try {
            ProxySelector.setDefault(down);
            assertTrue(run("tap Thema").contains("dialog:\n  Ophalen mislukt"));
            ProxySelector.setDefault(direct);
            // With the default proxy back, the same tap loads the themes, so a failure does not
            // stick.
            assertTrue(run("tap OK", "tap Thema").contains("Veiligheid\nRechtspraak\n")); // the entries respond again
            ProxySelector.setDefault(down);
            assertTrue(run("tap Rechtspraak").contains("dialog:\n  Ophalen mislukt"));
            // The progress indicator is gone after a failure too.
            assertEquals(View.GONE, host.top().findViewById(R.id.toolbar_progress).getVisibility());
            assertTrue(run("tap OK", "back", "tap Facebook top 100").contains("dialog:\n  Ophalen mislukt"));
            assertEquals(View.GONE, host.top().findViewById(R.id.toolbar_progress).getVisibility());
        } finally {
            // Restored in finally so later tests are not left without a network.
            ProxySelector.setDefault(direct);
        }
    }

    @Test
    public void parsersRejectBadSourcesFeedsAndTokens() {
        Context context = RuntimeEnvironment.getApplication();
        List<Message> got = new ArrayList<>();
        Handler handler = collector(got);
        // Four sources: two Twitter, one of the unknown type youtube, and one Facebook.
        Message sources = reply(new SocialMediaSourcesParser(context, handler), 200, "[{\"id\":\"9\",\"name\":\"Politie\",\"user\":\"Politie\",\"type\":\"twitter\"},"
                + "{\"id\":\"8\",\"name\":\"Kanaal\",\"user\":\"k\",\"type\":\"youtube\"},{\"id\":\"p\",\"name\":\"Ambulance\",\"user\":\"777\",\"type\":\"facebook\"},"
                + "{\"id\":\"1\",\"name\":\"Brandweer\",\"user\":\"Brandweer\",\"type\":\"twitter\"}]", got);
        SocialMediaSourcesDto dto = sources.getData().getParcelable(SocialMediaSourcesDto.INTENT_ID);
        // Keys join the name and a type suffix. Sorting by name puts Brandweer before Politie, and
        // the youtube entry is dropped, leaving 2.
        assertEquals("BrandweerTWIT", dto.getTwitter().get(0).getKey()); // sorted by name; the unknown type left out
        assertEquals(2, dto.getTwitter().size());
        // Writing to a parcel and reading it back must keep the Facebook list.
        Parcel parcel = Parcel.obtain(); // as when restored from a saved state
        dto.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertEquals("AmbulanceFB", SocialMediaSourcesDto.CREATOR.createFromParcel(parcel).getFacebook().get(0).getKey());
        assertEquals("777", dto.getFacebook().get(0).getId()); // the Graph path is the page's user id
        // A source without a type fails the reply as a whole with what 2.
        assertEquals(2, reply(new SocialMediaSourcesParser(context, handler), 200, "[{\"id\":\"1\",\"name\":\"Zonder type\",\"user\":\"x\"}]", got).what);

        SocialMediaFacebookFeedParser feed = new SocialMediaFacebookFeedParser(context, handler, "PaginaFB", "/p");
        Message posts = reply(feed, 200, "{\"data\":[{\"id\":\"7_1\",\"from\":{\"id\":\"7\"},\"message\":\"Hallo\",\"picture\":\"x\","
                + "\"created_time\":\"2026-03-01T10:00:00+0000\"},{\"id\":\"7_2\",\"from\":{\"id\":\"7\"},\"picture\":\"x\",\"created_time\":\"2026-03-01T10:00:00+0000\"}]}", got);
        // Of the two posts only the one with a message is kept.
        assertEquals(1, ((SocialTimeLineDto) posts.getData().getParcelable(SocialTimeLineDto.INTENT_ID)).getPosts().size()); // no message: left out
        // A post without a "from" object fails the feed with what 2.
        assertEquals(2, reply(feed, 200, "{\"data\":[{\"id\":\"7_1\",\"message\":\"Zonder afzender\"}]}", got).what);

        // A 400 reply from the token request gives what 1, and a 200 reply without a token gives
        // what 2.
        assertEquals(1, reply(new SocialMediaFacebookTokenParser(context, handler), 400, "{\"error\":{}}", got).what); // token refused
        assertEquals(2, reply(new SocialMediaFacebookTokenParser(context, handler), 200, "{\"token_type\":\"bearer\"}", got).what);
    }
}
