/*
 * Drives the contact, emergency-number, map and info screens through the AppTest harness. Each
 * `run` command (tap, back, deny, allow, location, offline) returns a text dump of the screen, and
 * `assertIn` and `assertOrder` check that dump for the expected labels. Most tests start at
 * `home()`, walk a path of taps and then check titles, menu items, intents, toasts and permission
 * requests recorded in the dump. A few tests take a fragment from the fragment manager and hand it
 * a message directly, to test replies that come offline or after the screen is left. The last test
 * feeds hand-written JSON to the four parsers to check their ordering and which incomplete input
 * they reject with null.
 */
package net.cytenix.minjus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import net.cytenix.minjus.io.parsers.ContactParser;
import net.cytenix.minjus.io.parsers.EmergencyParser;
import net.cytenix.minjus.io.parsers.InfoParser;
import net.cytenix.minjus.io.parsers.VacancyParser;
import net.cytenix.minjus.model.dto.contact.ContactsDto;
import net.cytenix.minjus.ui.fragments.contacts.ContactsFragment;
import net.cytenix.minjus.ui.fragments.contacts.EmergencyFragment;

import rijksoverheid.minvenj.R;

public class ContactsTest extends AppTest {

    /**
     * Stops at the first text the dump lacks, and puts the whole dump in the failure message so
     * the wrong screen can be read.
     */
    private static void assertIn(String screen, String... texts) {
        for (String text : texts) assertTrue("missing \"" + text + "\" in\n" + screen, screen.contains(text));
    }

    /** The texts appear on the screen in this order. */
    private static void assertOrder(String screen, String... texts) {
        // Checks neighbouring pairs only, so for A, B, C it proves A before B and B before C.
        // `indexOf` finds the first occurrence. If the earlier text is missing, the `>= 0` guard
        // fails. If the later one is missing, its -1 is below any index and fails too.
        for (int i = 1; i < texts.length; i++) {
            assertTrue(texts[i - 1] + " before " + texts[i] + " in\n" + screen,
                    screen.indexOf(texts[i - 1]) >= 0 && screen.indexOf(texts[i - 1]) < screen.indexOf(texts[i]));
        }
    }

    @Test
    public void contactsDrillDownToAContact() throws Exception {
        home();
        String root = run("tap Contact");
        assertIn(root, "title: Contact", "Noodnummers");
        assertOrder(root, "- Gerechtshoven", "- Juridisch Loket", "- Rechtbanken");
        assertFalse(root, root.contains("menu: Kaart"));
        assertIn(run("tap Rechtbanken"), "Terug naar overzicht", "menu: Kaart", "- Amsterdam", "- Den Haag", "- Utrecht");
        assertIn(run("tap Den Haag"), "menu: Kaart", "- Kantongerecht Den Haag", "- Rechtbank Den Haag");
        assertIn(run("tap Rechtbank Den Haag"), "Prins Clauslaan 60");
        // `run` takes several commands in turn and returns only the dump after the last one.
        String back = run("back", "tap Rechtbanken", "tap Terug naar overzicht");
        assertIn(back, "- Gerechtshoven", "- Juridisch Loket");
        assertFalse(back, back.contains("Terug naar overzicht") || back.contains("menu: Kaart"));
    }

    @Test
    public void contactLevelsOfOneItemGoStraightOnAndOfflineLeavesTheEmergencyRow() throws Exception {
        home();
        run("tap Contact");
        // Gerechtshoven holds one city with one contact, so a single tap lands straight on that
        // contact's detail.
        assertIn(run("tap Gerechtshoven"), "Gerechtshof Arnhem-Leeuwarden", "Walburgstraat 2-4");
        // One city with two contacts: the city's contacts show at once, with the map item.
        String loket = run("back", "tap Juridisch Loket");
        assertIn(loket, "Rotterdam", "- Juridisch Loket Rotterdam", "- Juridisch Loket Rotterdam-Zuid", "menu: Kaart");
        // The fast-scroll index leads a letter to its first row.
        assertEquals(0, ((SectionIndexer) ((ListView) host.top().findViewById(R.id.fragment_contacts_list)).getAdapter()).getPositionForSection(0));
        // `deny` answers the location request the map makes; the map still opens and shows the
        // markers.
        assertIn(run("tap Kaart", "deny"), "== ContactsMapActivity ==", "Juridisch Loket Rotterdam-Zuid");
        run("back");
        ContactsFragment contacts = (ContactsFragment) ((FragmentActivity) host.top()).getSupportFragmentManager()
                .findFragmentById(R.id.activity_main_nav_fragment_container);
        // A `what` of 4 is the reply these tests use for having no connection. The fragment must
        // show a dialog with the no-internet text, and OK must leave the root screen with its
        // emergency row.
        Message offline = new Message();
        offline.what = 4;
        contacts.handleContactMessage(offline);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertIn(((TextView) dialog.findViewById(android.R.id.message)).getText().toString(), "geen internetverbinding");
        assertIn(run("tap OK"), "Noodnummers");
    }

