package app.chat.data;

import android.graphics.Bitmap;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson fills fields from the SerializedName keys, so renaming a field does not change its JSON
 * key.
 */
public class PushMessage implements Serializable {
    @SerializedName("message_type")
    public int message_type;
    @SerializedName("is_push_notification")
    public int is_push_notification;
    /**
     * The JSON key is authorized, but it is stored in is_authorized.
     */
    @SerializedName("authorized")
    public int is_authorized;
    @SerializedName("other_authorized")
    public int other_authorized;
    @SerializedName("target_id")
    public String target_id;
    @SerializedName("message")
    public String message;
    @SerializedName("image_url")
    public String image_url;
    @SerializedName("name")
    public String name;
    @SerializedName("age")
    public String age;
    @SerializedName("area")
    public String area;
    @SerializedName("time")
    public String time;
    @SerializedName("sex")
    public String sex;
    @SerializedName("unread")
    public String unread;
    /**
     * Counts arrive and are kept as strings, not numbers.
     */
    @SerializedName("unread_count")
    public String unread_count;
    @SerializedName("is_mine")
    public String is_mine;
    @SerializedName("self_intro")
    public String self_intro;
    @SerializedName("info_type")
    public String info_type;
    @SerializedName("pref")
    public String pref;
    @SerializedName("city")
    public String city;
    @SerializedName("attached_image")
    public String attached_image;
    @SerializedName("image_photo")
    public Bitmap image_photo = null;
    /**
     * One of the int fields that Gson parses as a number, unlike the string fields above.
     */
    @SerializedName("friend_req_sel")
    public int friend_req_sel;

}
