/*
 * Lists the topics fetched by TopicsManager.getTopics, which is requested each time the view is
 * created, and opens a SingleTopicFragment for the clicked topic. The reply reaches
 * handleTopicsMessage through topicsHandler, which creates the TopicsAdapter once and refills it
 * on later replies. Selection marks are stored on the TopicDto items: a click marks only the
 * clicked item, and onRestoreStateAfterBack clears them all. A request for the first detail
 * fragment made before the adapter exists is remembered and then served by showing the splash once
 * topics arrive.
 */
package net.cytenix.minjus.ui.fragments.topics;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import net.cytenix.minjus.io.comm.api.TopicsManager;
import net.cytenix.minjus.model.dto.topics.TopicDto;
import net.cytenix.minjus.model.dto.topics.TopicsDto;
import net.cytenix.minjus.model.listeners.TopicsClickedListener;
import net.cytenix.minjus.ui.adapters.TopicsAdapter;
import net.cytenix.minjus.ui.common.CustomFragment;
import net.cytenix.minjus.ui.fragments.INavTopics;
import net.cytenix.minjus.ui.interfaces.ListInterface;
import net.cytenix.minjus.utils.CLog;

import rijksoverheid.minvenj.R;

public class TopicsFragment extends CustomFragment implements TopicsClickedListener, INavTopics, ListInterface {
	
	private TopicsAdapter adapter;
	
	private ListView topicsListview;
	
	/**
	 * Set when onLoadFirstDetailFragment runs before any topics have loaded. It is cleared when
	 * handleTopicsMessage serves it, so it fires once.
	 */
	private boolean loadFirstDetailFragment = false;
	
	private Handler topicsHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			handleTopicsMessage(msg);
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_topics, container, false);
		
		topicsListview = (ListView) root.findViewById(R.id.fragment_topics_listview);
		
		TopicsManager.getTopics(getActivity(), topicsHandler);
		
		return root;
	}
	
	public void handleTopicsMessage(Message msg) {
		CLog.v(getClass().getSimpleName() + ".handleTopicsMessage()");
		
		switch (msg.what) {
		case HANDLER_MSG_OK:
			TopicsDto topics = msg.getData().getParcelable(TopicsDto.INTENT_ID);
			
			// On a later reply, for example after the view is rebuilt, the existing adapter is
			// attached to the new ListView and given the new items.
			if (adapter == null) {
				adapter = new TopicsAdapter(getActivity(), topics, this);
				topicsListview.setAdapter(adapter);
			} else {
				topicsListview.setAdapter(adapter);
				adapter.setItems(topics);
				adapter.notifyDataSetChanged();
			}
			
			if (loadFirstDetailFragment) {
				loadFirstDetailFragment = false;
				onLoadFirstDetailFragment();
			}
			break;
		
		case HANDLER_MSG_NOT_OK:
		// Failures are only logged. The list stays as it was, and a pending first-detail request
		// remains pending.
		case HANDLER_MSG_ERROR:
			CLog.e(getClass().getSimpleName() + ".handleTopicsMessage() HANDLER_MSG_NOT_OK or HANDLER_MSG_ERROR");
			break;
			
		case HANDLER_MSG_OFFLINE:
			onShowDialogMessage(getString(R.string.err_offline_title), getString(R.string.err_offline));
			break;
			
		default:
			break;
		}
	}
	
	@Override
	public void onTopicClicked(TopicDto topicItem, int position) {
		CLog.d("topicItem.getName(): "+topicItem.getName());
		CUSTOM_VIEW_NAME = topicItem.getName();
		
		// Marks the clicked item before the detail fragment is added.
		handleSelectedItems(topicItem);
		
		SingleTopicFragment topicFragment = new SingleTopicFragment();
		Bundle args = new Bundle();
		args.putParcelable(TopicDto.INTENT_ID, topicItem);
		topicFragment.setArguments(args);
		addFragmentToMainContainer(topicFragment);
	}
	
	private void handleSelectedItems(TopicDto topicItem) {
		// set all markups to false
		if (adapter != null) {
			// Clears every item in the adapter's current list. With a null argument, as from
			// onRestoreStateAfterBack, no item ends up selected.
			for (TopicDto dto : adapter.getItems().getTopicsList()) {
				dto.setSelected(false);
			}
		}

		if (topicItem != null) {
			// set topicItem selected true
			topicItem.setSelected(true);
		}

		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
	
	public void loadSplash() {
		SplashTopicFragment splashFrag = new SplashTopicFragment();
		addFragmentToMainContainer(splashFrag);
	}

	@Override
	public void onLoadFirstDetailFragment() {
		// adapter is assigned only on a successful reply, so it serves as the test for whether
		// topics have loaded.
		if (adapter != null) {
			loadSplash();
		} else {
			loadFirstDetailFragment = true;
		}
	}

	@Override
	public void onRestoreStateAfterBack() {
		handleSelectedItems(null);
	}

}
