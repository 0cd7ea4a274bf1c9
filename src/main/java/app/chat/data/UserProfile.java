/*
 * Profile record built from a server JSON object, holding each value as a string plus a list of
 * SubImage entries. The JSON constructor copies keys in a fixed order and turns the sub_images
 * array into SubImage objects; the no-argument constructor leaves every field null.
 */
package app.chat.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserProfile {
    public String personType;
    public String targetPersonsId;
    public String sex;
    public String imageUrl;
    public String name;
    public String birthday;
    public String age;
    public String pref;
    public String city;
    public String area;
    public String income;
    public String figureType;
    public String height;
    public String favoriteType;
    public String job;
    public String hobby;
    public String selfIntro;
    public String canSendMessage;
    public String canAttachImage;
    public String targetFavoriteFlag;
    public String targetLimitFlag;
    public String targetFavCount;
    public String longSelfIntroduction;
    public String exSelfIntroduction;
    /**
     * Stays null if construction fails before the sub_images key is reached.
     */
    public List<SubImage> subImages;
    public String limitReleasedTerm;
    public String usePtUnlockLimit;
    public String usePtWatchProfileImage;

    public UserProfile() {
    }

    /**
     * Any exception is caught and printed, so a missing key leaves that field and every later one
     * null while the object is still created and callers see no error; check needed fields for
     * null before use.
     */
    public UserProfile(JSONObject json) {
        try {
            this.personType = json.getString("person_type");
            this.targetPersonsId = json.getString("target_u_persons_id");
            this.sex = json.getString("sex");
            this.imageUrl = json.getString("image_url");
            this.name = json.getString("name");
            this.birthday = json.getString("birthday");
            this.age = json.getString("age");
            this.pref = json.getString("pref");
            this.city = json.getString("city");
            this.area = json.getString("area");
            this.income = json.getString("income");
            this.figureType = json.getString("figure_type");
            this.height = json.getString("height");
            this.favoriteType = json.getString("favorite_type");
            this.job = json.getString("job");
            this.hobby = json.getString("hobby");
            this.selfIntro = json.getString("self_intro");
            this.canSendMessage = json.getString("can_send_message");
            this.canAttachImage = json.getString("can_attach_image");
            this.targetFavoriteFlag = json.getString("target_favorite_flag");
            this.targetLimitFlag = json.getString("target_limit_flag");
            this.targetFavCount = json.getString("target_fav_count");
            this.longSelfIntroduction = json.getString("long_self_introduction");
            this.exSelfIntroduction = json.getString("ex_self_introduction");
            // sub_images をパースして SubImage リストへ
            JSONArray siArray = json.getJSONArray("sub_images");
            // Created just before the loop, so a failure inside it leaves a partial list holding
            // the images parsed so far.
            this.subImages = new ArrayList<>();
            for (int i = 0; i < siArray.length(); i++) {
                JSONObject o = siArray.getJSONObject(i);
                // Arguments follow the SubImage constructor's order: id, key, image_path, then
                // authorized, all as strings.
                SubImage subImage = new SubImage(
                        o.getString("id"),
                        o.getString("key"),
                        o.getString("image_path"),
                        o.getString("authorized")
                );
                subImages.add(subImage);
            }

            // Read after sub_images, so a bad image entry also leaves these three fields null.
            this.limitReleasedTerm = json.getString("limit_released_term");
            this.usePtUnlockLimit = json.getString("use_pt_unlock_limit");
            this.usePtWatchProfileImage = json.getString("use_pt_watch_profile_image");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
