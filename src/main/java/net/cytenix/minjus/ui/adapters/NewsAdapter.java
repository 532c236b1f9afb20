/*
 * Shows a paged news feed and asks for the next page when the last row is bound. setItems restarts
 * paging at batch 1. addBatch appends the items not yet listed and raises the batch number.
 * getView calls the batch listener with the current batch number while loadMore is true. A batch
 * that adds nothing clears loadMore, which stops further requests until setItems is called again.
 * The list from the NewsDto is kept by reference and grown in place.
 */
package net.cytenix.minjus.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.cytenix.minjus.model.dto.news.NewDto;
import net.cytenix.minjus.model.dto.news.NewsDto;
import net.cytenix.minjus.model.listeners.NewsBatchRequestedListener;
import net.cytenix.minjus.model.listeners.NewsClickedListener;
import net.cytenix.minjus.utils.CLog;

import rijksoverheid.minvenj.R;

public class NewsAdapter extends BaseAdapter {
    /**
     * How many rows from the end trigger a request; with 1, only the last row does.
     */
    private static final int NEWS_RELOAD_OFFSET = 1;

    private List<NewDto> items;
    private NewsClickedListener clickedListener;
    private LayoutInflater inflater;
    /**
     * Count of batches held so far; it is passed to the batch listener and raised by addBatch.
     */
    private int mBatchNumber = 1;
    private NewsBatchRequestedListener batchListener;
    private boolean loadMore = true;

    private static class ViewHolder {
        private TextView title;
        private TextView subtitle;
        private TextView subtitle2;
        private ImageView sep;
    }

    public NewsAdapter(Context context,
                       NewsDto newsItems,
                       NewsClickedListener listener,
                       NewsBatchRequestedListener _batchListener) {

        this.items = newsItems.getNewsList();
        this.clickedListener = listener;
        this.batchListener = _batchListener;
        this.loadMore = true;
        if (context != null) { this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); }
    }

    public void setItems(NewsDto _news) {
        mBatchNumber = 1;
        loadMore = true;
        items = _news.getNewsList();
    }

    public void addBatch(final NewsDto _news) {
        mBatchNumber++;
        boolean addedNewItem = false;
        for (NewDto dto : _news.getNewsList()) {
            // contains relies on NewDto equality, so items repeated across overlapping pages are
            // dropped.
            if (!items.contains(dto)) {
                CLog.d("Sam", "Added:" + dto);
                items.add(dto);
                addedNewItem = true;
            } else {
                CLog.d("Sam", "Skipping (already in the list):" + dto);
            }
        }
        // A batch that is empty or all duplicates clears loadMore, so getView makes no further
        // requests.
        loadMore = addedNewItem;
    }


    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public View getView(final int listPosition, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.list_item_news_item, parent, false);
            holder.title = (TextView) convertView.findViewById(R.id.list_item_news_item_title);
            holder.subtitle = (TextView) convertView.findViewById(R.id.list_item_news_item_subtitle);
            holder.subtitle2 = (TextView) convertView.findViewById(R.id.list_item_news_item_subtitle2);
            holder.sep = (ImageView) convertView.findViewById(R.id.seperator);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final NewDto dto = items.get(listPosition);

        holder.title.setText(dto.getTitle());
        holder.subtitle.setText(dto.getSource());
        holder.subtitle2.setText(dto.getDate());

        // Everything is reset to enabled first, since a recycled row may come from a selected
        // item.
        holder.title.setEnabled(true);
        holder.subtitle.setEnabled(true);
        holder.subtitle2.setEnabled(true);
        holder.sep.setEnabled(true);
        convertView.setEnabled(true);

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickedListener.onNewClicked(dto);
            }
        });

        // A selected item is greyed out and loses its click handler, so it cannot be opened again
        // from the list.
        if (dto.isSelected()) {
            holder.title.setEnabled(false);
            holder.subtitle.setEnabled(false);
            holder.subtitle2.setEnabled(false);
            holder.sep.setEnabled(false);
            convertView.setEnabled(false);
            convertView.setOnClickListener(null);
        }

        // For example, with 20 items and loadMore true, binding position 19 calls
        // onNewBatchRequested(19, 20, mBatchNumber).
        if (listPosition >= items.size() - NEWS_RELOAD_OFFSET && loadMore) {
            batchListener.onNewBatchRequested(listPosition, items.size(), mBatchNumber);
        }

        return convertView;
    }


    @Override
    public NewDto getItem(int position) {
        // Positions past the end give null instead of throwing.
        return (items == null || position >= items.size()) ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public List<NewDto> getItems() {
        return items;
    }
}
