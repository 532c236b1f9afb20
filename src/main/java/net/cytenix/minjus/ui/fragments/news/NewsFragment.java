/*
 * Shows a paged news list, opens items in a web view and offers a filters screen. onCreateView
 * fetches the first page through newsHandler. While the filter-warning preference is true (it
 * defaults to true), it also starts a two-second timer that opens NewsSettingsFragment.
 * handleNewsMessage replaces the adapter contents, and handleNewBatchMessage appends the pages the
 * adapter requests through onNewBatchRequested. When a pushed web view or filters screen is
 * removed, fragmentPoped reloads the news. On single-screen layouts this happens every time; on
 * other layouts it happens only after the filters were shown, and then the first item is opened as
 * well.
 */
package net.cytenix.minjus.ui.fragments.news;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import net.cytenix.minjus.io.comm.api.NewsManager;
import net.cytenix.minjus.model.dto.news.NewDto;
import net.cytenix.minjus.model.dto.news.NewsDto;
import net.cytenix.minjus.model.listeners.NewsBatchRequestedListener;
import net.cytenix.minjus.model.listeners.NewsClickedListener;
import net.cytenix.minjus.model.listeners.OnFragmentPopedListener;
import net.cytenix.minjus.ui.adapters.NewsAdapter;
import net.cytenix.minjus.ui.common.CustomFragment;
import net.cytenix.minjus.ui.fragments.INavNews;
import net.cytenix.minjus.ui.fragments.WebViewGenericFragment;
import net.cytenix.minjus.ui.interfaces.ListInterface;
import net.cytenix.minjus.utils.CLog;
import net.cytenix.minjus.utils.Utils;

import rijksoverheid.minvenj.R;

public class NewsFragment extends CustomFragment implements NewsClickedListener, NewsBatchRequestedListener, OnFragmentPopedListener, INavNews, ListInterface {

	private NewsAdapter adapter;
	private ListView newsListview;
	/**
	 * Set by showFiltersFragment and consumed by fragmentPoped on layouts other than
	 * single-screen.
	 */
	private boolean needToRefreshOnPopup;
	private TextView empty;
	private ImageButton settings;
	/**
	 * The filters' auto-open timer, cancelled in onDestroyView.
	 */
	private CountDownTimer filtersTimer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, onCreateOptionsMenu is not called and the filters menu item never appears.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		View root = inflater.inflate(R.layout.fragment_news_news, container, false);

		newsListview = (ListView) root.findViewById(R.id.fragment_news_news_listview);
		empty = (TextView) root.findViewById(R.id.minjus_empty);
		empty.setText(R.string.empty_news);
		empty.setVisibility(View.GONE);
		NewsManager.getNews(getActivity(), newsHandler);


