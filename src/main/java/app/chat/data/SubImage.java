package app.chat.data;

/**
 * One sub image of a profile (sub_images of 201 and 302).
 */
public class SubImage {
    public String id;
    public String key;
    public String url;
    public String authorized;

    public SubImage(String id, String key, String url, String authorized) {
        this.id = id;
        this.key = key;
        this.url = url;
        this.authorized = authorized;
    }
}
