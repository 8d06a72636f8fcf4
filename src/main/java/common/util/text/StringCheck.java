package common.util.text;

public class StringCheck {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
