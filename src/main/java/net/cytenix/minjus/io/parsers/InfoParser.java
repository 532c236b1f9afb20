/*
 * Parses info-contact JSON into InfoContactsDto or InfoContactDto, depending on isSingleContact,
 * and posts it to the handler. The input is either a map of contact id to contact object or a
 * single such entry. parseContact builds each entry, using parseAddress for the two addresses and
 * parseExtras for the extra array. Most fields are read with getString, so any missing required
 * key makes either parse return null, which is reported through handleError.
 */
package net.cytenix.minjus.io.parsers;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.Iterator;

import net.cytenix.minjus.io.common.CustomParser;
import net.cytenix.minjus.model.dto.contact.ContactAddressDto;
import net.cytenix.minjus.model.dto.info.ContactExtra;
import net.cytenix.minjus.model.dto.info.InfoContactDto;
import net.cytenix.minjus.model.dto.info.InfoContactsDto;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@linkplain CustomParser}: parse info contacts
 */
public class InfoParser extends CustomParser {

	private boolean isSingleContact;

	public InfoParser(Context _context, Handler _handler,
			boolean isSingleContact) {
		super(_context, _handler);
		this.isSingleContact = isSingleContact;
	}

	@Override
	public void processIncomingData(byte[] data, int status) {

		InfoContactsDto contacts = null;
		InfoContactDto contact = null;

		if (!isSingleContact) {
			contacts = parse(data);
		} else {
			contact = parseSingleContact(data);
		}

		if (contacts != null || contact != null) {
			Message msg = new Message();
			Bundle bundle = new Bundle();
			if (contacts != null) {
				bundle.putParcelable(InfoContactsDto.INTENT_ID, contacts);
			} else {
				// Both shapes share InfoContactsDto.INTENT_ID, so the receiver must know which
				// type to read.
				bundle.putParcelable(InfoContactsDto.INTENT_ID, contact);
			}
			msg.setData(bundle);
			msg.what = HANDLER_MSG_OK;
			handler.sendMessage(msg);

		} else {
			super.handleError();
		}
	}

	private ContactAddressDto parseAddress(JSONObject json) throws JSONException {
		ContactAddressDto visitAddressDto = new ContactAddressDto();

		visitAddressDto.setAddress(json.getString("adres"));
		visitAddressDto.setPostCode(json.getString("postCode"));
		visitAddressDto.setCity(json.getString("plaats"));

		return visitAddressDto;
	}

	/**
	 * Every element must be an object with all six keys, and a missing one aborts the whole
	 * contact.
	 */
	private ArrayList<ContactExtra> parseExtras(JSONArray jsonArray)
			throws JSONException {
		ArrayList<ContactExtra> extras = new ArrayList<ContactExtra>();
		for (int i = 0; i < jsonArray.length(); i++) {
			ContactExtra extra = new ContactExtra();
			JSONObject element = jsonArray.getJSONObject(i);

			extra.setTitle(element.getString("title"));
			extra.setSubTitle(element.getString("subTitle"));
			extra.setImg(element.getString("img"));
			extra.setImg2x(element.getString("img2x"));
			extra.setAbout(element.getString("about"));
			extra.setFunction(element.getString("function"));

			extras.add(extra);
		}
		return extras;
	}

	private InfoContactDto parseContact(JSONObject json, String key)
			throws JSONException {
		InfoContactDto contactDto = new InfoContactDto();
		contactDto.setContactId(key);
		contactDto.setDescription(json.getString("description"));
		
		// A missing position key makes getString throw JSONException, which the catch below does
		// not handle, so position is required. Only a non-numeric value is tolerated here.
		try {
			contactDto.setPosition(Integer.parseInt(json.getString("position")));
		} catch (NumberFormatException e) {
			// position is not a number
		}
		// visit address
		JSONObject visitAddressJson = json.getJSONObject("bezoekadres");
		JSONObject mailAddressJson = json.getJSONObject("postadres");

		contactDto.setVisitAddress(parseAddress(visitAddressJson));
		contactDto.setMailAddress(parseAddress(mailAddressJson));

		contactDto.setPhone(json.getString("telefoon"));
		contactDto.setFax(json.getString("fax"));
		contactDto.setEmail(json.getString("email"));
		
		// getString throws when email is missing, so this fallback only runs when email is present
		// but empty. In that case contactUrl is stored as the email, and if contactUrl is absent
		// the email stays empty.
		if (contactDto.getEmail() == null || contactDto.getEmail().length() == 0) {
			try {
				contactDto.setEmail(json.getString("contactUrl"));
			} catch (JSONException e) {
				// contact url not set
			}
		}
		
		contactDto.setWebsite1(json.getString("website1"));
		contactDto.setWebsite2(json.getString("website2"));
		// optInt also converts numeric values that parseInt rejects. For example, "position": 2.7
		// gives "2.7" to parseInt, which throws, and optInt then yields 2. For "abc", optInt falls
		// back to the current position.
		contactDto.setPosition(json.optInt("position", contactDto.getPosition()));
		JSONArray extras = json.getJSONArray("extra");
		contactDto.setExtras(parseExtras(extras));

		contactDto.setLatitude(json.getString("lat"));
		contactDto.setLongitude(json.getString("long"));

		return contactDto;
	}

	private InfoContactDto parseSingleContact(byte[] result) {
		InfoContactDto dto = null;
		try {
			JSONObject baseJson = new JSONObject(new String(result));

			// Only the first key is read. An empty object throws NoSuchElementException, which is
			// caught below and gives null.
			Iterator<String> itContact = baseJson.keys(); // get single contact
			String contactKey = itContact.next();
			JSONObject contactObject;
			contactObject = baseJson.getJSONObject(contactKey);
			dto = parseContact(contactObject, contactKey);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return dto;
	}

	public InfoContactsDto parse(byte[] result) {
		InfoContactsDto contacts = new InfoContactsDto();
		try {
			JSONObject baseJson = new JSONObject(new String(result));

			Iterator<String> itInfoContact = baseJson.keys(); // get contact
			while (itInfoContact.hasNext()) {
				String contactKey = itInfoContact.next();
				JSONObject infoContactArrayObject = baseJson
						.getJSONObject(contactKey);

				InfoContactDto contactDto = parseContact(
						infoContactArrayObject, contactKey);
				contacts.getContactList().add(contactDto);
			}
			// The list is sorted once, after all contacts have been added.
			contacts.sort();
		} catch (JSONException e) {
			e.printStackTrace();
			contacts = null;
		} catch (NullPointerException e) {
			e.printStackTrace();
			contacts = null;
		}

		return contacts;
	}

}
