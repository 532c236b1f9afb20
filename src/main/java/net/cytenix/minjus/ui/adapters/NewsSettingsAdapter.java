/*
 * Lists news sources and lets the user switch each one on or off by tapping its row. Each choice
 * is stored as a boolean in shared preferences under a key built from the source id, and a key
 * that is not there yet counts as enabled. Binding a row reads the same key, so a row shows the
 * stored state even when its view is recycled. getDisabledSources reads those keys again to build
 * a comma-separated list of the ids that are switched off. A null source list is replaced by an
 * empty dto, so getCount never has to handle null.
 */
package net.cytenix.minjus.ui.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import net.cytenix.minjus.model.dto.news.NewSourceDto;
import net.cytenix.minjus.model.dto.news.NewsSourcesDto;
import net.cytenix.minjus.utils.Utils;

import rijksoverheid.minvenj.R;

public class NewsSettingsAdapter extends BaseAdapter {
    private SharedPreferences prefs;
    private LayoutInflater inflater;
    private NewsSourcesDto sources;

    public NewsSettingsAdapter(NewsSourcesDto _sources,
                               Context _context) {
        this.prefs = Utils.getPrefs(_context);
        this.inflater = (LayoutInflater) _context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.sources = _sources;
        if ( this.sources == null ) {
            this.sources = new NewsSourcesDto();
        }
    }

    public void setItems(final NewsSourcesDto source) {
        // A null list becomes an empty dto, as in the constructor.
        this.sources = source != null ? source : new NewsSourcesDto();
    }

    @Override
    public Object getItem(int position) {
        // Rows are bound through the position-based helpers below, not through getItem, so this
        // returns null for every position.
        return null;
    }

    @Override
    public int getCount() {
        return this.sources.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private static class ViewHolder {
        private TextView title;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(
                    R.layout.list_item_news_settings, parent, false);
            holder.title = (TextView) convertView
                    .findViewById(R.id.list_item_news_settings_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.title.setText(getTitleForItem(position));
        // The selected look mirrors the stored preference, and it defaults to true when the source
        // has never been toggled.
        holder.title.setSelected(getSelectedForItem(position));

        // A new listener is made on every bind and captures this position and holder, so a
        // recycled view toggles the source it now shows.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SharedPreferences.Editor prefsEditor;
                String key;
                prefsEditor = prefs.edit();

                key = getKeyForItem(position);
                // The default true matches getSelectedForItem, so the first tap on an untouched
                // source disables it.
                if (prefs.getBoolean(key, true)) {
                    prefsEditor.putBoolean(key, false);
                    holder.title.setSelected(false);
                } else {
                    prefsEditor.putBoolean(key, true);
                    holder.title.setSelected(true);
                }

                // commit writes to storage synchronously before it returns, so the change is saved
                // before the handler ends.
                prefsEditor.commit();
            }
        });

        return convertView;
    }

    private String getTitleForItem(int position) {
        return this.sources.get(position).getName();
    }

    private String getKeyForItem(int position) {
        // Builds the key from the source id; for example, id 7 gives "NEWS_SOURCE_7".
        return "NEWS_SOURCE_" + this.sources.get(position).getId();
    }

    /**
     * Must build the same key format as the position variant, or getDisabledSources would read
     * keys that the toggles never write.
     */
    private String getKeyForItem(final NewSourceDto source) {
        return "NEWS_SOURCE_" + source.getId();
    }

    private boolean getSelectedForItem(int position) {
        final String key = getKeyForItem(position);
        return this.prefs.getBoolean( key, true );
    }

    /**
     * Returns the disabled ids joined by commas, with a comma only between entries. For example,
     * sources 3, 5 and 9 with 5 and 9 disabled give "5,9", and no disabled source gives an empty
     * string.
     */
    public String getDisabledSources() {

        final StringBuilder disabledSources = new StringBuilder("");

        for ( NewSourceDto source : this.sources.getSourceList() ) {

            final boolean enabled = this.prefs.getBoolean( getKeyForItem(source), true );

            if ( ! enabled ) {
                if ( disabledSources.length() > 0 ) {
                    disabledSources.append(",");
                }
                disabledSources.append(source.getId());
            }
        }

        return disabledSources.toString();
    }
}
