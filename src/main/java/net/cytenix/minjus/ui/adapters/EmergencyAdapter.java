/*
 * Lists emergency entries by title and forwards a tapped entry to the EmergencyClickedListener.
 * Each row keeps its title view in a holder tag, and the entry is captured when the row is bound.
 */
package net.cytenix.minjus.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import net.cytenix.minjus.model.dto.contact.ContactEmergencyDto;
import net.cytenix.minjus.model.dto.contact.EmergencysDto;
import net.cytenix.minjus.model.listeners.EmergencyClickedListener;

import rijksoverheid.minvenj.R;

public class EmergencyAdapter extends BaseAdapter {
	private EmergencysDto items;
	private EmergencyClickedListener clickedListener;
	private LayoutInflater inflater;
	private static class ViewHolder {
	    TextView title;
	}

	public EmergencyAdapter(Context context, EmergencysDto emergencyItems, EmergencyClickedListener listener) {		
		this.items = emergencyItems;
		this.clickedListener = listener;
		if (context != null) { this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); }
	}
	
	/**
	 * Replaces the data without notifying observers; the list only redraws after
	 * notifyDataSetChanged is called.
	 */
	public void setItems(EmergencysDto _items) { items = _items; }
	
	@Override
	public int getCount() {
		return getItems().size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_emergency_item, parent, false);

			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.list_item_emergency_item_title);
			convertView.setTag(holder);
		} else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Captured on each bind, so a recycled row's click listener always refers to its current
        // entry.
        final ContactEmergencyDto dto = getItem(position);

        holder.title.setText(dto.getTitle());

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	clickedListener.onEmergencyClicked(dto);
            }
        });

        return convertView;
	}

	@Override
	public ContactEmergencyDto getItem(int position) {
		// Gives null while items is unset; otherwise reads through getItems.
		return items == null ? null : getItems().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	
	/**
	 * Creates an empty EmergencysDto on first use when none was given, so getCount reads 0 rather
	 * than failing.
	 */
	private EmergencysDto getItems() {
			if(items == null) { items = new EmergencysDto(); } 
		return items;
	}
}
