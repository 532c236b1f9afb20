/*
 * Uses Gson to map a JSON array onto a list of SearchDto and posts it to the handler as a
 * parcelable array list. A null result goes to handleError.
 */
package net.cytenix.minjus.io.parsers;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.cytenix.minjus.io.common.CustomParser;
import net.cytenix.minjus.model.dto.search.SearchDto;

/**
 * {@linkplain CustomParser}: parse Search Results
 */
public class SearchResultsParser extends CustomParser {

	public SearchResultsParser(Context _context, Handler _handler) {
		super(_context, _handler);
	}

	@Override
	public void processIncomingData(byte[] data, int status) {

		ArrayList<SearchDto> results = parse(data);

		if (results != null) {
			Message msg = new Message();
			Bundle bundle = new Bundle();

			bundle.putParcelableArrayList(SearchDto.INTENT_ID, results);

			msg.setData(bundle);
			msg.what = HANDLER_MSG_OK;
			handler.sendMessage(msg);

		} else {
			super.handleError();
		}
	}

	private ArrayList<SearchDto> parse(byte[] data) {
		ArrayList<SearchDto> list = null;
		try {
			// The TypeToken keeps the element type that List<SearchDto>.class cannot express, so
			// Gson builds SearchDto elements. For a List type Gson creates an ArrayList, which
			// putParcelableArrayList needs.
			Type listType = new TypeToken<List<SearchDto>>() {
			}.getType();
			// Empty input or the JSON literal null returns null. Null data or malformed JSON
			// throws, is caught below and also leaves null.
			list = new Gson().fromJson(new String(data), listType);

		} catch (Exception e) {
			e.printStackTrace();
		}
		/*
		 * Something went wrong, stopping parsing. Be sure that 'list' is not
		 * set in any way
		 */
		return list;

	}

}
