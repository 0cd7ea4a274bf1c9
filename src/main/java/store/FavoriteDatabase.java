/*
 * Keeps one process-wide store for section "1", built on first use, and turns a user profile into
 * a new conversation entry that the inherited add files into that section.
 */
package store;

import app.chat.data.PushMessage;
import app.chat.data.UserProfile;

/**
 * The talk section "1": conversations with favourites.
 */
public class FavoriteDatabase extends ChatLogStore {

    private static FavoriteDatabase instance = null;

    /**
     * Synchronized so that two callers arriving at once cannot each build their own store.
     */
    public static synchronized FavoriteDatabase getInstance() {
        if (instance == null) {
            instance = new FavoriteDatabase();
        }
        return instance;
    }

    private FavoriteDatabase() {
        super("1");
    }

    /** After a favourite is added (303): the user's entry goes to the top of the section. */
    public void insert(UserProfile profile) {
        if (profile == null) {
            return;
        }
        // Only who the user is gets copied; message, time and unread fields start empty or "0"
        // because the conversation has no message yet.
        PushMessage entry = new PushMessage();
        entry.messageType = 1;
        entry.targetId = profile.targetPersonsId;
        entry.name = profile.name;
        entry.age = profile.age;
        entry.area = profile.area;
        entry.pref = profile.pref;
        entry.city = profile.city;
        entry.sex = profile.sex;
        entry.selfIntro = profile.selfIntro;
        // A missing image URL is stored as "", so the entry never holds null there.
        entry.imageUrl = profile.imageUrl == null ? "" : profile.imageUrl;
        entry.message = "";
        entry.isMine = "0";
        entry.time = "";
        entry.unread = "";
        entry.unreadCount = "0";
        entry.infoType = "0";
        entry.attachedImage = "";
        add(entry);
    }
}
