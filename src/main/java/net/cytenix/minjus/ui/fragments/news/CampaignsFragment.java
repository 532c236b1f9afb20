/*
 * Lists news campaigns: either all of them, or the single campaign behind a search result.
 * onCreateView chooses the request from the arguments. When an "INTENT_SEARCH_RESULT" key is
 * present it fetches that result's internal link; otherwise it fetches every campaign. Replies
 * reach handleCampaignMessage through campaignHandler, and a successful reply replaces the list
 * adapter. Whether searchResult is set also decides whether onResume sets the toolbar title.
 */
package net.cytenix.minjus.ui.fragments.news;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import net.cytenix.minjus.io.comm.api.NewsManager;
import net.cytenix.minjus.model.dto.news.CampaignsDto;
import net.cytenix.minjus.model.dto.search.SearchDto;
import net.cytenix.minjus.ui.adapters.CampaignsAdapter;
import net.cytenix.minjus.ui.common.CustomFragment;
import net.cytenix.minjus.ui.fragments.INavNews;
import net.cytenix.minjus.utils.CLog;

import rijksoverheid.minvenj.R;

public class CampaignsFragment extends CustomFragment implements INavNews {

	private ListView campaignListview;
	private SearchDto searchResult;

	public static CampaignsFragment newInstance(Bundle args) {
		CampaignsFragment myFragment = new CampaignsFragment();

        // With null args the fragment has no arguments, which onCreateView treats as the "all
        // campaigns" case.
        if (null != args) {
            myFragment.setArguments(args);
        }

		return myFragment;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
							 Bundle savedInstanceState) {

		View root = inflater.inflate(R.layout.fragment_news_campaigns, container, false);

		campaignListview = (ListView) root.findViewById(R.id.fragment_news_campaigns_listview);

		// The key can be present with a null value. In that case the activity is finished instead
		// of loading anything.
		if (getArguments() != null && getArguments().containsKey("INTENT_SEARCH_RESULT")) {
			searchResult = getArguments().getParcelable("INTENT_SEARCH_RESULT");
			if (null != searchResult) {
				NewsManager.getCampaignById(getActivity(), searchResult.getInternalLink(), campaignHandler);
			} else {
				getActivity().finish();
			}
		} else {
			NewsManager.getCampaigns(getActivity(), campaignHandler);
            setToolbarTitle(R.string.fragment_news_section_campaigns);
		}

		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		// A search-result campaign leaves the toolbar title unchanged; only the full list sets its
		// section title.
		if (!isSearchResult()) {
            setToolbarTitle(R.string.fragment_news_section_campaigns);
		}
	}

	private Handler campaignHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			handleCampaignMessage(msg);
		}
	};

	public void handleCampaignMessage(Message msg) {
		CLog.v(getClass().getSimpleName() + ".handleCampaignMessage()");
		switch (msg.what) {
			case HANDLER_MSG_OK:
				CampaignsDto campaigns = msg.getData().getParcelable(CampaignsDto.INTENT_ID);
				// A new adapter is built on every successful reply, replacing whatever the list
				// showed before.
				CampaignsAdapter adapter = new CampaignsAdapter(getActivity(), campaigns);
				campaignListview.setAdapter(adapter);
				break;
			case HANDLER_MSG_NOT_OK:
			case HANDLER_MSG_ERROR:
				CLog.e(getClass().getSimpleName() + ".handleCampaignMessage() HANDLER_MSG_NOT_OK or HANDLER_MSG_ERROR");
				break;
			// After the dialog, control falls through to default, which does nothing.
			case HANDLER_MSG_OFFLINE:
				// An offline reply can arrive after the fragment has been detached.
				if (getActivity() != null)
					onShowDialogMessage((getString(R.string.err_offline_title)), (getString(R.string.err_offline)));
			default:
				break;
		}
	}

	private boolean isSearchResult() {
		return null != searchResult;
	}

}
