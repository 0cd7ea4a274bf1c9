package app.chat.data;

/**
 * A user row of the footprint and favourite lists (300).
 */
public class ChatUser {
    public String personsId;
    public int type;
    public String name;
    public String area;
    public String age;
    public String sex;
    public String favoriteType;
    public String job;
    public String hobby;
    public String selfIntro;
    public String imageUrl;
}
