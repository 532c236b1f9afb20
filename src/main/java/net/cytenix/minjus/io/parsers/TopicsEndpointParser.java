/*
 * Turns a JSON object of topics keyed by id into a tree of TopicEndpointDto inside a
 * TopicsEndpointDto. The top-level parse walks the keys and passes each value to parse(key,
 * topic), which sets the id and name and, when a "children" object exists, recurses through
 * getChildren so nested levels of any depth become child lists. Only the top-level list is sorted
 * here. A failure outside the children handling yields null, reported through handleError.
 */
package net.cytenix.minjus.io.parsers;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.cytenix.minjus.io.common.CustomParser;
import net.cytenix.minjus.model.dto.topics.TopicEndpointDto;
import net.cytenix.minjus.model.dto.topics.TopicsEndpointDto;
import net.cytenix.minjus.utils.CLog;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicsEndpointParser extends CustomParser {

	public TopicsEndpointParser(Context _context, Handler _handler) {
		super(_context, _handler);
	}

	@Override
	public void processIncomingData(byte[] data, int httpStatus) {
		
		TopicsEndpointDto topics = parse(data);

		if(topics != null) {
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putParcelable(TopicsEndpointDto.INTENT_ID, topics);
			msg.setData(bundle);
			msg.what = HANDLER_MSG_OK;
			handler.sendMessage(msg);
		} else {
			super.handleError();
		}
	}
	
	private TopicsEndpointDto parse(byte[] data) {
		
		TopicsEndpointDto topics = new TopicsEndpointDto();
		
		try {
			
			JSONObject baseJson = new JSONObject(new String(data));
			TopicEndpointDto topic;
			
			Iterator<String> it = baseJson.keys();
			
			while(it.hasNext()){
				
				String key = it.next();
				CLog.w("key: " + key);
				// The JSON key becomes the topic's id, and each value must itself be an object
				// with a "name".
				topic = parse(key, baseJson.getJSONObject(key));
				
				topics.getTopicsList().add(topic);
			}
			
			topics.sort();
			
		} catch(JSONException e) {
			e.printStackTrace();
			topics = null;
		} catch(NullPointerException e) {
			e.printStackTrace();
			topics = null;
		}

		return topics;
	}

	private TopicEndpointDto parse(String key, JSONObject topic) throws JSONException {
		
		TopicEndpointDto topicDto = new TopicEndpointDto();
		
		topicDto.setId(key);
		topicDto.setName(topic.getString("name"));
		// This catch also swallows JSONExceptions thrown deeper inside getChildren. If one
		// grandchild lacks "name", this topic's entire children list is dropped instead of the
		// parse failing.
		try {
			topicDto.setChildrenList(getChildren(topic.getJSONObject("children")));	
		} catch(JSONException e) {
			CLog.w("children topic null");
		}
		
		return topicDto;
	}

	private List<TopicEndpointDto> getChildren(JSONObject topic) throws JSONException {
		
		CLog.w("children topic NOT null");
		List<TopicEndpointDto> children = new ArrayList<TopicEndpointDto>();
		TopicEndpointDto topicDto;
		
		Iterator<String> it = topic.keys();
		
		while(it.hasNext()){
			
			String key = it.next();
			CLog.w("key: " + key);
			// Recurses back into parse(key, topic). The depth is bounded only by how deeply the
			// JSON is nested.
			topicDto = parse(key, topic.getJSONObject(key));
			children.add(topicDto);
		}
		
		return children;
	}


}
