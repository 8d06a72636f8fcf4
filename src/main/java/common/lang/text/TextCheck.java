package common.lang.text;

/**
 * Checks on texts.
 */
public class TextCheck {

    /** Whether the text is null or has no characters. */
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }
}
