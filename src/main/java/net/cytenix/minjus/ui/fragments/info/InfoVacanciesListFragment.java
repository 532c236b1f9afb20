/*
 * Shows the vacancies of one organization. It reads the vacancies DTO and the organization name
 * from the arguments that InfoVacanciesFragment.onVacancyOrganizationClicked sets. The back row
 * swaps in a fresh InfoVacanciesFragment. Tapping a vacancy opens WebViewGenericFragment on a URL
 * built from ApiConstants.INFO_VACANCY and the vacancy code, with caching on.
 */
package net.cytenix.minjus.ui.fragments.info;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.cytenix.minjus.io.comm.api.ApiConstants;
import net.cytenix.minjus.model.dto.info.InfoVacanciesDto;
import net.cytenix.minjus.model.dto.info.InfoVacancyDto;
import net.cytenix.minjus.model.listeners.InfoVacancyClickedListener;
import net.cytenix.minjus.ui.adapters.InfoVacancyListAdapter;
import net.cytenix.minjus.ui.common.CustomFragment;
import net.cytenix.minjus.ui.fragments.INavInfo;
import net.cytenix.minjus.ui.fragments.WebViewGenericFragment;
import net.cytenix.minjus.ui.interfaces.ListInterface;

import rijksoverheid.minvenj.R;

public class InfoVacanciesListFragment extends CustomFragment implements INavInfo,
		ListInterface, InfoVacancyClickedListener {

	private ListView mLvVacancy;
	private InfoVacanciesDto mVacancyList;
	private InfoVacancyListAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		// getArguments() is used without a null check, so the fragment must be created with both
		// arguments set.
		mVacancyList = getArguments().getParcelable(InfoVacanciesDto.INTENT_ID);
		String organization = getArguments().getString("organization");

		View root = inflater.inflate(R.layout.fragment_info_vacancy, container, false);
		TextView backView = (TextView) root.findViewById(R.id.tv_back_item);
		backView.setText(organization);

		mLvVacancy =(ListView) root.findViewById(R.id.fragment_info_vacancy_listview);

		RelativeLayout backItem = (RelativeLayout) root.findViewById(R.id.fragment_contacts_back_to_root_layout);

		backItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new instance is added rather than going back, so the organization list is
				// requested from InfoManager again.
				InfoVacanciesFragment infoVacanciesFragment = new InfoVacanciesFragment();
				addFragmentToMainContainer(infoVacanciesFragment);

			}
		});

		// The organization map is keyed by organization name, and its value is a list of
		// InfoVacancyDto. The name passed in must be one of the map's keys.
		adapter = new InfoVacancyListAdapter(getActivity(), mVacancyList.getOrganizationMap().get(organization), this);
		mLvVacancy.setAdapter(adapter);

		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onRestoreStateAfterBack() {
		
	}

	@Override
	public void onLoadFirstDetailFragment() {
		
	}

	@Override
	public void onVacancyClicked(InfoVacancyDto vacancy) {
		// Stores the vacancy name in CUSTOM_VIEW_NAME before the web view is pushed.
		CUSTOM_VIEW_NAME = vacancy.getName();
		WebViewGenericFragment webFragment = new WebViewGenericFragment();
		
		Bundle args = new Bundle();
		// The URL is the constant with the vacancy code appended. Caching is turned on here, while
		// news items turn it off.
		args.putString("INTENT_ID_WEBVIEW_GENERIC_URL_ID", ApiConstants.INFO_VACANCY + vacancy.getCode());
		args.putBoolean("INTENT_ID_WEBVIEW_USE_CACHE_ID", true);
		webFragment.setArguments(args);
		
		addFragmentToMainContainer(webFragment);
		
	}

}
