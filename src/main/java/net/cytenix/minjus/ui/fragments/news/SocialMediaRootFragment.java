/*
 * Shows the entry menu of the social media section as a list with two rows built from string
 * resources. Tapping a row adds a child fragment to the main container and registers this fragment
 * as that child's pop listener. When the child is popped, fragmentPoped removes the loading
 * indicator.
 */
package net.cytenix.minjus.ui.fragments.news;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import net.cytenix.minjus.model.listeners.OnFragmentPopedListener;
import net.cytenix.minjus.ui.common.CustomFragment;

import rijksoverheid.minvenj.R;

public class SocialMediaRootFragment extends CustomFragment implements AdapterView.OnItemClickListener, OnFragmentPopedListener {

    /**
     * The argument key that onActivityCreated reads into index.
     */
    public static String EXTRA_INDEX = "EXTRA_INDEX";

    private ListView listView;
    private int index = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_socialmedia_main, container, false);
        listView = (ListView) root.findViewById(R.id.fragment_socialmedia_main);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setToolbarTitle(R.string.SocialMediaFragment);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The arguments must be set, because getInt is called on them without a null check.
        index = getArguments().getInt(EXTRA_INDEX);

        // Each row uses list_item_socialmedia_root_item with its text in the title TextView. The
        // order of the add calls fixes the positions that onItemClick handles.
        ArrayAdapter<String> itemsAdapter = new ArrayAdapter<String>(getActivity(), R.layout.list_item_socialmedia_root_item, R.id.list_item_socialmedia_root_item_title);
        itemsAdapter.add(getString(R.string.fragment_social_media_from_minvenj));
        itemsAdapter.add(getString(R.string.fragment_social_media_about_minvenj));

        listView.setAdapter(itemsAdapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Position 0 opens SocialMediaAboutMinVenjFragment and position 1 opens
        // SocialMediaFromMinVenjFragment; any other position does nothing.
        switch (position) {
            case 0:
                SocialMediaAboutMinVenjFragment aboutMinVenJFragment = new SocialMediaAboutMinVenjFragment();
                aboutMinVenJFragment.setFragmentPopedListener(this);
                addFragmentToMainContainer(aboutMinVenJFragment);
                break;
            case 1:
                SocialMediaFromMinVenjFragment fromMinVenJFragment = new SocialMediaFromMinVenjFragment();
                fromMinVenJFragment.setFragmentPopedListener(this);
                addFragmentToMainContainer(fromMinVenJFragment);
                break;
            default:
                break;
        }
    }

    @Override
    public void fragmentPoped() {
        removeLoading();
    }

}
