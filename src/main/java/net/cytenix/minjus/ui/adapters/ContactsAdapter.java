/*
 * Lists contacts nearest first relative to a given location, with each row showing the contact id
 * and its distance. The constructor sorts the caller's list in place with distanceComparator, so
 * position order is distance order from then on. Tapping a row passes the contact at that position
 * to the ContactClickedListener.
 */
package net.cytenix.minjus.ui.adapters;

import android.content.Context;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.cytenix.minjus.model.dto.BaseContactDto;
import net.cytenix.minjus.model.listeners.ContactClickedListener;

import rijksoverheid.minvenj.R;

public class ContactsAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<BaseContactDto> contactList;
	private ContactClickedListener clickedListener;
	/**
	 * Reference point for both the sort and the shown distance; it must be non-null when the
	 * constructor sorts.
	 */
	private Location here;
	/**
	 * Format string from resources, filled with a whole number and a unit string.
	 */
	private String distance;
	/**
	 * Orders contacts by distance from `here` in metres. A NumberFormatException counts the pair
	 * as equal.
	 */
	private Comparator<BaseContactDto> distanceComparator = new Comparator<BaseContactDto>() {
		@Override
		public int compare(BaseContactDto lhs, BaseContactDto rhs) {
			// The same instance on both sides counts as equal without any measuring.
			if(lhs == rhs) return 0;
			try {
				Location lhsLoc = new Location("lhs");
				lhsLoc.setLatitude(lhs.getLatitude());
				lhsLoc.setLongitude(lhs.getLongitude());
				Location rhsLoc = new Location("rhs");
				rhsLoc.setLatitude(rhs.getLatitude());
				rhsLoc.setLongitude(rhs.getLongitude());
				float rhsResults[] = new float[3];
				float lhsResults[] = new float[3];
				// distanceBetween writes the distance in metres into element 0; the later elements
				// hold bearings and are not read.
				Location.distanceBetween(here.getLatitude(), here.getLongitude(), rhs.getLatitude(), rhs.getLongitude(), rhsResults);
				Location.distanceBetween(here.getLatitude(), here.getLongitude(), lhs.getLatitude(), lhs.getLongitude(), lhsResults);
				return Float.compare(lhsResults[0], rhsResults[0]);
			} catch (NumberFormatException NFE) {
				return 0;
			}
		}
	};
	
	private static class ViewHolder {
		TextView title;
		TextView distance;
	}

	public ContactsAdapter(Context context, List<BaseContactDto> contactItems, ContactClickedListener listener, Location loc) {
		this.contactList = contactItems;
		this.clickedListener = listener;
		this.here = loc;
		this.distance = context.getString(R.string.distance);
		// Sorting changes the list that was passed in, so the caller sees the same new order.
		Collections.sort(this.contactList, distanceComparator);
		if (context != null) { this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); }
	}

	@Override
	public int getCount() {
		return getItems().size();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_contact_list_item, parent, false);

			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.list_item_contact_list_item_title);
			holder.distance = (TextView) convertView.findViewById(R.id.list_item_contact_list_item_distance);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		initItemLayout(holder, position);

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The contact is looked up at click time, so it reflects the list as it is when
				// tapped.
				clickedListener.onContactClicked(getItems().get(position));
			}
		});

		return convertView;
	}

	private void initItemLayout(ViewHolder holder, int position) {
		holder.title.setText(getItems().get(position).getContactId());
		float results[] = new float[3];
		Location.distanceBetween(here.getLatitude(), here.getLongitude(), getItems().get(position).getLatitude(), getItems().get(position).getLongitude(), results);
		// Above 1,000,000 m the unknown text is shown. Above 1000 m, whole kilometres are shown,
		// truncated, so 2,999 m gives 2 km. Otherwise whole metres are shown, so 999.7 m gives 999
		// m.
		if (results[0] > 1000000) {
			holder.distance.setText(R.string.distance_unknown);
		} else if (results[0] > 1000.0f) {
			holder.distance.setText(String.format(distance, (int)(results[0] / 1000), "km"));
		} else {
			holder.distance.setText(String.format(distance, (int)results[0], "m"));
		}
	}

	@Override
	public Object getItem(int position) {
		return contactList == null ? null : getItems().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Swaps a null list for an empty one on first use, so getCount returns 0 instead of failing.
	 */
	private List<BaseContactDto> getItems() {
		if(contactList == null) { contactList = new ArrayList<BaseContactDto>(); }
		return contactList;
	}

}
