/*
 * Handles a token response. A status of exactly 400 sends HANDLER_MSG_NOT_OK. Any other status has
 * its body read for "access_token", which is sent with HANDLER_MSG_OK under the key
 * "INTENT_ID_SOCIAL_MEDIA_FACEBOOK_TOKEN".
 */
package net.cytenix.minjus.io.parsers;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import net.cytenix.minjus.io.common.CustomParser;

import org.json.JSONException;
import org.json.JSONObject;

public class SocialMediaFacebookTokenParser extends CustomParser {

	public SocialMediaFacebookTokenParser(Context _context, Handler _handler) {
		super(_context, _handler);
	}

	@Override
	public void processIncomingData(byte[] data, int httpStatus) {

		try {
			
			// Only 400 counts as a refusal. Other error statuses still reach the JSON read, and if
			// the body has no token they fall into handleError.
			if(httpStatus == 400) {
				handler.sendEmptyMessage(HANDLER_MSG_NOT_OK);
			} else {
			
				String accessTokenString = parseAccessToken(data);
				
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("INTENT_ID_SOCIAL_MEDIA_FACEBOOK_TOKEN", accessTokenString);
				msg.setData(bundle);
				msg.what = HANDLER_MSG_OK;
				handler.sendMessage(msg);
			}
			
		} catch(Exception e) {
			super.handleError();
		}
		
	}
	
	private String parseAccessToken(byte[] result) throws JSONException {

		JSONObject json = new JSONObject(new String(result));
		
		// getString throws JSONException when the field is absent, and the caller's catch routes
		// that to handleError.
		return json.getString("access_token");
	}

}
