/*
 * Shows a settings list of social media sources that arrive in the fragment arguments, split into
 * a Twitter section and a Facebook section through a SeparatedListAdapter. Each section gets its
 * own SocialMediaSettingsAdapter over a new DTO that holds only that network's list. A warning
 * dialog that cannot be cancelled appears on every opening until the user confirms it, and a
 * preference flag records the confirmation. On splitscreen resources a field is set and the menu
 * is invalidated, so onPrepareOptionsMenu shows the filters item. While the fragment is resumed
 * the bottom bar is hidden, and it is shown again on pause.
 */
package net.cytenix.minjus.ui.fragments.news;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import net.cytenix.minjus.model.dto.news.SocialMediaSourcesDto;
import net.cytenix.minjus.ui.adapters.SeparatedListAdapter;
import net.cytenix.minjus.ui.adapters.SocialMediaSettingsAdapter;
import net.cytenix.minjus.ui.common.CustomFragment;
import net.cytenix.minjus.ui.fragments.INavNews;
import net.cytenix.minjus.ui.interfaces.DetailInterface;
import net.cytenix.minjus.ui.interfaces.PopupInterface;
import net.cytenix.minjus.utils.CLog;
import net.cytenix.minjus.utils.Utils;

import rijksoverheid.minvenj.R;

public class SocialMediaAboutMinVenjSettingsFragment extends CustomFragment implements INavNews, PopupInterface, DetailInterface {

    private ListView socialListView;
    /**
     * The section adapters, one per network, are both created in onCreateView.
     */
    private SocialMediaSettingsAdapter adapterTw;
    private SocialMediaSettingsAdapter adapterFb;

    /**
     * Read from the arguments under SocialMediaSourcesDto.INTENT_ID; onCreateView takes its
     * Twitter and Facebook lists from it.
     */
    private SocialMediaSourcesDto sources;
    /**
     * False by default and set to true only when R.bool.splitscreen is true; onPrepareOptionsMenu
     * copies it to the filters item's visibility.
     */
    private boolean hasFiltersMenuItem;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CLog.v(getClass().getSimpleName() + ".onCreateView()");

        // When there are no arguments, only a warning is logged.
        if (getArguments() != null) {
            sources = getArguments().getParcelable(SocialMediaSourcesDto.INTENT_ID);
        } else {
            CLog.w(getClass().getSimpleName() + "onCreateView() Houston, we have a problem: getArguments() == null");
        }
        View root = inflater.inflate(R.layout.fragment_news_socialmedia_settings, container, false);
        socialListView = (ListView) root.findViewById(R.id.fragment_news_socialmedia_settings_listview);

        SeparatedListAdapter adapter = new SeparatedListAdapter(getActivity());

        // The Twitter section's DTO receives only the Twitter list, so its adapter sees only those
        // sources; the boolean argument is true here and false for Facebook.
        SocialMediaSourcesDto sourcesTwitter = new SocialMediaSourcesDto();
        sourcesTwitter.setTwitter(sources.getTwitter());
        adapterTw = new SocialMediaSettingsAdapter(sourcesTwitter, getActivity(), true);
        adapter.addSection("Twitter", adapterTw);

        SocialMediaSourcesDto sourcesFacebook = new SocialMediaSourcesDto();
        sourcesFacebook.setFacebook(sources.getFacebook());
        adapterFb = new SocialMediaSettingsAdapter(sourcesFacebook, getActivity(), false);
        adapter.addSection("Facebook", adapterFb);

        socialListView.setAdapter(adapter);

        // The preference defaults to true, so the warning appears each time until OK stores false.
        // Because the dialog is not cancelable, OK is its only way out.
        if(Utils.getPrefs(getActivity()).getBoolean("PREFS_SOCIAL_FILTER_WARNING", true)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.fragment_social_media_settings_filter_warning);
            builder.setCancelable(false);

            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    SharedPreferences.Editor editor = Utils.getPrefs(getActivity()).edit();
                    editor.putBoolean("PREFS_SOCIAL_FILTER_WARNING", false);
                    // commit() writes synchronously, so the next onCreateView already reads false.
                    editor.commit();
                    dialog.cancel();
                }
            });
            AlertDialog alert = builder.create();

            alert.show();
        }

        // R.bool.splitscreen is a resource value and changes with the device configuration.
        // Invalidating the menu makes onPrepareOptionsMenu run again with the new flag.
        if (getResources().getBoolean(R.bool.splitscreen)) {
            hasFiltersMenuItem = true;
            if(getActivity()!=null)
                getActivity().supportInvalidateOptionsMenu();
        }

        return root;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.fragment_news, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // item_filters comes from R.menu.fragment_news, which onCreateOptionsMenu inflates.
        menu.findItem(R.id.item_filters).setVisible(hasFiltersMenuItem);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title and the hidden bottom bar are applied on every resume, and onPause shows the
        // bar again for the next screen.
        setToolbarTitle(R.string.fragment_news_section_social_settings);
        hideBottomBar();
    }

    @Override
    public void onPause() {
        super.onPause();
        showBottomBar();
    }

}
