/*
 * List adapter that renders one row per campaign: its title, an HTML body with tappable links, an
 * optional button that opens the campaign URL, and an image. A campaign with videos shows its
 * first video's thumbnail plus a play button that starts the HD video on Wi-Fi, or otherwise the
 * normal one. A campaign without videos shows its own image and hides the play button. Rows are
 * reused through a ViewHolder stored in the view tag, so each row resets the visibility of every
 * optional view. getItems replaces a null campaign set with an empty one, so the count is then
 * zero.
 */
package net.cytenix.minjus.ui.adapters;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import net.cytenix.minjus.io.comm.api.ApiConstants;
import net.cytenix.minjus.io.comm.api.ImageDownloadService;
import net.cytenix.minjus.model.dto.news.CampaignsDto;
import net.cytenix.minjus.model.dto.news.VideoItem;
import net.cytenix.minjus.ui.activities.VideoPlayer;
import net.cytenix.minjus.utils.CLog;
import net.cytenix.minjus.utils.Utils;

import rijksoverheid.minvenj.R;

public class CampaignsAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    private CampaignsDto campaigns;
    /**
     * Created on the thread that constructs the adapter and handed to every image download.
     */
    private Handler runOnUiHandler;


    /**
     * A null context leaves inflater unset, and getView then cannot inflate a new row.
     */
    public CampaignsAdapter(Context context, CampaignsDto campaignsItems) {
        campaigns = campaignsItems;
        this.context = context;
        runOnUiHandler = new Handler();

        if (context != null) {
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
    }

    @Override
    public int getCount() {
        // Goes through getItems, so a null campaign set counts as zero rows rather than failing.
        return getItems().size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Only new rows inflate the layout and look up their views; reused rows take the holder
        // from their tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_campaign_item, parent, false);

            holder = new ViewHolder();
            holder.title = (TextView)convertView.findViewById(R.id.list_item_campaign_item_title);
            holder.image = (ImageView)convertView.findViewById(R.id.list_item_campaign_item_image);
            holder.body = (TextView)convertView.findViewById(R.id.list_item_campaign_item_body);
            holder.playButton = (ImageView)convertView.findViewById(R.id.list_item_campaign_item_play_button);
            holder.moreButton = (Button)convertView.findViewById(R.id.list_item_campaign_item_btn_more);

            // Store the holder with the view.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        initItemLayout(holder, position);

        return convertView;
    }

    private void initItemLayout(ViewHolder holder, final int position) {

        holder.title.setText(getItems().get(position).getTitle());

        holder.body.setText(Html.fromHtml(getItems().get(position).getBody()));
        // LinkMovementMethod is what makes the link spans produced by Html.fromHtml respond to
        // taps. No auto-link mask: on a reused row it would replace those spans at setText.
        holder.body.setMovementMethod(LinkMovementMethod.getInstance());
        holder.body.setAutoLinkMask(0);
        holder.body.setLinksClickable(true);
        // A null or empty URL hides the button; otherwise it is shown again, since the row may
        // have hidden it for another campaign.
        if (getItems().get(position).getUrl() == null || getItems().get(position).getUrl().length() <= 0) {
            // Campaign has no click-event.
            holder.moreButton.setVisibility(View.GONE);
        } else {
            holder.moreButton.setVisibility(View.VISIBLE);
            holder.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The URL is read again when tapped, using the position this row was bound
                        // with.
                        Intent callIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getItems().get(position).getUrl()));
                        context.startActivity(callIntent);
                    } catch (ActivityNotFoundException e) {
                        // No application available to view the url.
                    }
                }
            });
        }

        // load image
        // and show play buttons if it's a video-campaign
        if (getItems().get(position).getVideoList().size() > 0) {
            // The first video's thumbnail is shown in place of the campaign image.
            CLog.v("campaing image: video list size > 0");
            // use video-preview-image
            String imageUrl =  getItems().get(position).getVideoList().get(0).getThumbnail();
            // thumbnail-url can be only a path without host and protocol
            // so for this case we'll add the host-address and protocol
            if (imageUrl != null && !imageUrl.startsWith("http")) {
                // For example, the relative thumbnail "img/a.jpg" becomes BASE_HOST +
                // "/img/a.jpg".
                imageUrl = ApiConstants.BASE_HOST + "/" + getItems().get(position).getVideoList().get(0).getThumbnail();
            }
            // Checked after the host prefix, so a result still not starting with "http" is treated
            // as unusable.
            if (imageUrl == null || imageUrl.length() <= 0 || !imageUrl.startsWith("http")) {
                CLog.e(getClass().getSimpleName() + "initItemLayout() Houston, we've got a prob");
                // A reused row may still show the play button of another campaign.
                holder.playButton.setVisibility(View.GONE);
            } else {
                // INVISIBLE keeps the image's layout space while the download runs.
                holder.image.setVisibility(View.INVISIBLE);
                ImageDownloadService.downloadImage(imageUrl, holder.image, null, context, runOnUiHandler);
                // play-button shown
                holder.playButton.setVisibility(View.VISIBLE);
                holder.playButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VideoItem videoItem = null;
                        CLog.v("play clicked");
                        // The HD video is tried only on Wi-Fi; if there is none, videoItem stays
                        // null and the normal video is used.
                        if (Utils.isWifiConnected(context)) {
                            // Wifi-type connected: start HD-video
                            videoItem = getItems().get(position).getHDVideo();
                        }
                        if (videoItem == null) {
                            // Mobile-type connected: start normal video(or if no wifi and no available hd-video)
                            videoItem = getItems().get(position).getNormalVideo();
                        }
                        String uString = videoItem.getUrl();
                        if (!uString.startsWith("http")) {
                            uString = "http://" + uString;
                        }
                        try {
                            // The raw URL is checked for "youtube": such videos open in an
                            // external viewer through ACTION_VIEW, and all others play in
                            // VideoPlayer.
                            if (videoItem.getUrl().contains("youtube")) {
                                Intent callIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uString));
                                context.startActivity(callIntent);
                            } else {
                                Intent video = new Intent(context, VideoPlayer.class);
                                video.putExtra("INTENT_ID_VIDEO_URL_STRING", uString);
                                context.startActivity(video);
                            }
                        } catch (android.content.ActivityNotFoundException anfe) {
                            anfe.printStackTrace();
                        }
                    }
                });
            }
        } else {
            // use campaign image instead
            CLog.v("campaing image: using campaign image");
            // no play-button visible
            holder.playButton.setVisibility(View.GONE);
            // The campaign image is loaded only when its URL is absolute; otherwise only an error
            // is logged.
            String imageUrl = getItems().get(position).getImage();
            if (imageUrl == null || imageUrl.length() <= 0 || !imageUrl.startsWith("http")) {
                CLog.e(getClass().getSimpleName() + "initItemLayout() Houston, we've got a prob");
            } else {
                ImageDownloadService.downloadImage(imageUrl, holder.image, null, context, runOnUiHandler);
            }
        }
    }

    @Override
    public Object getItem(int position) {
        // Null only when no campaign set was supplied and getItems has not yet replaced it with an
        // empty one.
        return campaigns == null ? null : getItems().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Replaces a missing campaign set with an empty CampaignsDto on first use, so later calls see
     * the same object.
     */
    private CampaignsDto getItems() {
        if (campaigns == null) {
            campaigns = new CampaignsDto();
        }
        return campaigns;
    }

    private static class ViewHolder {
        private TextView title;
        private TextView body;
        private ImageView image;
        private Button moreButton;
        private ImageView playButton;
    }
}
