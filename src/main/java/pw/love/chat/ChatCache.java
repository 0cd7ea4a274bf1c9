/*
 * Keeps one process-wide map from id strings to UserProfile objects, reached through getInstance;
 * registering an id that is already present replaces its profile.
 */
package pw.love.chat;

import app.chat.data.UserProfile;

import java.util.HashMap;
import java.util.Map;

public class ChatCache {
    private static final ChatCache INSTANCE = new ChatCache();
    Map<String, UserProfile> profiles = new HashMap<String, UserProfile>();
    private ChatCache() {
        
    }
    public static ChatCache getInstance() {
        return INSTANCE;
    }
    /**
     * Removing before put ends in the same state as put alone: one entry per id, holding the
     * newest profile.
     */
    void register(String id, UserProfile profile) {
        if (profiles.containsKey(id)) {
            profiles.remove(id);
        }
        profiles.put(id, profile);
    }
    UserProfile get(String id) {
        return profiles.get(id);
    }
    boolean contains(String id) {
        return profiles.containsKey(id);
    }

}
