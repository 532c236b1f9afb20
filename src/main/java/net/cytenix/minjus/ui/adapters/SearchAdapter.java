/*
 * Shows search results in a list, with a title, subtitle and type icon on each row. Row taps are
 * passed to a listener, and binding the last row tells that listener the end was reached so it can
 * fetch more. addItems appends further results to the same list and refreshes the view, and
 * getItems hands out a copy. A null item list is treated as empty by getCount and is replaced with
 * an empty list by getItems and addItems.
 */
package net.cytenix.minjus.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import net.cytenix.minjus.model.dto.search.SearchDto;

import rijksoverheid.minvenj.R;

public class SearchAdapter extends BaseAdapter {
	private Context context;
	private final LayoutInflater inflater;
	private CopyOnWriteArrayList<SearchDto> items;

	private final SearchListClickedListener listener;

	public interface SearchListClickedListener {

		public void onListItemClicked(SearchDto item);

		public void onListEndReached();
	}

	public SearchAdapter(Context context,
			CopyOnWriteArrayList<SearchDto> items,
			SearchListClickedListener listener) {
		this.context = context;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items = items;
		this.listener = listener;
	}

	private static class ViewHolder {
		TextView title;
		TextView subTitle;
		ImageView type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.list_item_search_item, parent, false);
			holder = new ViewHolder();
			holder.title = (TextView) convertView
					.findViewById(R.id.list_item_title);
			holder.subTitle = (TextView) convertView
					.findViewById(R.id.list_item_subtitle);
			holder.type = (ImageView) convertView
					.findViewById(R.id.list_item_image_type);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The item is fetched on each bind and captured by the click listener, so a recycled row
		// reports the item it currently shows.
		final SearchDto item = getItem(position);

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (listener != null) {
					listener.onListItemClicked(item);
				}
			}
		});

		holder.title.setText(item.getTitle());
		holder.subTitle.setText(item.getSubtitle());
		holder.type.setImageDrawable(item.getIconByType(context));
		
		// This fires on every bind of the last position, not once per batch: with 20 items, each
		// bind of position 19 calls onListEndReached.
		if (position == (getCount() - 1) && listener != null) {
			listener.onListEndReached();
		}

		return convertView;
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public SearchDto getItem(int position) {
		return items != null ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Get all items
	 */
	public ArrayList<SearchDto> getItems() {
		if (items == null) {
			items = new CopyOnWriteArrayList<SearchDto>();
		}

		// Copies into a new ArrayList, so later addItems calls do not change a list already
		// returned.
		ArrayList<SearchDto> temp = new ArrayList<SearchDto>();
		for (SearchDto searchDto : items) {
			temp.add(searchDto);
		}

		return temp;
	}

	/**
	 * Add items to the existing items
	 */
	public void addItems(CopyOnWriteArrayList<SearchDto> newItems) {
		if (items == null) {
			items = new CopyOnWriteArrayList<SearchDto>();
		}

		// newItems must not be null, because the for-each loop dereferences it.
		for (SearchDto searchDto : newItems) {
			items.add(searchDto);
		}

		// Tells attached views to rebind, so the appended rows appear.
		notifyDataSetChanged();
	}
}
