/*
 * Lists vacancies in a ListView, one row per InfoVacancyDto showing its name, and passes a tapped
 * row's vacancy to the listener given at construction. Rows are recycled: getView inflates a
 * layout only when no old row is offered and keeps its title view in a ViewHolder tag, so later
 * binds skip findViewById.
 */
package net.cytenix.minjus.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.cytenix.minjus.model.dto.info.InfoVacancyDto;
import net.cytenix.minjus.model.listeners.InfoVacancyClickedListener;

import rijksoverheid.minvenj.R;

/**
 * Adapter with one row per vacancy of an organization, showing its name.
 */
public class InfoVacancyListAdapter extends BaseAdapter {
    private List<InfoVacancyDto> mVacancies;
    private InfoVacancyClickedListener clickedListener;
    private LayoutInflater inflater;

    /**
     * Cached per row view through setTag, so a recycled row reaches its TextView without a lookup.
     */
    private static class ViewHolder {
        TextView title;
    }

    public InfoVacancyListAdapter(Context context,
                                  List<InfoVacancyDto> vacancies,
                                  InfoVacancyClickedListener listener) {
        mVacancies = vacancies;
        clickedListener = listener;
        if(context != null) { inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); }
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView shows no rows.
        return mVacancies != null ? mVacancies.size() : 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_info_vacancy_organisation, parent, false);

            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.list_item_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.title.setText(getItem(position).getName());

        // Set on every bind because a recycled row may have shown another position before; the new
        // listener captures this position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickedListener.onVacancyClicked(getItem(position));
            }
        });

        return convertView;
    }

    @Override
    public InfoVacancyDto getItem(int position) {
        return mVacancies.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order rather than the vacancy.
        return position;
    }
}
