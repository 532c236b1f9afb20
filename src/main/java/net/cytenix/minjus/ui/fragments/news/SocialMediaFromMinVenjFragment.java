/*
 * Shows the social media categories as rows that are rebuilt in place as the user moves through a
 * topic tree. There are five fixed root entries. The first loads the tree from DataManager
 * asynchronously, and each of the other four opens a Top100 list. rootElements holds the header
 * rows and selectedItems holds the tree rows under them. initList redraws both lists and picks row
 * styles from the number of headers: five means the root, one means the first tree level and two
 * means the second. A tree item without children, or any second-level item, opens a Top5 list for
 * one id or two comma-joined ids. The back-to-root row resets the view to the five root entries,
 * and a splash request made before the lists exist is deferred through a flag.
 */
package net.cytenix.minjus.ui.fragments.news;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import net.cytenix.minjus.io.comm.api.DataManager;
import net.cytenix.minjus.model.dto.news.SocialTreeDto;
import net.cytenix.minjus.model.dto.search.SearchDto;
import net.cytenix.minjus.model.listeners.OnFragmentPopedListener;
import net.cytenix.minjus.ui.common.CustomFragment;
import net.cytenix.minjus.ui.fragments.INavNews;
import net.cytenix.minjus.ui.information.InformationDialog;
import net.cytenix.minjus.ui.interfaces.SubListInterface;

import rijksoverheid.minvenj.R;

public class SocialMediaFromMinVenjFragment extends CustomFragment implements DataManager.SocialTreeData, SubListInterface, INavNews, OnFragmentPopedListener {

    /**
     * While this is false, clicks follow the root dispatch by position. While it is true, clicks
     * follow the tree branches in getItemView.
     */
    private boolean mFirstItemSelected = false;
    /**
     * Holds the id of the first-level tree item last clicked, or -1. It becomes the first id of a
     * two-id Top5 request and is reset whenever the view goes back up a level.
     */
    private int mClickedChildId = -1;

    /**
     * Set in onActivityCreated. getItemView inflates every row with it, so no rows can be built
     * before that call.
     */
    private LayoutInflater inflater;

    private LinearLayout container;
    private RelativeLayout backToRootLayout;
    private LinearLayout fixedContainer;
    private ImageButton infoButton;

    private ArrayList<String> rootElements;
    private ArrayList<SocialTreeDto> selectedItems;
    /**
     * The top level of the tree from the last DataManager reply; clicking the selected title
     * header restores it.
     */
    private ArrayList<SocialTreeDto> originalItems;

