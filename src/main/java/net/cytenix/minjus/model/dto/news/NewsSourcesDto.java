/*
 * Wraps a list of NewSourceDto with index access and a size, and creates the list lazily so both
 * work on an empty list. writeToParcel writes the list as a single array with class names. The
 * Parcel constructor reads that array back and appends each source in order.
 */
package net.cytenix.minjus.model.dto.news;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * DTO class for news endpoint data object
 */
public class NewsSourcesDto implements Parcelable {

    public static final String INTENT_ID = NewsSourcesDto.class.getCanonicalName();

    private List<NewSourceDto> sourceList;

    public NewsSourcesDto() {
    }

    /**
     * Return {@link NewSourceDto} object at the given position
     */
    public NewSourceDto get(int position) {
        // Delegates to List.get, so an index outside the list throws IndexOutOfBoundsException.
        return getSourceList().get(position);
    }

    public int size() {
        return getSourceList().size();
    }

    /**
     * List of news sources
     */
    public List<NewSourceDto> getSourceList() {
        if (sourceList == null)
            sourceList = new ArrayList<>();
        return sourceList;
    }

    public void setSourceList(List<NewSourceDto> sourceList) {
        this.sourceList = sourceList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The list is copied into a typed array because writeArray writes each element with its
        // class name.
        NewSourceDto[] newsSourcesArray = new NewSourceDto[getSourceList().size()];
        getSourceList().toArray(newsSourcesArray);
        dest.writeArray(newsSourcesArray);
    }

    protected NewsSourcesDto(Parcel in) {
        // Reads with the NewSourceDto class loader and appends each element to the list created by
        // getSourceList().
        Object[] newsSourcesArray = in.readArray(NewSourceDto.class.getClassLoader());
        for (int i = 0; i < newsSourcesArray.length; i++) {
            getSourceList().add((NewSourceDto) newsSourcesArray[i]);
        }
    }

    public static final Parcelable.Creator<NewsSourcesDto> CREATOR = new Parcelable.Creator<NewsSourcesDto>() {
        @Override
        public NewsSourcesDto createFromParcel(Parcel source) {
            return new NewsSourcesDto(source);
        }

        @Override
        public NewsSourcesDto[] newArray(int size) {
            return new NewsSourcesDto[size];
        }
    };
}
