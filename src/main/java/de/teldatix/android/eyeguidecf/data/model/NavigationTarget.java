package de.teldatix.android.eyeguidecf.data.model;

/**
 * A target that the main screen shows in its banner while a screen offers it.
 */
public class NavigationTarget {

    private final String id;
    private final String destination;
    private final String source;
    private final String description;

    public NavigationTarget(String id, String destination, String source, String description) {
        this.id = id;
        this.destination = destination;
        this.source = source;
        this.description = description;
    }

    public String getId() {
        return id;
    }

    public String getDestination() {
        return destination;
    }

    public String getSource() {
        return source;
    }

    public String getDescription() {
        return description;
    }

    // the main screen's banner (issue 6)

    /** A target's banner stays still while it is shown. */
    public boolean isPaused() {
        return true;
    }

    /** A target's banner shows in full. */
    public boolean isCollapsed() {
        return false;
    }
}
