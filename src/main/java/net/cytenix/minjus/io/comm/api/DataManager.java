/*
 * Fetches social media rankings and the social tree over HTTP with Volley, turns the JSON replies
 * into DTO lists and hands them to callback interfaces. One shared instance, created by the first
 * getInstance call, owns a single RequestQueue, and every request goes onto it. Each public method
 * builds a URL from ApiConstants.BASE_HOST and a path constant, queues a GET request and parses
 * the reply in the response listener before calling the caller's callback. Parse errors are
 * handled differently per method, as noted below. The int type codes pick both the request path
 * and the JSON key to read, and they tag the entries that getTop5 builds.
 */
package net.cytenix.minjus.io.comm.api;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;

import net.cytenix.minjus.model.dto.news.SocialMediaDto;
import net.cytenix.minjus.model.dto.news.SocialMediaTop5Dto;
import net.cytenix.minjus.model.dto.news.SocialTreeDto;
import net.cytenix.minjus.utils.CLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataManager
{
    // ===========================================================
    // Constants
    // ===========================================================

    private final static String URI_SOCIAL_TREE = "/actueel/socialtree";
    /**
     * [IDS] is replaced verbatim by the pIds string in getSocialMediaTop5, with no URL encoding;
     * for example, pIds "12" gives /actueel/socialtree/view?id=12.
     */
    private final static String URI_SOCIAL_TREE_TOP_5 = "/actueel/socialtree/view?id=[IDS]";

    /**
     * Each rank path asks for one network through the type parameter, and the reply object holds
     * the list under a key equal to that type value, which getSocialMediaTop100 reads.
     */
    private final static String URI_TWITTER_TOP_100 = "/actueel/socialrank?type=twitter";
    private final static String URI_LINKEDIN_GROUPS_TOP_100 = "/actueel/socialrank?type=linkedingroups";
    private final static String URI_LINKEDIN_PEOPLE_TOP_100 = "/actueel/socialrank?type=linkedin";
    private final static String URI_FACEBOOK_TOP_100 = "/actueel/socialrank?type=facebook";

    /**
     * Callers pass these type codes. They select the rank path and the JSON key in
     * getSocialMediaTop100, and getTop5 stores them on every entry it builds, including the
     * leading marker.
     */
    public final static int TWITTER = 1;
    public final static int LINKEDIN_GROUPS = 2;
    public final static int LINKEDIN_PERSONS = 3;
    public final static int FACEBOOK = 4;

    // ===========================================================
    // Static Members
    // ===========================================================

    private static DataManager mInstance = null;

    // ===========================================================
    // Members
    // ===========================================================

    private Context mContext;
    /**
     * Created once in the constructor from the first context given; every request of this instance
     * shares it.
     */
    private RequestQueue mRequestQueue;

    // ===========================================================
    // Constructors
    // ===========================================================

    private DataManager(Context pContext)
    {
        mContext = pContext;
        // Volley.newRequestQueue builds and starts the queue, so requests added later run without
        // a separate start call.
        mRequestQueue = Volley.newRequestQueue(mContext);
    }

    // ===========================================================
    // Static Methods
    // ===========================================================

    public static DataManager getInstance(Context pContext)
    {
        // The instance is created lazily, so only the context from the first call is kept. Later
        // calls ignore their context and return the existing instance.
        if (mInstance == null)
        {
            // Create a new Instance
            mInstance = new DataManager(pContext);
        }
        return mInstance;
    }

    // ===========================================================
    // Methods
    // ===========================================================

    public void getSocialTreeData(final SocialTreeData pCallback)
    {
        // Create the request
        JsonArrayRequest request = new JsonArrayRequest(ApiConstants.BASE_HOST + URI_SOCIAL_TREE, new Response.Listener<JSONArray>()
        {
            @Override
            public void onResponse(JSONArray response)
            {
                // Collects the top-level nodes; each node keeps a list of its direct children,
                // read from its "children" array.
                ArrayList<SocialTreeDto> socialTreeDataResult = new ArrayList<>();
                try
                {
                    // Multiple Elements can be reached within the array
                    for (int i = 0; i < response.length(); i++)
                    {
                        // Read the current object
                        JSONObject jsonObject = response.getJSONObject(i);
                        // getInt and getString throw JSONException when a key is missing or has
                        // the wrong type, and that ends the whole loop.
                        int id = jsonObject.getInt("id");
                        String name = jsonObject.getString("name");
                        String jsonChildren = null;

                        // Create the list of children within the current level.
                        ArrayList<SocialTreeDto> children = new ArrayList<>();

                        // Assemble the childnodes
                        // Multiple Elements can be reached within the array
                        JSONArray jsonArrayChildren = jsonObject.getJSONArray("children");
                        // A missing "children" key makes getJSONArray throw, which stops the parse
                        // here. An empty array gives a node with an empty children list.
                        if (jsonArrayChildren != null && jsonArrayChildren.length() > 0)
                        {
                            for (int c = 0; c < jsonArrayChildren.length(); c++)
                            {
                                // Read the child object
                                JSONObject jsonSubObject = jsonArrayChildren.getJSONObject(c);
                                int subChildId = jsonSubObject.getInt("id");
                                String subChildName = jsonSubObject.getString("name");
                                jsonChildren = null;

                                // Only the first two levels of the social media structure are read,
                                // so the children of a child stay empty.
                                SocialTreeDto childSocialTreeDto = new SocialTreeDto(subChildId, subChildName, null);
                                childSocialTreeDto.setJsonChildren(jsonChildren);

                                children.add(childSocialTreeDto);
                            }
                        }

                        // Create the item
                        SocialTreeDto socialTreeDto = new SocialTreeDto(id, name, children);

                        // Add it to the list.
                        socialTreeDataResult.add(socialTreeDto);
                    }
                }
                catch (JSONException e)
                {
                    // The error is only logged. The loop is abandoned, but nodes already added
                    // stay in the result.
                    CLog.e(e.toString());
                }
                // Runs after success and after a parse error alike, so a malformed reply reaches
                // onSocialTreeDataRecieved as a partial or empty list rather than
                // onSocialTreeDataFailed. For example, if the third node lacks "name", the list
                // holds the first two.
                pCallback.onSocialTreeDataRecieved(socialTreeDataResult);
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // Called only for Volley network or HTTP errors, never for parse errors.
                pCallback.onSocialTreeDataFailed();
            }
        });

        // The request runs off the calling thread and Volley delivers the listener calls on the
        // main thread by default, so this method returns before any callback fires.
        mRequestQueue.add(request);
    }

    /**
     * pSocialMediaType should be one of the four type codes; the same value picks the path here
     * and the JSON key in the listener.
     */
    public void getSocialMediaTop100(final SocialMediaData pCallback, final int pSocialMediaType)
    {
        String urlAppendix = "";
        // Any other value keeps the empty appendix, so the request goes to BASE_HOST alone, and
        // the listener reads the default "twitter" key.
        switch (pSocialMediaType)
        {
            case TWITTER:
                urlAppendix = URI_TWITTER_TOP_100;
                break;
            case LINKEDIN_GROUPS:
                urlAppendix = URI_LINKEDIN_GROUPS_TOP_100;
                break;
            case LINKEDIN_PERSONS:
                urlAppendix = URI_LINKEDIN_PEOPLE_TOP_100;
                break;
            case FACEBOOK:
                urlAppendix = URI_FACEBOOK_TOP_100;
                break;
        }

        // Create the request
        JsonObjectRequest request = new JsonObjectRequest(ApiConstants.BASE_HOST + urlAppendix, null, new Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject response)
            {
                try
                {
                    JSONArray twitterDataArray;

                    // Determine which element should be resolved from the JSONObject

                    // Set the default value based on the Social Media Type
                    String elementTag = "twitter";
                    // The key mirrors the type parameter of the chosen path; for example,
                    // LINKEDIN_PERSONS requests type=linkedin and reads the "linkedin" array.
                    switch (pSocialMediaType)
                    {
                        case TWITTER:
                            // Uses the default value
                            break;
                        case LINKEDIN_GROUPS:
                            elementTag = "linkedingroups";
                            break;
                        case LINKEDIN_PERSONS:
                            elementTag = "linkedin";
                            break;
                        case FACEBOOK:
                            elementTag = "facebook";
                            break;
                    }

                    // Retrieve the data
                    twitterDataArray = response.getJSONArray(elementTag);

                    ArrayList<SocialMediaDto> socialMediaDataResult = new ArrayList<>();
                    // Multiple Elements can be reached within the array
                    for (int i = 0; i < twitterDataArray.length(); i++)
                    {
                        // All eight fields are read strictly here, in contrast to getTop5, which
                        // drops only the entries that fail.
                        JSONObject jsonObject = twitterDataArray.getJSONObject(i);
                        int rank = jsonObject.getInt("rank");
                        String name = jsonObject.getString("name");
                        String description = jsonObject.getString("description");
                        String image = jsonObject.getString("image");
                        String followers = jsonObject.getString("followers");
                        String following = jsonObject.getString("following");
                        String posts = jsonObject.getString("posts");
                        String url = jsonObject.getString("url");

                        // Create the item
                        SocialMediaDto socialMediaDTO = new SocialMediaDto(rank, name, description, image, followers, following, posts, url);

                        // Add it to the list.
                        socialMediaDataResult.add(socialMediaDTO);
                    }
                    // Reached only when every entry parsed. After a JSONException the caller gets
                    // onSocialMediaDataFailed instead.
                    pCallback.onSocialMediaDataRecieved(socialMediaDataResult);
                }
                catch (JSONException e)
                {
                    pCallback.onSocialMediaDataFailed();
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // Network errors end in the same failure callback as parse errors, so the caller
                // cannot tell them apart.
                pCallback.onSocialMediaDataFailed();
            }
        });

        mRequestQueue.add(request);
    }

    /**
     * Loads the top-5 lists for the social tree ids in pIds. A request or parse failure calls
     * onSocialMediaDataFailed.
     */
    public void getSocialMediaTop5(final SocialMediaTop5Data pCallback, final String pIds)
    {
        JsonArrayRequest request = new JsonArrayRequest(ApiConstants.BASE_HOST + URI_SOCIAL_TREE_TOP_5.replace("[IDS]", pIds), new Response.Listener<JSONArray>()
        {
            @Override
            public void onResponse(JSONArray response)
            {
                try
                {
                    // The response is positional: index 0 is Twitter, 1 LinkedIn groups, 2
                    // LinkedIn persons, 3 Facebook. Fewer than four elements throws, and the
                    // failure callback fires.
                    JSONObject twitterData = response.getJSONObject(0);
                    JSONObject linkedInGroupsData = response.getJSONObject(1);
                    JSONObject linkedInData = response.getJSONObject(2);
                    JSONObject facebookData = response.getJSONObject(3);

                    // Create the item
                    ArrayList<SocialMediaDto> twitterArray = new ArrayList<SocialMediaDto>();
                    ArrayList<SocialMediaDto> linkedInGroupsArray = new ArrayList<SocialMediaDto>();
                    ArrayList<SocialMediaDto> linkedInPersonsArray = new ArrayList<SocialMediaDto>();
                    ArrayList<SocialMediaDto> facebookArray = new ArrayList<SocialMediaDto>();
                    JSONArray jsonArray;

                    // Check if the JSON data contains a twitter tag
                    if (twitterData.has("twitter"))
                    {
                        jsonArray = twitterData.getJSONArray("twitter");
                        twitterArray = getTop5(jsonArray, TWITTER);
                    }

                    // Check if the JSON data contains a linkedin groups tag
                    if (linkedInGroupsData.has("linkedingroups"))
                    {
                        jsonArray = linkedInGroupsData.getJSONArray("linkedingroups");
                        linkedInGroupsArray = getTop5(jsonArray, LINKEDIN_GROUPS);
                    }

                    // Check if the JSON data contains a linkedin tag
                    if (linkedInData.has("linkedin"))
                    {
                        jsonArray = linkedInData.getJSONArray("linkedin");
                        linkedInPersonsArray = getTop5(jsonArray, LINKEDIN_PERSONS);
                    }

                    // Check if the JSON data contains a facebook tag
                    if (facebookData.has("facebook"))
                    {
                        jsonArray = facebookData.getJSONArray("facebook");
                        facebookArray = getTop5(jsonArray, FACEBOOK);
                    }

                    // The four lists are set whether filled or empty, so each setter receives a
                    // non-null list.
                    SocialMediaTop5Dto data = new SocialMediaTop5Dto();
                    data.setTwitter(twitterArray);
                    data.setLinkedInGroups(linkedInGroupsArray);
                    data.setLinkedInPersons(linkedInPersonsArray);
                    data.setFacebook(facebookArray);

                    pCallback.onSocialMediaTop5Recieved(data);
                }
                catch (JSONException e)
                {
                    pCallback.onSocialMediaDataFailed();
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                pCallback.onSocialMediaDataFailed();
            }
        });

        mRequestQueue.add(request);
    }

    // ===========================================================
    // Private Methods
    // ===========================================================

    private ArrayList<SocialMediaDto> getTop5(JSONArray pSocialData, int pType)
    {
        // Builds the list for one network: a marker entry made from pType comes first, then every
        // element that parses, each tagged with pType.
        ArrayList<SocialMediaDto> data = new ArrayList<SocialMediaDto>();

        // The marker is added even when pSocialData is empty, so the result always has at least
        // one element. Five valid entries give a list of six.
        SocialMediaDto prefixObject = new SocialMediaDto(pType, true);
        data.add(prefixObject);

        for (int i = 0; i < pSocialData.length(); i++)
        {

            // Each entry is parsed in its own try, so an entry missing any field is dropped
            // silently and the rest are still read. For example, if entry 2 of 5 lacks "url", the
            // result holds the marker plus four entries.
            try
            {
                JSONObject jsonObject = pSocialData.getJSONObject(i);
                int rank = jsonObject.getInt("rank");
                String name = jsonObject.getString("name");
                String description = jsonObject.getString("description");
                String image = jsonObject.getString("image");
                String followers = jsonObject.getString("followers");
                String following = jsonObject.getString("following");
                String posts = jsonObject.getString("posts");
                String url = jsonObject.getString("url");

                // Create the item
                SocialMediaDto socialMediaDTO = new SocialMediaDto(rank, name, description, image, followers, following, posts, url);
                // The eight-field constructor has no type argument, so the type is set separately.
                socialMediaDTO.setType(pType);

                // Add it to the list.
                data.add(socialMediaDTO);
            }
            catch (JSONException e)
            {
            }
        }
        return data;
    }

    // ===========================================================
    // Inner and Anonymous Classes
    // ===========================================================

    public interface SocialTreeData
    {
        /**
         * Receives the parsed nodes, which may be a partial or empty list after a parse error.
         */
        public void onSocialTreeDataRecieved(ArrayList<SocialTreeDto> pSocialTreeData);

        /**
         * Called only when the request itself fails.
         */
        public void onSocialTreeDataFailed();
    }

    /**
     * Callback of getSocialMediaTop100; network errors and parse errors both end in
     * onSocialMediaDataFailed.
     */
    public interface SocialMediaData
    {
        public void onSocialMediaDataRecieved(ArrayList<SocialMediaDto> pSocialMediaData);

        public void onSocialMediaDataFailed();
    }

    /**
     * Callback of getSocialMediaTop5. Its failure method has the same signature as the one in
     * SocialMediaData, so one class can implement both interfaces with a single failure handler.
     */
    public interface SocialMediaTop5Data
    {
        /**
         * Each list in the DTO starts with getTop5's marker entry when that network's key was
         * present, and is empty otherwise.
         */
        public void onSocialMediaTop5Recieved(SocialMediaTop5Dto pSocialMediaTop5Data);

        public void onSocialMediaDataFailed();
    }
}
