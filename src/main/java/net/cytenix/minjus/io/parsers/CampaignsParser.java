/*
 * Turns a downloaded campaigns JSON payload into a CampaignsDto and passes it to the handler.
 * processIncomingData calls parse, which accepts either one campaign object or an array of them.
 * parseItem fills each campaign, and parseVideoList fills that campaign's videos. When parsing
 * fails the result is null, and processIncomingData sends it to handleError instead of posting a
 * message.
 */
package net.cytenix.minjus.io.parsers;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import net.cytenix.minjus.io.common.CustomParser;
import net.cytenix.minjus.model.dto.news.CampaignDto;
import net.cytenix.minjus.model.dto.news.CampaignsDto;
import net.cytenix.minjus.model.dto.news.VideoItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * {@linkplain CustomParser}: parse campaigns
 */
public class CampaignsParser extends CustomParser {

	public CampaignsParser(Context _context, Handler _handler) {
		super(_context, _handler);
	}

	@Override
	public void processIncomingData(byte[] data, int status) {
		// Null means the body was missing or was not valid JSON. An empty result that parsed
		// correctly is still sent as OK.
		CampaignsDto campaigns = parse(data);
		if (campaigns != null) {
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putParcelable(CampaignsDto.INTENT_ID, campaigns);
			msg.setData(bundle);
			msg.what = HANDLER_MSG_OK;
			handler.sendMessage(msg);

		} else {
			super.handleError();
		}
	}

	private CampaignsDto parse(byte[] data) {
		CampaignsDto campaigns = new CampaignsDto();

		try {
			// nextValue decides the shape: an object becomes one campaign and an array becomes
			// many. Any other top-level value, such as a string or a number, leaves the list empty
			// but still returns a non-null result. Null data throws NullPointerException here,
			// which the catch below handles.
			Object json = new JSONTokener(new String(data)).nextValue();
			if (json instanceof JSONObject) {
				// a single campaign object
				campaigns.getCampaignList().add(parseItem((JSONObject) json));
			} else if (json instanceof JSONArray) {
				JSONArray baseJson = (JSONArray) json;
				// ok is an array ...
				for (int i = 0; i < baseJson.length(); i++) {
					campaigns.getCampaignList().add(
							parseItem(baseJson.getJSONObject(i)));
				}

			}
		} catch (JSONException e) {
			/*
			 * Something went wrong, stopping parsing. Be sure that 'campaigns'
			 * is not set in any way
			 */
			e.printStackTrace();
			campaigns = null;
		} catch (NullPointerException e) {
			/*
			 * Something went wrong, stopping parsing. Be sure that 'campaigns'
			 * is not set in any way
			 */
			e.printStackTrace();
			campaigns = null;
		}

		return campaigns;

	}

	private CampaignDto parseItem(JSONObject campaignItem) {
		CampaignDto campaignDto = new CampaignDto();

		// optString returns an empty string instead of throwing when a key is missing, so an
		// absent text field never fails the whole parse.
		campaignDto.setTitle(campaignItem.optString("title"));
		campaignDto.setBody(campaignItem.optString("body"));
		campaignDto.setImage(campaignItem.optString("image"));
		campaignDto.setUrl(campaignItem.optString("url"));

		// optJSONArray returns null when "video" is missing or is not an array, and parseVideoList
		// then returns an empty list.
		JSONArray videoList = campaignItem.optJSONArray("video");
		campaignDto.setVideoList(parseVideoList(videoList));

		return campaignDto;
	}

	private List<VideoItem> parseVideoList(JSONArray jsonArray) {
		List<VideoItem> videos = new ArrayList<VideoItem>();

		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				// Entries that are not objects are skipped, so [{...}, 5] yields one video.
				JSONObject obj = jsonArray.optJSONObject(i);
				if (obj != null) {
					VideoItem video = new VideoItem();
					video.setUrl(obj.optString("url"));
					video.setThumbnail(obj.optString("thumbnail"));
					video.setQuality(obj.optString("quality"));

					videos.add(video);
				}
			}
		}

		return videos;
	}

}
