/*
 * Browses a tree of fine topics loaded from the endpoint of the TopicDto in the arguments, using
 * TopicsManager with a reply on a Handler. The root level fills container. Clicking a node with
 * children moves it onto the path shown in fixedContainer and lists its children. Clicking a leaf
 * opens a web page whose id parameter is the comma-separated ids of the path plus that leaf.
 * selectedTopics holds the current path and is shared by every click handler. initList resets it
 * to the root, both on the first load and from the back-to-root row. onLoadFirstDetailFragment
 * shows a splash only once the list exists; before that it sets a flag that initList replays.
 */
package net.cytenix.minjus.ui.fragments.topics;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import net.cytenix.minjus.io.comm.api.ApiConstants;
import net.cytenix.minjus.io.comm.api.TopicsManager;
import net.cytenix.minjus.model.dto.topics.TopicDto;
import net.cytenix.minjus.model.dto.topics.TopicEndpointDto;
import net.cytenix.minjus.model.dto.topics.TopicsEndpointDto;
import net.cytenix.minjus.ui.common.CustomFragment;
import net.cytenix.minjus.ui.fragments.INavInfo;
import net.cytenix.minjus.ui.fragments.WebViewGenericFragment;
import net.cytenix.minjus.ui.interfaces.SubListInterface;
import net.cytenix.minjus.utils.CLog;

import rijksoverheid.minvenj.R;

public class BoeteFragment extends CustomFragment implements SubListInterface, INavInfo {

    /**
     * container holds the clickable rows of the current level, and fixedContainer holds one row
     * per node on the chosen path.
     */
    private LinearLayout container, fixedContainer;
    private RelativeLayout backToRootLayout;
    /**
     * Kept so that click handlers, which run after onCreateView returns, can still inflate new
     * rows.
     */
    private LayoutInflater inflater;
    /**
     * Path from the root to the current level. It is null until the first initList, and
     * onLoadFirstDetailFragment uses that to tell whether data has arrived.
     */
    private ArrayList<TopicEndpointDto> selectedTopics;
    /**
     * Root of the loaded tree, kept so the back-to-root row can rebuild the first level without a
     * new request.
     */
    private TopicsEndpointDto boeteTopics;

    private TopicDto topic = null;

    public BoeteFragment() {
    }

    // ------------------------------------------------------------------------
    // Fragment creation methods
    // ------------------------------------------------------------------------

