/*
 * Models one search result with a title, subtitle, links and a type string. Gson fills it through
 * the SerializedName fields, and it is passed between screens as a Parcelable. The type string
 * selects an icon and a display label from the app's resources. Two static helpers keep a flag for
 * each section in shared preferences that records whether help has been shown.
 */
package net.cytenix.minjus.model.dto.search;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import rijksoverheid.minvenj.R;

public class SearchDto extends Base implements Parcelable {

  //Types of search results
  public static final transient String SEARCH_TYPE_NEWS = "news";
  public static final transient String SEARCH_TYPE_ARTICLE = "article";
  public static final transient String SEARCH_TYPE_CONTACT = "contact";
  public static final transient String SEARCH_TYPE_ORGANISATION = "organisation";
  public static final transient String SEARCH_TYPE_CAMPAIGN = "campaign";
  public static final transient String SEARCH_TYPE_FAQ = "faq";
  public static final transient String SEARCH_TYPE_VACANCY = "vacancy";
  public static final transient String SEARCH_TYPE_TOPIC = "subject";
  public static final transient String SEARCH_TYPE_FACEBOOK = "facebook";
  public static final transient String SEARCH_TYPE_LINKEDIN = "linkedin";
  public static final transient String SEARCH_TYPE_TWITTER = "twitter";
  public static final transient String SEARCH_TYPE_DOCUMENT = "document";
  public static final transient String SEARCH_TYPE_TICKET = "boetes";

  public static final String INTENT_ID = SearchDto.class.getCanonicalName();
  /**
   * createFromParcel delegates to the protected Parcel constructor, which reads the fields in the
   * order writeToParcel writes them.
   */
  public static final Creator<SearchDto> CREATOR = new Creator<SearchDto>() {
    @Override
    public SearchDto createFromParcel(Parcel source) {
      return new SearchDto(source);
    }

    @Override
    public SearchDto[] newArray(int size) {
      return new SearchDto[size];
    }
  };

  /**
   * Each SerializedName gives the JSON key Gson reads into the field; here each key matches its
   * field name.
   */
  @SerializedName("title")
  protected String title;

  @SerializedName("subtitle")
  protected String subtitle;

  @SerializedName("internalLink")
  protected String internalLink;

  @SerializedName("externalLink")
  protected String externalLink;

  /**
   * getIconByType and getNameByType compare this value against the SEARCH_TYPE constants; the
   * value comes from the JSON key type.
   */
  @SerializedName("type")
  protected String type;

  public String getTitle() {
    return title;
  }

  public String getSubtitle() {
    return subtitle;
  }

  public String getInternalLink() {
    return internalLink;
  }

  public String getExternalLink() {
    return externalLink;
  }

  public String getType() {
    return type;
  }

  /**
   * Maps the type to a drawable with a String switch. An unknown type falls back to the news icon,
   * and a null type makes the switch throw NullPointerException.
   */
  public Drawable getIconByType(Context context) {
    Drawable drawable;
    switch (type) {
      case SEARCH_TYPE_NEWS:
        drawable = context.getResources().getDrawable(R.drawable.icn_srch_nieuws);
        break;
      case SEARCH_TYPE_ARTICLE:
        drawable = context.getResources().getDrawable(R.drawable.icn_srch_article);
        break;
      case SEARCH_TYPE_CONTACT:
        drawable = context.getResources().getDrawable(R.drawable.icn_srch_contact);
        break;
      case SEARCH_TYPE_ORGANISATION:
        drawable = context.getResources().getDrawable(R.drawable.icn_srch_organisatie);
        break;
      case SEARCH_TYPE_CAMPAIGN:
        drawable = context.getResources().getDrawable(R.drawable.icn_srch_campagne);
        break;
      case SEARCH_TYPE_FAQ:
        drawable = context.getResources().getDrawable(R.drawable.icn_srch_faq);
        break;
      case SEARCH_TYPE_VACANCY:
        drawable = context.getResources().getDrawable(R.drawable.icn_srch_werkenbij);
        break;
      case SEARCH_TYPE_TOPIC:
        drawable = context.getResources().getDrawable(R.drawable.icn_srch_onderwerpen);
        break;
      case SEARCH_TYPE_FACEBOOK:
        drawable = context.getResources().getDrawable(R.drawable.icn_socialmedia_facebook);
        break;
      case SEARCH_TYPE_LINKEDIN:
        drawable = context.getResources().getDrawable(R.drawable.icn_socialmedia_linkedin);
        break;
      case SEARCH_TYPE_TWITTER:
        drawable = context.getResources().getDrawable(R.drawable.icn_socialmedia_twitter);
        break;
      case SEARCH_TYPE_DOCUMENT:
        drawable = context.getResources().getDrawable(R.drawable.icn_srch_external);
        break;
      case SEARCH_TYPE_TICKET:
        drawable = context.getResources().getDrawable(R.drawable.icn_srch_boete);
        break;
      default:
        drawable = context.getResources().getDrawable(R.drawable.icn_srch_nieuws);
    }

    return drawable;
  }

