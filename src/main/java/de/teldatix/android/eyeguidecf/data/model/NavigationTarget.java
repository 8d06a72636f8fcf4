package de.teldatix.android.eyeguidecf.data.model;

/**
 * A target that the main screen shows in its banner while a screen offers it.
 */
public class NavigationTarget {

    private final String id;
    private final String destination;
    private final String source;
    private final String description;
    private boolean fromList;
    private boolean upToList;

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

    /**
     * A list's target: the entry whose list it is, under its category.
     *
     * @param fromList the target is a list's
     * @param upToList the list leads up to the list it was opened from
     */
    public NavigationTarget(String id, String destination, String source, String category, boolean fromList, boolean upToList) {
        this(id, destination, source, category);
        this.fromList = fromList;
        this.upToList = upToList;
    }

    public boolean isFromList() {
        return fromList;
    }

    public boolean isUpToList() {
        return upToList;
    }

    /** A target's banner stays still while it is shown. */
    public boolean isPaused() {
        return true;
    }

    /** A target's banner shows in full. */
    public boolean isCollapsed() {
        return false;
    }
}
