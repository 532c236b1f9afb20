/*
 * Static entry points that each start a CommRequest for the contact list, a single contact or the
 * emergency numbers, using a matching parser that reports to the caller's Handler. getCallback
 * gives null when the activity does not implement ActivityCallback.
 */
package net.cytenix.minjus.io.comm.api;

import android.app.Activity;
import android.os.Handler;

import net.cytenix.minjus.io.comm.http.CommRequest;
import net.cytenix.minjus.io.parsers.ContactParser;
import net.cytenix.minjus.io.parsers.EmergencyParser;

public class ContactManager extends ApiConstants {

    // Responses are cached for one day
    public static void getContacts(Activity a, Handler handler) {
        new CommRequest(getCallback(a), CONTACT_URL, null, new ContactParser(a, handler, false), a, 86400000L);
    }

    public static void getSingleContact(Activity a, String link, Handler handler) {
        // link is appended directly to BASE_HOST, so "/contact/x" becomes the host followed by
        // "/contact/x".
        new CommRequest(getCallback(a), BASE_HOST + link, null, new ContactParser(a, handler, true), a, 86400000L);
    }

    public static void getEmergencyContacts(Activity a, Handler handler) {
        new CommRequest(getCallback(a), EMERGENCY_URL, null, new EmergencyParser(a, handler), a, 86400000L);
    }
}