    @Test
    public void emergencyNumbersAndTheirCallButton() throws Exception {
        home();
        String list = run("tap Contact", "tap Noodnummers");
        assertOrder(list, "- Alarmnummer", "- Meld Misdaad Anoniem", "- Politie, geen spoed", "- Slachtofferhulp");
        assertIn(run("tap Alarmnummer"), "title: Noodnummers", "112", "Bij spoed en levensgevaar", "[Bellen]");
        assertIn(run("tap Bellen"), "intent: android.intent.action.VIEW data=tel:112");
    }

    @Test
    public void answersAfterLeavingTheScreenAreDropped() throws Exception {
        home();
        run("tap Contact");
        ContactsFragment contacts = (ContactsFragment) ((FragmentActivity) host.top()).getSupportFragmentManager()
                .findFragmentById(R.id.activity_main_nav_fragment_container);
        run("tap Noodnummers");
        EmergencyFragment emergency = (EmergencyFragment) ((FragmentActivity) host.top()).getSupportFragmentManager()
                .findFragmentById(R.id.activity_main_nav_fragment_container);
        run("tap Info");
        Message offline = new Message();
        offline.what = 4;
        contacts.handleContactMessage(offline);
        emergency.handleEmergencyMessage(offline);
        assertIn(run("tap Organisatie"), "- Openbaar Ministerie");
    }

    @Test
    public void emergencyNumbersOfflineComeFromTheApp() throws Exception {
        home();
        // With `offline` set before the taps, the emergency list comes from data inside the app.
        // That data names and orders its entries differently, so the server's wording must be
        // absent.
        String list = run("offline", "tap Contact", "tap Noodnummers");
        assertOrder(list, "- 113 Zelfmoordpreventie", "- Alarmnummer", "- Politie (geen spoed)");
        assertFalse(list, list.contains("Politie, geen spoed"));
        assertIn(run("tap Politie (geen spoed)", "tap Bellen"), "data=tel:0900-8844");
    }

    @Test
    public void contactDetailCallsMailsMapsAndRoutes() throws Exception {
        home();
        String detail = run("tap Contact", "tap Rechtbanken", "tap Den Haag", "tap Rechtbank Den Haag");
        assertIn(detail, "Prins Clauslaan 60", "2595 AJ, Den Haag", "Postadres", "Postbus 20302", "Telefoon: 088 361 2000",
                "E-mail: rechtbank.denhaag@example.nl", "Website: https://www.rechtspraak.nl", "Openingstijden Maandag");
        assertFalse(detail, detail.contains("Fax:"));
        assertIn(run("tap Bellen"), "intent: android.intent.action.VIEW data=tel:088 361 2000");
        assertIn(run("tap E-mailen"), "intent: android.intent.action.SENDTO data=mailto:rechtbank.denhaag@example.nl");
        assertIn(run("tap Route"), "permission request: android.permission.ACCESS_FINE_LOCATION");
        assertIn(run("deny"), "toast: Locatie niet beschikbaar");
        run("location 52.1 4.3", "tap Route");
        assertIn(run("allow"), "data=http://maps.google.com/maps?saddr=52.100000,4.300000&daddr=52.086600,4.324500");
        // Once granted, the route and the map ask no more.
        String again = run("tap Route");
        assertIn(again, "saddr=52.100000,4.300000");
        String map = run("tap Kaart");
        assertIn(map, "== ContactsMapActivity ==", "Rechtbank Den Haag");
        // Once the permission is granted, neither Route nor Kaart asks again. A map opened from
        // one contact shows only that contact's marker, without the other contact or the Lijst
        // menu item.
        assertFalse(again + map, (again + map).contains("permission request") || map.contains("Kantongerecht") || map.contains("menu: Lijst"));
    }

    @Test
    public void contactDetailLeavesOutWhatIsEmptyAndMailsAWebForm() throws Exception {
        home();
        String detail = run("tap Contact", "tap Rechtbanken", "tap Den Haag", "tap Kantongerecht Den Haag");
        assertIn(detail, "Johan de Wittlaan 2", "E-mail: https://www.rechtspraak.nl/contact");
        assertFalse(detail, detail.contains("Postadres") || detail.contains("Website:") || detail.contains("Openingstijden"));
        assertIn(run("tap E-mailen"), "intent: android.intent.action.VIEW data=https://www.rechtspraak.nl/contact");
        String loket = run("back", "tap Juridisch Loket", "tap Juridisch Loket Rotterdam-Zuid");
        assertFalse(loket, loket.contains("E-mail:"));
        assertFalse(run("tap E-mailen").contains("intent:"));
    }

