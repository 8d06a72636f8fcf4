package de.teldatix.android.eyeguidecf.guide2015.data.model.base;

/**
 * The status bits of a talk.
 */
public class SessionStatus {

    public static boolean isSet(int status, int bit) {
        return (status & bit) != 0;
    }
}
