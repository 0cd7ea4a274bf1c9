/*
 * Plain data holder with public fields only and no behaviour.
 */
package app.chat.data;

/**
 * A user of the search, grid and card lists (301, 306, 308).
 */
public class UserProfile2 {
    public String personsId;
    public String name;
    public String age;
    public String sex;
    public String sexId;
    public String area;
    public String pref;
    public String prefAlt;
    public String city;
    public String distance;
    /**
     * The coordinates are doubles, so an unset position reads as 0.0, not null like the String
     * fields.
     */
    public double latitude;
    public double longitude;
    public String favoriteType;
    public String job;
    public String hobby;
    public String selfIntro;
    public String imageUrl;
}
