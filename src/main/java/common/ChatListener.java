package common;

/**
 * Registered with ChatApplication.addListener; called when the talk data has changed.
 */
public interface ChatListener {
    void notifyChanged();
}
