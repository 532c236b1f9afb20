/*
 * Shows the info tab's menu of four text entries and, on a click, pushes the matching screen into
 * the main container. These are the organization contact list, the vacancies list, and two
 * WebViewGenericFragment pages whose URLs come from ApiConstants. Every pushed fragment gets this
 * fragment as its pop listener, so fragmentPoped resets the toolbar title to the info tab's name
 * when the user comes back. createNotification builds and posts a local notification from a
 * PushNotification, with a tap target that depends on whether it is a broadcast.
 */
package net.cytenix.minjus.ui.fragments.info;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.cytenix.minjus.io.comm.api.ApiConstants;
import net.cytenix.minjus.model.dto.push.PushNotification;
import net.cytenix.minjus.model.listeners.OnFragmentPopedListener;
import net.cytenix.minjus.ui.activities.MainNavActivity;
import net.cytenix.minjus.ui.common.CustomFragment;
import net.cytenix.minjus.ui.fragments.INavInfo;
import net.cytenix.minjus.ui.fragments.WebViewGenericFragment;
import net.cytenix.minjus.utils.CLog;

import rijksoverheid.minvenj.R;

public class InfoFragment extends CustomFragment implements View.OnClickListener, INavInfo, OnFragmentPopedListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_info, container, false);

        TextView corpInfoLayout = (TextView) root.findViewById(R.id.fragment_info_corpinfo_layout);
        TextView disclaimerLayout = (TextView) root.findViewById(R.id.fragment_info_colofon_layout);
        TextView mappLayout = (TextView) root.findViewById(R.id.fragment_news_mapp_layout);
        TextView vacancyLayout = (TextView) root.findViewById(R.id.fragment_info_vacancy_layout);

        // One listener handles all four entries, and onClick tells them apart by view id.
        corpInfoLayout.setOnClickListener(this);
        disclaimerLayout.setOnClickListener(this);
        mappLayout.setOnClickListener(this);
        vacancyLayout.setOnClickListener(this);


        return root;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fragment_info_corpinfo_layout:
                CLog.v("corp info button clicked");
                InfoCorpInfoFragment infoCorpFragment = new InfoCorpInfoFragment();
                infoCorpFragment.setFragmentPopedListener(this);
                // The contact list sets its own toolbar title in onResume, so none is set here.
                addFragmentToMainContainer(infoCorpFragment);
                break;
            case R.id.fragment_info_vacancy_layout:
                CLog.v("vacancy info button clicked");
                InfoVacanciesFragment infoVacanciesFragment = new InfoVacanciesFragment();
                infoVacanciesFragment.setFragmentPopedListener(this);
                addFragmentToMainContainer(infoVacanciesFragment);
                break;
            case R.id.fragment_info_colofon_layout:
                CLog.v("colofon disclaimer button clicked");
                WebViewGenericFragment infoDisclaimerFragment = new WebViewGenericFragment();
                Bundle args = new Bundle();
                // The web view fragment reads the page address from this string key.
                args.putString("INTENT_ID_WEBVIEW_GENERIC_URL_ID",ApiConstants.INFO_DISCLAIMER_URL);
                infoDisclaimerFragment.setArguments(args);
                infoDisclaimerFragment.setFragmentPopedListener(this);
                addFragmentToMainContainer(infoDisclaimerFragment);
                // The title is set at once because the WebViewGenericFragment pushed here is given
                // no title of its own in the arguments.
                setToolbarTitle(R.string.fragment_info_section_colofon);
                break;
            case R.id.fragment_news_mapp_layout:
                // Raises the DONT_SEND_ANALYTICS flag before this page is pushed; no other entry
                // in this switch sets it.
                DONT_SEND_ANALYTICS=true;
                WebViewGenericFragment webViewFragment = new WebViewGenericFragment();
                Bundle bundle = new Bundle();
                bundle.putString("INTENT_ID_WEBVIEW_GENERIC_URL_ID", ApiConstants.MAPP_WEBVIEW_URL);
                // Turns off cache use for this page, while the disclaimer entry leaves that key
                // unset.
                bundle.putBoolean("INTENT_ID_WEBVIEW_USE_CACHE_ID", false);
                bundle.putBoolean("com.cytenix.minjus.IS_ACTIVE", true);
                webViewFragment.setArguments(bundle);
                webViewFragment.setFragmentPopedListener(this);
                addFragmentToMainContainer(webViewFragment);
                setToolbarTitle(R.string.fragment_news_section_mapp);
                break;
        }
    }


    /**
     * Posts a notification whose text is the push message, shown in full when expanded through
     * BigTextStyle.
     */
    private void createNotification(PushNotification pushNotification, boolean isBroadcast) {
        NotificationManager mNotificationManager =
                (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);

        PendingIntent contentIntent;
        if (isBroadcast) {
            // A broadcast gets a PendingIntent that wraps an empty Intent, so no screen is named
            // as its target.
            contentIntent = PendingIntent.getActivity(getActivity().getApplicationContext(), 0, new Intent(), 0);
        } else {
            Intent intent = new Intent(getActivity(), MainNavActivity.class);
            intent.putExtra("com.cytenix.minjus.push_notification", pushNotification);
            // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with request code 0, so a tap
            // carries the latest PushNotification extra into MainNavActivity.
            contentIntent = PendingIntent.getActivity(getActivity(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        }

        final NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(getActivity())
                        .setSmallIcon(R.drawable.ic_stat_action_about)
                        .setContentTitle(getString(R.string.notification_app_name))
                        .setSmallIcon(R.drawable.ic_stat_action_about)
                        .setAutoCancel(true)
                        .setContentText(pushNotification.getMessage())
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(pushNotification.getMessage()));
        mBuilder.setContentIntent(contentIntent);

        // The fixed id means each new notification replaces the previous one instead of stacking.
        int notificationId = 1;
        mNotificationManager.notify(notificationId, mBuilder.build());
    }

    @Override
    public void fragmentPoped() {
        // Called when a pushed fragment is popped, to restore the info tab title that the child
        // screens may have changed.
        setToolbarTitle(R.string.bottom_bar_info_text);
    }
}