  /**
   * Uses the same mapping as getIconByType but returns a localized label. An unknown type yields
   * an empty string, and a null type throws NullPointerException.
   */
  public String getNameByType(Context context) {
    String name;
    switch (type) {
      case SEARCH_TYPE_NEWS:
        name = context.getString(R.string.search_type_news);
        break;
      case SEARCH_TYPE_ARTICLE:
        name = context.getString(R.string.search_type_article);
        break;
      case SEARCH_TYPE_CONTACT:
        name = context.getString(R.string.search_type_contact);
        break;
      case SEARCH_TYPE_ORGANISATION:
        name = context.getString(R.string.search_type_organisation);
        break;
      case SEARCH_TYPE_CAMPAIGN:
        name = context.getString(R.string.search_type_campaign);
        break;
      case SEARCH_TYPE_FAQ:
        name = context.getString(R.string.search_type_faq);
        break;
      case SEARCH_TYPE_VACANCY:
        name = context.getString(R.string.search_type_vacancy);
        break;
      case SEARCH_TYPE_TOPIC:
        name = context.getString(R.string.search_type_topic);
        break;
      case SEARCH_TYPE_FACEBOOK:
        name = context.getString(R.string.search_type_facebook);
        break;
      case SEARCH_TYPE_LINKEDIN:
        name = context.getString(R.string.search_type_linkedin);
        break;
      case SEARCH_TYPE_TWITTER:
        name = context.getString(R.string.search_type_twitter);
        break;
      case SEARCH_TYPE_DOCUMENT:
        name = context.getString(R.string.search_type_document);
        break;
      case SEARCH_TYPE_TICKET:
        name = context.getString(R.string.search_type_ticket);
        break;
      default:
        name = "";
    }
    return name;
  }

  /**
   * No-argument constructor for building the object without a Parcel, for example when Gson
   * deserializes it.
   */
  public SearchDto() {
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Writes the five strings in a fixed order, and the Parcel constructor reads them back in
   * exactly that order, so adding a field means changing both methods.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.title);
    dest.writeString(this.subtitle);
    dest.writeString(this.internalLink);
    dest.writeString(this.externalLink);
    dest.writeString(this.type);
  }

  protected SearchDto(Parcel in) {
    this.title = in.readString();
    this.subtitle = in.readString();
    this.internalLink = in.readString();
    this.externalLink = in.readString();
    this.type = in.readString();
  }

  /**
   * Defaults to true, so help shows for any section key that was never stored. It becomes false
   * only after setHelpAsDisplayed writes false for that key.
   */
  public static boolean shouldHelpBeDisplayed(Context context, String section) {
    SharedPreferences prefs = context.getSharedPreferences("Min. VenJ", Context.MODE_PRIVATE);

    return prefs.getBoolean(section, true);
  }

  /**
   * Uses the same preferences file name as shouldHelpBeDisplayed, which is what links the two
   * methods. commit writes the value synchronously before returning.
   */
  public static void setHelpAsDisplayed(Context context, String section) {
    SharedPreferences prefs = context.getSharedPreferences("Min. VenJ",
        Context.MODE_PRIVATE); SharedPreferences.Editor editor = prefs.edit(); editor.putBoolean(section,
        false).commit();
  }
}
