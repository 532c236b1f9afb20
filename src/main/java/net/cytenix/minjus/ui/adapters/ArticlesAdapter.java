package net.cytenix.minjus.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.cytenix.minjus.model.dto.topics.ArticleDto;
import net.cytenix.minjus.model.listeners.ArticleClickedListener;

import rijksoverheid.minvenj.R;

/**
 * Adapter for article titles. An article marked selected is shown disabled and cannot be clicked.
 */
public class ArticlesAdapter extends BaseAdapter {

	private List<ArticleDto> articles;
	private LayoutInflater inflater;
	private ArticleClickedListener listener;

	/**
	 * Constructor.
	 * 
	 * @param context	The current working context.
	 * @param _articles		The articles to be maintained by this adapter.
	 * @param _listener		The listener to be registered for use when accepting user actions.
	 */
	public ArticlesAdapter(Context context, List<ArticleDto> _articles, ArticleClickedListener _listener) {
		articles = _articles;
		listener = _listener;
		// If there were no articles then use an empty list instead.
		if (articles == null) {
			articles = new ArrayList<ArticleDto>();
		}

		if (context != null) {
			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
	}

	@Override
	public int getCount() {
		return articles.size();
	}

	@Override
	public Object getItem(int position) {
		return articles.get(position);
	}
	
	/**
	 * Returns the backing list itself, not a copy, so changes made through it affect the adapter.
	 */
	public List<ArticleDto> getItems() {
		return articles;
	}
	
	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A holder is created once per inflated row and reused through the view tag when the row
		// is recycled.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_topics_article_item, parent, false);

			holder = new ViewHolder();
			holder.title = (TextView)convertView.findViewById(R.id.list_item_news_item_title);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}

		final ArticleDto dto = articles.get(position);
		// If there is an article initialise the layout accordingly.
		if (dto != null) {
			initItemLayout(holder, position, dto);

			// Check if this article is currently 'selected', if so then alter the behaviour
			// accordingly.
			if (dto.isSelected()) {
				// Recycled rows may carry another article's enabled state and listener, so both
				// branches set them explicitly.
				holder.title.setEnabled(false);
				// Disable all actions if it was selected.
				convertView.setEnabled(false);
				convertView.setOnClickListener(null);
			} else {
				holder.title.setEnabled(true);
				// Otherwise make sure the click actions are behaving properly.
				convertView.setEnabled(true);
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						listener.onArticleClicked(dto);
					}
				});
			}
		}

		return convertView;
	}

	private void initItemLayout(ViewHolder holder, int position, ArticleDto dto) {
		holder.title.setText(dto.getTitle());
	}

	private static class ViewHolder {
		private TextView title;
	}

}
