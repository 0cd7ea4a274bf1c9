/*
 * Message payload that Gson maps from JSON through the SerializedName annotations; it is marked
 * Serializable for Java serialization. Flags and counts arrive partly as ints and partly as
 * strings, as each field's declared type sets.
 */
package app.chat.data;

import android.graphics.Bitmap;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PushMessage implements Serializable {
    @SerializedName("message_type")
    public int messageType;
    @SerializedName("is_push_notification")
    public int isPushNotification;
    @SerializedName("authorized")
    public int authorized;
    @SerializedName("other_authorized")
    public int otherAuthorized;
    @SerializedName("target_id")
    public String targetId;
    @SerializedName("message")
    public String message;
    @SerializedName("image_url")
    public String imageUrl;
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
    @SerializedName("unread_count")
    public String unreadCount;
    @SerializedName("is_mine")
    public String isMine;
    @SerializedName("self_intro")
    public String selfIntro;
    @SerializedName("info_type")
    public String infoType;
    @SerializedName("pref")
    public String pref;
    @SerializedName("city")
    public String city;
    @SerializedName("attached_image")
    public String attachedImage;
    /**
     * Starts null and holds a Bitmap object rather than text from the payload.
     */
    @SerializedName("image_photo")
    public Bitmap imagePhoto = null;
    @SerializedName("friend_req_sel")
    public int friendReqSelection;

}
