/*
 * Lists the organisation names held in an InfoVacanciesDto and reports a tapped name to the
 * InfoVacancyOrganizationClickedListener. The count comes from getOrganizations, while each row's
 * text and click value come from getOrganization at the same position, so the two must agree in
 * order and size. There is no null fallback here, so the vacancies object must be set before the
 * list asks for a count.
 */
package net.cytenix.minjus.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import net.cytenix.minjus.model.dto.info.InfoVacanciesDto;
import net.cytenix.minjus.model.listeners.InfoVacancyOrganizationClickedListener;

import rijksoverheid.minvenj.R;

public class InfoVacancyOrganizationListAdapter extends BaseAdapter {
    private InfoVacanciesDto mAllVacancies;
    private InfoVacancyOrganizationClickedListener clickedListener;
    private LayoutInflater inflater;

    private static class ViewHolder {
        TextView title;
    }

    public InfoVacancyOrganizationListAdapter(Context context,
                                              InfoVacanciesDto allVacancies,
                                              InfoVacancyOrganizationClickedListener listener) {
        mAllVacancies = allVacancies;
        clickedListener = listener;
        if(context != null) { inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); }
    }

    @Override
    public int getCount() {
        return mAllVacancies.getOrganizations().size();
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

        initItemLayout(holder, position);

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is fetched when the row is tapped, using the position captured at bind
                // time.
                clickedListener.onVacancyOrganizationClicked(mAllVacancies.getOrganization(position));
            }
        });

        return convertView;
    }

    private void initItemLayout(ViewHolder holder, int position) {
        holder.title.setText(mAllVacancies.getOrganization(position));
    }

    @Override
    public String getItem(int position) {
        return mAllVacancies.getOrganization(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so rows are told apart by position alone.
        return 0;
    }
}
