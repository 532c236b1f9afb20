/*
 * Pairs a JSON payload from a push message with the text to show, and passes both through Android
 * Parcels. parsePushNotification builds instances from raw strings. The Parcel code stores the
 * JSON in its string form.
 */
package net.cytenix.minjus.model.dto.push;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import rijksoverheid.minvenj.R;

public class PushNotification implements Parcelable {
  private JSONObject efJson;
  private String message;

  public PushNotification(){

  }

  public PushNotification(JSONObject efJson, String message){
    this.efJson = efJson;
    this.message = message;
  }

  public void setEfJson(JSONObject efJson) {
    this.efJson = efJson;
  }

  public JSONObject getEfJson() {
    return efJson;
  }

  public String getMessage() {
    return message;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public static PushNotification parsePushNotification(Context context, String ef, String message){
    JSONObject efJSON = null;
    // Any exception during parsing leaves efJSON null, so the notification is still created, with
    // only its message.
    try {
      efJSON = new JSONObject(ef);
      efJSON.optString("id");
    } catch(JSONException e) {
      //fall through
    } catch(Exception e){
      //fall through
    }

    // A null or empty message is replaced by the app's notification_new_message string.
    if (message == null || "".equals(message)) {
      message = context.getString(R.string.notification_new_message);
    }
    return new PushNotification(efJSON, message);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // JSONObject is not Parcelable, so it is written as text, or as null when absent. The reader
    // turns a null string back into a null object.
    dest.writeString(efJson == null ? null : efJson.toString());
    dest.writeString(message);
  }

  protected PushNotification(Parcel in){
    try {
      String json = in.readString();
      efJson = json == null ? null : new JSONObject(json);
    } catch (JSONException e) {
      efJson = null;
    }
    message = in.readString();
  }

  public static final Creator<PushNotification> CREATOR = new Creator<PushNotification>() {
    @Override
    public PushNotification createFromParcel(Parcel in) {
      return new PushNotification(in);
    }

    @Override
    public PushNotification[] newArray(int size) {
      return new PushNotification[size];
    }
  };

}
