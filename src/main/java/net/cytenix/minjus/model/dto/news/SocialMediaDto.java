/*
 * Serves as one row of a social media ranking list, either an account row or a section header,
 * depending on which constructor built it. Unlike the other news DTOs it is not Parcelable.
 */
package net.cytenix.minjus.model.dto.news;

/**
 * One account in a ranking, or the header row of a network's section (type 1 Twitter, 2 LinkedIn
 * groups, 3 LinkedIn persons, 4 Facebook).
 */
public class SocialMediaDto {

    private int rank;
    private String name;
    private String description;
    private String image;
    private String followers;
    private String following;
    private String posts;
    private String url;

    private int type;
    private boolean isHeader;

    /**
     * Builds an account row: type keeps 0 until setType is called, and isHeader stays false.
     */
    public SocialMediaDto(int rank, String name, String description, String image, String followers, String following, String posts, String url) {
        this.rank = rank;
        this.name = name;
        this.description = description;
        this.image = image;
        this.followers = followers;
        this.following = following;
        this.posts = posts;
        this.url = url;
    }

    /**
     * Builds a header row: only type and isHeader are set, so every string field stays null and
     * rank stays 0.
     */
    public SocialMediaDto(int type, boolean isHeader) {
        this.type = type;
        this.isHeader = isHeader;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public String getFollowers() {
        return followers;
    }

    public String getFollowing() {
        return following;
    }

    public String getPosts() {
        return posts;
    }

    public String getUrl() {
        return url;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Set only through the two-argument constructor; rows built the other way return false.
     */
    public boolean getIsHeader() {
        return isHeader;
    }
}
