/*
 * Parses a Twitter timeline, a top-level JSON array of tweets, into a SocialTimeLineDto of TWITTER
 * posts and sends it to the Handler under SocialTimeLineDto.INTENT_ID with HANDLER_MSG_OK. Unlike
 * the Facebook feed, no entry is skipped: any missing field or unreadable date makes parse return
 * null, and processIncomingData reports the whole response through handleError.
 */
package net.cytenix.minjus.io.parsers;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.text.ParseException;

import net.cytenix.minjus.io.common.CustomParser;
import net.cytenix.minjus.model.dto.news.PostDto;
import net.cytenix.minjus.model.dto.news.SocialTimeLineDto;
import net.cytenix.minjus.utils.CLog;
import net.cytenix.minjus.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocialMediaTwitterTimeLineParser extends CustomParser {
	
	private String source;
	
	public SocialMediaTwitterTimeLineParser(Context _context, Handler _handler, String _source) {
		super(_context, _handler);
		source = _source;
	}
	
	@Override
    public void processIncomingData(byte[] data, int httpStatus) {
    	
    	try {
    		// The logging is wrapped so that a failure while printing the body cannot block the
    		// parse.
    		CLog.v(new String(data));
    	} catch(Exception e) {
    		e.printStackTrace();
    	}
    	
    	SocialTimeLineDto twitterTimeline = parse(data);
		if(twitterTimeline != null) {
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putParcelable(SocialTimeLineDto.INTENT_ID, twitterTimeline);
			msg.setData(bundle);
			msg.what = HANDLER_MSG_OK;
			handler.sendMessage(msg);
		} else {
			super.handleError();
		}
    }
	
	public SocialTimeLineDto parse(byte[] result) {
        
		SocialTimeLineDto data = new SocialTimeLineDto();
		data.setPostType(PostDto.PostType.TWITTER);
		
		try {
			
			JSONArray dataArray = new JSONArray(new String(result));
			
			for(int i = 0; i < dataArray.length(); i++) {
				
				JSONObject element = dataArray.getJSONObject(i);
				JSONObject user = element.getJSONObject("user");
				
				// created_at is converted to a long once, and the display string is built from
				// that long rather than from the raw text. A ParseException here is caught below
				// and nulls the timeline.
				long postDate = Utils.parseTwitterDateToLong(element.getString("created_at"));
				String postDateString = Utils.parseTwitterDate(postDate);
				
				// Read again for each tweet. The flag passed to PostDto is true when the tweet's
				// time is at or after this value.
				long today = Utils.getTodayDate();
				
				// The argument order differs from the Facebook parser: the constructor's source
				// comes first, the author's display name third, and the profile image URL and
				// screen name last. Both picture slots are empty.
				PostDto item = new PostDto(source, element.getString("id"), user.getString("name"), 
						element.getString("text"), postDate, postDateString, "", "", PostDto.PostType.TWITTER, 
						(postDate >= today), user.getString("profile_image_url"), user.getString("screen_name"));
				
				data.addPost(item);
				
			}

		} catch(JSONException e) {
			e.printStackTrace();
			data = null;
		} catch(ParseException e) {
			e.printStackTrace();
			data = null;
		} catch(NullPointerException e) {
			e.printStackTrace();
			data = null;
		}
		
		return data;
	}

}
