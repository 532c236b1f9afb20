/*
 * Turns a Facebook feed response into a SocialTimeLineDto of FACEBOOK posts and hands it to the
 * caller's Handler. processIncomingData calls parse, which reads the "data" array and builds one
 * PostDto per usable entry, tagging each with the user and source given to the constructor. parse
 * returns null only when the body as a whole cannot be read, and processIncomingData turns that
 * into HANDLER_MSG_ERROR. Otherwise the timeline travels in a Bundle under
 * SocialTimeLineDto.INTENT_ID with HANDLER_MSG_OK. The HTTP status is not consulted.
 */
package net.cytenix.minjus.io.parsers;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import net.cytenix.minjus.io.common.CustomParser;
import net.cytenix.minjus.model.dto.news.PostDto;
import net.cytenix.minjus.model.dto.news.SocialTimeLineDto;
import net.cytenix.minjus.utils.CLog;
import net.cytenix.minjus.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class SocialMediaFacebookFeedParser extends CustomParser {

	private String source;
	private String user;
	
	public SocialMediaFacebookFeedParser(Context _context, Handler _handler, String _source, String _user) {
		super(_context, _handler);
		source = _source;
		user = _user;
	}
	
	@Override
    public void processIncomingData(byte[] data, int httpStatus) {
		
		try {
			
			SocialTimeLineDto facebookTimeline = parse(data);
			// A null means the whole body failed; a feed where every entry was skipped still
			// arrives as an empty timeline with HANDLER_MSG_OK.
			if(facebookTimeline == null) {
				handler.sendEmptyMessage(HANDLER_MSG_ERROR);
			} else {
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putParcelable(SocialTimeLineDto.INTENT_ID, facebookTimeline);
				msg.setData(bundle);
				msg.what = HANDLER_MSG_OK;
				handler.sendMessage(msg);
			}
		} catch (RuntimeException re) {
			// Runtime failures while parsing or dispatching take the shared error path rather than
			// HANDLER_MSG_ERROR.
			super.handleError();
		}

    }
    
    public SocialTimeLineDto parse(byte[] result) {

		SocialTimeLineDto data = new SocialTimeLineDto();
		data.setPostType(PostDto.PostType.FACEBOOK);
		
		try {
			// A body that is not an object holding a "data" array lands in the outer catch and
			// makes the result null.
			JSONObject baseJson = new JSONObject(new String(result));
			JSONArray dataArray = baseJson.getJSONArray("data");
			
			for (int i = 0; i < dataArray.length(); i++) {
				
                JSONObject element = dataArray.getJSONObject(i);
                // A missing "from" object throws outside the inner try blocks, so one such entry
                // fails the whole feed rather than just that post.
                JSONObject autor = element.getJSONObject("from");
                
                String message;
                
                // An entry without a "message" string is logged and skipped, and the loop
                // continues with the next entry.
                try {
                    message = element.getString("message");
                } catch(Exception e) {
					CLog.e(getClass().getSimpleName() + ".parse(): error parsing specific element: " + e.getLocalizedMessage());
					e.printStackTrace();
					continue;
                }
                
                try {
					String picture = element.getString("picture");
					long postDate = Utils.parseFacebookDateToLong(element.getString("created_time"));
					String postDateString = Utils.parseFacebookDate(element.getString("created_time"));		
	
					// The date is read again for each entry. The flag passed to PostDto is true
					// when the post's time is at or after this value.
					long today = Utils.getTodayDate();
	
					// posts addressed to someone else are skipped
					if (!element.has("to")) {
						// The constructor's user goes first and its source third, and the author's
						// id from "from" goes last.
						PostDto item = new PostDto(user, element.getString("id"),
								source, message, postDate,
								postDateString, picture, "", PostDto.PostType.FACEBOOK,
								(postDate >= today), autor.getString("id"));
						data.addPost(item);
					}
                } catch(Exception e) {
                	// posts without a picture or a valid date are skipped
                }
					
			}
			
		} catch (Exception e) {
			CLog.e(getClass().getSimpleName() + ".parse(): error parsing: " + e.getLocalizedMessage());
			e.printStackTrace();
			data = null;
		}

		return data;
	}

}
