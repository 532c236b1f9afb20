/*
 * Lists either the Twitter or the Facebook sources from a social media dto, chosen by a
 * constructor flag, and lets the user toggle each one. Each choice is shown as a check mark and
 * stored as a boolean preference under the source's key. A key that is not there yet counts as
 * enabled, both when the check is drawn and when it is toggled. The title shows the key without a
 * trailing "FB" or "TWIT", while the preference uses the full key. As a result, a Facebook source
 * and a Twitter source with the same base name keep separate settings.
 */
package net.cytenix.minjus.ui.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.cytenix.minjus.model.dto.news.SocialMediaSource;
import net.cytenix.minjus.model.dto.news.SocialMediaSourcesDto;
import net.cytenix.minjus.utils.CLog;
import net.cytenix.minjus.utils.Utils;

import rijksoverheid.minvenj.R;

public class SocialMediaSettingsAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private SharedPreferences prefs;
    private List<SocialMediaSource> items;

    @Override
    public SocialMediaSource getItem(int position) {
        return items.get(position);
    }
    @Override
    public int getCount() {
        return items.size();
    }
    @Override
    public long getItemId(int position) {
        return position;
    }

    public SocialMediaSettingsAdapter(final SocialMediaSourcesDto _sources, Context _context, boolean twitter) {
        this.inflater = (LayoutInflater) _context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.prefs = Utils.getPrefs(_context);
        // Starts with the Twitter list and replaces it with the Facebook list when the flag is
        // false.
        items = _sources.getTwitter();
        if(!twitter){
            items = _sources.getFacebook();
        }
    }

    private static class ViewHolder {
        private TextView title;
        private TextView source;
        private ImageView check;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(
                    R.layout.list_item_social_media_settings, parent, false);
            holder.title = (TextView) convertView
                    .findViewById(R.id.list_item_social_media_settings_title);
            holder.source = (TextView) convertView
                    .findViewById(R.id.list_item_social_media_settings_source);
            holder.check = (ImageView) convertView
                    .findViewById(R.id.list_item_social_media_settings_check);
            convertView.setTag(holder);
        } else {
            holder = (SocialMediaSettingsAdapter.ViewHolder) convertView.getTag();
        }

        // The title is the key with its platform suffix removed, and the source line shows the
        // item's value.
        holder.title.setText(getKeyForItem(position, true));
        holder.source.setText(getValueForItem(position));
        holder.check.setSelected(getSelectedForItem(position));

        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SharedPreferences.Editor prefsEditor;
                String key;
                prefsEditor = prefs.edit();

                // Uses the full key, suffix included, which is the same key that
                // getSelectedForItem reads.
                key = getKeyForItem(position);
                if (prefs.getBoolean(key, true)) {
                    prefsEditor.putBoolean(key, false);
                    holder.check.setSelected(false);
                } else {
                    prefsEditor.putBoolean(key, true);
                    holder.check.setSelected(true);
                }

                prefsEditor.commit();
            }
        });


        return convertView;
    }

    /**
     * When excludesource is true, a trailing suffix is removed: "NewsFB" becomes "News" and
     * "NewsTWIT" becomes "News". Keys with neither suffix are returned unchanged.
     */
    private String getKeyForItem(int position, boolean excludesource) {
        String key = items.get(position).getKey();
        if(excludesource){
            if(key.endsWith("FB")){
                key = key.substring(0, key.length() - 2);
            }else if(key.endsWith("TWIT")){
                key = key.substring(0, key.length() - 4);
            }
        }
        return key;
    }

    private String getKeyForItem(int position) {
        return getKeyForItem(position, false);
    }

    private String getValueForItem(int position) {
        return items.get(position).getValue();
    }

    private boolean getSelectedForItem(int position) {
        final String key = getKeyForItem(position);
        // Defaults to true, the same as the click handler, so a source that has never been toggled
        // shows as checked.
        final boolean val = this.prefs.getBoolean(key, true);

        CLog.d("Devon", "source init:" + key + " enabled:" + val);

        return val;
    }
}