    @Test
    public void mapShowsTheMarkersAndOpensTheirContacts() throws Exception {
        home();
        assertIn(run("tap Contact", "tap Rechtbanken", "tap Kaart"), "== ContactsMapActivity ==", "permission request:");
        String map = run("deny");
        assertIn(map, "title: Kaart", "menu: Lijst", "Rechtbank Amsterdam", "Kantongerecht Den Haag", "Rechtbank Den Haag",
                "Rechtbank Midden-Nederland", "Actueel | Onderwerpen | Contact* | Info");
        // `getMapAsync` hands over the map through a callback on the main looper, so the looper
        // must go idle before `google[0]` is read.
        GoogleMap[] google = new GoogleMap[1];
        ((SupportMapFragment) ((FragmentActivity) host.top()).getSupportFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(m -> google[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        LatLng target = google[0].getCameraPosition().target;
        // The camera must be aimed inside the box spanned by the category's marker coordinates.
        assertTrue(target.toString(), target.latitude > 52.08 && target.latitude < 52.34 && target.longitude > 4.29 && target.longitude < 5.12);
        // Tapping a marker's title opens that contact's detail back in the main activity.
        assertIn(run("tap Rechtbank Midden-Nederland"), "== MainNavActivity ==", "Vrouwe Justitiaplein 1");
        assertIn(run("back", "tap Info"), "== MainNavActivity ==", "title: Info", "Organisatie");
    }

    @Test
    public void distanceListSortsFromTheDevicesFix() throws Exception {
        home();
        run("tap Contact", "tap Rechtbanken", "location 52.0866 4.3240", "tap Kaart", "allow");
        String list = run("tap Lijst");
        assertOrder(list, "Rechtbank Den Haag | 34 m", "Kantongerecht Den Haag | 2 km", "Rechtbank Amsterdam | 46 km",
                "Rechtbank Midden-Nederland | 53 km");
        assertIn(run("tap Kantongerecht Den Haag"), "Johan de Wittlaan 2");
    }

    @Test
    public void distanceListWithoutAFixShowsUnknownDistances() throws Exception {
        home();
        // Tapping Den Haag first narrows the map to that city's two contacts. Deny leaves no fix,
        // so each row shows an unknown distance even though a location was set.
        String list = run("tap Contact", "tap Rechtbanken", "tap Den Haag", "location 52.0866 4.3240", "tap Kaart", "deny", "tap Lijst");
        assertIn(list, "Kantongerecht Den Haag | Afstand onbekend", "Rechtbank Den Haag | Afstand onbekend");
    }

    @Test
    public void infoMenuOpensItsPages() throws Exception {
        home();
        assertIn(run("tap Info"), "title: Info", "Organisatie", "Vacatures", "mApp", "Colofon");
        assertIn(run("tap Colofon"), "title: Colofon", "web: " + System.getProperty("minjus.server") + "/info/colofon");
        assertIn(run("back", "tap mApp"), "title: mApp", "web: " + System.getProperty("minjus.server") + "/vwnw/#");
    }

    @Test
    public void organisationDetailWithPeople() throws Exception {
        home();
        String list = run("tap Info", "tap Organisatie");
        assertOrder(list, "title: Organisatie", "- Ministerie van Justitie en Veiligheid", "- Openbaar Ministerie", "- Dienst Justitiële Inrichtingen");
        String detail = run("tap Ministerie van Justitie en Veiligheid");
        assertIn(detail, "Het ministerie werkt aan", "Turfmarkt 147", "Postbus 20301", "Telefoon: 070 370 7911", "Fax: 070 370 7900",
                "www.justis.nl", "A. van Dijk", "Verantwoordelijk voor migratie");
        ImageView photo = host.top().findViewById(R.id.list_item_contact_extra_img);
        assertNotNull(photo.getDrawable());
        assertIn(run("tap Bellen"), "data=tel:070 370 7911");
        assertIn(run("tap E-mailen"), "intent: android.intent.action.VIEW data=https://www.rijksoverheid.nl/contact");
        assertIn(run("tap Kaart"), "data=http://maps.google.com/maps?z=12&t=m&q=loc:52.077900+4.317500");
        run("location 52.1 4.3", "tap Route");
        assertIn(run("allow"), "data=http://maps.google.com/maps?saddr=52.100000,4.300000&daddr=52.077900,4.317500");
    }

    @Test
    public void vacanciesPerOrganisation() throws Exception {
        home();
        assertOrder(run("tap Info", "tap Vacatures"), "title: Vacatures", "- Ministerie van Justitie en Veiligheid", "- Openbaar Ministerie",
                "- Dienst Justitiële Inrichtingen");
        String list = run("tap Dienst Justitiële Inrichtingen");
        assertIn(list, "- Penitentiair inrichtingswerker", "- Medewerker beveiliging");
        assertFalse(list, list.contains("Jurist migratierecht"));
        assertIn(run("tap Medewerker beveiliging"), "web: " + System.getProperty("minjus.server") + "/vacature/view?code=DJI-3002");
        assertIn(run("back", "tap Dienst Justitiële Inrichtingen"), "title: Vacatures", "- Openbaar Ministerie");
    }

    /**
     * Lets JSON be written with single quotes inside Java strings; every single quote becomes a
     * double one, so the data itself holds none.
     */
    private static byte[] json(String text) {
        return text.replace('\'', '"').getBytes(StandardCharsets.UTF_8);
    }

    @Test
    public void parsersSortAndRejectIncompleteData() {
        Context c = RuntimeEnvironment.getApplication();
        String address = "{'adres':'a','postCode':'p','plaats':'x'}";
        String contact = "{'bezoekadres':" + address + ",'postadres':" + address + ",'telefoon':'1','fax':'','email':'','contactUrl':'','lat':'52','long':'4'}";
        ContactsDto contacts = new ContactParser(c, null, false).parse(json("{'Zee':{'B':[{'n':" + contact + "}],'A':[{'m':" + contact
                + "}],'Leeg':[]},'Berg':{'C':[{'ko':" + contact + ",'k':" + contact + "}]}}"));
        assertEquals("Berg", contacts.getCategoryList().get(0).getId());
        assertEquals(2, contacts.getCategoryList().get(1).getCitiesList().size()); // the empty city is left out
        assertEquals("A", contacts.getCategoryList().get(1).getCitiesList().get(0).getId());
        assertEquals("k", contacts.getCategoryList().get(0).getCitiesList().get(0).getContactList().get(0).getContactId());
        assertNull(new ContactParser(c, null, false).parse(json("{'Zee':{'B':[{'n':{'bezoekadres':" + address + "}}]}}")));
        assertNull(new ContactParser(c, null, false).parse(json("<html>fout</html>")));
        // A category without cities, a city without contacts and an empty list are empty, not an error.
        assertEquals(0, new ContactParser(c, null, false).parse(json("{'Leeg':{'X':[]}}")).getCategoryList().get(0).getCitiesList().size());
        // A list holding one empty object is kept as a city with no contacts, unlike an empty
        // list.
        assertEquals(0, new ContactParser(c, null, false).parse(json("{'Leeg':{'X':[{}]}}")).getCategoryList().get(0).getCitiesList().get(0)
                .getContactList().size());
        assertEquals(0, new EmergencyParser(c, null).parse(json("[]")).size());

        // Emergency numbers are sorted by title, and one without a description is rejected with
        // null.
        assertEquals("A", new EmergencyParser(c, null).parse(json("[{'title':'B','telefoon':'2','description':''},"
                + "{'title':'A','telefoon':'1','description':''}]")).get(0).getTitle());
        assertNull(new EmergencyParser(c, null).parse(json("[{'title':'A','telefoon':'1'}]")));

        String org = "'bezoekadres':" + address + ",'postadres':" + address + ",'telefoon':'','fax':'','email':'','website1':'','website2':'','extra':[],'lat':'52','long':'4'";
        // Organisations follow their position; a position that is not a number is still parsed,
        // not rejected.
        assertEquals("eerste", new InfoParser(c, null, false).parse(json("{'tweede':{'description':'',"
                + org + ",'position':2},'eerste':{'description':''," + org + ",'position':1}}")).get(0).getContactId());
        assertEquals("x", new InfoParser(c, null, false).parse(json("{'x':{'description':''," + org + ",'position':'hoog'}}")).get(0).getContactId());

        // Index 0 is Zuid, the key written first, and an organisation with an empty list is kept.
        // A vacancy without a code makes the parse return null.
        assertEquals("Zuid", new VacancyParser(c, null).parse(json("{'Zuid':[],'Noord':[{'code':'1','name':'n'}]}")).getOrganization(0));
        assertNull(new VacancyParser(c, null).parse(json("{'Noord':[{'name':'n'}]}")));
    }
}
