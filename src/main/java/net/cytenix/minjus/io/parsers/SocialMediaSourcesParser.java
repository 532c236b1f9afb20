/*
 * Builds a SocialMediaSourcesDto of Facebook and Twitter sources and hands it to the Handler under
 * SocialMediaSourcesDto.INTENT_ID. processIncomingData logs the raw body and then uses parse,
 * which expects a top-level array of objects with id, name, user and type. parseFeed reads a
 * different layout: a "feed" object whose "twitter" and "facebook" objects pair keys with values.
 * parseFeed is not called inside this class. Both return null on malformed JSON, which
 * processIncomingData sends to handleError.
 */
package net.cytenix.minjus.io.parsers;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.Iterator;

import net.cytenix.minjus.io.common.CustomParser;
import net.cytenix.minjus.model.dto.news.SocialMediaSourcesDto;
import net.cytenix.minjus.utils.CLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocialMediaSourcesParser extends CustomParser {

	public SocialMediaSourcesParser(Context _context, Handler _handler) {
		super(_context, _handler);
	}
	
	@Override
    public void processIncomingData(byte[] data, int httpStatus) {
    
    	// The logging is wrapped so that a failure while printing the body cannot stop the parse.
    	try {
    		CLog.v(new String(data));
    	} catch(Exception e) {
    		e.printStackTrace();
    	}
    	
    	SocialMediaSourcesDto sources = parse(data);
		if(sources != null) {
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putParcelable(SocialMediaSourcesDto.INTENT_ID, sources);
			msg.setData(bundle);
			msg.what = HANDLER_MSG_OK;
			handler.sendMessage(msg);
		} else {
			super.handleError();
		}
    }
    
    public SocialMediaSourcesDto parse(byte[] result) {
		
		SocialMediaSourcesDto sources = new SocialMediaSourcesDto();
		
		try {
			
			JSONArray baseJson = new JSONArray(new String(result));
			
			for(int i = 0; i < baseJson.length(); i++) {
				
				JSONObject object = baseJson.getJSONObject(i);
				
				// id, name and user are required for every entry, including Twitter ones that
				// never use id. A single missing field nulls the whole list.
				String id = object.getString("id");
				String name = object.getString("name");
				String user = object.getString("user");
				
				// The type match ignores case, so "Facebook" and "FACEBOOK" both match. Unknown
				// types are logged and dropped without failing the list.
				if("facebook".equalsIgnoreCase(object.getString("type"))) {
					sources.addFacebookSource(name, id, user);
				} else if("twitter".equalsIgnoreCase(object.getString("type"))) {
					sources.addTwitterSource(name, user);
				} else {
					CLog.e(getClass().getSimpleName() + ".parse(): WRONG TYPE");
				}
				
			}
			
			// sort runs only after all entries have been added, and is never reached if any entry
			// throws.
			sources.sort();

		} catch(JSONException e) {
			e.printStackTrace();
			sources = null;
		} catch(NullPointerException e) {
			e.printStackTrace();
			sources = null;
		}
		
		return sources;
	}

	public SocialMediaSourcesDto parseFeed(byte[] result) {
		
		SocialMediaSourcesDto sources = new SocialMediaSourcesDto();
		
		try {
			
			JSONObject baseJson = new JSONObject(new String(result));
			JSONObject feed = baseJson.getJSONObject("feed");
			
			JSONObject twitter = feed.getJSONObject("twitter");
			Iterator<String> itTwitter = twitter.keys();
			while(itTwitter.hasNext()) {
				String key = itTwitter.next();
				String value = twitter.getString(key);
				// The key is passed as the name and the value as the user, the same order that
				// parse uses for Twitter sources.
				sources.addTwitterSource(key, value);
			}
			
			JSONObject facebook = feed.getJSONObject("facebook");
			Iterator<String> itFacebook = facebook.keys();
			while(itFacebook.hasNext()) {
				String key = itFacebook.next();
				String value = facebook.getString(key);
				// Feed-format Facebook sources carry no user, so an empty string is passed. Unlike
				// parse, this result is not sorted.
				sources.addFacebookSource(key, value, "");
			}

		} catch(JSONException e) {
			e.printStackTrace();
			sources = null;
		}
		
		return sources;
	}

}
