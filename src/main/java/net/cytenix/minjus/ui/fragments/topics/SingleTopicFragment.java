/*
 * Shows one topic's title, description, image, logo, news blocks and up to two action buttons, and
 * offers a share menu item when the topic has a non-empty share URL. The topic comes from the
 * arguments. In search mode it is instead requested from TopicsManager with the result's internal
 * link and handed to handleTopicMessage through topicHandler. displayTopicInfo fills every view
 * and decides what each button does: article and FAQ buttons open ArticlesFragment through
 * onClick, list buttons open the browser, and a topic with an endpoint opens BoeteFragment. The
 * hasShareMenuItem flag, changed through setShareMenuItemVisibility, drives onPrepareOptionsMenu.
 */
package net.cytenix.minjus.ui.fragments.topics;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import net.cytenix.minjus.io.comm.api.ImageDownloadService;
import net.cytenix.minjus.io.comm.api.TopicsManager;
import net.cytenix.minjus.model.dto.news.NewsActualDto;
import net.cytenix.minjus.model.dto.news.NewsButtonDto;
import net.cytenix.minjus.model.dto.search.SearchDto;
import net.cytenix.minjus.model.dto.topics.TopicDto;
import net.cytenix.minjus.model.dto.topics.TopicsDto;
import net.cytenix.minjus.model.listeners.OnFragmentPopedListener;
import net.cytenix.minjus.ui.common.CustomActivity;
import net.cytenix.minjus.ui.common.CustomFragment;
import net.cytenix.minjus.ui.fragments.INavTopics;
import net.cytenix.minjus.ui.interfaces.DetailInterface;
import net.cytenix.minjus.utils.CLog;

import rijksoverheid.minvenj.R;

/**
 * Shows one topic, taken from the arguments or fetched by the internal link of a search result.
 * Only in search mode does the topic arrive later, through topicHandler.
 */
public class SingleTopicFragment extends CustomFragment implements OnClickListener, INavTopics, DetailInterface, OnFragmentPopedListener {

