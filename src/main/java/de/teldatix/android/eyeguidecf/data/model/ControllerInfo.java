package de.teldatix.android.eyeguidecf.data.model;

/**
 * A tab of the main screen.
 */
public class ControllerInfo {

    public enum ControllerType {
        MAP
    }
}
