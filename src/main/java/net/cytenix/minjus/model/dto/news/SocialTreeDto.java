package net.cytenix.minjus.model.dto.news;

import java.util.ArrayList;

/**
 * A node of the social media themes tree.
 */
public class SocialTreeDto {

    private int id;
    private String name;
    private ArrayList<SocialTreeDto> children;
    private String jsonChildren;

    /**
     * A null children list is kept as an empty one.
     */
    public SocialTreeDto(int id, String name, ArrayList<SocialTreeDto> children) {
        this.id = id;
        this.name = name;
        this.children = children != null ? children : new ArrayList<SocialTreeDto>();
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ArrayList<SocialTreeDto> getChildren() {
        return children;
    }

    public void setJsonChildren(String jsonChildren) {
        this.jsonChildren = jsonChildren;
    }
}
