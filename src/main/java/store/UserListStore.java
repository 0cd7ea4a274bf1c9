package store;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

/**
 * The users this device has blocked, kept in SharedPreferences. A block reply (502) adds its
 * "target_id"; the block list reply (517) replaces the whole list with the "u_persons_id" of each
 * entry of its "list".
 */
public class UserListStore {

    private static UserListStore instance = null;

    /** null until first used; read from the device then. */
    private Set<String> blocked = null;

    public static synchronized UserListStore getInstance() {
        if (instance == null) {
            instance = new UserListStore();
        }
        return instance;
    }

    private UserListStore() {
    }

    public synchronized void update(JSONObject reply) {
        Set<String> ids = open();
        JSONArray list = reply.optJSONArray("list");
        if (list != null) {
            ids.clear();
            for (int i = 0; i < list.length(); i++) {
                JSONObject entry = list.optJSONObject(i);
                if (entry != null && !"".equals(entry.optString("u_persons_id"))) {
                    ids.add(entry.optString("u_persons_id"));
                }
            }
        }
        if (!"".equals(reply.optString("target_id"))) {
            ids.add(reply.optString("target_id"));
        }
        ChatLogStore.prefs().edit().putStringSet("block_list", new HashSet<>(ids)).apply();
    }

    public synchronized boolean contains(String personId) {
        return open().contains(personId);
    }

    private Set<String> open() {
        if (blocked == null) {
            blocked = new HashSet<>(ChatLogStore.prefs().getStringSet("block_list", new HashSet<String>()));
        }
        return blocked;
    }
}
