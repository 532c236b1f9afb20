/*
 * Parses topic data into either a TopicsDto list or a single TopicDto, chosen by the constructor
 * flag. In list mode the body is an array, and each item goes through
 * parseSingleTopic(JSONObject). In single mode the body is one object and takes the same path
 * through parseSingleTopic(byte[]). A topic needs name, description, src, "button", "actueel" and
 * endpoint, while image, logo, share, article and faq are optional. A missing required field turns
 * that topic into null. Either result is sent under TopicsDto.INTENT_ID with HANDLER_MSG_OK, and a
 * null result goes to handleError.
 */
package net.cytenix.minjus.io.parsers;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import net.cytenix.minjus.io.common.CustomParser;
import net.cytenix.minjus.model.dto.news.NewsActualDto;
import net.cytenix.minjus.model.dto.news.NewsButtonDto;
import net.cytenix.minjus.model.dto.topics.ArticleDto;
import net.cytenix.minjus.model.dto.topics.TopicDto;
import net.cytenix.minjus.model.dto.topics.TopicsDto;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicsParser extends CustomParser {
	
	/**
	 * Set once in the constructor, this flag decides which body shape processIncomingData expects.
	 */
	private boolean isSingleTopic;

	public TopicsParser(Context _context, Handler _handler, boolean isSingleTopic) {
		super(_context, _handler);
		this.isSingleTopic = isSingleTopic;
	}

	@Override
	public void processIncomingData(byte[] data, int httpStatus) {
		TopicsDto topics = null;
		TopicDto topic = null;
		if(!isSingleTopic) {
			topics = parse(data);
		} else {
			topic = parseSingleTopic(data);
		}

		// Only one branch runs, so at most one of the two can be non-null and this single check
		// covers both modes.
		if(topics == null && topic == null) {
			super.handleError();
		} else {
			Message msg = new Message();
			Bundle bundle = new Bundle();
			if(topics != null) {
				bundle.putParcelable(TopicsDto.INTENT_ID, topics);
			} else {
				// The single topic uses the same Bundle key as the list, so the receiver must know
				// which mode it asked for.
				bundle.putParcelable(TopicsDto.INTENT_ID, topic);				
			}
			msg.setData(bundle);
			msg.what = HANDLER_MSG_OK;
			handler.sendMessage(msg);	
		}
	}

	
	private TopicsDto parse(byte[] data) {
		
		TopicsDto topics = new TopicsDto();
		
		try {
			
			JSONArray baseJson = new JSONArray(new String(data));
			JSONObject topicItem;
			TopicDto topic;
			
			for(int i = 0; i < baseJson.length(); i++) {
				topicItem = baseJson.getJSONObject(i);
				// parseSingleTopic catches its own JSON errors and returns null. A bad item
				// therefore adds null to the list instead of aborting the loop.
				topic = parseSingleTopic(topicItem);
				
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
	
	private TopicDto parseSingleTopic(JSONObject topicItem) {
		TopicDto topicDto = new TopicDto();
		try {
			topicDto.setName(topicItem.getString("name"));
			topicDto.setDescription(topicItem.getString("description"));
			topicDto.setSrc(topicItem.getString("src"));
			// optString yields an empty string when the key is absent, so these three fields never
			// fail the topic.
			topicDto.setImage(topicItem.optString("image"));
			topicDto.setLogo(topicItem.optString("logo"));
			topicDto.setShareUrl(topicItem.optString("share"));
			List<ArticleDto> articles = null;
			try {
				// getJSONArray throws when "article" is missing or is not an array. In that case
				// articles stays null and setArticlesList receives null, not an empty list. The
				// same holds for faq below.
				articles = this.parseArticle(topicItem.getJSONArray("article"));
			} catch(JSONException e) {
				// articles are optional
			}
			List<ArticleDto> faqs = null;
			try {
				faqs = this.parseArticle(topicItem.getJSONArray("faq"));
			} catch(JSONException e) {
				// faqs are optional
			}	
			JSONObject button;
			ArrayList<NewsButtonDto> newsButtons = new ArrayList<NewsButtonDto>();
			// Unlike articles and faqs, "button" and "actueel" are required. If either is missing,
			// the catch below makes the whole topic null.
			JSONArray buttonsArray = topicItem.getJSONArray("button");
			for(int b = 0; b < buttonsArray.length(); b++) {
				button = buttonsArray.getJSONObject(b);
				int position = button.getInt("position");
				String label = button.getString("label");
				String url = button.getString("url");
				String info = button.getString("info");
				
				NewsButtonDto newsButtonDto = new NewsButtonDto(position, label, url, info);
				newsButtons.add(newsButtonDto);
			}		
			
			JSONObject actual;
			ArrayList<NewsActualDto> actuals = new ArrayList<NewsActualDto>();
			JSONArray actualsArray = topicItem.getJSONArray("actueel");
			for(int a = 0; a < actualsArray.length(); a++) {
				actual = actualsArray.getJSONObject(a);
				String title = actual.getString("title");
				String date = actual.getString("date");
				String intro = actual.getString("intro");
				// The url is optional and defaults to an empty string, while title, date and intro
				// are required.
				String url = actual.optString("url");
				
				NewsActualDto newsActualDto = new NewsActualDto(title, date, intro, url);
				actuals.add(newsActualDto);
			}
			
			topicDto.setButtons(newsButtons);
			topicDto.setActuals(actuals);
			topicDto.setArticlesList(articles);
			topicDto.setFaqsList(faqs);
			// endpoint is read last. If it is missing, a topic whose other fields all parsed still
			// becomes null.
			topicDto.setEndpoint(topicItem.getString("endpoint"));
		} catch(JSONException e) {
			e.printStackTrace();
			topicDto = null;
		} catch(NullPointerException e) {
			e.printStackTrace();
			topicDto = null;
		}
		
		return topicDto;
	}
	
	private TopicDto parseSingleTopic(byte[] result) {
		
		TopicDto dto;
		try {
			JSONObject topicJson = new JSONObject(new String(result));
			dto = this.parseSingleTopic(topicJson);
		} catch(Exception e) {
			e.printStackTrace();
			dto = null;
		}
    	
		return dto;
	}
	
	/**
	 * A JSONException on any item ends the loop but keeps the items already read. For example, if
	 * the third entry lacks "file", the first two are returned.
	 */
	private List<ArticleDto> parseArticle(JSONArray jsonArray) {
		List<ArticleDto> articles = new ArrayList<ArticleDto>();
		
		try {
			ArticleDto article;
			JSONObject articleItem;
			for(int i = 0; i < jsonArray.length(); i++) {
				article = new ArticleDto();
				articleItem = jsonArray.getJSONObject(i);
				article.setTitle(articleItem.getString("title"));
				article.setFile(articleItem.getString("file"));
				articles.add(article);
			}	
		} catch(JSONException je) {
			je.printStackTrace();
		}
		
		
		return articles;
	}

}
