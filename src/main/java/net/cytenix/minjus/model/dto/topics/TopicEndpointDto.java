/*
 * Describes one node in a tree of endpoints, each with an id, a name and child nodes of the same
 * type. Nodes sort by name with the same rule as TopicDto. A whole subtree is parceled by writing
 * the children array, and each child writes its own children in turn.
 */
package net.cytenix.minjus.model.dto.topics;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class TopicEndpointDto implements Parcelable, Comparable<TopicEndpointDto> {

    public static final String INTENT_ID = TopicEndpointDto.class.getCanonicalName();

    private String id;
    private String name;
    private List<TopicEndpointDto> childrenList;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Creates and keeps an empty list on first use, so callers and the parcel code never see null.
     */
    public List<TopicEndpointDto> getChildrenList() {
        if(childrenList == null){
            childrenList = new ArrayList<TopicEndpointDto>();
        }
        return childrenList;
    }

    public void setChildrenList(List<TopicEndpointDto> childrenList) {
        this.childrenList = childrenList;
    }

    /**
     * Same rule as TopicDto: names are compared character by character, and a name sorts before
     * its extension.
     */
    @Override
    public int compareTo(TopicEndpointDto another) {
        for (int counter = 0; counter < Math.min(this.name.length(), another.name.length()); ++counter){
            char firstChar = this.name.charAt(counter);
            char secondChar = another.name.charAt(counter);

            if (firstChar < secondChar){
                return -1;
            }
            if (firstChar > secondChar){
                return 1;
            }
        }
        return this.name.length() - another.name.length();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        // getChildrenList guarantees a non-null list, so a leaf writes an empty array. writeArray
        // writes each child as a Parcelable value with its class name, recursing through the
        // subtree.
        dest.writeArray(getChildrenList().toArray(new TopicEndpointDto[getChildrenList().size()]));
    }

    public TopicEndpointDto() {
    }

    protected TopicEndpointDto(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        // The class loader lets readArray rebuild each child through CREATOR. Each element is cast
        // back to TopicEndpointDto and appended to the lazily created list in written order.
        Object[] parcelableArray = in.readArray(TopicEndpointDto.class.getClassLoader());
        for (int counter=0; counter<parcelableArray.length; counter++){
            getChildrenList().add((TopicEndpointDto) parcelableArray[counter]);
        }
    }

    public static final Creator<TopicEndpointDto> CREATOR = new Creator<TopicEndpointDto>() {
        @Override
        public TopicEndpointDto createFromParcel(Parcel in) {
            return new TopicEndpointDto(in);
        }

        @Override
        public TopicEndpointDto[] newArray(int size) {
            return new TopicEndpointDto[size];
        }
    };
}
