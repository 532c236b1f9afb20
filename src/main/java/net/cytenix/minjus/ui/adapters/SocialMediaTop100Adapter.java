/*
 * Binds a list of social media accounts into rows built from a shared post layout. Every account
 * in one adapter belongs to the same network, which is chosen at construction. Recycled rows are
 * reused through a holder stored in the view's tag. Each bind first applies the network's title
 * icon and hides the counters that network lacks, then fills in the account's image, name,
 * description and counts. A one-shot pre-draw listener then measures the laid-out description.
 * When it runs past four lines, the listener collapses it and wires a read-more toggle whose state
 * lives inside that listener.
 */
package net.cytenix.minjus.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import net.cytenix.minjus.model.dto.news.SocialMediaDto;
import net.cytenix.minjus.ui.common.CustomTextView;

import rijksoverheid.minvenj.R;

public class SocialMediaTop100Adapter extends ArrayAdapter<SocialMediaDto> {

	private Context context;
	private int resource;
	/**
	 * Network code applied to every row. Because it never changes for this adapter, views hidden
	 * for it never need to be shown again on a recycled row. A value outside 1 to 4 leaves the
	 * inflated layout untouched.
	 */
	private int socialMediaType;

	public SocialMediaTop100Adapter(Context context, int resource, ArrayList<SocialMediaDto> data, int socialMediaType) {
		super(context, resource, data);
		this.context = context;
		this.resource = resource;
		this.socialMediaType = socialMediaType;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolderItem viewHolder;
		// A row is inflated only when no recycled view is offered; the holder caches the child
		// lookups so later binds on that row skip findViewById.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.list_item_social_media_post_twitter, parent, false);

			viewHolder = new ViewHolderItem();
			viewHolder.image = (ImageView) convertView.findViewById(R.id.socialmedia_post_image);
			viewHolder.title = (TextView) convertView.findViewById(R.id.socialmedia_post_title);
			viewHolder.description = (CustomTextView) convertView.findViewById(R.id.socialmedia_post_description);
			viewHolder.readMore = (TextView) convertView.findViewById(R.id.socialmedia_read_more);
			viewHolder.followingText = (TextView) convertView.findViewById(R.id.socialmedia_post_twitter_following_text);
			viewHolder.following = (TextView) convertView.findViewById(R.id.socialmedia_post_twitter_following);
			viewHolder.followersText = (TextView) convertView.findViewById(R.id.socialmedia_post_twitter_followers_text);
			viewHolder.followers = (TextView) convertView.findViewById(R.id.socialmedia_post_twitter_followers);
			viewHolder.tweetsText = (TextView) convertView.findViewById(R.id.socialmedia_post_tweets_text);
			viewHolder.tweets = (TextView) convertView.findViewById(R.id.socialmedia_post_tweets);
			viewHolder.bottomBar = (LinearLayout) convertView.findViewById(R.id.socialmedia_post_bottom_bar);
			viewHolder.firstSeperator = (TextView) convertView.findViewById(R.id.socialmedia_post_first_seperator);
			viewHolder.secondSeperator = (TextView) convertView.findViewById(R.id.socialmedia_post_second_seperator);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolderItem) convertView.getTag();
		}

		// 1 = Twitter, 2 = LinkedIn groups, 3 = LinkedIn persons, 4 = Facebook
		switch (socialMediaType) {
				case 1:
					// Twitter keeps the full bottom bar with following, followers and tweet counts
					// and only gets its icon drawn at the end of the title.
					viewHolder.title.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.drawable.icn_socialmedia_twitter), null);
					break;
				case 2:
					viewHolder.bottomBar.setVisibility(View.GONE);
					viewHolder.title.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.drawable.icn_socialmedia_linkedin), null);
					break;
				case 3:
					viewHolder.bottomBar.setVisibility(View.GONE);
					viewHolder.title.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.drawable.icn_socialmedia_linkedin), null);
					break;
				// Facebook reuses the followers slot under a likes label and hides the following
				// and tweet counters together with both separators, leaving a single count in the
				// bar.
				case 4:
					viewHolder.followersText.setText(context.getString(R.string.fragment_social_media_facebook_likes));
					viewHolder.tweetsText.setVisibility(View.GONE);
					viewHolder.tweets.setVisibility(View.GONE);
					viewHolder.followingText.setVisibility(View.GONE);
					viewHolder.following.setVisibility(View.GONE);
					viewHolder.title.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.drawable.icn_socialmedia_facebook), null);
					viewHolder.firstSeperator.setVisibility(View.GONE);
					viewHolder.secondSeperator.setVisibility(View.GONE);
					break;
			}

		SocialMediaDto socialMediaDto = getItem(position);

		if (socialMediaDto != null) {
			// A recycled row may still be collapsed from an earlier bind. Resetting it to a hidden
			// read-more and unlimited lines lets the pre-draw check measure the full text.
			viewHolder.readMore.setVisibility(View.GONE);
			viewHolder.description.setMaxLines(Integer.MAX_VALUE);
			// The shared image loader fills the view from the account's image address without
			// blocking this bind.
			ImageLoader.getInstance().displayImage(socialMediaDto.getImage(), viewHolder.image);
			viewHolder.title.setText(socialMediaDto.getName());
			viewHolder.description.setText(socialMediaDto.getDescription());
			viewHolder.followers.setText(socialMediaDto.getFollowers());
			viewHolder.following.setText(socialMediaDto.getFollowing());
			viewHolder.tweets.setText(socialMediaDto.getPosts());

			// Line counts are only known after layout, so the length check waits until just before
			// the description is drawn.
			ViewTreeObserver.OnPreDrawListener onPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {

				// Per-bind toggle state shared with the click listener below; a later bind on the
				// same row creates a fresh listener with its own state.
				boolean isCollapsed = false;

				@Override
				public boolean onPreDraw() {
					// Removed on its first call so the check runs once per bind and the height
					// change it causes does not trigger it again.
					viewHolder.description.getViewTreeObserver().removeOnPreDrawListener(this);
					// Example: a seven-line description is cut to four lines and gets a read-more
					// label, while one of exactly four lines stays full with the label hidden.
					if(viewHolder.description.getLineCount()>4){
						isCollapsed = true;
						viewHolder.readMore.setText(context.getString(R.string.fragment_social_media_read_more));
						viewHolder.description.setMaxLines(4);
						viewHolder.readMore.setVisibility(View.VISIBLE);

						viewHolder.readMore.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Each tap flips between four lines under the read-more label and
								// unlimited lines under the close label.
								if(isCollapsed){
									isCollapsed = false;
									viewHolder.readMore.setText(context.getString(R.string.fragment_social_media_close));
									viewHolder.description.setMaxLines(Integer.MAX_VALUE);
								} else {
									isCollapsed = true;
									viewHolder.readMore.setText(context.getString(R.string.fragment_social_media_read_more));
									viewHolder.description.setMaxLines(4);
								}
								viewHolder.description.requestLayout();
							}
						});
						viewHolder.description.requestLayout();
					}
					// Returning true lets the current frame draw instead of being cancelled.
					return true;
				}
			};
			viewHolder.description.getViewTreeObserver().addOnPreDrawListener(onPreDrawListener);
		}
		return convertView;
	}

	static class ViewHolderItem {

		ImageView image;
		TextView title;
		CustomTextView description;
		TextView followers, followersText;
		TextView following, followingText;
		TextView tweets, tweetsText;
		TextView firstSeperator, secondSeperator, readMore;
		LinearLayout bottomBar;

	}
}
