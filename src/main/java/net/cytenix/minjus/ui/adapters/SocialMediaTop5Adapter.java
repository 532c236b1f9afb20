/*
 * Shows top-five account rows grouped under per-network header rows, with data appended through
 * addData. Every getView call inflates a fresh row, choosing the header layout or the shared post
 * layout from the item's header flag. Because rows are never reused, no visibility change from one
 * bind carries over to another. Header rows get a title and icon from the item's network code.
 * Account rows hide the counters their network lacks and fill in the account's image, name,
 * description and counts.
 */
package net.cytenix.minjus.ui.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import net.cytenix.minjus.model.dto.news.SocialMediaDto;

import rijksoverheid.minvenj.R;

public class SocialMediaTop5Adapter extends ArrayAdapter<SocialMediaDto> {

	private LayoutInflater inflater;
	private boolean twitterHasBeenAdded = false, linkedInGroupsHasBeenAdded = false, linkedInPersonsHasBeenAdded = false, facebookHasBeenAdded = false;
	private Context context;

	/**
	 * Starts with no items; rows come only from addData. The resource goes to ArrayAdapter, but
	 * getView inflates its own layouts.
	 */
	public SocialMediaTop5Adapter(Context context, int resource) {
		super(context, resource);
		this.inflater = LayoutInflater.from(context);
		this.context = context;
	}

	/**
	 * Appends in list order, so each header item must come before its accounts in the data. The
	 * notification makes an attached list redraw.
	 */
	public void addData(ArrayList<SocialMediaDto> data) {
		this.addAll(data);
        this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored and each row is inflated anew, so hidden counters never need to
		// be reset.
		View rowView;
		SocialMediaDto item = getItem(position);
		if (!item.getIsHeader()) {
			rowView = inflater.inflate(R.layout.list_item_social_media_post_twitter, parent, false);
			ViewHolderItem viewHolder = new ViewHolderItem();
			viewHolder.image = (ImageView) rowView.findViewById(R.id.socialmedia_post_image);
			viewHolder.title = (TextView) rowView.findViewById(R.id.socialmedia_post_title);
			viewHolder.description = (TextView) rowView.findViewById(R.id.socialmedia_post_description);
			viewHolder.followingText = (TextView) rowView.findViewById(R.id.socialmedia_post_twitter_following_text);
			viewHolder.following = (TextView) rowView.findViewById(R.id.socialmedia_post_twitter_following);
			viewHolder.followersText = (TextView) rowView.findViewById(R.id.socialmedia_post_twitter_followers_text);
			viewHolder.followers = (TextView) rowView.findViewById(R.id.socialmedia_post_twitter_followers);
			viewHolder.tweetsText = (TextView) rowView.findViewById(R.id.socialmedia_post_tweets_text);
			viewHolder.tweets = (TextView) rowView.findViewById(R.id.socialmedia_post_tweets);
			viewHolder.bottomBar = (LinearLayout) rowView.findViewById(R.id.socialmedia_post_bottom_bar);
			viewHolder.firstSeperator = (TextView) rowView.findViewById(R.id.socialmedia_post_first_seperator);
			viewHolder.secondSeperator = (TextView) rowView.findViewById(R.id.socialmedia_post_second_seperator);
			rowView.setTag(viewHolder);

			// 1 = Twitter, 2 = LinkedIn groups, 3 = LinkedIn persons, 4 = Facebook
			switch (item.getType()) {
				case 1:
					break;
				case 2:
					viewHolder.bottomBar.setVisibility(View.GONE);
					break;
				case 3:
					viewHolder.bottomBar.setVisibility(View.GONE);
					break;
				// Facebook relabels the followers slot as likes and hides the following and tweet
				// counters and both separators.
				case 4:
					viewHolder.followersText.setText(context.getString(R.string.fragment_social_media_facebook_likes));
					viewHolder.tweetsText.setVisibility(View.GONE);
					viewHolder.tweets.setVisibility(View.GONE);
					viewHolder.followingText.setVisibility(View.GONE);
					viewHolder.following.setVisibility(View.GONE);
					viewHolder.firstSeperator.setVisibility(View.GONE);
					viewHolder.secondSeperator.setVisibility(View.GONE);
					break;
			}

			// Clears every compound drawable on the title; in this adapter the network icon
			// appears only on header rows.
			viewHolder.title.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);

			SocialMediaDto socialMediaDto = getItem(position);
			if (socialMediaDto != null) {
				ImageLoader.getInstance().displayImage(socialMediaDto.getImage(), viewHolder.image);
				viewHolder.title.setText(socialMediaDto.getName());
				viewHolder.description.setText(socialMediaDto.getDescription());
				viewHolder.followers.setText(socialMediaDto.getFollowers());
				viewHolder.following.setText(socialMediaDto.getFollowing());
				viewHolder.tweets.setText(socialMediaDto.getPosts());
			}
		} else {
			rowView = inflater.inflate(R.layout.list_item_social_media_top5_header, parent, false);
			ViewHolderHeader viewHolder = new ViewHolderHeader();
			viewHolder.title = (TextView) rowView.findViewById(R.id.list_item_social_media_top5_header_title);
			viewHolder.icon = (ImageView) rowView.findViewById(R.id.list_item_social_media_top5_header_image);
			rowView.setTag(viewHolder);

			// Both stay null for a code outside 1 to 4, which leaves that header with empty title
			// text and no icon.
			String title = null;
			Drawable icon = null;

			switch (item.getType()) {
				case 1:
					title = context.getString(R.string.fragment_social_media_twitter_top_5);
					icon = context.getResources().getDrawable(R.drawable.icn_socialmedia_twitter);
					break;
				case 2:
					title = context.getString(R.string.fragment_social_media_linkedingroup_top_5);
					icon = context.getResources().getDrawable(R.drawable.icn_socialmedia_linkedin);
					break;
				case 3:
					title = context.getString(R.string.fragment_social_media_linkedinpersons_top_5);
					icon = context.getResources().getDrawable(R.drawable.icn_socialmedia_linkedin);
					break;
				case 4:
					title = context.getString(R.string.fragment_social_media_facebook_top_5);
					icon = context.getResources().getDrawable(R.drawable.icn_socialmedia_facebook);
					break;
			}

			viewHolder.title.setText(title);
			viewHolder.icon.setImageDrawable(icon);
		}
		return rowView;
	}

	/**
	 * Holders are stored as tags but never read back, since rows are always newly inflated.
	 */
	static class ViewHolderItem {
		ImageView image;
		TextView title;
		TextView description;
		TextView followers, followersText;
		TextView following, followingText;
		TextView tweets, tweetsText;
		TextView firstSeperator, secondSeperator;
		LinearLayout bottomBar;
	}

	static class ViewHolderHeader {
		ImageView icon;
		TextView title;
	}
}
