/*
 * Builds request URLs for news, campaigns, news and social media sources, and the Twitter and
 * Facebook feeds, then queues each one as a CommRequest whose parser reports to pHandler. Most
 * requests pass 86400000L as the last CommRequest argument, the feeds pass 3600000L, and the news
 * batches and the Facebook token request pass 0L. The Facebook feed URL needs an access token
 * supplied by the caller, and getFacebookToken requests one through its own parser.
 * getTwitter4JFeed does not use CommRequest; it starts a TwitterTask4J instead.
 */
package net.cytenix.minjus.io.comm.api;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;

import net.cytenix.minjus.io.comm.http.CommRequest;
import net.cytenix.minjus.io.comm.http.TwitterTask4J;
import net.cytenix.minjus.io.parsers.CampaignsParser;
import net.cytenix.minjus.io.parsers.NewsParser;
import net.cytenix.minjus.io.parsers.NewsSourcesParser;
import net.cytenix.minjus.io.parsers.SocialMediaFacebookFeedParser;
import net.cytenix.minjus.io.parsers.SocialMediaFacebookTokenParser;
import net.cytenix.minjus.io.parsers.SocialMediaSourcesParser;
import net.cytenix.minjus.io.parsers.SocialMediaTwitterTimeLineParser;
import net.cytenix.minjus.utils.Utils;

public class NewsManager extends ApiConstants {

    // ===========================================================
    // Static Methods
    // ===========================================================

    public static void getNewsSources(Activity pActivity, Handler pHandler)
    {
        NewsSourcesParser newsSourcesParser = new NewsSourcesParser(pActivity, pHandler);
        new CommRequest(getCallback(pActivity), NEWS_SOURCES_URL, null, newsSourcesParser, pActivity, 86400000L);
    }

    public static void getCampaigns(Activity pActivity, Handler pHandler)
    {
        CampaignsParser campaignsParser = new CampaignsParser(pActivity, pHandler);
        new CommRequest(getCallback(pActivity), CAMPAIGNS_URL, null, campaignsParser, pActivity, 86400000L);
    }

    public static void getCampaignById(Activity pActivity, String pInternalLink, Handler pHandler)
    {
        CampaignsParser campaignsParser = new CampaignsParser(pActivity, pHandler);
        // pInternalLink is appended to BASE_HOST without a separator.
        new CommRequest(getCallback(pActivity), BASE_HOST + pInternalLink, null, campaignsParser, pActivity, 86400000L);
    }

    public static void getNews(Activity pActivity, Handler pHandler){
        // The first page is batch number 0.
        getNewBatch(pActivity, pHandler, 0);
    }

    public static void getNewBatch(Activity pActivity, Handler pHandler, int pBatchNumber)
    {
        String params = "";
        SharedPreferences prefs = Utils.getPrefs(pActivity);
        // Holds the saved sources to exclude, sent verbatim as removeSource; it is null when the
        // preference was never set.
        String newsDisableSourcesPreference = prefs.getString("PREFS_NEWS_DISSABLED_ITEMS", null);

        if(newsDisableSourcesPreference != null) params += "?removeSource=" + newsDisableSourcesPreference;

        // Starts the query with "?" when no removeSource was added and joins with "&" otherwise.
        // With preference "x" and batch 2 the suffix is
        // ?removeSource=x&batchSize=25&batchNumber=2, and with no preference and batch 0 it is
        // ?batchSize=25&batchNumber=0.
        if(params.length() > 0) params += "&";
        else params += "?";

        params += "batchSize=25";
        params += "&batchNumber=" + pBatchNumber;

        NewsParser newsParser = new NewsParser(pActivity, pHandler);
        new CommRequest(getCallback(pActivity), NEWS_URL + params, null, newsParser, pActivity, 0L);
    }

    public static void getSocialMediaSources(Activity pActivity, Handler pHandler)
    {
        SocialMediaSourcesParser socialMediaSourcesParser = new SocialMediaSourcesParser(pActivity, pHandler);
        new CommRequest(getCallback(pActivity), SOCIAL_MEDIA_SOURCES_URL, null, socialMediaSourcesParser, pActivity, 86400000L);
    }

    public static void getTwitterFeed(Activity pActivity, Handler pHandler, String pUser)
    {
        SocialMediaTwitterTimeLineParser parser = new SocialMediaTwitterTimeLineParser(pActivity, pHandler, pUser);
        // pUser is appended to the URL without encoding.
        new CommRequest(getCallback(pActivity), "http://api.twitter.com/1/statuses/user_timeline.json?exclude_replies=true&screen_name=" + pUser, null, parser, pActivity, 3600000L);
    }

    /**
     * Loads the timeline of the given Twitter account in a background task.
     * @param pActivity
     * The activity the task runs for
     * @param pHandler
     * Handler that receives the loaded timeline
     * @param pUser
     * The Twitter account whose timeline is loaded
     */
    public static void getTwitter4JFeed(Activity pActivity, Handler pHandler, String pUser) {
        TwitterTask4J tas4j = new TwitterTask4J(pActivity, pHandler, pUser);
        tas4j.execute();
    }

    public static void getFacebookToken(Activity pActivity, Handler pHandler) {
        String facebookAccessTokenUrl = SOCIAL_MEDIA_FACEBOOK_TOKEN;
        // The client id and client secret placeholders are filled from BuildConfig values before
        // the request is queued.
        facebookAccessTokenUrl = facebookAccessTokenUrl.replace(SOCIAL_MEDIA_FACEBOOK_TOKEN_CLIENT_ID_REPLACE_STRING, rijksoverheid.minvenj.BuildConfig.SOCIAL_MEDIA_FACEBOOK_CLIENT_ID);
        facebookAccessTokenUrl = facebookAccessTokenUrl.replace(SOCIAL_MEDIA_FACEBOOK_TOKEN_CLIENT_SECRET_REPLACE_STRING, rijksoverheid.minvenj.BuildConfig.SOCIAL_MEDIA_FACEBOOK_CLIENT_SECRET);

        SocialMediaFacebookTokenParser parser = new SocialMediaFacebookTokenParser(pActivity, pHandler);
        new CommRequest(getCallback(pActivity), facebookAccessTokenUrl, null, parser, pActivity, 0L);
    }

    public static void getFacebookFeed(Activity pActivity, Handler pHandler, String pFacebookId, String pAccount, String pUser, String pAccessToken)
    {
        String facebookFeedUrl = SOCIAL_MEDIA_FACEBOOK_FEED;
        facebookFeedUrl = facebookFeedUrl.replace(SOCIAL_MEDIA_FACEBOOK_FEED_USERNAME_REPLACE_STRING, pFacebookId);
        // pAccount and pUser never enter the URL; only the parser receives them.
        facebookFeedUrl = facebookFeedUrl.replace(SOCIAL_MEDIA_FACEBOOK_FEED_ACCESS_TOKEN_STRING_REPLACE_STRING, pAccessToken);

        SocialMediaFacebookFeedParser parser = new SocialMediaFacebookFeedParser(pActivity, pHandler, pAccount, pUser);
        new CommRequest(getCallback(pActivity), facebookFeedUrl, null, parser, pActivity, 3600000L);
    }
}