		// While the filter warning preference is set, open the news filters after two seconds
		if (Utils.getPrefs(getActivity()).getBoolean(
				"PREFS_NEWS_FILTER_WARNING", true)) {

			// The tick interval equals the total time, so onTick has nothing to do and onFinish
			// runs once after 2000 ms. Every new view starts its own timer.
			filtersTimer = new CountDownTimer(2000, 2000) {

				@Override
				public void onTick(long millisUntilFinished) {
				}

				@Override
				public void onFinish() {
					showFiltersFragment();
				}
			};
			filtersTimer.start();
		}

		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
        setToolbarTitle(R.string.fragment_news_section_news);
	}

	@Override
	public void onDestroyView() {
		// Once this list is left or covered the filters do not open by themselves; onCreateView
		// starts the timer again.
		if (filtersTimer != null) {
			filtersTimer.cancel();
		}
		super.onDestroyView();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.fragment_news, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.item_filters:
				showFiltersFragment();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	private Handler newsHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			handleNewsMessage(msg);
		}
	};

	public void handleNewsMessage(Message msg) {
		CLog.v(getClass().getSimpleName() + ".handleNewsMessage()");
		switch (msg.what) {
			case HANDLER_MSG_OK:
				NewsDto news = msg.getData().getParcelable(NewsDto.INTENT_ID);
				CLog.d("Remco", "initial news size:" + news.size());

				// The adapter field outlives a recreated view. It is attached again to the newly
				// inflated ListView before its items are replaced.
				if (adapter == null) {
					adapter = new NewsAdapter(getActivity(), news, NewsFragment.this, this);
					newsListview.setAdapter(adapter);
				} else {
					newsListview.setAdapter(adapter);
					adapter.setItems(news);
					adapter.notifyDataSetChanged();
				}
				// The empty label shows only when the fresh page has no items, including after a
				// reload that returns nothing.
				if (news.size() <= 0)
					empty.setVisibility(View.VISIBLE);
				else
					empty.setVisibility(View.GONE);

				// Handles a request deferred by onLoadFirstDetailFragment or set by fragmentPoped.
				// The flag is cleared first so the first item opens only once per request.
				if (needToLoadDetailFragment) {
					needToLoadDetailFragment = false;
					onLoadFirstDetailFragment();
				}
				CLog.d("Remco", "initial adatper size:" + adapter.getCount());
				break;
			case HANDLER_MSG_NOT_OK:
			case HANDLER_MSG_ERROR:
				CLog.e(getClass().getSimpleName() + ".handleNewsMessage() HANDLER_MSG_NOT_OK or HANDLER_MSG_ERROR");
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

	private Handler batchHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			handleNewBatchMessage(msg);
		}


	};

	public void handleNewBatchMessage(Message msg) {
		CLog.v(getClass().getSimpleName() + ".handleNewBatchMessage()");
		switch (msg.what) {
			case HANDLER_MSG_OK:
				NewsDto news = msg.getData().getParcelable(NewsDto.INTENT_ID);
				CLog.d("Remco", "new bactch size:" + news.size());

				// If a batch arrives before the first page, the batch itself becomes the adapter's
				// content. Otherwise it is appended to the existing items.
				if (adapter == null) {
					adapter = new NewsAdapter(getActivity(), news, NewsFragment.this, this);
					newsListview.setAdapter(adapter);
				} else {
					adapter.addBatch(news);
					adapter.notifyDataSetChanged();
				}
				CLog.d("Remco", "adapter size:" + adapter.getCount());
				break;
			case HANDLER_MSG_NOT_OK:
			case HANDLER_MSG_ERROR:
				CLog.e(getClass().getSimpleName() + ".handleNewsMessage() HANDLER_MSG_NOT_OK or HANDLER_MSG_ERROR");
				break;
			case HANDLER_MSG_OFFLINE:
				// An offline reply can arrive after the fragment has been detached.
				if (getActivity() != null)
					onShowDialogMessage((getString(R.string.err_offline_title)), (getString(R.string.err_offline)));
			default:
				break;
		}

	}

	/**
	 * Marks only the items equal to the given one as selected and clears all others. A null
	 * argument clears every selection, because equals(null) is false.
	 */
	private void handleSelectedItem(NewDto newsItem) {
		if (null != adapter) {
			for (NewDto item : adapter.getItems()) {

				if (item.equals(newsItem)) {
					item.setSelected(true);
				} else {
					item.setSelected(false);
				}
			}
			adapter.notifyDataSetChanged();
		}

	}

	/**
	 * NewsClickedListener
	 */
	@Override
	public void onNewClicked(NewDto newsItem) {
		// CUSTOM_VIEW_NAME becomes the item title, or null when no item is given.
		CUSTOM_VIEW_NAME = newsItem != null ? newsItem.getTitle() : null;

		handleSelectedItem(newsItem);
		if (newsItem != null) {
			CLog.w("title: " + newsItem.getTitle());
			// addLoading is called before the web view is pushed, and only for a real item.
			addLoading();
			WebViewGenericFragment webFragment = new WebViewGenericFragment();
			webFragment.setFragmentPopedListener(NewsFragment.this);

			Bundle args = new Bundle();
			args.putString("INTENT_ID_WEBVIEW_GENERIC_URL_ID", newsItem.getUrl());
			args.putBoolean("INTENT_ID_WEBVIEW_USE_CACHE_ID", false);
			webFragment.setArguments(args);

			addFragmentToMainContainer(webFragment);

		} else {
			// Without an item, a web view is still pushed, and it still reports back to
			// fragmentPoped.
			WebViewGenericFragment webFragment = new WebViewGenericFragment();
			webFragment.setFragmentPopedListener(NewsFragment.this);

			Bundle args = new Bundle();
			args.putString("INTENT_ID_WEBVIEW_GENERIC_URL_ID", "");
			args.putBoolean("INTENT_ID_WEBVIEW_USE_CACHE_ID", false);
			webFragment.setArguments(args);

			addFragmentToMainContainer(webFragment);
		}
	}

	@Override
	public void fragmentPoped() {
		CLog.v(getClass().getSimpleName() + ".fragmentPoped()");
		if (null != getActivity()) {
			// The singlescreen resource decides the layout mode. Single-screen layouts reload on
			// every pop; other layouts reload only when needToRefreshOnPopup was set.
			if (getResources().getBoolean(R.bool.singlescreen)) {
				NewsManager.getNews(getActivity(), newsHandler);
			} else {
				if (needToRefreshOnPopup) {
					needToRefreshOnPopup = false;
					// After the filters close, the reload also reopens the first item in the
					// detail pane through needToLoadDetailFragment.
					needToLoadDetailFragment = true;
					NewsManager.getNews(getActivity(), newsHandler);
				}
			}
		}
        // The title is restored on every pop, whether or not a reload was started.
        setToolbarTitle(R.string.fragment_news_section_news);
	}

	@Override
	public void onNewBatchRequested(int currentPosition, int currentListLength, int currentBatch) {
		CLog.v("Remco", getClass().getSimpleName() + ".onNewBatchRequested() currentBatch:" + currentBatch);
		// Only currentBatch is forwarded; the reply reaches handleNewBatchMessage through
		// batchHandler.
		NewsManager.getNewBatch(getActivity(), batchHandler, currentBatch);
	}

	/**
	 * Set while no adapter exists or after filters were closed; consumed by handleNewsMessage.
	 */
	private boolean needToLoadDetailFragment = false;

	@Override
	public void onLoadFirstDetailFragment() {

		if (null != adapter) {
			// Opens the first loaded item through the same path as a user tap, including its
			// selection highlight.
			onNewClicked(adapter.getItem(0));
		} else {
			needToLoadDetailFragment = true;
		}
	}

	@Override
	public void onRestoreStateAfterBack() {

	}

	private void showFiltersFragment() {
		// Set before the filters screen is pushed so that its removal triggers a reload in
		// fragmentPoped.
		needToRefreshOnPopup = true;
		NewsSettingsFragment settingsFragment = new NewsSettingsFragment();
		settingsFragment.setFragmentPopedListener(this);
		addFragmentToMainContainer(settingsFragment);
	}

}
