package net.cytenix.minjus.io.parsers;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import net.cytenix.minjus.io.common.CustomParser;
import net.cytenix.minjus.model.dto.help.HelpDto;

/**
 * {@linkplain CustomParser}: parse Help Info
 */
public class HelpInfoParser extends CustomParser {

	public HelpInfoParser(Context _context, Handler _handler) {
		super(_context, _handler);
	}

	/**
	 * Gson maps the JSON straight onto HelpDto fields. Empty input makes Gson return null; that,
	 * a failed request (null data) and a body that is not JSON are reported through handleError().
	 */
	@Override
	public void processIncomingData(byte[] data, int status) {

		HelpDto helpDto = null;
		try {
			helpDto = new Gson().fromJson(new String(data), HelpDto.class);
		} catch (JsonParseException | NullPointerException e) {
			e.printStackTrace();
		}

		if (helpDto != null) {
			Message msg = new Message();
			Bundle bundle = new Bundle();

			bundle.putParcelable(HelpDto.INTENT_ID, helpDto);

			msg.setData(bundle);
			msg.what = HANDLER_MSG_OK;
			handler.sendMessage(msg);

		} else {
			super.handleError();
		}
	}

}
