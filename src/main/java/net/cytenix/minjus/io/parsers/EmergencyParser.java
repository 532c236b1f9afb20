/*
 * Parses a top-level JSON array of emergency entries into an EmergencysDto and posts it to the
 * handler. When parse returns null, it reports the failure through handleError instead. Each
 * element must have title, telefoon and description, and one missing key discards the whole list.
 */
package net.cytenix.minjus.io.parsers;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import net.cytenix.minjus.io.common.CustomParser;
import net.cytenix.minjus.model.dto.contact.ContactEmergencyDto;
import net.cytenix.minjus.model.dto.contact.ContactsDto;
import net.cytenix.minjus.model.dto.contact.EmergencysDto;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@linkplain CustomParser}: parse Emergencies
 */
public class EmergencyParser extends CustomParser {

	public EmergencyParser(Context _context, Handler _handler) {
		super(_context, _handler);
	}

	@Override
	public void processIncomingData(byte[] data, int status) {

		EmergencysDto contacts = parse(data);

		if (contacts != null) {
			Message msg = new Message();
			Bundle bundle = new Bundle();

			// The result is stored under ContactsDto.INTENT_ID, the same key the contact parsers
			// use.
			bundle.putParcelable(ContactsDto.INTENT_ID, contacts);

			msg.setData(bundle);
			msg.what = HANDLER_MSG_OK;
			handler.sendMessage(msg);

		} else {
			super.handleError();
		}
	}

	public EmergencysDto parse(byte[] result) {
		EmergencysDto contact = new EmergencysDto();
		try {
			JSONArray dataArray = new JSONArray(new String(result));

			for (int i = 0; i < dataArray.length(); i++) {
				JSONObject alarm = dataArray.getJSONObject(i);
				ContactEmergencyDto dto = new ContactEmergencyDto();
				dto.setTitle(alarm.getString("title"));
				// The url field is filled from the telefoon key.
				dto.setUrl(alarm.getString("telefoon"));
				dto.setDescription(alarm.getString("description"));

				contact.getEmergenciesList().add(dto);
			}

			// An empty array still produces a non-null, sorted, empty result.
			contact.sort();

		} catch (JSONException e) {
			e.printStackTrace();
			contact = null;
		} catch (NullPointerException e) {
			e.printStackTrace();
			contact = null;
		}

		return contact;
	}

}
