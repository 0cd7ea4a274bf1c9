/*
 * Lazily created singleton of ChatLogStore; getInstance is synchronized, so concurrent first calls
 * still create one instance.
 */
package store;

/**
 * The talk section "0": every conversation.
 */
public class ChatHistoryStore extends ChatLogStore {

    private static ChatHistoryStore instance = null;

    public static synchronized ChatHistoryStore getInstance() {
        if (instance == null) {
            instance = new ChatHistoryStore();
        }
        return instance;
    }

    private ChatHistoryStore() {
        super("0");
    }
}
