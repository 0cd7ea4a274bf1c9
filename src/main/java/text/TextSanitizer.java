package text;

public class TextSanitizer {
    /**
     * Drops the leading and trailing white space, full-width spaces included. null gives "".
     */
    public static String sanitize(String text) {
        if (text == null) {
            return "";
        }
        return text.replaceAll("^[\\s　]+", "").replaceAll("[\\s　]+$", "");
    }
}
