/*
 * Lists either the articles or the FAQs of the TopicDto passed in the arguments, depending on the
 * "articles" flag. Clicking an entry opens the topic's URL for that entry's file in a
 * WebViewGenericFragment in the main container. onLoadFirstDetailFragment opens the first entry of
 * the shown list. If the topic is not read yet, it sets a flag that onCreateView later consumes by
 * repeating the call. Entries are marked as selected only on tablets, and going back clears every
 * mark.
 */
package net.cytenix.minjus.ui.fragments.topics;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import net.cytenix.minjus.model.dto.topics.ArticleDto;
import net.cytenix.minjus.model.dto.topics.TopicDto;
import net.cytenix.minjus.model.listeners.ArticleClickedListener;
import net.cytenix.minjus.ui.adapters.ArticlesAdapter;
import net.cytenix.minjus.ui.common.CustomFragment;
import net.cytenix.minjus.ui.fragments.INavTopics;
import net.cytenix.minjus.ui.fragments.WebViewGenericFragment;
import net.cytenix.minjus.ui.interfaces.SubListInterface;
import net.cytenix.minjus.utils.CLog;
import net.cytenix.minjus.utils.Utils;

import rijksoverheid.minvenj.R;

public class ArticlesFragment extends CustomFragment implements ArticleClickedListener, INavTopics, SubListInterface {

    private ListView articlesListview;
    private ArticlesAdapter adapter;
    private TopicDto topic = null;
    private boolean displayArticles;

    public ArticlesFragment() {
        // Required empty public constructor
    }

    // ------------------------------------------------------------------------
    // Fragment creation methods
    // ------------------------------------------------------------------------

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reset on every view creation, so missing arguments or a missing "articles" key fall back
        // to showing the FAQs.
        displayArticles = false;

        if(getArguments() != null) {
            topic = getArguments().getParcelable(TopicDto.INTENT_ID);
            displayArticles = getArguments().getBoolean("articles");
        } else {
            CLog.w(getClass().getSimpleName() + "onCreateView() Houston, we have a problem: getArguments() == null");
        }


        View v = inflater.inflate(R.layout.fragment_topics_articles, container, false);
        articlesListview = (ListView) v.findViewById(R.id.fragment_topics_articles_listview);


        // topic is dereferenced here without a check, so the arguments must carry a TopicDto under
        // TopicDto.INTENT_ID. The flag picks the list that both the adapter and
        // onLoadFirstDetailFragment use.
        adapter = new ArticlesAdapter(getActivity(), displayArticles ? topic.getArticlesList() : topic.getFaqsList(), this);
        articlesListview.setAdapter(adapter);

        // Replays a first-detail request that arrived before topic was read, and clears the flag
        // first so it runs once.
        if(loadFirstDetailFragment) {
            loadFirstDetailFragment = false;
            onLoadFirstDetailFragment();
        }

        return v;
    }

    // ------------------------------------------------------------------------
    // Data connect
    // ------------------------------------------------------------------------

    private boolean loadFirstDetailFragment = false;
    /**
     * loadFirstDetailFragment is set here only when topic is still null, and onCreateView clears
     * it when it replays this call.
     */
    @Override
    public void onLoadFirstDetailFragment() {
        if(topic != null) {
            // Opens entry 0 of the same list the adapter shows; an empty list makes get(0) throw.
            if (displayArticles)
                onArticleClicked(topic.getArticlesList().get(0));
            else
                onArticleClicked(topic.getFaqsList().get(0));
        } else {
            loadFirstDetailFragment = true;
        }
    }

    // ------------------------------------------------------------------------
    // Handle clicks
    // ------------------------------------------------------------------------

    @Override
    public void onArticleClicked(ArticleDto articleItem) {

        // The entry title goes into the inherited CUSTOM_VIEW_NAME before the detail fragment is
        // added.
        CUSTOM_VIEW_NAME = articleItem.getTitle();
        handleSelectedItems(articleItem);

        WebViewGenericFragment articleFragment = new WebViewGenericFragment();

        Bundle args = new Bundle();
        // The topic turns the entry's file into the page address that the web view fragment
        // receives.
        args.putString("INTENT_ID_WEBVIEW_GENERIC_URL_ID", topic.getUrl(articleItem.getFile()));
        articleFragment.setArguments(args);

        addFragmentToMainContainer(articleFragment);
    }

    // ------------------------------------------------------------------------
    // Selected items handling
    // ------------------------------------------------------------------------

    private void handleSelectedItems(ArticleDto articleItem) {

        // Every row is unmarked first, so at most one entry is ever marked selected.
        for(ArticleDto a : adapter.getItems())
            a.setSelected(false);

        // On phones nothing stays marked. A null entry, passed from onRestoreStateAfterBack, just
        // leaves all rows cleared.
        if(Utils.isTablet(getActivity().getApplicationContext()) && articleItem != null)
            articleItem.setSelected(true);

        // Redraws the rows so the changed selected flags become visible.
        if(adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void onRestoreStateAfterBack() {
        // After back navigation no article is open in the detail area, so no entry is shown as
        // selected.
        handleSelectedItems(null);
    }

}
