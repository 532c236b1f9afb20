/*
 * Parses a top-level JSON array of news sources, each with an id and a name, into a NewsSourcesDto
 * and posts it to the handler. A null parse result goes to handleError instead.
 */
package net.cytenix.minjus.io.parsers;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import net.cytenix.minjus.io.common.CustomParser;
import net.cytenix.minjus.model.dto.news.NewSourceDto;
import net.cytenix.minjus.model.dto.news.NewsSourcesDto;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * parse news sources
 */
public class NewsSourcesParser extends CustomParser {

	public NewsSourcesParser(Context _context, Handler _handler) {
		super(_context, _handler);
	}

	@Override
	public void processIncomingData(byte[] data, int status) {
		NewsSourcesDto newsSources = parse(data);
		if (newsSources != null) {
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putParcelable(NewsSourcesDto.INTENT_ID, newsSources);
			msg.setData(bundle);
			msg.what = HANDLER_MSG_OK;
			handler.sendMessage(msg);

		} else {
			super.handleError();
		}
	}

	private NewsSourcesDto parse(byte[] data) {
		NewsSourcesDto newsSources = new NewsSourcesDto();

		try {
			// Null data throws NullPointerException, and a body that is not a JSON array throws
			// JSONException. Both are caught below and give null, while an empty array gives an
			// empty, non-null result.
			JSONArray baseJson = new JSONArray(new String(data));
			for (int i = 0; i < baseJson.length(); i++) {
				JSONObject newSourceItem = baseJson.getJSONObject(i);
				NewSourceDto source = new NewSourceDto();
				// Both keys are required, and one missing in any element discards the whole list.
				// Elements keep the order of the array.
				source.setId(newSourceItem.getString("id"));
				source.setName(newSourceItem.getString("name"));
				newsSources.getSourceList().add(source);
			}
		} catch (JSONException e) {
			/*
			 * Something went wrong, stopping parsing. Be sure that
			 * 'newsSources' is not set in any way
			 */
			e.printStackTrace();
			newsSources = null;
		} catch (NullPointerException e) {
			/*
			 * Something went wrong, stopping parsing. Be sure that
			 * 'newsSources' is not set in any way
			 */
			e.printStackTrace();
			newsSources = null;
		}

		return newsSources;
	}
}
