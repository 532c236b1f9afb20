/*
 * Parses a top-level JSON array of news items into a NewsDto and posts it to the handler. When
 * parse returns null, it calls handleError instead. Items keep the order of the array, and no
 * sorting is done.
 */
package net.cytenix.minjus.io.parsers;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import net.cytenix.minjus.io.common.CustomParser;
import net.cytenix.minjus.model.dto.news.NewDto;
import net.cytenix.minjus.model.dto.news.NewsDto;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * parse news
 */
public class NewsParser extends CustomParser {

	public NewsParser(Context _context, Handler _handler) {
		super(_context, _handler);
	}

	@Override
	public void processIncomingData(byte[] data, int status) {
		NewsDto news = parse(data);
		if (news != null) {
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putParcelable(NewsDto.INTENT_ID, news);
			msg.setData(bundle);
			msg.what = HANDLER_MSG_OK;
			handler.sendMessage(msg);

		} else {
			super.handleError();
		}
	}

	private NewsDto parse(byte[] data) {
		NewsDto news = new NewsDto();

		try {
			// Null data throws NullPointerException here, and a body that is not an array throws
			// JSONException. Both end in a null result, while an empty array gives an empty,
			// non-null NewsDto.
			JSONArray baseJson = new JSONArray(new String(data));
			for (int i = 0; i < baseJson.length(); i++) {
				JSONObject newItem = baseJson.getJSONObject(i);
				NewDto newDto = new NewDto();
				// All five keys are required. One missing key in any item discards the whole list,
				// not just that item.
				newDto.setId(newItem.getString("id"));
				newDto.setTitle(newItem.getString("title"));
				newDto.setSource(newItem.getString("src"));
				newDto.setDate(newItem.getString("date"));
				newDto.setTimestamp(newItem.getString("timestamp"));
				news.getNewsList().add(newDto);
			}

		} catch (JSONException e) {
			/*
			 * Something went wrong, stopping parsing. Be sure that 'news' is
			 * not set in any way
			 */
			e.printStackTrace();
			news = null;
		} catch (NullPointerException e) {
			/*
			 * Something went wrong, stopping parsing. Be sure that 'news' is
			 * not set in any way
			 */
			e.printStackTrace();
			news = null;
		}

		return news;

	}
}
