/*
 * Wraps a list of TopicDto with size, index access and in-place sorting, and parcels the whole
 * list as one array. The list is created lazily by getTopicsList, which size, get and the parcel
 * code all go through.
 */
package net.cytenix.minjus.model.dto.topics;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TopicsDto implements Parcelable {

    public static final String INTENT_ID = TopicsDto.class.getCanonicalName();

    private List<TopicDto> topicsList;

    public int size(){
        return getTopicsList().size();
    }

    public TopicDto get(int location){
        return getTopicsList().get(location);
    }

    public List<TopicDto> getTopicsList() {
        if(this.topicsList == null){
            this.topicsList = new ArrayList<TopicDto>();
        }
        return topicsList;
    }

    public void setTopicsList(List<TopicDto> topicsList) {
        this.topicsList = topicsList;
    }

    public void sort(){
        // Reads the field directly, unlike the other members, so the list must already exist,
        // either set or created by getTopicsList. Every topic also needs a non-null name for
        // compareTo.
        Collections.sort(this.topicsList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeArray(this.getTopicsList().toArray(new TopicDto[this.getTopicsList().size()]));
    }

    public TopicsDto() {
    }

    protected TopicsDto(Parcel in) {
        // Each element is rebuilt through TopicDto's CREATOR, found via this class loader, then
        // cast and appended in the order it was written.
        Object[] parcelableArray = in.readArray(TopicDto.class.getClassLoader());
        for (int counter=0; counter<parcelableArray.length; counter++){
            getTopicsList().add((TopicDto) parcelableArray[counter]);
        }
    }

    public static final Creator<TopicsDto> CREATOR = new Creator<TopicsDto>() {
        @Override
        public TopicsDto createFromParcel(Parcel in) {
            return new TopicsDto(in);
        }

        @Override
        public TopicsDto[] newArray(int size) {
            return new TopicsDto[size];
        }
    };
}
