/*
 * Fetches a Twitter user timeline with twitter4j in an AsyncTask and delivers it to a Handler.
 * doInBackground builds an OAuth configuration from the class constants, points REST calls at
 * ApiConstants.SERVER when it is set, and turns each status from the last two years into a PostDto
 * inside a SocialTimeLineDto. onPostExecute puts that DTO, or null after a Twitter or date-parse
 * failure, into the message bundle under SocialTimeLineDto.INTENT_ID.
 */
package net.cytenix.minjus.io.comm.http;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.text.ParseException;
import java.util.Calendar;

import net.cytenix.minjus.io.comm.api.ApiConstants;
import net.cytenix.minjus.model.dto.news.PostDto;
import net.cytenix.minjus.model.dto.news.SocialTimeLineDto;
import net.cytenix.minjus.utils.Utils;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterTask4J extends AsyncTask<Integer, String, SocialTimeLineDto> {

    public static final String TAG = TwitterTask4J.class.getSimpleName();

    // twitter credentials
    public static final String SOCIAL_MEDIA_TWITTER_CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
    public static final String SOCIAL_MEDIA_TWITTER_CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";
    public static final String SOCIAL_MEDIA_TWITTER_ACCESS_TOKEN = "YOUR_TWITTER_ACCESS_TOKEN";
    public static final String SOCIAL_MEDIA_TWITTER_ACCESS_SECRET = "YOUR_TWITTER_ACCESS_SECRET";

    private Activity mActivity;
    private Handler mHandler;
    private String mTwitterAccount;

    public TwitterTask4J(Activity activity, Handler handler, String twitterAccount) {
        this.mActivity = activity;
        this.mHandler = handler;
        this.mTwitterAccount = twitterAccount;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Log.d(TAG, "on pre execute");
    }

    @Override
    protected SocialTimeLineDto doInBackground(Integer... amountOfPosts) {

        Log.d(TAG, "on execute");

        //Build twitter Configuration
        ConfigurationBuilder builder = new ConfigurationBuilder();
        builder.setOAuthConsumerKey(SOCIAL_MEDIA_TWITTER_CONSUMER_KEY);
        builder.setOAuthConsumerSecret(SOCIAL_MEDIA_TWITTER_CONSUMER_SECRET);
        builder.setUseSSL(true);
        // When SERVER is set, the REST base becomes SERVER followed by "/1.1/", replacing the
        // library default.
        if (ApiConstants.SERVER != null) builder.setRestBaseURL(ApiConstants.SERVER + "/1.1/");
        Configuration configuration = builder.build();

        Twitter twitter = new TwitterFactory(configuration).getInstance();
        AccessToken accessToken = new AccessToken(SOCIAL_MEDIA_TWITTER_ACCESS_TOKEN, SOCIAL_MEDIA_TWITTER_ACCESS_SECRET);
        twitter.setOAuthAccessToken(accessToken);

        SocialTimeLineDto data = new SocialTimeLineDto();
        data.setPostType(PostDto.PostType.TWITTER);

        try{
            for (twitter4j.Status status : twitter.getUserTimeline(mTwitterAccount)){

                // The date goes through Date.toString() and back to millis via Utils; a
                // ParseException from any status discards the whole timeline.
                long postDate = Utils.parseTwitterDateToLong(status.getCreatedAt().toString());
                long today = Utils.getTodayDate();
                String postDateString = Utils.parseTwitterDate(postDate);

                // The cutoff is now minus two years, recomputed per status; older posts are
                // skipped, not counted as errors.
                Calendar prevDate = Calendar.getInstance();
                prevDate.add(Calendar.YEAR, -2);
                if(postDate >= prevDate.getTimeInMillis()) {
                    // The tenth argument is true when postDate is at or after
                    // Utils.getTodayDate(); the two fields after the date string are empty.
                    data.addPost(new PostDto(mTwitterAccount, "" + status.getId(), status.getUser().getName(), //Content Id, title
                            status.getText(), postDate, postDateString,
                            "", "",
                            PostDto.PostType.TWITTER, postDate >= today, status.getUser().getProfileImageURL(), status.getUser().getScreenName()));


                }
            }
        }catch (TwitterException e){
            e.printStackTrace();
            // Posts already collected are dropped, so the handler receives null rather than a
            // partial list.
            data = null;
            Log.e(TAG, "Twitter exception: " + e.getErrorMessage());
        } catch (ParseException e) {
            e.printStackTrace();
            data = null;
            Log.e(TAG, "Twitter date parse exception");
        }
        return data;
    }

    @Override
    protected void onPostExecute(SocialTimeLineDto result) {
        super.onPostExecute(result);

        Log.d(TAG, "on post execute: ");

        // Notify Listener
        Message msg = mHandler.obtainMessage();
        msg.getData().putParcelable(SocialTimeLineDto.INTENT_ID, result);
        mHandler.sendMessage(msg);
    }


}