	TextView title, description;
	ImageView image, logo;
	Button buttonOne, buttonTwo;
	ImageButton buttonOneInfo, buttonTwoInfo;
	LinearLayout actualBlocksRoot;
	/**
	 * Kept from onCreateView so displayTopicInfo can inflate news blocks later, including when the
	 * topic only arrives with the search reply.
	 */
	private LayoutInflater mInflater;
	/**
	 * Null until it is read from the arguments or, in search mode, from the loaded reply; every
	 * display, button and share path reads it.
	 */
	private TopicDto topic;
	/**
	 * Created in onCreateView and passed to ImageDownloadService for the logo download.
	 */
	private Handler runOnUiHandler;
	/**
	 * Non-null only in search mode; isSearchResult tests exactly this.
	 */
	private SearchDto searchResult;
	/**
	 * Read by onPrepareOptionsMenu; change it only through setShareMenuItemVisibility so that the
	 * menu is rebuilt.
	 */
	private boolean hasShareMenuItem;

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
	 * replies from TopicsManager run on that thread and may update views.
	 */
	private Handler topicHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			handleTopicMessage(msg);
		}
	};

	/**
	 * Arguments are attached only when non-null; a fragment built with null has none, and
	 * onCreateView then only logs a warning.
	 */
	public static SingleTopicFragment newInstance(Bundle args) {
		SingleTopicFragment myFragment = new SingleTopicFragment();
		if (args != null) myFragment.setArguments(args);
		return myFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Required so that onCreateOptionsMenu and onPrepareOptionsMenu are called for the share
		// item.
		setHasOptionsMenu(true);
	}

	@Override
	@SuppressLint("NewApi")
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mInflater = inflater;
		View root = inflater.inflate(R.layout.fragment_topics_single_topic, container, false);

		title = (TextView) root.findViewById(R.id.fragment_topics_single_topic_title);
		description = (TextView) root.findViewById(R.id.fragment_topics_single_topic_description);
		image = (ImageView) root.findViewById(R.id.fragment_topics_single_topic_image);
		logo = (ImageView) root.findViewById(R.id.fragment_topics_single_topic_logo);
		buttonOne = (Button) root.findViewById(R.id.fragment_topics_single_topic_button_1);
		buttonOneInfo = (ImageButton) root.findViewById(R.id.fragment_topics_single_topic_button_1_info);
		buttonTwo = (Button) root.findViewById(R.id.fragment_topics_single_topic_button_2);
		buttonTwoInfo = (ImageButton) root.findViewById(R.id.fragment_topics_single_topic_button_2_info);
		actualBlocksRoot = (LinearLayout) root.findViewById(R.id.fragment_topics_single_topic_actual_root);

		runOnUiHandler = new Handler();

		// A topic argument wins over a search result: when both keys are present, the search
		// result is ignored and no request is made.
		if (getArguments() != null && getArguments().containsKey(TopicDto.INTENT_ID)) {
			topic = getArguments().getParcelable(TopicDto.INTENT_ID);
		} else if (getArguments() != null && getArguments().containsKey("INTENT_SEARCH_RESULT")) {
			searchResult = getArguments().getParcelable("INTENT_SEARCH_RESULT");
			if (searchResult != null) {
				// Asynchronous: the view is returned empty and is filled when topicHandler
				// receives the reply.
				TopicsManager.getSingleTopics(getActivity(), searchResult.getInternalLink(), topicHandler);
			} else {
				// A search-result key holding null cannot be loaded, so the hosting activity is
				// closed.
				getActivity().finish();
			}
		} else {
			CLog.w(getClass().getSimpleName() + "onCreateView() Houston, we have a problem: getArguments() == null");
		}

		// In search mode the display waits for handleTopicMessage, because topic is still null
		// here.
		if (!isSearchResult()) {
			if (topic != null) {
				displayTopicInfo();
			} else {
				CLog.e(getClass().getSimpleName() + ".onCreateView(): ERROR contact == null");
			}
		}

		return root;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.fragment_topic, menu);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		MenuItem item = menu.findItem(R.id.item_share);
		// Runs on every menu rebuild, so the item follows the current flag, which starts false.
		item.setVisible(hasShareMenuItem);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		switch (item.getItemId()) {
			case R.id.item_share:
				shareTopic();
				handled = true;
				break;

			default:
				// Any other item falls through to the default handling.
				handled = super.onOptionsItemSelected(item);
				break;
		}

		return handled;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Share is offered only for a non-empty share URL. In search mode topic is still null on
		// the first resume; handleTopicMessage shows the item once the topic is loaded.
		if (topic != null && !TextUtils.isEmpty(topic.getShareUrl())) {
			setShareMenuItemVisibility(true);
		}
	}

	/**
	 * Handles each reply from TopicsManager.getSingleTopics. Only the OK and offline codes are
	 * acted on; every other code is ignored without a message.
	 */
	public void handleTopicMessage(Message msg) {
		CLog.v(getClass().getSimpleName() + ".handleTopicMessage()");
		// A reply that comes after the user left the screen has nothing to show on.
		if (!isAdded()) {
			return;
		}
		switch (msg.what) {
			case HANDLER_MSG_OK:
				// The reply carries the topic under TopicsDto.INTENT_ID, not TopicDto.INTENT_ID,
				// even though a single TopicDto is read.
				topic = msg.getData().getParcelable(TopicsDto.INTENT_ID);
				displayTopicInfo();
				// onResume ran before the topic was loaded, so share is offered from here.
				if (!TextUtils.isEmpty(topic.getShareUrl())) {
					setShareMenuItemVisibility(true);
				}
				break;
			case HANDLER_MSG_OFFLINE:
				onShowDialogMessage(getString(R.string.err_offline_title), getString(R.string.err_offline));
				break;
			default:
				break;
		}
	}

	@Override
	public void onClick(View view) {
		// Outside search mode, any click handled here hides the share item before the next screen
		// is added; in search mode the item is left as it is.
		if (!isSearchResult()) {
			setShareMenuItemVisibility(false);
		}

		switch (view.getId()) {
			case R.id.fragment_topics_single_topic_button_1:
				CLog.v(getClass().getSimpleName() + ".onClick() more articles clicked");
				ArticlesFragment articlesFragment = new ArticlesFragment();
				Bundle argsArticles = new Bundle();
				// Both buttons pass the same TopicDto to ArticlesFragment; the articles flag
				// selects articles (true) or FAQs (false).
				argsArticles.putParcelable(TopicDto.INTENT_ID, topic);
				argsArticles.putBoolean("articles", true);
				articlesFragment.setArguments(argsArticles);

				// Outside search mode the fragment's own addFragmentToMainContainer is used. In
				// search mode the call goes to the host, which must be a CustomActivity for the
				// cast to succeed.
				if (!isSearchResult()) {
					addFragmentToMainContainer(articlesFragment);
				} else {
					((CustomActivity) getActivity()).addFragmentToMainContainer(articlesFragment);
				}
				break;

			case R.id.fragment_topics_single_topic_button_2:
				CLog.v(getClass().getSimpleName() + ".onClick() faqs clicked");
				ArticlesFragment faqsFragment = new ArticlesFragment();
				Bundle argsFaqs = new Bundle();
				argsFaqs.putParcelable(TopicDto.INTENT_ID, topic);
				argsFaqs.putBoolean("articles", false);
				faqsFragment.setArguments(argsFaqs);

				if (!isSearchResult()) {
					addFragmentToMainContainer(faqsFragment);
				} else {
					((CustomActivity) getActivity()).addFragmentToMainContainer(faqsFragment);
				}
				break;

			default:
				break;
		}
	}

	@Override
	public void fragmentPoped() {
		// Called when the BoeteFragment opened by openBoete, which registers this fragment as its
		// listener, is popped; it restores the topics title.
		setToolbarTitle(R.string.bottom_bar_topics_text);
	}

	/**
	 * Fills all views from topic, which must be non-null. Buttons are set up in one of three
	 * cases: an endpoint; otherwise entries in the button list; otherwise the article and FAQ
	 * lists. Each call appends another set of news blocks to actualBlocksRoot.
	 */
	private void displayTopicInfo() {
		title.setText(topic.getName());
		description.setText(topic.getDescription());

		// Without an image URL the image is removed from the layout. An endpoint later makes it
		// visible again with a fixed drawable.
		if (topic.getImage() != null && topic.getImage().length() > 0) {
			ImageLoader.getInstance().displayImage(topic.getImage(), image);
		} else {
			image.setVisibility(View.GONE);
		}

		if (topic.getLogo() != null && topic.getLogo().length() > 0) {
			logo.setVisibility(View.VISIBLE);
			// The logo goes through ImageDownloadService with runOnUiHandler, while the main image
			// uses the shared ImageLoader instance.
			ImageDownloadService.downloadImage(topic.getLogo(), logo, null, getActivity(), runOnUiHandler);
		}

		//Handle actuals / newsblocks
		if (topic.getActuals().size() > 0) {
			// Adds one inflated block per news item, in list order.
			for (int index = 0; index < topic.getActuals().size(); index++) {
				final NewsActualDto newsActual = topic.getActuals().get(index);

				actualBlocksRoot.setVisibility(View.VISIBLE);
				LinearLayout actualBlock = (LinearLayout) mInflater.inflate(R.layout.actual_news_block, null);

				TextView newsBlockTitle = (TextView) actualBlock.findViewById(R.id.actual_news_block_title);
				TextView newsBlockDate = (TextView) actualBlock.findViewById(R.id.actual_news_block_date);
				TextView newsBlockIntro = (TextView) actualBlock.findViewById(R.id.actual_news_block_intro);
				TextView newsBlockUrl = (TextView) actualBlock.findViewById(R.id.actual_news_block_url);

				newsBlockTitle.setText(newsActual.getTitle());
				newsBlockDate.setText(newsActual.getDate());
				newsBlockIntro.setText(newsActual.getIntro());

				// The link row is shown only for a non-empty URL. Each listener captures its own
				// newsActual, so every block opens its own link.
				if (newsActual.getUrl() != null && !newsActual.getUrl().equals("")) {
					newsBlockUrl.setVisibility(View.VISIBLE);
					newsBlockUrl.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							openBrowser(newsActual.getUrl());
						}
					});
				}
				actualBlocksRoot.addView(actualBlock);
			}
		}

		//If the topic has an endpoint, the endpoint has priority over the other stuff...
		if (topic.getEndpoint() != null && topic.getEndpoint().length() > 0) {
			// Endpoint case: button two always opens BoeteFragment for this topic, and button one
			// follows the rule below.
			image.setVisibility(View.VISIBLE);
			image.setBackgroundResource(R.drawable.img_boetes); //hardcoded, yeah!
			buttonTwo.setText(R.string.choose_a_topic);
			buttonTwo.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					CLog.v(getClass().getSimpleName() + ".onClick() choose a topic clicked");
					openBoete(topic);
				}
			});

			Log.d("dev", "src: " + topic.getSrc());
			// Button one is hidden only when there are no articles and src is empty; otherwise it
			// opens the articles.
			if (!(topic.getArticlesList().size() > 0) && topic.getSrc().equals("")) {
				buttonOne.setVisibility(View.GONE);
			} else {
				buttonOne.setOnClickListener(this);
			}

			// Only the topic named exactly Boetes replaces both labels. When it has at least one
			// button entry, button one is shown again and opens that entry's URL instead of the
			// articles, even if the previous check hid it.
			if (topic.getName().equals("Boetes")) {
				buttonTwo.setText(R.string.fragment_topics_fine_price);

				if (topic.getButtons().size() > 0) {
					buttonOne.setText(R.string.more_articles);
					buttonOne.setVisibility(View.VISIBLE);
					buttonOne.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							openBrowser(topic.getButtons().get(0).getUrl());
						}
					});
				}
			}
		} else {
			// No endpoint: the first entry in the button list supplies button one's label and
			// browser link.
			if (topic.getButtons().size() > 0) {
				buttonOne.setText(topic.getButtons().get(0).getLabel());
				buttonOne.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						openBrowser(topic.getButtons().get(0).getUrl());
					}
				});

				// The info icon appears only when the first entry has non-empty info text, which
				// the dialog then shows.
				if (topic.getButtons().get(0).getInfo() != null && topic.getButtons().get(0).getInfo() != "" && !topic.getButtons().get(0).getInfo().isEmpty()) {
					buttonOneInfo.setVisibility(View.VISIBLE);
					buttonOneInfo.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							showInfoDialog(topic.getButtons().get(0).getInfo());
						}
					});
				}

				// Button two prefers the FAQ list. A second button entry fills it only when there
				// are no FAQs, and with neither it is removed.
				if (topic.getFaqsList().size() > 0) {
					buttonTwo.setOnClickListener(this);
				} else if (topic.getButtons().size() > 1) {
					buttonTwo.setText(topic.getButtons().get(1).getLabel());
					buttonTwo.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							openBrowser(topic.getButtons().get(1).getUrl());
						}
					});

					if (topic.getButtons().get(1).getInfo() != null && topic.getButtons().get(1).getInfo() != "" && !topic.getButtons().get(1).getInfo().isEmpty()) {
						buttonTwoInfo.setVisibility(View.VISIBLE);
						buttonTwoInfo.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								showInfoDialog(topic.getButtons().get(1).getInfo());
							}
						});
					}
				} else {
					buttonTwo.setVisibility(View.GONE);
				}

			} else {
				// No button entries: each button opens its list through onClick, or is removed
				// when that list is empty.
				if (topic.getArticlesList().size() > 0) {
					buttonOne.setOnClickListener(this);
				} else {
					buttonOne.setVisibility(View.GONE);
				}
				if (topic.getFaqsList().size() > 0) {
					buttonTwo.setOnClickListener(this);
				} else {
					buttonTwo.setVisibility(View.GONE);
				}
			}
		}

		// When only one info icon is shown, the other becomes INVISIBLE instead of GONE so that it
		// still takes its space. Example: the first entry has info and the second has none, so
		// buttonTwoInfo goes from GONE to INVISIBLE.
		if (buttonOneInfo.getVisibility() == View.VISIBLE && buttonTwoInfo.getVisibility() == View.GONE) {
			buttonTwoInfo.setVisibility(View.INVISIBLE);
		}

		if (buttonTwoInfo.getVisibility() == View.VISIBLE && buttonOneInfo.getVisibility() == View.GONE) {
			buttonOneInfo.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Registers this fragment as the pop listener so that fragmentPoped resets the title when the
	 * Boete screen is closed.
	 */
	private void openBoete(TopicDto topic) {
		BoeteFragment boete = new BoeteFragment();
		Bundle argsBoete = new Bundle();
		argsBoete.putParcelable(TopicDto.INTENT_ID, topic);
		boete.setArguments(argsBoete);
		boete.setFragmentPopedListener(this);

		addFragmentToMainContainer(boete);
	}

	/**
	 * Hands the URL to whatever activity handles ACTION_VIEW; startActivity throws
	 * ActivityNotFoundException if none does.
	 */
	private void openBrowser(String url) {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW);
		browserIntent.setData(Uri.parse(url));
		startActivity(browserIntent);
	}

	/**
	 * A message dialog with a single OK button; its null listener means the button only dismisses
	 * the dialog.
	 */
	private void showInfoDialog(String text) {
		// create an Alert Dialog
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
		// Set the message
		alertDialogBuilder.setMessage(text);
		// Set OK button
		alertDialogBuilder.setPositiveButton(R.string.ok, null);
		// show dialog
		alertDialogBuilder.show();
	}

	private boolean isSearchResult() {
		return searchResult != null;
	}

	/**
	 * Stores the flag and asks the activity to rebuild the options menu, which calls
	 * onPrepareOptionsMenu. When the fragment is detached, only the flag changes, and the next
	 * menu build uses it.
	 */
	private void setShareMenuItemVisibility(boolean visible) {
		hasShareMenuItem = visible;
		if (getActivity() != null) {
			getActivity().supportInvalidateOptionsMenu();
		}
	}

	/**
	 * Does nothing without a non-empty share URL. Otherwise it sends the URL as plain text through
	 * a chooser titled with share_through.
	 */
	private void shareTopic() {
		if (topic != null && topic.getShareUrl() != null && topic.getShareUrl().length() > 0) {
			Intent sharingIntent = new Intent(Intent.ACTION_SEND);
			sharingIntent.setType("text/plain");
			sharingIntent.putExtra(Intent.EXTRA_TEXT, topic.getShareUrl());
			startActivity(Intent.createChooser(sharingIntent, getString(R.string.share_through)));
		}
	}
}
