/*
 * Shows the news hub: a search bar that opens the search screen, a help button that opens an
 * information dialog, and entries that each push a news, campaign, social media or web view
 * fragment into the main container. Each pushed fragment gets this fragment as its pop listener,
 * and that callback does nothing here. The toolbar is hidden while the hub is started and shown
 * again when it stops, so screens reached from here get it back.
 */
package net.cytenix.minjus.ui.fragments.news;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import net.cytenix.minjus.model.listeners.OnFragmentPopedListener;
import net.cytenix.minjus.ui.activities.SearchActivity;
import net.cytenix.minjus.ui.common.CustomFragment;
import net.cytenix.minjus.ui.fragments.INavNews;
import net.cytenix.minjus.ui.fragments.WebViewGenericFragment;
import net.cytenix.minjus.ui.information.InformationDialog;
import net.cytenix.minjus.utils.CLog;

import rijksoverheid.minvenj.R;

public class NewsMainFragment  extends CustomFragment
                              implements View.OnClickListener,
                                         INavNews,
                                         OnFragmentPopedListener
{

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The view is inflated without attaching it, because the fragment framework adds the
        // returned view to the container itself.
        View rootView = inflater.inflate(R.layout.fragment_news, container, false);

        // Overlay with search button
        View searchButton = rootView.findViewById(R.id.search_bar);
        // The search bar gets its own listener, so it is not one of the ids that the shared
        // onClick switch handles.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { startSearchActivity(); }
        });

        ImageButton helpButton = (ImageButton)rootView.findViewById(R.id.helpButton);
        TextView socialMediaLayout = (TextView)rootView.findViewById(R.id.fragment_news_socialmedia_layout);
        TextView newsLayout = (TextView)rootView.findViewById(R.id.fragment_news_persnews_layout);
        TextView campaignLayout = (TextView)rootView.findViewById(R.id.fragment_news_campaign_layout);

        // The help button and the three entries share this fragment's onClick, which tells them
        // apart by view id.
        helpButton.setOnClickListener(this);
        socialMediaLayout.setOnClickListener(this);
        newsLayout.setOnClickListener(this);
        campaignLayout.setOnClickListener(this);

        return rootView;
    }


    @Override
    public void onStart()
    {
        super.onStart();
        // Paired with onStop, so the toolbar is hidden only while this hub is started.
        hideToolbar();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        showToolbar();
    }


    @Override
	public void onClick(View view)
	{
		switch (view.getId())
		{

            case R.id.helpButton:
                Bundle args = new Bundle();
                // The dialog receives its help id through its arguments bundle, here 0, and is
                // shown in the activity's fragment manager under the tag infoDialog.
                args.putInt("net.cytenix.minjus.HELP_ID", 0);
                InformationDialog infoDialog = InformationDialog.newInstance(args);
                infoDialog.show(getActivity().getSupportFragmentManager(), "infoDialog");
                break;
            case R.id.fragment_news_persnews_layout:
                CLog.v("News button clicked");
                NewsFragment newsFragment = new NewsFragment();
                newsFragment.setFragmentPopedListener(this);
                addFragmentToMainContainer(newsFragment);
                break;
            case R.id.fragment_news_campaign_layout:
                CLog.v("campaign button clicked");
                CampaignsFragment campaignsFragment = new CampaignsFragment();
                campaignsFragment.setFragmentPopedListener(this);
                addFragmentToMainContainer(campaignsFragment);
                break;
            case R.id.fragment_news_socialmedia_layout:
                CLog.v("Social media button clicked");
                SocialMediaRootFragment smFragment = new SocialMediaRootFragment();
                Bundle socialMediaFragmentBundle = new Bundle();
                // The social media root screen is told through its arguments to start at index 0.
                socialMediaFragmentBundle.putInt(SocialMediaRootFragment.EXTRA_INDEX, 0);
                smFragment.setArguments(socialMediaFragmentBundle);
                smFragment.setFragmentPopedListener(this);
                addFragmentToMainContainer(smFragment);
                break;
            case R.id.fragment_news_mapp_layout:
                // Opens a generic web view on a fixed page with its menu icon shown, then sets the
                // toolbar title for that page.
                WebViewGenericFragment webviewFragment = new WebViewGenericFragment();
                Bundle mApp = new Bundle();
                mApp.putString("INTENT_ID_WEBVIEW_GENERIC_URL_ID", "http://www.google.nl");
                mApp.putBoolean("SHOW_MENU_ICON", true);
                webviewFragment.setArguments(mApp);
                webviewFragment.setFragmentPopedListener(this);
                addFragmentToMainContainer(webviewFragment);
                setToolbarTitle(R.string.fragment_news_section_mapp);

		}

	}



    /**
     * The hub holds no loaded data, so nothing needs refreshing when a pushed screen is popped.
     */
    @Override
    public void fragmentPoped()
    {
    }


    private void startSearchActivity()
    {
        // Search runs in its own activity rather than as a fragment in the main container.
        Intent intent = new Intent(getActivity(), SearchActivity.class);
        startActivity(intent);
    }
}
