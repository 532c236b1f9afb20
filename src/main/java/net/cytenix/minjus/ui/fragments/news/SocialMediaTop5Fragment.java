/*
 * Shows social media top-five lists for the ids passed in the fragment arguments, fetched through
 * DataManager with this fragment as the callback. onCreateView builds the list and adapter and
 * shows a loading indicator. onActivityCreated then starts the request. The success callback fills
 * the adapter and attaches it, and the failure callback shows an error dialog. Clicking a
 * non-header row asks the user to confirm, then opens that row's URL with an ACTION_VIEW intent.
 */
package net.cytenix.minjus.ui.fragments.news;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import net.cytenix.minjus.io.comm.api.DataManager;
import net.cytenix.minjus.model.dto.news.SocialMediaDto;
import net.cytenix.minjus.model.dto.news.SocialMediaTop5Dto;
import net.cytenix.minjus.ui.adapters.SocialMediaTop5Adapter;
import net.cytenix.minjus.ui.common.CustomFragment;
import net.cytenix.minjus.ui.interfaces.DetailInterface;

import rijksoverheid.minvenj.R;

public class SocialMediaTop5Fragment extends CustomFragment implements DataManager.SocialMediaTop5Data, AdapterView.OnItemClickListener, DetailInterface {

    /**
     * Argument key under which the creator of this fragment stores the ids string that is handed
     * unchanged to getSocialMediaTop5.
     */
    public static String EXTRA_IDS = "EXTRA_IDS";

    private ListView listView;
    private SocialMediaTop5Adapter adapter;

    public SocialMediaTop5Fragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_socialmedia_main, container, false);
        listView = (ListView) v.findViewById(R.id.fragment_socialmedia_main);
        adapter = new SocialMediaTop5Adapter(getActivity(), R.layout.list_item_social_media_top5_header);

        // The loading indicator stays until onSocialMediaTop5Recieved or onSocialMediaDataFailed
        // removes it.
        addLoading();

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The request starts only after onCreateView has run, so listView and adapter already
        // exist when either callback arrives. The arguments must carry EXTRA_IDS, because
        // getArguments() is used directly.
        String ids = getArguments().getString(EXTRA_IDS);
        DataManager.getInstance(getActivity()).getSocialMediaTop5(this, ids);
    }

    @Override
    public void onSocialMediaTop5Recieved(SocialMediaTop5Dto data) {
        removeLoading();
        // A platform's list is added only when it holds more than one entry; for example, a
        // Twitter list of one item is left out. The lists are appended in the order Twitter,
        // LinkedIn groups, LinkedIn persons, Facebook, which is the order the rows appear.
        if(data.getTwitter().size() > 1)
            adapter.addData(data.getTwitter());
        if(data.getLinkedInGroups().size() > 1)
            adapter.addData(data.getLinkedInGroups());
        if(data.getLinkedInPersons().size() > 1)
            adapter.addData(data.getLinkedInPersons());
        if(data.getFacebook().size() > 1)
            adapter.addData(data.getFacebook());

        // The adapter is attached only after all lists are added, so the list view first shows
        // rows when data is complete, and clicks are only handled from then on.
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onSocialMediaDataFailed() {
        // getActivity() is null once the fragment is detached, and getString would then fail, so a
        // late failure is ignored.
        if(getActivity() != null) {
            removeLoading();
            onShowDialogMessage(null, getString(R.string.err_request_error));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final SocialMediaDto socialMediaDto = adapter.getItem(position);
        // Header rows ignore clicks. Every other row needs confirmation before the app hands the
        // URL to another app.
        if(!socialMediaDto.getIsHeader()) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
            alertDialogBuilder.setMessage(getString(R.string.fragment_social_media_leave_app));
            alertDialogBuilder.setPositiveButton(R.string.ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The URL goes into an ACTION_VIEW intent, so whichever installed app
                            // handles that address opens it.
                            getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(socialMediaDto.getUrl())));
                        }
                    });
            // The cancel listener is empty, so the button only closes the dialog.
            alertDialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            alertDialogBuilder.show();
        }
    }
}
