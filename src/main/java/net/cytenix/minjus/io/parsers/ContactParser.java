/*
 * Parses contact JSON into either a full ContactsDto tree or a single ContactDto and posts the
 * result to the handler. The isSingleContact flag given at construction chooses which one. The
 * list form walks category keys, then city keys, then an array of objects whose keys are contact
 * ids. Every contact goes through parseContact and parseAddress. parseContact reads most fields
 * with getString, so one missing key fails the whole result, which becomes null and is reported
 * through handleError.
 */
package net.cytenix.minjus.io.parsers;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.Iterator;

import net.cytenix.minjus.io.common.CustomParser;
import net.cytenix.minjus.model.dto.contact.ContactAddressDto;
import net.cytenix.minjus.model.dto.contact.ContactCategoryDto;
import net.cytenix.minjus.model.dto.contact.ContactCityDto;
import net.cytenix.minjus.model.dto.contact.ContactDto;
import net.cytenix.minjus.model.dto.contact.ContactsDto;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@linkplain CustomParser}: parse Contacts
 */
public class ContactParser extends CustomParser {

	/**
	 * This is fixed for each instance, so a parser built for one shape cannot parse the other.
	 */
	private boolean isSingleContact;

	public ContactParser(Context _context, Handler _handler,
			boolean isSingleContact) {
		super(_context, _handler);
		this.isSingleContact = isSingleContact;
	}

	@Override
	public void processIncomingData(byte[] data, int status) {

		ContactsDto contacts = null;
		ContactDto contact = null;

		if (!isSingleContact) {
			contacts = parse(data);
		} else {
			contact = parseSingleContact(data);
		}

		if (contacts != null || contact != null) {
			Message msg = new Message();
			Bundle bundle = new Bundle();
			if (contacts != null) {
				bundle.putParcelable(ContactsDto.INTENT_ID, contacts);
			} else {
				// Both shapes are stored under ContactsDto.INTENT_ID, so the receiver must know
				// which type this instance was built for.
				bundle.putParcelable(ContactsDto.INTENT_ID, contact);
			}
			msg.setData(bundle);
			msg.what = HANDLER_MSG_OK;
			handler.sendMessage(msg);

		} else {
			super.handleError();
		}
	}

	private ContactDto parseSingleContact(byte[] result) {
		ContactDto dto = null;
		try {
			JSONObject baseJson = new JSONObject(new String(result));

			// Only the first key of the top-level object is used and any further keys are ignored.
			// An empty object makes next() throw NoSuchElementException, and the broad catch turns
			// that into a null result.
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

	/**
	 * All three keys are required. A missing one throws JSONException, which reaches the caller's
	 * catch.
	 */
	private ContactAddressDto parseAddress(JSONObject json) throws JSONException {
		ContactAddressDto visitAddressDto = new ContactAddressDto();

		visitAddressDto.setAddress(json.getString("adres"));
		visitAddressDto.setPostCode(json.getString("postCode"));
		visitAddressDto.setCity(json.getString("plaats"));

		return visitAddressDto;
	}

	private ContactDto parseContact(JSONObject json, String key)
			throws JSONException {
		ContactDto contactDto = new ContactDto();
		contactDto.setContactId(key);
		// visit address
		JSONObject visitAddressJson = json.getJSONObject("bezoekadres");
		JSONObject mailAddressJson = json.getJSONObject("postadres");

		contactDto.setVisitAddress(parseAddress(visitAddressJson));
		contactDto.setMailAddress(parseAddress(mailAddressJson));

		contactDto.setPhone(json.getString("telefoon"));
		contactDto.setFax(json.getString("fax"));
		contactDto.setEmail(json.getString("email"));
		contactDto.setContactUrl(json.getString("contactUrl"));

		contactDto.setLatitude(json.getString("lat"));
		contactDto.setLongitude(json.getString("long"));

		// isNull is true both for a missing key and for JSON null, so either case leaves opening
		// times null rather than an empty string.
		contactDto.setOpeningTimes((json.isNull("openingstijden")) ? null
				: json.optString("openingstijden"));
		return contactDto;
	}

	public ContactsDto parse(byte[] result) {
		ContactsDto contact = new ContactsDto();
		try {
			JSONObject baseJson = new JSONObject(new String(result));

			Iterator<String> itCategories = baseJson.keys(); // get categories
			while (itCategories.hasNext()) {
				// category
				String catKey = itCategories.next();
				JSONObject catObject = baseJson.getJSONObject(catKey);

				ContactCategoryDto contactCategoryDto = new ContactCategoryDto();
				contactCategoryDto.setId(catKey);

				Iterator<String> itCities = catObject.keys(); // get cities
				while (itCities.hasNext()) {
					String cityKey = itCities.next();
					JSONArray cityArrayObject = catObject.getJSONArray(cityKey);

					ContactCityDto contactCityDto = new ContactCityDto();
					contactCityDto.setId(cityKey);

					// A city whose array is empty is not added to its category. A category with no
					// cities is still added, with an empty list.
					if (cityArrayObject.length() > 0) {
						for (int i = 0; i < cityArrayObject.length(); i++) {
							JSONObject cityObject = cityArrayObject
									.getJSONObject(i);

							// Example shape: {"cat":{"city":[{"id1":{...}}]}} yields one category
							// "cat", one city "city" and one contact "id1".
							Iterator<String> itContact = cityObject.keys(); // get
																			// contacts
							while (itContact.hasNext()) {
								String contactKey = itContact.next();
								JSONObject contactObject = cityObject
										.getJSONObject(contactKey);
								ContactDto contactDto = parseContact(
										contactObject, contactKey);
								contactCityDto.getContactList().add(contactDto);
							}
						}

						contactCategoryDto.getCitiesList().add(contactCityDto);

					}

				}

				contact.getCategoryList().add(contactCategoryDto);
			}

			// sort() runs once on the finished tree, after every category has been added.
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
