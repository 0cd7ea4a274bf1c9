/*
 * Process-wide singleton that records integer ids in insertion order; duplicates are kept, and
 * containsId searches the list linearly.
 */
package app.chat.settings;

import java.util.ArrayList;
import java.util.List;

public class IdHistory {
    List<Integer> ids;
    private static final IdHistory instance = new IdHistory();

    private IdHistory() {
        ids = new ArrayList<>();
    }

    public static IdHistory getInstance() {
        return instance;

    }

    public void addId(int id) {
        ids.add(id);
    }

    public boolean containsId(int id) {
        return ids.contains(id);
    }

}
