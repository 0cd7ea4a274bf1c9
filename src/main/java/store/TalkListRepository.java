/*
 * Holds one process-wide store for section "2", built on first use, with all behaviour inherited.
 */
package store;

/**
 * The talk section "2": notices.
 */
public class TalkListRepository extends ChatLogStore {

    private static TalkListRepository instance = null;

    public static synchronized TalkListRepository getInstance() {
        if (instance == null) {
            instance = new TalkListRepository();
        }
        return instance;
    }

    private TalkListRepository() {
        super("2");
    }
}
