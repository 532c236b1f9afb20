/*
 * Lists social media posts, with a title, platform icon, source, time and message on each row. The
 * posts are kept sorted by PostDto's natural order after construction and after each addAll.
 * Tapping a row, or the plain text of its message, opens a dialog to share the post URL, open the
 * post, or cancel. The first http link in a message becomes its own span, and tapping it opens
 * that link. After layout, messages longer than four lines are collapsed behind a read-more toggle
 * that the user can switch either way.
 */
package net.cytenix.minjus.ui.adapters;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import net.cytenix.minjus.model.dto.news.PostDto;
import net.cytenix.minjus.utils.CLog;

import rijksoverheid.minvenj.R;

public class SocialAdapter extends BaseAdapter {
	private ArrayList<PostDto> mItems;
	private Context mCtx;

	public SocialAdapter(Context context, ArrayList<PostDto> objects) {
		this.mItems = objects;
		// The given list is stored and sorted in place, not copied, so it must be non-null and the
		// caller sees the new order.
		Collections.sort(mItems);
		if (context != null) {
			mCtx = context;
			this.inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
	}

	public void clear() {
		this.mItems.clear();
	}

	@Override
	public int getCount() {
		return getItems().size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void addAll(Collection<? extends PostDto> collection) {
		getItems().addAll(collection);
		// Sorts again after appending, so new posts take their ordered place among the existing
		// ones.
		Collections.sort(mItems);
	}

	@Override
	public Object getItem(int position) {
		return mItems == null ? null : getItems().get(position);
	}

	private LayoutInflater inflater;

	private static class ViewHolder {
		TextView title;
		TextView source;
		TextView time;
		TextView msg;
		TextView readMore;
	}
	
	private String getViewUrlForPost(PostDto post){
		String theUrl = "";
		if (post.getPostType() == PostDto.PostType.TWITTER) {
			theUrl = "https://twitter.com/" + post.getScreenName() + "/status/"
					+ post.getID();
		} else {
			theUrl = "fb://post/" + post.getID() + "_" + post.getTimestamp();
		}
		return theUrl;
	}

	private String getShareUrlForPost(PostDto post){
		String theUrl = "";
		if (post.getPostType() == PostDto.PostType.TWITTER) {
			theUrl = "https://twitter.com/" + post.getScreenName() + "/status/"
					+ post.getID();
		} else {
			theUrl = "https://www.facebook.com/" + post.getScreenName() + "/posts/"
					+ post.getTimestamp();
		}
		return theUrl;
	}
	
	private void showDialogSharePost(final PostDto post) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mCtx);
		builder.setTitle(R.string.choose_action);
		builder.setIcon(R.drawable.ic_launcher);
		// The negative button shares the plain-text URL through a chooser, the neutral button
		// opens the post, and the positive button cancels.
		builder.setNegativeButton(R.string.share_through,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent sharingIntent = new Intent(
								android.content.Intent.ACTION_SEND);
						sharingIntent.setType("text/plain");
					
						String theUrl = getShareUrlForPost(post);
						sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT,
								theUrl);
						mCtx.startActivity(Intent.createChooser(sharingIntent,
								mCtx.getString(R.string.share_through)));
					}
				});

		String s = post.getPostType() == PostDto.PostType.TWITTER ? "Twitter" : "Facebook";
		// The open_app string is formatted with the platform name, which is chosen by post type.
		builder.setNeutralButton(String.format(mCtx.getString(R.string.open_app), s),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							Intent open = new Intent(Intent.ACTION_VIEW);
							open.setData(Uri.parse(getViewUrlForPost(post)));
							mCtx.startActivity(open);
						} catch (ActivityNotFoundException e) {
							Intent open = new Intent(Intent.ACTION_VIEW);
							open.setData(Uri.parse(getShareUrlForPost(post)));
							mCtx.startActivity(open);
						}
					}
				});
		builder.setCancelable(true);
		builder.setPositiveButton(R.string.cancel_short,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Draws clickable text black and without an underline, so the share spans look like plain
	 * text. Its onClick does nothing, so each use overrides it.
	 */
	public class NonUnderlinedClickableSpan extends ClickableSpan {
		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(Color.BLACK);
			ds.setUnderlineText(false);
		}

		@Override
		public void onClick(View widget) {
		}
	}

	private SpannableStringBuilder addClickablePart(final String message,
			final PostDto post) {

		String txt = message.replace("\\n", " \\n");
		txt = txt.replace(").", "). ");

		SpannableStringBuilder ssb = new SpannableStringBuilder(txt);

		try {
			String link = "http";
			int i1 = -1;
			int i2 = -1;
			String pre = null;
			String pos = null;

			String[] split = txt.split(link);
			if (split.length > 1) {
				// found a url!
				i1 = txt.indexOf(link);
				pre = txt.split(link)[0];
				String[] split2 = split[1].split(" ", 2);
				// split2 could also be thru chr(10) which is EOL..

				if (split2.length == 0) {
					// ok, not recognized as a link

				} else if (split2.length == 1) {
					// With no space after the link, the link runs to the end of split[1].
					i2 = i1 + link.length() + split[1].length();
				} else if (split2.length > 1) {
					i2 = i1 + link.length() + split2[0].length();
					pos = "";
					for (int i = 1; i < split2.length; i++) {
						pos += split2[i];
					}
				}

				link = txt.substring(i1, i2);
			} else {
				// only text
				ssb.setSpan(new NonUnderlinedClickableSpan() {
					public void onClick(View view) {
						showDialogSharePost(post);
					};
				}, 0, txt.length(), 0);
			}

			// The text before the link and the text after it get share spans, so that only the
			// link range opens a browser.
			if (pre != null && pre.length() > 0) {
				ssb.setSpan(new NonUnderlinedClickableSpan() {
					public void onClick(View view) {
						showDialogSharePost(post);
					};
				}, 0, pre.length(), 0);
			}
			if (pos != null && pos.length() > 0) {
				ssb.setSpan(new NonUnderlinedClickableSpan() {
					public void onClick(View view) {
						showDialogSharePost(post);
					};
				}, txt.indexOf(pos), txt.length(), 0);
			}
			// The link span is set only when both ends were found.
			if (i1 >= 0 && i2 >= 0) {
				final String linkLink = link;
				ssb.setSpan(new ClickableSpan() {
					@Override
					public void onClick(View widget) {
						CLog.d("Devon", "clicked link:" + linkLink
								+ " go to link");
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(linkLink));
						mCtx.startActivity(i);
					}
				}, i1, i2, 0);
			}

		} catch (Exception e) {
			// catch the exception
			e.printStackTrace();
		}

		// The builder is returned even after an exception, with whatever spans were set before the
		// exception.
		return ssb;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;

		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.list_item_social_media_post, parent, false);

			holder = new ViewHolder();
			holder.title = (TextView) convertView
					.findViewById(R.id.update_title);
			holder.source = (TextView) convertView
					.findViewById(R.id.update_source);
			holder.time = (TextView) convertView.findViewById(R.id.update_time);
			holder.msg = (TextView) convertView
					.findViewById(R.id.update_message);
			holder.readMore = (TextView) convertView
					.findViewById(R.id.update_read_more);

			convertView.setTag(holder);
		} else {
			holder = (SocialAdapter.ViewHolder) convertView.getTag();
		}

		final PostDto post = (PostDto) getItem(position);
		if (post != null) {
			// A recycled row may still be collapsed from an earlier post, so the read-more label
			// is hidden and the line limit is lifted before the new text is measured.
			holder.readMore.setVisibility(TextView.GONE);
			holder.msg.setMaxLines(Integer.MAX_VALUE);
			holder.title.setText(post.getTitle());

			if (post.getPostType() == PostDto.PostType.TWITTER) {
				holder.title.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.icn_socialmedia_twitter, 0);
			} else {
				holder.title.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.icn_socialmedia_facebook, 0);
			}

			holder.time.setText(post.getStringDate());
			holder.source.setText(post.getSource());
			holder.source.setSelected(true);
			holder.msg.setText(post.getMsg());
			// LinkMovementMethod is needed for the ClickableSpans in the message to receive taps.
			holder.msg.setMovementMethod(LinkMovementMethod.getInstance());

			holder.title.setClickable(false);
			holder.time.setClickable(false);
			holder.source.setClickable(false);
			holder.msg.setClickable(false);

			holder.msg.setText(addClickablePart(post.getMsg(), post),
					TextView.BufferType.SPANNABLE);

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDialogSharePost(post);
				}
			});

			// collapses long messages to four lines with a read more toggle
			ViewTreeObserver.OnPreDrawListener onPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
				// Each bind gets a new listener with its own collapsed flag, so a recycled row
				// does not keep the previous post's toggle state.
				boolean isCollapsed = false;

				@Override
				public boolean onPreDraw() {
					// The listener removes itself, so the line-count check runs once per bind, on
					// the first pre-draw, when the line count is known.
					holder.msg.getViewTreeObserver()
							.removeOnPreDrawListener(this);

					// For example, a 7-line message is cut to 4 lines and the read-more label is
					// shown. Each tap then switches between all 7 lines and 4 lines.
					if (holder.msg.getLineCount() > 4) {
						isCollapsed = true;
						holder.readMore.setText(mCtx
								.getString(R.string.fragment_social_media_read_more));
						holder.msg.setMaxLines(4);
						holder.readMore.setVisibility(TextView.VISIBLE);
						holder.readMore
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										if (isCollapsed) {
											isCollapsed = false;
											holder.readMore.setText(mCtx
													.getString(R.string.fragment_social_media_close));
											holder.msg.setMaxLines(Integer.MAX_VALUE);
										} else {
											isCollapsed = true;
											holder.readMore.setText(mCtx
													.getString(R.string.fragment_social_media_read_more));
											holder.msg.setMaxLines(4);
										}
										holder.msg.requestLayout();
									}
								});
						holder.msg.requestLayout();
					}
					// Returning true lets the pending draw go ahead.
					return true;
				}
			};
			holder.msg.getViewTreeObserver().addOnPreDrawListener(
					onPreDrawListener);

			CLog.d("link: " + getViewUrlForPost(post));
		}
		return convertView;
	}

	/**
	 * Creates an empty list if mItems is null, so getCount and addAll work without a list.
	 */
	private ArrayList<PostDto> getItems() {
		if (mItems == null) {
			mItems = new ArrayList<PostDto>();
		}
		return mItems;
	}
}
