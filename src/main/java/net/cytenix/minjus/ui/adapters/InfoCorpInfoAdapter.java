/*
 * Lists organisation info contacts by their contact id and forwards a tap to the
 * InfoCorpInfoClickedListener. Rows are recycled without a view holder, so initItemLayout looks up
 * the title view on every bind and sets its text, enabled state and click handler. An entry marked
 * selected is drawn disabled.
 */
package net.cytenix.minjus.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.cytenix.minjus.model.dto.info.InfoContactDto;
import net.cytenix.minjus.model.dto.info.InfoContactsDto;
import net.cytenix.minjus.model.listeners.InfoCorpInfoClickedListener;

import rijksoverheid.minvenj.R;

public class InfoCorpInfoAdapter extends BaseAdapter {
    private InfoContactsDto info;
    private InfoCorpInfoClickedListener clickedListener;
    private LayoutInflater inflater;

    public InfoCorpInfoAdapter(Context context,
                               InfoContactsDto infoItems,
                               InfoCorpInfoClickedListener listener) {
        this.info = infoItems;
        this.clickedListener = listener;
        if(context != null) { this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); }
    }

    @Override
    public int getCount() {
        return getItems().size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled view is reused as it is; only a null one leads to a new inflation.
        RelativeLayout layout = (RelativeLayout) convertView;
        if(layout == null) {
            layout = (RelativeLayout) inflater.inflate(R.layout.list_item_info_corp_info_item, parent, false);
        }

        initItemLayout(layout, position);

        return layout;
    }

    private void initItemLayout(final RelativeLayout layout, final int position) {
        final InfoContactDto dto = getItems().get(position);

        final TextView title = (TextView) layout.findViewById(R.id.list_item_info_corp_info_item_title);
        title.setText(dto.getContactId());
        // Both states are set on every bind because a recycled row may still carry the disabled
        // state of an earlier entry.
        if(dto.isSelected()) {
            title.setEnabled(false);
            layout.setEnabled(false);
        } else {
            title.setEnabled(true);
            layout.setEnabled(true);
        }

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads info at click time rather than the captured dto, so the entry comes from
                // whatever collection info holds when tapped.
                clickedListener.onCorpInfoClicked(info.get(position));
            }
        });
    }

    @Override
    public InfoContactDto getItem(int position) {
        return info == null ? null : getItems().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Replaces a null collection with an empty one so getCount returns 0.
     */
    private InfoContactsDto getItems() {
        if(info == null)  { info = new InfoContactsDto(); }
        return info;
    }
}
