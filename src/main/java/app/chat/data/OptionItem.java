package app.chat.data;

/**
 * One choice of a single-choice list: the value sent and the label shown.
 */
public class OptionItem {
    public String value;
    public String label;

    public OptionItem(String value, String label) {
        this.value = value;
        this.label = label;
    }
}
