/*
 * Callback that passes a TopicDto together with an int index.
 */
package net.cytenix.minjus.model.listeners;

import net.cytenix.minjus.model.dto.topics.TopicDto;

public interface TopicsClickedListener {
    void onTopicClicked(TopicDto topic, int index);
}
