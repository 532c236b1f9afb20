/*
 * Loads and lists the top-100 social media posts for the type given in the arguments.
 * onActivityCreated requests the data from DataManager, and the reply is bound through
 * SocialMediaTop100Adapter. Tapping a post asks for confirmation before its URL is opened with
 * ACTION_VIEW. A loading indicator added in onCreateView is removed when the data or a failure
 * arrives.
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

import java.util.ArrayList;

import net.cytenix.minjus.io.comm.api.DataManager;
import net.cytenix.minjus.model.dto.news.SocialMediaDto;
import net.cytenix.minjus.ui.adapters.SocialMediaTop100Adapter;
import net.cytenix.minjus.ui.common.CustomFragment;
import net.cytenix.minjus.ui.interfaces.DetailInterface;

import rijksoverheid.minvenj.R;

public class SocialMediaTop100Fragment extends CustomFragment implements DataManager.SocialMediaData, AdapterView.OnItemClickListener, DetailInterface {
    public static String EXTRA_SOCIAL_MEDIA_TYPE = "EXTRA_SOCIAL_MEDIA_TYPE";

    private ListView listView;
    /**
     * This default is overwritten in onActivityCreated. If the key is missing, getInt yields 0,
     * not 1.
     */
    private int socialMediaType = 1;
    private SocialMediaTop100Adapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_socialmedia_main, container, false);
        listView = (ListView) view.findViewById(R.id.fragment_socialmedia_main);
        // The loading indicator stays until the data or a failure arrives, or until the parent's
        // fragmentPoped removes it.
        addLoading();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        socialMediaType = getArguments().getInt(EXTRA_SOCIAL_MEDIA_TYPE);
        // The type both selects the request and is passed on to the adapter when the reply
        // arrives.
        DataManager.getInstance(getActivity()).getSocialMediaTop100(this, socialMediaType);
    }

    @Override
    public void onSocialMediaDataRecieved(ArrayList<SocialMediaDto> socialMediaData) {
        // A reply after detachment is ignored, and the loading indicator is removed only inside
        // this guard.
        if (getActivity()!=null){
            // The Twitter post row layout is used for every type; the type itself goes to the
            // adapter as its last argument.
            adapter = new SocialMediaTop100Adapter(getActivity().getApplicationContext(), R.layout.list_item_social_media_post_twitter, socialMediaData, socialMediaType);
            listView.setAdapter(adapter);
            // The click listener is set only here, after the adapter exists, so onItemClick always
            // has an adapter to read.
            listView.setOnItemClickListener(this);
            removeLoading();
        }
    }

    @Override
    public void onSocialMediaDataFailed() {
        if (getActivity()!=null){
            removeLoading();
            onShowDialogMessage(null, getString(R.string.err_request_error));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final SocialMediaDto socialMediaDto = adapter.getItem(position);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        alertDialogBuilder.setMessage(getString(R.string.fragment_social_media_leave_app));
        alertDialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // ACTION_VIEW hands the parsed URL to whatever app handles it, which takes the
                // user out of this app.
                getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(socialMediaDto.getUrl())));
            }
        });
        // The cancel button does nothing extra, because AlertDialog buttons close the dialog
        // themselves.
        alertDialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        alertDialogBuilder.show();
    }
}
