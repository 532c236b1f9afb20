/*
 * Shows one merged timeline of Twitter and Facebook posts from the social media sources the user
 * has enabled, with a filters screen to change those sources. Loading runs as a chain of Handler
 * callbacks: the sources reply starts the downloads and Twitter feeds are requested at once.
 * Facebook feeds wait for an access token, which is either fetched or reused from the app object.
 * Each timeline reply appends posts to one shared adapter, and the done and has-source flags
 * decide when the loading indicator goes and whether the empty text shows. Popping the filters
 * screen resets those flags and downloads again.
 */
package net.cytenix.minjus.ui.fragments.news;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import net.cytenix.minjus.io.comm.api.NewsManager;
import net.cytenix.minjus.model.dto.news.SocialMediaSource;
import net.cytenix.minjus.model.dto.news.SocialMediaSourcesDto;
import net.cytenix.minjus.model.dto.news.SocialTimeLineDto;
import net.cytenix.minjus.model.listeners.OnFragmentPopedListener;
import net.cytenix.minjus.ui.adapters.SocialAdapter;
import net.cytenix.minjus.ui.common.CustomFragment;
import net.cytenix.minjus.ui.fragments.INavNews;
import net.cytenix.minjus.ui.interfaces.DetailInterface;
import net.cytenix.minjus.utils.CLog;
import net.cytenix.minjus.utils.Utils;

import rijksoverheid.minvenj.R;