    /**
     * Set when a splash is requested while selectedItems is still null; initList clears it and
     * makes the request again.
     */
    private boolean addSplash = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the help item from onCreateOptionsMenu is not added.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parentContainer, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_socialmedia_about, parentContainer, false);
        container = (LinearLayout) root.findViewById(R.id.fragment_socialmedia_about_list_container_layout);
        backToRootLayout = (RelativeLayout) root.findViewById(R.id.fragment_socialmedia_about_back_to_root_layout);

        fixedContainer = (LinearLayout) root.findViewById(R.id.fragment_socialmedia_about_fixed_container);

        // Clears both lists and rebuilds the five root entries. The next click on the first entry
        // therefore loads the tree again.
        backToRootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFirstItemSelected = false;

                rootElements.clear();
                selectedItems.clear();
                initRootItems();
                initList();
                mClickedChildId = -1;
            }
        });

        mFirstItemSelected = false;
        // The key is marked as displayed before the dialog appears. This automatic help is the
        // same dialog (HELP_ID 1) that the help menu item opens.
        if(SearchDto.shouldHelpBeDisplayed(getContext(), "com.cytenix.minjus.prefs.PREF_HELP_SOCIAL_DISPLAYED")) {
            SearchDto.setHelpAsDisplayed(getContext(), "com.cytenix.minjus.prefs.PREF_HELP_SOCIAL_DISPLAYED");
            Bundle socialMediaFragmentBundle = new Bundle();
            socialMediaFragmentBundle.putInt("net.cytenix.minjus.HELP_ID", 1);
            InformationDialog infoDialog = InformationDialog.newInstance(socialMediaFragmentBundle);
            infoDialog.show(getActivity().getSupportFragmentManager(), "infoDialog");
        }

        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        inflater = getLayoutInflater(savedInstanceState);

        setToolbarTitle(R.string.fragment_news_section_social);

        // Both lists are created here, after onCreateView, and initRootItems and initList fill and
        // read them.
        rootElements = new ArrayList<>();
        selectedItems = new ArrayList<>();

        initRootItems();
        initList();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.fragment_help, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        switch (item.getItemId()) {
            case R.id.item_help:
                Bundle socialMediaFragmentBundle = new Bundle();
                socialMediaFragmentBundle.putInt("net.cytenix.minjus.HELP_ID", 1);
                InformationDialog infoDialog = InformationDialog.newInstance(socialMediaFragmentBundle);
                infoDialog.show(getActivity().getSupportFragmentManager(), "infoDialog");
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    /**
     * Appends rather than replaces, so callers clear rootElements first. initList relies on the
     * resulting count of exactly five to recognise the root level.
     */
    private void initRootItems() {
        // define root items
        rootElements.add(getString(R.string.fragment_social_media_thema));
        rootElements.add(getString(R.string.fragment_social_media_twitter_top_100));
        rootElements.add(getString(R.string.fragment_social_media_linkedin_groups));
        rootElements.add(getString(R.string.fragment_social_media_linkedin_persons));
        rootElements.add(getString(R.string.fragment_social_media_facebook_top_100));
    }

    /**
     * Clears the containers, then adds header rows followed by tree rows. For example, once the
     * tree arrives rootElements is just the title, so that one row gets a down arrow, and each
     * tree item follows as a child row whose position is its index in selectedItems.
     */
    private void initList() {
        backToRootLayout.setVisibility(View.GONE);
        container.removeAllViews();
        fixedContainer.removeAllViews();

        // populate root items
        for(int i = 0; i < rootElements.size(); i++) {
            // At the root all five rows are plain, with no arrow, and each click handler receives
            // positions 0 to 4.
            if(rootElements.size() == 5) { // we're on first load - populate elements simply
                container.addView(getItemView(rootElements.get(i), false, false, i, false));
            } else if(rootElements.size() == 1) { // items in 2nd level
                container.addView(getItemView(rootElements.get(i), false, true, i, false));
            } else if(rootElements.size() > 1 && rootElements.size() < 5) { // items in 3rd level
                if(i == 0) { // only the first one is marked as selected
                    container.addView(getItemView(rootElements.get(i), true, false, i, false));
                }  else
                    container.addView(getItemView(rootElements.get(i), false, true, i, false));
            }
        }

        // Child positions count from 0 within selectedItems, separate from header positions, so
        // the click handlers can index selectedItems directly.
        if(selectedItems.size() > 0) {
            backToRootLayout.setVisibility(View.VISIBLE);

            for(int i = 0; i < selectedItems.size(); i++) {
                container.addView(getItemView(selectedItems.get(i).getName(), false, false, i, true));
            }
        }

        // The flag is cleared before the call, so onLoadFirstDetailFragment, which now sees a
        // non-null selectedItems, adds the splash once.
        if(addSplash) {
            addSplash = false;

            onLoadFirstDetailFragment();
        }

    }

    private void addSplash() {
        SplashSocialMediaFragment splashFragment = new SplashSocialMediaFragment();
        addFragmentToMainContainer(splashFragment);
    }

    /**
     * Each row's click listener captures position, selected and isChild, so the row's behaviour is
     * fixed when initList builds it. For the arrow icon, last takes priority over selected, and a
     * row with neither gets no icon.
     */
    private View getItemView(String item, boolean selected, boolean last, int position, boolean isChild) {
        int layout;
        if(isChild) {
            layout = R.layout.list_item_socialmedia_about_child;
        } else {
            layout = R.layout.list_item_socialmedia_about;
        }
        RelativeLayout itemLayout = (RelativeLayout) inflater.inflate(layout, null);
        TextView title = (TextView) itemLayout.findViewById(R.id.list_item_socialmedia_about_title);
        title.setText(item);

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
                // Position 0 starts the tree load, and positions 1 to 4 pass their own number as
                // the Top100 social media type.
                if(!mFirstItemSelected) {
                    switch (position) {
                        case 0:
                            mFirstItemSelected = true;
                            // The tree loads asynchronously and the result arrives in
                            // onSocialTreeDataRecieved. The flag is set before the reply, so later
                            // clicks already take the tree branches; a failure clears it again.
                            DataManager.getInstance(getActivity()).getSocialTreeData(SocialMediaFromMinVenjFragment.this);
                            break;
                        case 1:
                            launchTop100(1);
                            break;
                        case 2:
                            launchTop100(2);
                            break;
                        case 3:
                            launchTop100(3);
                            break;
                        case 4:
                            launchTop100(4);
                            break;
                        default:
                            break;
                    }
                }
                // root nodes (that are not last)
                else if(mFirstItemSelected && !isChild && selected) {
                    rootElements.clear();
                    rootElements.add(getString(R.string.fragment_social_media_thema));
                    selectedItems = originalItems;
                    initList();
                    mClickedChildId = -1;

                }
                // first level - select second
                else if(isChild && rootElements.size() == 1) {
                    mClickedChildId = selectedItems.get(position).getId();
                    if(selectedItems.get(position).getChildren().size() == 0) { // no children - show top 5
                        launchTop5(Integer.toString(mClickedChildId));
                    } else {
                        rootElements.clear();
                        rootElements.add(getString(R.string.fragment_social_media_thema));
                        rootElements.add(selectedItems.get(position).getName());

                        // The children are copied into a new list, which becomes selectedItems
                        // while originalItems keeps the top level.
                        ArrayList<SocialTreeDto> newSocialTree = new ArrayList<>();
                        for(SocialTreeDto socialTreeItem : selectedItems.get(position).getChildren()) {
                            newSocialTree.add(socialTreeItem);
                        }
                        selectedItems = newSocialTree;
                        initList();
                    }
                }
                // second level - show top 5 for parent and child id
                else if(isChild && rootElements.size() == 2) {
                    // The parent and child ids are joined with a comma; for example, 17 and 42
                    // give "17,42".
                    launchTop5(mClickedChildId + "," + selectedItems.get(position).getId());
                }
            }
        });

        return itemLayout;
    }

    /**
     * This fragment registers as the pop listener, so fragmentPoped removes the loading indicator
     * that the Top100 fragment adds.
     */
    private void launchTop100(int socialMediaType) {
        SocialMediaTop100Fragment top100Fragment = new SocialMediaTop100Fragment();
        top100Fragment.setFragmentPopedListener(this);
        Bundle bundle = new Bundle();
        bundle.putInt(SocialMediaTop100Fragment.EXTRA_SOCIAL_MEDIA_TYPE, socialMediaType);
        top100Fragment.setArguments(bundle);
        addFragmentToMainContainer(top100Fragment);
    }

    /**
     * The ids string, one id or two joined by a comma, is passed under EXTRA_IDS, and popping the
     * fragment calls back to fragmentPoped.
     */
    private void launchTop5(String ids) {
        SocialMediaTop5Fragment top5Fragment = new SocialMediaTop5Fragment();
        top5Fragment.setFragmentPopedListener(this);
        Bundle bundle = new Bundle();
        bundle.putString(SocialMediaTop5Fragment.EXTRA_IDS, ids);
        top5Fragment.setArguments(bundle);
        addFragmentToMainContainer(top5Fragment);
    }

    @Override
    public void onSocialTreeDataRecieved(ArrayList<SocialTreeDto> socialTreeData) {
        // A reply that arrives after the fragment has been detached is dropped.
        if(getActivity() == null) return;
        // The view switches to the first tree level with only the title header. selectedItems and
        // originalItems then refer to the same list.
        rootElements.clear();
        rootElements.add(getString(R.string.fragment_social_media_thema));
        selectedItems = socialTreeData;
        originalItems = socialTreeData;
        initList();
    }

    @Override
    public void onSocialTreeDataFailed() {
        // The five root entries respond to taps again.
        mFirstItemSelected = false;
        // The error dialog is shown only while the fragment is attached, because getString needs
        // it.
        if(getActivity() != null) {
            onShowDialogMessage(null, getString(R.string.err_request_error));
        }
    }

    /**
     * If selectedItems is null, the lists have not been built yet, so the request is stored in
     * addSplash and initList makes it again later.
     */
    @Override
    public void onLoadFirstDetailFragment() {
        if (selectedItems != null){
            addSplash();
        } else
            addSplash = true;
    }

    @Override
    public void onRestoreStateAfterBack() {

    }

    @Override
    public void fragmentPoped() {
        removeLoading();
    }
}
