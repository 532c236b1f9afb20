/*
 * Lists the news sources fetched through NewsManager and lets the user switch them on or off. The
 * adapter's disabled sources are saved into preferences when the fragment stops. The fetch replies
 * through a Handler, which creates the adapter on the first result and refills it on later ones. A
 * warning dialog appears on each creation until its OK button is pressed. On split-screen layouts
 * the filters menu item is made visible after resume.
 */
package net.cytenix.minjus.ui.fragments.news;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import net.cytenix.minjus.io.comm.api.NewsManager;
import net.cytenix.minjus.model.dto.news.NewsSourcesDto;
import net.cytenix.minjus.ui.adapters.NewsSettingsAdapter;
import net.cytenix.minjus.ui.common.CustomFragment;
import net.cytenix.minjus.ui.fragments.INavNews;
import net.cytenix.minjus.ui.interfaces.PopupInterface;
import net.cytenix.minjus.utils.CLog;
import net.cytenix.minjus.utils.Utils;

import rijksoverheid.minvenj.R;

public class NewsSettingsFragment extends CustomFragment
                                  implements INavNews,
                                             PopupInterface
{


    /**
     * Null until the first successful sources reply, and onStop saves nothing while it is still
     * null.
     */
    private NewsSettingsAdapter adapter;
    private ListView newsSettingsListView;

    /**
     * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that creates the fragment, and replies are handled there.
     */
    private Handler newsSettingsHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            handleNewsSettingsMessage(msg);
        }
    };
    /**
     * Read in onPrepareOptionsMenu, where false hides the filters item; only split-screen layouts
     * set it to true.
     */
    private boolean hasFiltersMenuItem;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        CLog.v(getClass().getSimpleName() + ".onCreateView()");
        View rootView = inflater.inflate(R.layout.fragment_news_news_settings, container, false);

        newsSettingsListView = (ListView)rootView.findViewById(R.id.fragment_news_news_settings_listview);
        // The call is asynchronous: the sources arrive later through newsSettingsHandler, after
        // this view has been returned.
        NewsManager.getNewsSources(getActivity(), newsSettingsHandler);

        // The preference defaults to true, so the warning shows each time the view is created
        // until OK stores false.
        if (Utils.getPrefs(getActivity()).getBoolean("PREFS_NEWS_FILTER_WARNING", true))
        {

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.fragment_social_media_settings_filter_warning);
            // Not cancelable, so a back press or an outside tap does not close it, and OK is the
            // way to dismiss it.
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.ok,
                    new DialogInterface.OnClickListener()

                    {
                        @Override
                        public void onClick(DialogInterface dialog, int id)
                        {
                            SharedPreferences.Editor editor = Utils.getPrefs(getActivity()).edit();
                            editor.putBoolean("PREFS_NEWS_FILTER_WARNING", false);
                            // commit writes synchronously, so the flag is stored before the dialog
                            // closes.
                            editor.commit();
                            dialog.cancel();
                        }
                    });

            AlertDialog info = builder.create();
            info.show();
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
    public void onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);
        MenuItem menuItem = menu.findItem(R.id.item_filters);
        menuItem.setVisible(hasFiltersMenuItem);
    }


    @Override
    public void onResume()
    {
        super.onResume();
        setToolbarTitle(R.string.fragment_news_section_news_settings);
        hideBottomBar();

        if (getResources().getBoolean(R.bool.splitscreen))
        {
            hasFiltersMenuItem = true;
            // Invalidating makes the framework call onPrepareOptionsMenu again so the new flag
            // takes effect; the null check covers a detached fragment.
            if (getActivity() != null) { getActivity().supportInvalidateOptionsMenu(); }
        }
    }


    @Override
    public void onPause()
    {
        super.onPause();
        // Brings back the bottom bar that onResume hid.
        showBottomBar();
    }


    @Override
    public void onStop()
    {
        super.onStop();

        if (adapter != null)
        {
            // The adapter returns all disabled sources as one string, stored under a single key
            // and written synchronously by commit.
            String disabled = adapter.getDisabledSources();

            SharedPreferences prefs = Utils.getPrefs(getActivity());
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putString("PREFS_NEWS_DISSABLED_ITEMS", disabled);
            prefsEditor.commit();
        }

    }


    /**
     * Fills the list with the received news sources.
     *
     * @param msg
     */
    public void handleNewsSettingsMessage(Message msg)
    {
        CLog.v(getClass().getSimpleName() + ".handleNewsSettingsMessage()");

        switch (msg.what)
        {

            case HANDLER_MSG_OK:
                NewsSourcesDto sources = msg.getData().getParcelable(NewsSourcesDto.INTENT_ID);
                // A missing sources parcel or a detached fragment leaves the list as it was.
                if (sources != null && getActivity() != null)
                {

                    // The first result creates the adapter and attaches it to the list. Later
                    // results replace its items and redraw, keeping the same adapter.
                    if (adapter == null)
                    {
                        adapter = new NewsSettingsAdapter(sources, getActivity());
                        newsSettingsListView.setAdapter(adapter);
                    } else
                    {
                        adapter.setItems(sources);
                        adapter.notifyDataSetChanged();
                    }
                }
                break;

            case HANDLER_MSG_NOT_OK:
            case HANDLER_MSG_ERROR:
                // Failures are only logged, and the list keeps whatever it showed before.
                CLog.e(getClass().getSimpleName() + ".handleNewsMessage() HANDLER_MSG_NOT_OK or HANDLER_MSG_ERROR");
                break;

            // NO Internet; like case 0, skipped once detached.
            case HANDLER_MSG_OFFLINE:
                if (getActivity() != null)
                {
                    onShowDialogMessage(getString(R.string.err_offline_title), getString(R.string.err_offline));
                }
                break;

        }

    }





}
