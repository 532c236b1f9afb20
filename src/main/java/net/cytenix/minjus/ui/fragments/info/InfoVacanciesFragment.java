/*
 * Shows the list of organizations that have vacancies, loaded through InfoManager. onCreateView
 * starts the request, and the reply comes back through vacancyHandler to handleVacancyMessage,
 * which builds the adapter on success. Tapping an organization opens InfoVacanciesListFragment and
 * passes it the whole vacancies DTO plus the chosen name. onLoadFirstDetailFragment shows a splash
 * detail screen. If the data has not arrived yet, it sets a flag so the splash opens once the
 * first successful reply is handled.
 */
package net.cytenix.minjus.ui.fragments.info;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import net.cytenix.minjus.io.comm.api.InfoManager;
import net.cytenix.minjus.model.dto.info.InfoVacanciesDto;
import net.cytenix.minjus.model.listeners.InfoVacancyOrganizationClickedListener;
import net.cytenix.minjus.model.listeners.OnFragmentPopedListener;
import net.cytenix.minjus.ui.adapters.InfoVacancyOrganizationListAdapter;
import net.cytenix.minjus.ui.common.CustomFragment;
import net.cytenix.minjus.ui.fragments.INavContacts;
import net.cytenix.minjus.ui.fragments.INavInfo;
import net.cytenix.minjus.ui.interfaces.ListInterface;
import net.cytenix.minjus.utils.CLog;

import rijksoverheid.minvenj.R;

public class InfoVacanciesFragment extends CustomFragment implements InfoVacancyOrganizationClickedListener,
		INavContacts, ListInterface, INavInfo, OnFragmentPopedListener {

	private ListView vacancyOrganisationList;
	private InfoVacanciesDto vacancies;
	private InfoVacancyOrganizationListAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		View root = inflater.inflate(R.layout.fragment_info_vacancies, container, false);

		vacancyOrganisationList = (ListView) root.findViewById(R.id.fragment_vacancy_organization_list_listview);
		
		// The request is asynchronous, so the list stays empty until handleVacancyMessage attaches
		// an adapter.
		InfoManager.getVacancies(getActivity(), vacancyHandler);

		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
        setToolbarTitle(R.string.vacancies_organisations);
	}

	/**
	 * Created as a field initializer, so the no-argument Handler binds to the looper of the thread
	 * that constructs the fragment, and handleVacancyMessage runs there.
	 */
	private Handler vacancyHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			handleVacancyMessage(msg);
		}
	};


	public void handleVacancyMessage(Message msg) {
		CLog.v(getClass().getSimpleName() + ".handleVacancyMessage()");
		// A result that arrives after the fragment left its activity is dropped.
		if (!isAdded()) return;
		switch (msg.what) {
			case HANDLER_MSG_OK:
				vacancies = msg.getData().getParcelable(InfoVacanciesDto.INTENT_ID);
				// Each successful reply builds a new adapter and stores the DTO. Passing this
				// routes organization taps to onVacancyOrganizationClicked.
				adapter = new InfoVacancyOrganizationListAdapter(getActivity(), vacancies, this);
				vacancyOrganisationList.setAdapter(adapter);
				// The flag is cleared before the call so that a later reply does not open the
				// splash a second time.
				if (loadFirstDetailFragment) {
					loadFirstDetailFragment = false;
					onLoadFirstDetailFragment();
				}
				break;
			case HANDLER_MSG_NOT_OK:
			case HANDLER_MSG_ERROR:
				CLog.e(getClass().getSimpleName() + ".handleInfoMessage() HANDLER_MSG_NOT_OK or HANDLER_MSG_ERROR");
				break;
			// After showing the offline dialog, control falls through to default, which does
			// nothing.
			case HANDLER_MSG_OFFLINE:
				onShowDialogMessage((getString(R.string.err_offline_title)), (getString(R.string.err_offline)));
			default:
				break;
		}
	}

	/**
	 * Becomes true only when onLoadFirstDetailFragment runs before any adapter exists.
	 */
	private boolean loadFirstDetailFragment = false;

	@Override
	public void onLoadFirstDetailFragment() {

		// A non-null adapter means at least one successful reply has been handled, so the splash
		// can open at once.
		if (null != adapter) {
			selectSplash();
		} else {
			loadFirstDetailFragment = true;
		}
	}

	private void selectSplash() {
		SplashVacanciesFragment splashFragment = new SplashVacanciesFragment();
		// The splash reports its removal through fragmentPoped, which takes no action here.
		splashFragment.setFragmentPopedListener(this);
		this.addFragmentToMainContainer(splashFragment);
	}

	/**
	 * Vacancy organization list
	 */
	@Override
	public void onVacancyOrganizationClicked(String organization) {
		
			CUSTOM_VIEW_NAME = organization;
		  
			InfoVacanciesListFragment infoVacancyFragment = new InfoVacanciesListFragment();

			Bundle args = new Bundle();
			// The keys INTENT_ID and "organization" must match the ones
			// InfoVacanciesListFragment.onCreateView reads. There, the name selects this
			// organization's entries from the map.
			args.putParcelable(InfoVacanciesDto.INTENT_ID, vacancies);
			args.putString("organization", organization);
			infoVacancyFragment.setArguments(args);

			this.addFragmentToMainContainer(infoVacancyFragment);
	}

	@Override
	public void onRestoreStateAfterBack() {

	}

	@Override
	public void fragmentPoped() {
		
	}

}