    @Override
    public View onCreateView(LayoutInflater _inflater, ViewGroup _container, Bundle savedInstanceState) {
        // Stored for getItemView and getSubItemView.
        inflater = _inflater;

        if(getArguments() != null) {
            topic = getArguments().getParcelable(TopicDto.INTENT_ID);
        } else {
            CLog.w(getClass().getSimpleName() + "onCreateView() Houston, we have a problem: getArguments() == null");
        }

        View v = inflater.inflate(R.layout.fragment_topics_boete, _container, false);

        container = (LinearLayout) v.findViewById(R.id.fragment_topics_boete_list_container_layout);
        backToRootLayout = (RelativeLayout) v.findViewById(R.id.fragment_topics_boete_back_to_root_layout);
        fixedContainer = (LinearLayout) v.findViewById(R.id.fragment_topics_boete_fixed_container);
        backToRootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebuilds the root level from the stored tree and discards the chosen path.
                initList(boeteTopics);
            }
        });

        // topic must have come from the arguments. The reply arrives as a Message on
        // topicsHandler, not as a return value.
        TopicsManager.getTopicsEndpoint(getActivity(), topicsHandler, topic.getEndpoint());

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume, so the title is restored when the user comes back to this screen.
        setToolbarTitle(R.string.fragment_topics_section_fines);
    }

    // ------------------------------------------------------------------------
    // Data connect
    // ------------------------------------------------------------------------

    private boolean loadFirstDetailFragment = false;
    /**
     * new Handler() binds to the looper of the thread that constructs the fragment, so
     * handleTopicsMessage runs on that thread.
     */
    private Handler topicsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            handleTopicsMessage(msg);
        }
    };

    public void handleTopicsMessage(Message msg) {
        CLog.v(getClass().getSimpleName() + ".handleTopicsMessage()");
        // A reply that comes after the user left the screen has nothing to show on.
        if(!isAdded()) {
            return;
        }

        // The HANDLER_MSG_* codes are inherited. Only the OK reply carries the parsed tree in its
        // data bundle.
        switch(msg.what) {
            case HANDLER_MSG_OK: // endpoint loaded
                boeteTopics = msg.getData().getParcelable(TopicsEndpointDto.INTENT_ID);
                // Loading the tree always starts at the root with an empty path.
                initList(boeteTopics);

                break;
            case HANDLER_MSG_NOT_OK: // not ok
            case HANDLER_MSG_ERROR: // error
                // There's nothing to show
                CLog.e(getClass().getSimpleName() + ".handleTopicsMessage() HANDLER_MSG_NOT_OK or HANDLER_MSG_ERROR");
                break;
            case HANDLER_MSG_OFFLINE: // offline
                // Only the offline case tells the user; the other failures are logged, and the
                // list stays empty.
                onShowDialogMessage(getString(R.string.err_offline_title), getString(R.string.err_offline));
                break;
        }
    }

    @Override
    public void onLoadFirstDetailFragment() {
        // A non-null path means initList has run; otherwise the splash is deferred until the data
        // arrives.
        if(selectedTopics != null) {
            loadSplash();
        } else {
            loadFirstDetailFragment = true;
        }
    }

    // ------------------------------------------------------------------------
    // Views inflater
    // ------------------------------------------------------------------------

    private void initList(TopicsEndpointDto boeteTopics) {
        // The back-to-root row is hidden at the root level, and selectItem shows it again.
        backToRootLayout.setVisibility(View.GONE);
        // A new list replaces the path, so copies taken from the old path are not affected.
        selectedTopics = new ArrayList<>();
        container.removeAllViews();
        fixedContainer.removeAllViews();

        for(TopicEndpointDto top : boeteTopics.getTopicsList()) {
            // Root rows are neither selected nor last, so they show no arrow.
            container.addView(getItemView(top, false, false));
        }

        // Replays a splash request that came before the data, and clears the flag first so it runs
        // once.
        if(loadFirstDetailFragment) {
            loadFirstDetailFragment = false;
            onLoadFirstDetailFragment();
        }
    }


    /**
     * Path rows use the arrows: the deepest one (last) gets a down arrow, and earlier ones
     * (selected) get a right arrow. For the path A then B, A shows a right arrow and B a down
     * arrow. Root rows show none.
     */
    private View getItemView(final TopicEndpointDto top, boolean selected, boolean last) {
        // The row is inflated without a parent; the caller adds it to a container.
        RelativeLayout itemLayout = (RelativeLayout) inflater.inflate(R.layout.list_item_boete, null);
        TextView title = (TextView) itemLayout.findViewById(R.id.list_item_boete_title);
        title.setText(top.getName());

        if(last) {
            title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icn_contact_gray_arrow_down, 0, 0, 0);
        } else if(selected) {
            title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icn_contact_black_arrow_right, 0, 0, 0);
        } else {
            title.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CLog.v("boete clicked: " + top.getId());
                CLog.v("boete top.getChildrenList().size(): " + top.getChildrenList().size());

                // A leaf opens its article, using a copy of the path plus this topic so
                // selectedTopics itself stays unchanged. A node with children goes to selectItem,
                // which for a row already on the path goes back to that level.
                if(top.getChildrenList().size() == 0) {
                    ArrayList<TopicEndpointDto> selTopics = new ArrayList<>(selectedTopics);
                    selTopics.add(top);
                    openBoeteArticle(selTopics);
                } else
                    selectItem(top, true);
            }
        });

        return itemLayout;
    }

    /**
     * Child rows of the current level. With selected true the row would be disabled and
     * unclickable, but every call here passes false.
     */
    private View getSubItemView(final TopicEndpointDto top, boolean selected) {
        RelativeLayout itemLayout = (RelativeLayout) inflater.inflate(R.layout.list_item_boete_child, null);
        TextView title = (TextView) itemLayout.findViewById(R.id.list_item_boete_title);
        title.setText(top.getName());

        if(selected) {
            title.setEnabled(false);
            itemLayout.setEnabled(false);
            itemLayout.setOnClickListener(null);
        } else {
            title.setEnabled(true);
            itemLayout.setEnabled(true);
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CLog.v("boete clicked: " + top.getId());
                    CLog.v("boete top.getChildrenList().size(): " + top.getChildrenList().size());

                    if(top.getChildrenList().size() == 0) {
                        ArrayList<TopicEndpointDto> selTopics = new ArrayList<>(selectedTopics);
                        selTopics.add(top);
                        // Every row of the level is re-enabled and then the clicked leaf is
                        // disabled. The leaf whose article is open therefore looks inactive, and
                        // the path stays unchanged.
                        for(int i = 0; i < container.getChildCount(); i++) {
                            View root = container.getChildAt(i);
                            root.setEnabled(true);
                            root.findViewById(R.id.list_item_boete_title).setEnabled(true);
                        }

                        v.setEnabled(false);
                        v.findViewById(R.id.list_item_boete_title).setEnabled(false);
                        openBoeteArticle(selTopics);
                    } else
                        selectItem(top, true);
                }
            });
        } itemLayout.invalidate();

        return itemLayout;
    }

    private void openBoeteArticle(ArrayList<TopicEndpointDto> selectedTopics) {
        // Builds the id list in path order with no trailing comma; for example, ids 3, 7 and 12
        // give "...view?id=3,7,12".
        String url = ApiConstants.BASE_HOST + "/onderwerpen/boete/view?id=";

        // comma-separated ids of the selected path
        for(int i = 0; i < selectedTopics.size(); i++) {
            url += selectedTopics.get(i).getId();
            if(i < selectedTopics.size() - 1)
                url += ",";
        }

        WebViewGenericFragment boeteArticleFragment = new WebViewGenericFragment();

        Bundle args = new Bundle();
        args.putString("INTENT_ID_WEBVIEW_GENERIC_URL_ID", url);
        boeteArticleFragment.setArguments(args);

        addFragmentToMainContainer(boeteArticleFragment);
    }

    private void selectItem(TopicEndpointDto top, boolean selected) {
        // Any level below the root shows the back-to-root row.
        backToRootLayout.setVisibility(View.VISIBLE);

        // For a node already on the path, the path is cut to the entries before it by matching
        // ids. The recursive call then takes the else branch, appends the node again and rebuilds
        // that level. For example, path A, B, C with B clicked becomes A, then A, B, and B's
        // children are listed.
        if(selectedTopics.contains(top)) {
            // go back to this level: keep only the topics selected before it
            ArrayList<TopicEndpointDto> selTopics = new ArrayList<>();
            for(TopicEndpointDto topic : selectedTopics) {
                if(topic.getId() == top.getId()) {
                    selectedTopics = selTopics;
                    selectItem(top, true);
                    return;
                }
                selTopics.add(topic);
            }
        } else {
            container.removeAllViews();
            fixedContainer.removeAllViews();
            selectedTopics.add(top);
            // The counter marks the final entry, so only the deepest path row is drawn as last.
            int counter = 0;
            for(TopicEndpointDto topic : selectedTopics) {
                counter++;
                fixedContainer.addView(getItemView(topic, true, counter == selectedTopics.size()));
            }

            // The chosen node's children replace the level rows, all shown as not selected.
            for(TopicEndpointDto child : top.getChildrenList()) {
                container.addView(getSubItemView(child, false));
            }
        }
    }

    // ------------------------------------------------------------------------
    // Detail fragment
    // ------------------------------------------------------------------------

    private void loadSplash() {

        // The splash is shown in the main container as the first detail view.
        SplashBoeteFragment splashBoeteFrag = new SplashBoeteFragment();

        addFragmentToMainContainer(splashBoeteFrag);
    }

    @Override
    public void onRestoreStateAfterBack() {

    }
}
