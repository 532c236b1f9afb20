/*
 * A parcelable holder for one extra entry of a contact: title, subtitle, two image addresses, an
 * about text and a function text. The two image setters turn relative paths into absolute
 * addresses on ApiConstants.BASE_HOST, while the other setters store values unchanged.
 * writeToParcel and the Parcel constructor move the six strings in one fixed order, and CREATOR
 * rebuilds instances through that constructor.
 */
package net.cytenix.minjus.model.dto.info;

import android.os.Parcel;
import android.os.Parcelable;

import net.cytenix.minjus.io.comm.api.ApiConstants;

public class ContactExtra implements Parcelable {
    private String title;

    private String subTitle;

    private String img;

    private String img2x;

    private String about;

    private String function;

    public ContactExtra() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        // Values starting with "http" (which includes "https") are stored as given. Anything else
        // is treated as a path on BASE_HOST, e.g. "img/a.png" becomes BASE_HOST + "/img/a.png". A
        // null argument throws a NullPointerException from startsWith.
        if (img.startsWith("http") || img.startsWith("https"))
            this.img = img;
        else {
            // A value that already starts with "//" is joined with no extra slash, e.g.
            // "//img/a.png" becomes BASE_HOST + "//img/a.png".
            if (img.startsWith("//"))
                this.img = ApiConstants.BASE_HOST + img;
            else
                this.img = ApiConstants.BASE_HOST + "/" + img;
        }
    }

    public String getImg2x() {
        return img2x;
    }

    public void setImg2x(String img2x) {
        // Same rule as setImg: "http..." is kept, "//x" becomes BASE_HOST + "//x", and "x" becomes
        // BASE_HOST + "/x".
        if (img2x.startsWith("http") || img2x.startsWith("https"))
            this.img2x = img2x;
        else {
            if (img2x.startsWith("//"))
                this.img2x = ApiConstants.BASE_HOST + img2x;
            else
                this.img2x = ApiConstants.BASE_HOST + "/" + img2x;
        }
    }

    public String getAbout() {
        return about;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public String getFunction() {
        return function;
    }

    public void setFunction(String function) {
        this.function = function;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order must match the read order in the Parcel constructor, or fields come
        // back shifted into the wrong members.
        dest.writeString(this.title);
        dest.writeString(this.subTitle);
        dest.writeString(this.img);
        dest.writeString(this.img2x);
        dest.writeString(this.about);
        dest.writeString(this.function);
    }

    /**
     * Assigns the image fields directly rather than through the setters, so the already absolute
     * addresses are restored as written and not prefixed a second time.
     */
    protected ContactExtra(Parcel in) {
        this.title = in.readString();
        this.subTitle = in.readString();
        this.img = in.readString();
        this.img2x = in.readString();
        this.about = in.readString();
        this.function = in.readString();
    }

    public static final Parcelable.Creator<ContactExtra> CREATOR = new Parcelable.Creator<ContactExtra>() {
        @Override
        public ContactExtra createFromParcel(Parcel source) {
            return new ContactExtra(source);
        }

        @Override
        public ContactExtra[] newArray(int size) {
            return new ContactExtra[size];
        }
    };
}
