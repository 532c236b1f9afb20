/*
 * Wraps a list of TopicEndpointDto roots with size, index access and name sorting, and parcels the
 * list as one array. Each element in that array carries its own children. Every member except sort
 * reaches the list through getTopicsList, which creates an empty list when none is set.
 */
package net.cytenix.minjus.model.dto.topics;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TopicsEndpointDto implements Parcelable {

    public static final String INTENT_ID = TopicsEndpointDto.class.getCanonicalName();

    private List<TopicEndpointDto> topicsList;

    public int size() {
        return getTopicsList().size();
    }

    /**
     * Throws IndexOutOfBoundsException when location falls outside 0 to size minus 1.
     */
    public TopicEndpointDto get(int location) {
        return getTopicsList().get(location);
    }

    public List<TopicEndpointDto> getTopicsList() {
        if (this.topicsList == null) {
            this.topicsList = new ArrayList<TopicEndpointDto>();
        }
        return topicsList;
    }

    public void setTopicsList(List<TopicEndpointDto> topicsList) {
        this.topicsList = topicsList;
    }

    public void sort() {
        // Sorts only this top level by name, so child lists keep their order. The field is read
        // directly, so the list must already exist.
        Collections.sort(this.topicsList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeArray(this.getTopicsList().toArray(new TopicEndpointDto[this.getTopicsList().size()]));
    }

    public TopicsEndpointDto() {
    }

    protected TopicsEndpointDto(Parcel in) {
        Object[] parcelableArray = in.readArray(TopicEndpointDto.class.getClassLoader());
        for (int counter = 0; counter < parcelableArray.length; counter++) {
            getTopicsList().add((TopicEndpointDto) parcelableArray[counter]);
        }
    }

    public static final Creator<TopicsEndpointDto> CREATOR = new Creator<TopicsEndpointDto>() {
        @Override
        public TopicsEndpointDto createFromParcel(Parcel in) {
            return new TopicsEndpointDto(in);
        }

        @Override
        public TopicsEndpointDto[] newArray(int size) {
            return new TopicsEndpointDto[size];
        }
    };
}
