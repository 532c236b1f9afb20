/*
 * Plain data holder for four lists of SocialMediaDto items, covering Twitter, LinkedIn groups,
 * LinkedIn persons and Facebook, with one getter and one setter per list.
 */
package net.cytenix.minjus.model.dto.news;

import java.util.ArrayList;

public class SocialMediaTop5Dto {

    /**
     * Each list stays null until its setter is called, so every getter can return null and callers
     * must check before iterating.
     */
    private ArrayList<SocialMediaDto> twitter = null;
    private ArrayList<SocialMediaDto> linkedInGroups = null;
    private ArrayList<SocialMediaDto> linkedInPersons = null;
    private ArrayList<SocialMediaDto> facebook = null;

    /**
     * 
     * @return
     *     The twitter
     */
    public ArrayList<SocialMediaDto> getTwitter() {
        return twitter;
    }

    /**
     * 
     * @param twitter
     *     The twitter
     */
    public void setTwitter(ArrayList<SocialMediaDto> twitter) {
        this.twitter = twitter;
    }

    /**
     * 
     * @return
     *     The linkedInGroups
     */
    public ArrayList<SocialMediaDto> getLinkedInGroups() {
        return linkedInGroups;
    }

    /**
     * 
     * @param linkedInGroups
     *     The linkedIn_groups
     */
    public void setLinkedInGroups(ArrayList<SocialMediaDto> linkedInGroups) {
        this.linkedInGroups = linkedInGroups;
    }

    /**
     * 
     * @return
     *     The linkedInPersons
     */
    public ArrayList<SocialMediaDto> getLinkedInPersons() {
        return linkedInPersons;
    }

    /**
     * 
     * @param linkedInPersons
     *     The linkedIn_persons
     */
    public void setLinkedInPersons(ArrayList<SocialMediaDto> linkedInPersons) {
        this.linkedInPersons = linkedInPersons;
    }

    /**
     * 
     * @return
     *     The facebook
     */
    public ArrayList<SocialMediaDto> getFacebook() {
        return facebook;
    }

    /**
     * 
     * @param facebook
     *     The facebook
     */
    public void setFacebook(ArrayList<SocialMediaDto> facebook) {
        this.facebook = facebook;
    }

}
