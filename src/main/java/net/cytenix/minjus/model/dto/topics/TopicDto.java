/*
 * Holds one topic: text fields, image and logo references, a source key, lazily created article
 * and FAQ lists, optional button and actual lists, and a selection flag. getUrl builds an article
 * URL from a shared template by substituting the source key and a file name. compareTo orders
 * topics by name. The class travels between Android components as a Parcelable, so the write order
 * in writeToParcel and the read order in the Parcel constructor must match field for field.
 */
package net.cytenix.minjus.model.dto.topics;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import net.cytenix.minjus.io.comm.api.ApiConstants;
import net.cytenix.minjus.model.dto.news.NewsActualDto;
import net.cytenix.minjus.model.dto.news.NewsButtonDto;

public class TopicDto implements Parcelable, Comparable<TopicDto> {

    /**
     * Evaluates to the fully qualified class name, net.cytenix.minjus.model.dto.topics.TopicDto.
     */
    public static final String INTENT_ID = TopicDto.class.getCanonicalName();

    private String name;
    private String description;
    private String shareUrl;
    private String image;
    private String logo;
    /**
     * Source key that getUrl substitutes into the article URL template, so it must be set before
     * getUrl is called.
     */
    private String src;
    private String endpoint;

    private List<ArticleDto> articlesList;
    private List<ArticleDto> faqsList;
    /**
     * Unlike the article and FAQ lists, these two have no lazy default, so their getters can
     * return null.
     */
    private ArrayList<NewsButtonDto> buttons;
    private ArrayList<NewsActualDto> actuals;
    /**
     * Travels through the parcel as a single byte, 1 for true and 0 for false.
     */
    private boolean isSelected = false;

    /**
     * Starts from the shared template and swaps every occurrence of the source placeholder for
     * this topic's src, then every occurrence of the file placeholder for file. A new String is
     * returned and the template is left unchanged. String.replace throws NullPointerException when
     * src or file is null.
     */
    public String getUrl(String file) {

        String src = ApiConstants.TOPICS_ARTICLE_URL;
        src = src.replace(ApiConstants.TOPICS_ARTICLE_SRC_REPLACE_STRING, this.src);
        src = src.replace(ApiConstants.TOPICS_ARTICLE_FILE_REPLACE_STRING, file);
        return src;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImage() {
        return image;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Returns the live list. On the first call it creates an empty list and keeps it, so callers
     * can add to it and never see null.
     */
    public List<ArticleDto> getArticlesList() {
        if (articlesList == null) {
            articlesList = new ArrayList<>();
        }
        return articlesList;
    }

    public void setArticlesList(List<ArticleDto> articlesList) {
        this.articlesList = articlesList;
    }

    /**
     * Uses the same lazy empty-list default as getArticlesList.
     */
    public List<ArticleDto> getFaqsList() {
        if (faqsList == null) {
            faqsList = new ArrayList<>();
        }
        return faqsList;
    }

    public void setFaqsList(List<ArticleDto> faqsList) {
        this.faqsList = faqsList;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    /**
     * Returns the stored list as is, which stays null until setButtons runs or parceling restores
     * a list.
     */
    public List<NewsButtonDto> getButtons() {
        return buttons;
    }

    public void setButtons(ArrayList<NewsButtonDto> buttons) {
        this.buttons = buttons;
    }

    public List<NewsActualDto> getActuals() {
        return actuals;
    }

    public void setActuals(ArrayList<NewsActualDto> actuals) {
        this.actuals = actuals;
    }

    /**
     * Compares names character by character; when one name is the start of the other, the shorter
     * comes first, so "Rec" sorts before "Recht". Both names must be non-null.
     */
    @Override
    public int compareTo(TopicDto another) {
        // Compares raw UTF-16 char values with no locale rules, so case matters: 'Z' (90) sorts
        // before 'a' (97).
        for (int counter = 0; counter < Math.min(this.name.length(), another.name.length()); ++counter) {
            char firstChar = this.name.charAt(counter);
            char secondChar = another.name.charAt(counter);

            if (firstChar < secondChar) {
                return -1;
            }
            if (firstChar > secondChar) {
                return 1;
            }
        }
        // Reached only when the shared prefix matches. Equal names give 0, and "abc" against "ab"
        // gives 3 minus 2, so 1.
        return this.name.length() - another.name.length();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.description);
        dest.writeString(this.src);
        dest.writeString(this.image);
        dest.writeString(this.logo);
        dest.writeTypedList(articlesList);
        dest.writeTypedList(faqsList);
        dest.writeTypedList(buttons);
        dest.writeTypedList(actuals);
        dest.writeString(endpoint);
        dest.writeString(shareUrl);
        dest.writeByte(isSelected ? (byte)1 : (byte)0);
    }

    public TopicDto() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them; a mismatch would shift every
     * later read.
     */
    protected TopicDto(Parcel in) {
        this.name = in.readString();
        this.description = in.readString();
        this.src = in.readString();
        this.image = in.readString();
        this.logo = in.readString();
        // A list written as null comes back null, and the article and FAQ getters then replace it
        // lazily with an empty list.
        this.articlesList = in.createTypedArrayList(ArticleDto.CREATOR);
        this.faqsList = in.createTypedArrayList(ArticleDto.CREATOR);
        this.buttons = in.createTypedArrayList(NewsButtonDto.CREATOR);
        this.actuals = in.createTypedArrayList(NewsActualDto.CREATOR);
        this.endpoint = in.readString();
        this.shareUrl = in.readString();
        this.isSelected = in.readByte() != 0;
    }

    /**
     * Parcelable requires this static CREATOR field, which rebuilds single instances and arrays
     * from a Parcel.
     */
    public static final Creator<TopicDto> CREATOR = new Creator<TopicDto>() {
        public TopicDto createFromParcel(Parcel source) {
            return new TopicDto(source);
        }

        public TopicDto[] newArray(int size) {
            return new TopicDto[size];
        }
    };
}
