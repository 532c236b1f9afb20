package net.cytenix.minjus.io.comm.api;

import android.app.Activity;

import net.cytenix.minjus.io.common.ActivityCallback;

/**
 * Endpoint constants. API manager classes extend it to use these names unqualified and to reach
 * getCallback.
 */
public class ApiConstants {
    /**
     * The JVM system property minjus.server (e.g. http://localhost:8080, the stand-in server), read
     * once. Unset, as on a phone, it is null and every address below stays as written; set, it
     * replaces the host of BASE_HOST_LIVE, of the Facebook Graph addresses and of Twitter's REST
     * base (TwitterTask4J).
     */
    public static final String SERVER = System.getProperty("minjus.server");
    // BASE_HOST_LIVE points to production server
    public static final String BASE_HOST_LIVE = SERVER != null ? SERVER : "https://api-live.example";
    public static final String BASE_HOST_ACCEPTANCE = "https://api-acceptance.example";
    /**
     * BASE_HOST and the URLs below built on it are set when this class initializes, not at compile
     * time, so every class using them reads the chosen host at run time.
     */
    public static final String BASE_HOST = BASE_HOST_LIVE;

    public static final String CAMPAIGNS_URL = BASE_HOST + "/actueel/campaign";
    public static final String CONTACT_URL = BASE_HOST + "/contact";
    public static final String EMERGENCY_URL = BASE_HOST + "/contact/noodnummer";
    /**
     * This is a path only. The registration service joins it with BASE_HOST_LIVE, not BASE_HOST.
     */
    public static final String GCM_BACKEND_REGISTRATION = "/push/subscribe";
    /**
     * This action must match the filter of the receiver that takes mApp push broadcasts.
     */
    public static final String GCM_PUSH_NOTIFICATION_BROADCAST_RECEIVER_TAG = "net.cytenix.minjus.PushNotificationBroadcast";
    public static final String INFO_DISCLAIMER_URL = BASE_HOST + "/info/colofon";
    public static final String INFO_VACANCIES_URL = BASE_HOST + "/vacature";
    /**
     * Ends with "code=" so the vacancy code is appended directly.
     */
    public static final String INFO_VACANCY = BASE_HOST + "/vacature/view?code=";
    public static final String INFO_URL = BASE_HOST + "/info";
    public static final String MAPP_IS_ACTIVE = "com.cytenix.minjus.IS_ACTIVE";
    public static final String MAPP_PUSH_NOTIFICATION_PARAMETER = "com.cytenix.minjus.push_notification";
    public static final String MAPP_WEBVIEW_URL = BASE_HOST + "/vwnw/#";
    public static final String NEWS_SOURCES_URL = BASE_HOST + "/actueel/news/sources";
    public static final String NEWS_URL = BASE_HOST + "/actueel/news";
    /**
     * Holds literal {KEYWORD}, {PAGE} and {SIZE} tokens. The URL cannot be requested until they
     * are replaced.
     */
    public static final String SEARCH_URL = BASE_HOST + "/search?keyword={KEYWORD}&page={PAGE}&size={SIZE}";
    /**
     * A javascript: URL that calls into script on the loaded page, not a network address.
     */
    public static final String SHARE_LINK = "javascript:MINJUS.getShareLink(0);";

    /**
     * The %%USERNAME%% and %%ACCESSTOKEN%% tokens match the two replace constants below.
     */
    public static final String SOCIAL_MEDIA_FACEBOOK_FEED = (SERVER != null ? SERVER : "https://graph.facebook.com") + "/%%USERNAME%%/feed?access_token=%%ACCESSTOKEN%%&fields=from,to,message,picture,created_time";
    public static final String SOCIAL_MEDIA_FACEBOOK_FEED_ACCESS_TOKEN_STRING_REPLACE_STRING = "%%ACCESSTOKEN%%";
    public static final String SOCIAL_MEDIA_FACEBOOK_FEED_USERNAME_REPLACE_STRING = "%%USERNAME%%";
    /**
     * The %%CLIENTID%% and %%CLIENTSECRET%% tokens match the two replace constants below.
     */
    public static final String SOCIAL_MEDIA_FACEBOOK_TOKEN = (SERVER != null ? SERVER : "https://graph.facebook.com") + "/oauth/access_token?client_id=%%CLIENTID%%&client_secret=%%CLIENTSECRET%%&grant_type=client_credentials";
    public static final String SOCIAL_MEDIA_FACEBOOK_TOKEN_CLIENT_ID_REPLACE_STRING = "%%CLIENTID%%";
    public static final String SOCIAL_MEDIA_FACEBOOK_TOKEN_CLIENT_SECRET_REPLACE_STRING = "%%CLIENTSECRET%%";
    public static final String SOCIAL_MEDIA_TWITTER_FEED = "http://api.twitter.com/1/statuses/user_timeline.json?exclude_replies=true&screen_name=";
    public static final String SOCIAL_MEDIA_SOURCES_URL = BASE_HOST + "/actueel/social";
    public static final String TOPICS_URL = BASE_HOST + "/onderwerpen";
    public static final String TOPICS_ARTICLE_URL = BASE_HOST + "/onderwerpen/article?file=%%FILE%%&src=%%SRC%%";
    public static final String TOPICS_ARTICLE_FILE_REPLACE_STRING = "%%FILE%%";
    public static final String TOPICS_ARTICLE_SRC_REPLACE_STRING = "%%SRC%%";
    public static final String HELP_INTRO = BASE_HOST + "/actueel/news/info";
    public static final String HELP_SOCIAL = BASE_HOST + "/actueel/social/info";


    // Utility method available to the classes that extend this one
    // to get the callback object, if the activity implements ActivityCallback
    public static ActivityCallback getCallback(Activity a) {
        // Returns null when the activity does not implement ActivityCallback.
        ActivityCallback cb = null;
        if (a instanceof ActivityCallback) {
            cb = (ActivityCallback)a;
        }
        return cb;
    }
}
