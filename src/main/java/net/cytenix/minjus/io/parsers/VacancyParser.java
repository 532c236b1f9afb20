/*
 * Turns a JSON object mapping each organization name to an array of vacancies into an
 * InfoVacanciesDto. parse fills the DTO's organization map with one list of InfoVacancyDto (code
 * and name) per key, and records the keys in a separate list in the order the iterator yields
 * them. Any malformed value or missing field gives null, which is reported through handleError.
 * Otherwise the result is sent under InfoVacanciesDto.INTENT_ID with HANDLER_MSG_OK.
 */
package net.cytenix.minjus.io.parsers;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import net.cytenix.minjus.io.common.CustomParser;
import net.cytenix.minjus.model.dto.info.InfoVacanciesDto;
import net.cytenix.minjus.model.dto.info.InfoVacancyDto;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VacancyParser extends CustomParser{

	public VacancyParser(Context _context, Handler _handler) {
		super(_context, _handler);

	}

	@Override
	public void processIncomingData(byte[] data, int httpStatus) {
		InfoVacanciesDto vacancies = parse(data);

		if(vacancies != null) {
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putParcelable(InfoVacanciesDto.INTENT_ID, vacancies);
			msg.setData(bundle);
			msg.what = HANDLER_MSG_OK;
			handler.sendMessage(msg);
		} else {
			super.handleError();
		}
	}
	
    public InfoVacanciesDto parse(byte[] result) {
        
		InfoVacanciesDto vacancies = new InfoVacanciesDto();
		
		try {
			JSONObject baseJson = new JSONObject(new String(result));
			Iterator<String> itCategories = baseJson.keys();
			ArrayList<String> organizations = new ArrayList<String>();
			// The map from getOrganizationMap is filled and then passed back through
			// setOrganizationMap, so the result holds the filled map either way.
			HashMap<String, List<InfoVacancyDto>> organizationsMap = vacancies.getOrganizationMap();
			while(itCategories.hasNext()) {
				String catKey = itCategories.next();
				organizations.add(catKey);
				// Each value must be an array. An empty array still records the organization, with
				// an empty list.
				JSONArray vacancyJsonArray = baseJson.getJSONArray(catKey);
				List<InfoVacancyDto> list = new ArrayList<InfoVacancyDto>();
				for(int i = 0; i < vacancyJsonArray.length(); i++) {
					InfoVacancyDto vacancy = new InfoVacancyDto();
					JSONObject vacancyJsonObj = vacancyJsonArray.getJSONObject(i);
					// Both code and name are required. One vacancy missing either field nulls the
					// whole result, not just that organization.
					vacancy.setCode(vacancyJsonObj.getString("code"));
					vacancy.setName(vacancyJsonObj.getString("name"));
					
					list.add(vacancy);
				}
				organizationsMap.put(catKey, list);
			}
			vacancies.setOrganizationMap(organizationsMap);
			// The names list mirrors the map's keys in the iteration order, so the order can be
			// read from the list even if the map does not keep it.
			vacancies.setOrganizations(organizations);
		} catch(JSONException e) {
			e.printStackTrace();
			vacancies = null;
		} catch(NullPointerException e) {
			e.printStackTrace();
			vacancies = null;
		}
		
		return vacancies;
	}

}
