/*
 * Lists topics by name and serves as a section indexer for fast scrolling by first letter.
 * createSectionIndex runs from the constructor and from setItems. It maps each uppercase first
 * letter to the position of its first topic and stores the sorted letters as sections. getView
 * shows each topic's name and checks a single-screen resource flag. When the flag is set, every
 * row is clickable; otherwise the selected topic's row is disabled. Clicks go to the listener with
 * the topic and its position.
 */
package net.cytenix.minjus.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;

import net.cytenix.minjus.model.dto.topics.TopicDto;
import net.cytenix.minjus.model.dto.topics.TopicsDto;
import net.cytenix.minjus.model.listeners.TopicsClickedListener;
import net.cytenix.minjus.utils.CLog;

import rijksoverheid.minvenj.R;

public class TopicsAdapter extends BaseAdapter implements SectionIndexer {

	private TopicsDto topics;
	private LayoutInflater inflater;
	private HashMap<String, Integer> alphaIndexer;
	private String[] sections;
	private TopicsClickedListener listener ;

	/**
	 * The inflater is created only for a non-null context, and getView depends on it.
	 */
	public TopicsAdapter(Context context, TopicsDto topicsItems, TopicsClickedListener _listener) {
		topics = topicsItems;
		listener = _listener;

		if (context != null) {
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		createSectionIndex();
	}

	/**
	 * Replaces a null list with an empty TopicsDto, so count and item lookups still work before
	 * data arrives.
	 */
	public TopicsDto getItems() {
		if (topics == null)
			topics = new TopicsDto();
		return topics;
	}

	public void setItems(TopicsDto _topics) {
		topics = _topics;
		createSectionIndex();
	}

	/**
	 * Example: names Apple, banana, Avocado at positions 0, 1, 2 give the map A to 0 and B to 1,
	 * because Avocado's A is already present, so sections become A, B. Each name needs at least
	 * one character for substring.
	 */
	private void createSectionIndex() {
		alphaIndexer = new HashMap<>();
		int size = topics.getTopicsList().size();

		for (int x = 0; x < size; x++) {
			TopicDto s = topics.get(x);

			String ch = s.getName().substring(0, 1);
			// here I am just grabbing the first letter of the topic and converting to uppercase as the topic's index
			ch = ch.toUpperCase();

			// put only the first character Index into the HashMap. We are not interested in having duplicate indexes so we are not overriding if
			// already present.
			if (!alphaIndexer.containsKey(ch)) {
				alphaIndexer.put(ch, x);
			}

		}

		// Work out how many unique sections there are ie A,B,C,D etc
		Set<String> sectionLetters = alphaIndexer.keySet();

		// create a list from the set to sort
		ArrayList<String> sectionList = new ArrayList<>(sectionLetters);

		// Natural String order, so the section letters sort by character code.
		Collections.sort(sectionList);

		sections = new String[sectionList.size()];
		sectionList.toArray(sections);
	}

	@Override
	public int getCount() {
		return getItems().size();
	}

	@Override
	public TopicDto getItem(int position) {
		return getItems().getTopicsList().get(position);
	}

	@Override
	public long getItemId(int i) {
		// The position doubles as the row id, so ids are not stable across list changes.
		return i;
	}

	private static class ViewHolder {
		TextView title;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_item_topics_item, parent, false);
			holder.title = (TextView) convertView.findViewById(R.id.list_item_news_item_title);
			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();
		}

		final TopicDto dto = getItems().get(position);

		initItemLayout(holder, position, dto);


		// When the singlescreen boolean resource is true, every row, the selected one included,
		// stays enabled and clickable.
		if(inflater.getContext().getResources().getBoolean(R.bool.singlescreen)) {
			holder.title.setEnabled(true);
			convertView.setEnabled(true);

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					v.setSelected(true);
					// The topic is looked up again by position when the click happens, from the
					// list current at that moment.
					listener.onTopicClicked(getItems().get(position) , position);
				}
			});


		} else {

			// Otherwise the selected topic's row is disabled and its listener removed, so tapping
			// it again does nothing. Listeners are set or cleared on every bind because rows are
			// reused.
			if (dto.isSelected()) {
				CLog.d("Anouk", "SELECTED:" + dto.getName());
				holder.title.setEnabled(false);
				convertView.setEnabled(false);
				convertView.setOnClickListener(null);


			} else {
				CLog.d("Anouk", "not selected:" + dto.getName());
				holder.title.setEnabled(true);
				convertView.setEnabled(true);

				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						v.setSelected(true);
						listener.onTopicClicked(getItems().get(position) , position);

					}
				});
			}

		}
		return convertView;
	}

	private void initItemLayout(ViewHolder holder, final int position, TopicDto dto) {
		holder.title.setText(dto.getName());
	}

	@Override
	public int getPositionForSection(int section) {

		int pos = 0;

		try {
			// Returns the first position stored for that section's letter. With sections A, B from
			// the example above, section 1 gives position 1, and an index outside the array is
			// caught and yields 0.
			pos = alphaIndexer.get(sections[section]);
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		}
		return pos;
	}

	@Override
	public int getSectionForPosition(int position) {
		return 1;
	}

	@Override
	public Object[] getSections() {
		return sections;
	}
}