public class SocialMediaAboutMinVenjFragment extends CustomFragment
                                             implements INavNews,
                                                        OnFragmentPopedListener,
                                                        DetailInterface
{

    /**
     * Set by the sources reply and null until then; while it is null, the filters screen and the
     * timer do not open.
     */
    private SocialMediaSourcesDto sources;
    private SocialAdapter mAdapter;
    private ListView socialListView;
    private TextView empty;

    /**
     * Each of the four handlers forwards to one method below. All are built with the no-argument
     * Handler constructor, so they run on the looper of the thread that creates the fragment.
     */
    private Handler sourcesHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            handleSourcesMessage(msg);
        }
    };



    private Handler facebookTokenHandler = new Handler()
    {

        @Override
        public void handleMessage(Message msg)
        {
            handleFacebookTokenMessage(msg);

        }
    };



    private Handler timelineHandlerTwitter = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            handleTimelineMessageTwitter(msg);
        }
    };



    private Handler timelineHandlerFacebook = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            handleTimelineMessageFacebook(msg);
        }
    };


    /**
     * A done flag turns true at the first reply of its platform, or at once when that platform has
     * no enabled source. A has-source flag records whether any source of that platform was enabled
     * in the current load. fragmentPoped resets all four.
     */
    private boolean facebookDone = false;
    private boolean twitterDone = false;
    private boolean hasFacebookSource = false;
    private boolean hasTwitterSource = false;
    /**
     * True while a Facebook token request is outstanding. It keeps useFacebookToken from
     * requesting feeds and stops rejected feeds from asking for further tokens.
     */
    private boolean requestingToken = false;
    /**
     * The filters' first-visit timer, cancelled in onDestroyView.
     */
    private CountDownTimer filtersTimer;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Needed for the framework to call onCreateOptionsMenu and show the filters item.
        setHasOptionsMenu(true);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        CLog.v(getClass().getSimpleName() + ".onCreateView()");
        View rootView = inflater.inflate(R.layout.fragment_news_socialmedia, container, false);

        socialListView = (ListView)rootView.findViewById(R.id.fragment_news_socialmedia_listview);
        empty = (TextView)rootView.findViewById(R.id.minjus_empty);
        empty.setText(R.string.empty_posts);

        // hidden until the feeds have been loaded
        empty.setVisibility(View.GONE);

        // The reply reaches handleSourcesMessage, which starts every feed download.
        NewsManager.getSocialMediaSources(getActivity(), sourcesHandler);

        //Ask for social filters
        if(Utils.getPrefs(getActivity()).getBoolean("PREFS_SOCIAL_FILTER_WARNING", true))
        {
            // A one-shot 2000 ms timer whose onTick is left empty. When it finishes it opens the
            // filters only if the sources have already arrived; otherwise it does nothing.
            filtersTimer = new CountDownTimer(2000, 2000)
            {

                @Override
                public void onFinish()
                {
                    if(sources != null)
                    {
                        showFiltersFragment();
                    }

                }

                @Override
                public void onTick(long millisUntilFinished)
                {


                }
            }.start();
        }

        return rootView;
    }



    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.fragment_news, menu);
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean resp;
        switch(item.getItemId())
        {
            case R.id.item_filters:
                // Opening the filters from the menu does nothing while the sources are still
                // unknown.
                showFiltersFragment();
                resp = true;
                break;

            default:
                resp = super.onOptionsItemSelected(item);
        }
        return resp;
    }



    @Override
    public void onResume()
    {
        super.onResume();
        setToolbarTitle(R.string.fragment_news_section_social);
    }



    @Override
    public void onDestroyView()
    {
        // Once this timeline is left or covered the filters do not open by themselves;
        // onCreateView starts the timer again.
        if(filtersTimer != null) { filtersTimer.cancel(); }
        super.onDestroyView();
    }



    /**
     * handleFacebookTokenMessage
     *
     * @param msg
     */
    public void handleFacebookTokenMessage(Message msg)
    {
        CLog.v(getClass().getSimpleName() + ".handleSourcesMessage()");
        // A reply that arrives after the fragment has been detached is dropped.
        if(getActivity() == null) { return; }
        // Cleared before the switch so that useFacebookToken, called below with the new token, is
        // allowed to request the feeds.
        requestingToken = false;

        switch (msg.what)
        {
            case HANDLER_MSG_OK:

                String accessTokenString = msg.getData().getString("INTENT_ID_SOCIAL_MEDIA_FACEBOOK_TOKEN");
                // The new token is stored in the app object and used at once for every enabled
                // Facebook source.
                useFacebookToken(accessTokenString);
                break;

            case HANDLER_MSG_NOT_OK:

                if(getApp() != null)
                {
                    // The stored token is dropped and a fresh one is requested, and that reply
                    // comes back to this method.
                    getApp().setFacebookToken(null);
                    NewsManager.getFacebookToken(getActivity(), facebookTokenHandler);
                }
                break;
        // NO Internet
        case HANDLER_MSG_OFFLINE:
            onShowDialogMessage(getString(R.string.err_offline_title), getString(R.string.err_offline));
            break;

        }

    }



    private void useFacebookToken(String accessTokenString)
    {
        // Storing the token lets a later load reuse it instead of asking for a new one.
        if(getApp() != null)
        {
            getApp().setFacebookToken(accessTokenString);
        }

        Activity activity = getActivity();
        // No feeds are requested while another token request is pending; the reply to that request
        // calls this method again.
        if(!requestingToken && activity != null)
        {
            SharedPreferences prefs = Utils.getPrefs(activity);
            // Each Facebook source is fetched only when the preference under its key is true,
            // which is also the default. Its value is sent with a leading slash, so a value abc
            // becomes /abc.
            for (SocialMediaSource source : sources.getFacebook())
            {
                String facebookAccount = source.getKey();
                String facebookUser = "/" + source.getValue();

                if (prefs.getBoolean(facebookAccount, true))
                {
                    NewsManager.getFacebookFeed(
                            activity,
                            timelineHandlerFacebook,
                            source.getId(),
                            facebookAccount,
                            facebookUser,
                            accessTokenString);
                }
            }
        }
    }



    /**
     * handleSourcesMessage
     *
     * @param msg
     */
    public void handleSourcesMessage(Message msg)
    {
        CLog.v(getClass().getSimpleName() + ".handleSourcesMessage()");
        // A reply that arrives after the fragment has been detached is dropped.
        if(getActivity() == null) { return; }

        switch (msg.what)
        {

            case HANDLER_MSG_OK:
                // Kept in a field because the filters screen and later reloads reuse it.
                sources = msg.getData().getParcelable(SocialMediaSourcesDto.INTENT_ID);
                startDownloadingFeeds(sources);
                break;

            // NO Internet
            case HANDLER_MSG_OFFLINE:
                onShowDialogMessage(getString(R.string.err_offline_title), getString(R.string.err_offline));
                break;

        }

    }



    private void startDownloadingFeeds(SocialMediaSourcesDto sources)
    {
        SharedPreferences prefs = Utils.getPrefs(getActivity());

        // Shows the loading indicator that one of the timeline handlers later removes. The empty
        // adapter lets both platforms append to the same list.
        addLoading();
        mAdapter = new SocialAdapter(getActivity(), new ArrayList<>());
        socialListView.setAdapter(mAdapter);

        // Get all the feeds from twitter
        for (SocialMediaSource source : sources.getTwitter())
        {
            // Same preference rule as Facebook: a source is enabled unless its key was stored as
            // false.
            if (prefs.getBoolean(source.getKey(), true))
            {
                NewsManager.getTwitter4JFeed(getActivity(), timelineHandlerTwitter, source.getValue());
                hasTwitterSource = true;
            }
        }

        // Get the token + feeds from facebook
        for (SocialMediaSource source : sources.getFacebook())
        {
            if (prefs.getBoolean(source.getKey(), true))
            {
                hasFacebookSource = true;
            }
        }

        // A platform with no enabled source counts as already done, so the reply from the other
        // platform alone can remove the loading indicator.
        if(!hasFacebookSource) { facebookDone = true; }
        if(!hasTwitterSource) { twitterDone = true; }

        // Example: two Facebook sources both switched off and no Twitter source leave both done
        // flags true. The first synthetic message then carries no timeline, removes the loading
        // indicator and shows the empty text.
        if(!hasFacebookSource && !hasTwitterSource)
        {
            // if nothing is to be downloaded, remove loading and handle it as if facebook and twitter are finished
            timelineHandlerFacebook.sendEmptyMessage(HANDLER_MSG_OK);
            timelineHandlerTwitter.sendEmptyMessage(HANDLER_MSG_OK);
        }

        // This test uses the size of the whole Facebook list, not the enabled count. A token may
        // therefore be fetched when every Facebook source is switched off, and useFacebookToken
        // then requests nothing.
        if(sources.getFacebook().size() > 0)
        {
        // Ask for a new token or use an old one
            if(getApp() != null && getApp().getFacebookToken() == null)
            {
                // Set before the request so that useFacebookToken and rejected feed replies wait
                // for this token.
                requestingToken = true;
                NewsManager.getFacebookToken(getActivity(), facebookTokenHandler);
            }
            else
            {
                CLog.w("using stored token...");
                useFacebookToken(getApp().getFacebookToken());
            }
        }
    }



    /**
     * handleTimelineMessage
     *
     * @param msg
     */
    public void handleTimelineMessageFacebook(Message msg)
    {

        CLog.v(getClass().getSimpleName() + ".handleTimelineMessage()");
        // A reply that arrives after the fragment has been detached is dropped.
        if(getActivity() == null) { return; }
        // Set before the message kind is checked, so an error or offline reply also counts as
        // Facebook being finished.
        facebookDone = true;

        //Only remove loading if twitter is done too or does not have any sources set.
        if(twitterDone || !hasTwitterSource)
        {
        removeLoading();
        }

        switch (msg.what)
        {

            case HANDLER_MSG_OK:

                // A reply without a timeline parcel, such as the synthetic one, adds no posts.
                SocialTimeLineDto timeline = msg.getData().getParcelable(SocialTimeLineDto.INTENT_ID);
                if (timeline != null)
                {
                    if (mAdapter == null)
                    {
                        mAdapter = new SocialAdapter(getActivity(), timeline.getPosts());
                        socialListView.setAdapter(mAdapter);
                    } else
                    {
                        mAdapter.addAll(timeline.getPosts());
                        mAdapter.notifyDataSetChanged();
                    }
                }

                // The empty text is decided only once Twitter has also replied (or has no
                // enabled source), based on the merged item count.
                if (twitterDone)
                {
                    if ((mAdapter != null && mAdapter.getCount() > 0))
                        empty.setVisibility(View.GONE);
                    else
                        empty.setVisibility(View.VISIBLE);

                }

                // Covers the synthetic case in which neither platform had an enabled source.
                if (twitterDone && !hasFacebookSource && !hasTwitterSource)
                {
                    empty.setVisibility(View.VISIBLE);

                }
                break;


            // The token was rejected during the feed request. A new token is requested, and its
            // reply requests the feeds again. The other feeds rejected meanwhile wait for that
            // same token.
            case HANDLER_MSG_NOT_OK:

                // Only the first rejected feed triggers a token request. requestingToken blocks
                // further requests until the token reply clears it.
                if(getApp() != null && !requestingToken)
                {
                    requestingToken = true;
                    getApp().setFacebookToken(null);
                    NewsManager.getFacebookToken(getActivity(), facebookTokenHandler);
                }
                break;

            case HANDLER_MSG_ERROR:
                CLog.e(getClass().getSimpleName() + ".handleTimelineMessage(): HANDLER_MSG_ERROR");
                break;

            // NO Internet
            case HANDLER_MSG_OFFLINE:
                onShowDialogMessage(getString(R.string.err_offline_title), getString(R.string.err_offline));
                break;

        }

    }



    /**
     * handleTimelineMessage
     *
     * @param msg
     */
    public void handleTimelineMessageTwitter(Message msg)
    {

        CLog.v(getClass().getSimpleName() + ".handleTimelineMessage()");
        // A reply that arrives after the fragment has been detached is dropped.
        if(getActivity() == null) { return; }
        // Mirrors the Facebook handler: the same rule for removing the loading indicator and the
        // same empty-text decision based on the merged item count.
        twitterDone = true;

        //Only remove loading if facebook is done too or does not have any sources set.
        if(facebookDone || !hasFacebookSource)
        {
        removeLoading();
        }

        switch (msg.what)
        {

            case HANDLER_MSG_OK:

                SocialTimeLineDto timeline = msg.getData().getParcelable(SocialTimeLineDto.INTENT_ID);
                if (timeline != null)
                {
                    if (mAdapter == null)
                    {
                        mAdapter = new SocialAdapter(getActivity(), timeline.getPosts());
                        socialListView.setAdapter(mAdapter);
                    } else
                    {
                        mAdapter.addAll(timeline.getPosts());
                        mAdapter.notifyDataSetChanged();
                    }
                }

                if (facebookDone)
                {
                    if ((mAdapter != null && mAdapter.getCount() > 0))
                        empty.setVisibility(View.GONE);
                    else
                        empty.setVisibility(View.VISIBLE);

                }

                if (facebookDone && !hasFacebookSource && !hasTwitterSource)
                {
                    empty.setVisibility(View.VISIBLE);

                }
                break;


            case HANDLER_MSG_NOT_OK:
            // Unlike Facebook, a Twitter rejection does not refresh any token; it is only logged.
            case HANDLER_MSG_ERROR:
                CLog.e(getClass().getSimpleName() + ".handleTimelineMessage(): HANDLER_MSG_ERROR");
                break;

            // NO Internet
            case HANDLER_MSG_OFFLINE:
                onShowDialogMessage(getString(R.string.err_offline_title), getString(R.string.err_offline));
                break;

        }

    }


    /**
     * ======== Backstack listener ===========
     *
     */
    @Override
    public void fragmentPoped()
    {
        CLog.v(getClass().getSimpleName() + ".fragmentPoped()");
        // The list is emptied at once so the old posts do not stay visible during the reload.
        mAdapter.clear();
        mAdapter = null;

        // The filters may have changed which sources are enabled, so all flags are reset and the
        // feeds reloaded. This is skipped once detached, and the reload is left to onCreateView
        // when the view was torn down under the filters screen.
        if(getActivity() != null)
        {
            facebookDone = false;
            twitterDone = false;
            hasTwitterSource = false;
            hasFacebookSource = false;
            empty.setVisibility(View.GONE);
            if(getView() != null) startDownloadingFeeds(sources);
            setToolbarTitle(R.string.fragment_news_section_social);
        }
    }


    private void showFiltersFragment()
    {
        if(sources != null)
        {
            // The bottom bar is hidden while the filters screen is shown.
            hideBottomBar();
            SocialMediaAboutMinVenjSettingsFragment smsFragment = new SocialMediaAboutMinVenjSettingsFragment();
            Bundle socialMediaSettingsFragmentBundle = new Bundle();
            // The filters screen receives the current sources. It reports back through
            // fragmentPoped when it is popped, which reloads the feeds.
            socialMediaSettingsFragmentBundle.putParcelable(SocialMediaSourcesDto.INTENT_ID, sources);
            smsFragment.setArguments(socialMediaSettingsFragmentBundle);
            smsFragment.setFragmentPopedListener(this);

            addFragmentToMainContainer(smsFragment);
        }
    }


}
