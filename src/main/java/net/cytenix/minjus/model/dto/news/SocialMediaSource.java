package net.cytenix.minjus.model.dto.news;

/**
 * A social media account: the key (name plus "TWIT" or "FB") is its title and preference key, the
 * value the account, and the id the path of its Facebook feed.
 */
public class SocialMediaSource implements Comparable<SocialMediaSource> {

    private String key;
    private String value;
    private String id;

    public SocialMediaSource(String key, String value) {
        this(key, value, null);
    }

    public SocialMediaSource(String key, String value, String id) {
        this.key = key;
        this.value = value;
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    /**
     * Falls back to the value when no id was given.
     */
    public String getId() {
        return id != null ? id : value;
    }

    /**
     * Orders by key, ignoring case.
     */
    @Override
    public int compareTo(SocialMediaSource another) {
        return key.compareToIgnoreCase(another.key);
    }
}
