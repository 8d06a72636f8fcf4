package de.teldatix.android.eyeguidecf.guide2015.control;

import android.graphics.PointF;
import android.location.Location;

import de.teldatix.android.eyeguidecf.guide2015.data.model.listing.ListEntry;
import de.teldatix.android.eyeguidecf.guide2015.data.model.listing.ListMode;
import de.teldatix.android.eyeguidecf.guide2015.model.entity.company.Company;
import de.teldatix.android.eyeguidecf.guide2015.model.entity.hall.Hall;
import de.teldatix.android.eyeguidecf.guide2015.model.entity.hall.HallQuery;
import de.teldatix.android.eyeguidecf.guide2015.model.entity.hall.MapObject;
import de.teldatix.android.eyeguidecf.guide2015.model.entity.hall.StandQuery;
import de.teldatix.android.eyeguidecf.guide2015.model.entity.hall.route.RoundTrip;
import de.teldatix.android.eyeguidecf.guide2015.model.entity.hall.route.RouteGraph;
import de.teldatix.android.eyeguidecf.guide2015.model.entity.hall.route.RouteNode;
import de.teldatix.android.eyeguidecf.guide2015.model.entity.poi.PoiType;
import de.teldatix.android.eyeguidecf.guide2015.model.entity.roundtrip.StopSource;
import de.teldatix.android.eyeguidecf.guide2015.model.entity.talk.Session;
import de.teldatix.android.eyeguidecf.util.GeoUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The hall plans' state: what is highlighted, the visitor's location, and the route to a target
 * stand with its steps.
 */
public class GuideManager {

    public enum HighlightMode {
        NONE, STAND, THEME, FAVOURITES
    }

    public interface Listener {
        void onHighlightChanged(HighlightMode mode);

        void onHighlightAvailabilityChanged(HighlightMode mode);

        void onRouteChanged();

        void onRouteRequested();

        void onCurrentLocationChanged(CurrentLocation location);
    }

    /** Where the visitor is: a point on a hall, at a node of the route graph where one is known. */
    public static class CurrentLocation {
        private final Location location;
        private final RouteNode position;
        private final Hall hall;
        private final int routeIndex;

        CurrentLocation(Location location, RouteNode position, Hall hall, int routeIndex) {
            this.location = location;
            this.position = position;
            this.hall = hall;
            this.routeIndex = routeIndex;
        }

        public Location getLocation() {
            return location;
        }

        public RouteNode getPosition() {
            return position;
        }

        public Hall getHall() {
            return hall;
        }

        /** The index of the route item the visitor is at. */
        public int getRouteIndex() {
            return routeIndex;
        }

        public boolean isOnHall(Hall h) {
            return hall != null && h != null && hall.getId().equals(h.getId());
        }
    }

    private static GuideManager instance;

    private final List<Listener> listeners = new CopyOnWriteArrayList<Listener>();
    private final Map<HighlightMode, HighlightEntry> highlights = new EnumMap<HighlightMode, HighlightEntry>(HighlightMode.class);
    private final Map<String, PoiType> poiTypes = new LinkedHashMap<String, PoiType>();
    private CurrentLocation currentLocation;
    private RoundTrip start;
    private RoundTrip destination;
    private List<RoundTrip> route;
    private double totalDistance;
    private boolean awaitingStartLocation;

    public static synchronized GuideManager getInstance() {
        if (instance == null) {
            instance = new GuideManager();
        }
        return instance;
    }

    public void addListener(Listener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    // highlights

    /** Highlights a stand (its id) or a theme (its id); NONE and FAVOURITES take no value. */
    public void setHighlight(HighlightMode mode, String value) {
        if (mode == HighlightMode.STAND) {
            highlights.put(mode, new HighlightEntry(value, objects(StandQuery.matching("ID = ?", value))));
        } else if (mode == HighlightMode.THEME) {
            highlights.put(mode, new HighlightEntry(value, objects(StandQuery.matching(
                    "ID IN (SELECT e.STAND_ID FROM stand_eintraege e JOIN produkte p ON p.firma_id = e.FIRMA_ID"
                            + " JOIN produkte_themen_rel r ON r.produkt_id = p.id WHERE r.thema_id = ?)", value))));
        }
        for (Listener listener : listeners) {
            listener.onHighlightChanged(mode);
        }
    }

    /** The highlight of a mode; the favourites' is read from the visitor's marked companies and talks. */
    public HighlightEntry getHighlight(HighlightMode mode) {
        if (mode == HighlightMode.FAVOURITES) {
            return new HighlightEntry(null, objects(StandQuery.matching(
                    "ID IN (SELECT e.STAND_ID FROM stand_eintraege e JOIN favoriten f"
                            + " ON (f.TYP = ? AND f.ID = e.FIRMA_ID) OR (f.TYP = ? AND f.ID = e.VORTRAG_ID))", "firma", "vortrag")));
        }
        return highlights.get(mode);
    }

    /** The visitor marked or unmarked a favourite: the plans draw the favourites anew and offer them if there are any. */
    public void onFavouritesChanged() {
        for (Listener listener : listeners) {
            listener.onHighlightChanged(HighlightMode.FAVOURITES);
            listener.onHighlightAvailabilityChanged(HighlightMode.FAVOURITES);
        }
    }

    public boolean hasHighlight(HighlightMode mode) {
        HighlightEntry entry = getHighlight(mode);
        return entry != null && entry.getType() == HighlightEntry.TYPE_OBJECTS;
    }

    public void highlightPoiType(PoiType type) {
        poiTypes.put(type.getId(), type);
    }

    public void unhighlightPoiType(PoiType type) {
        poiTypes.remove(type.getId());
    }

    public Collection<PoiType> getHighlightedPoiTypes() {
        return new ArrayList<PoiType>(poiTypes.values());
    }

    private static List<MapObject> objects(StandQuery query) {
        List<MapObject> result = new ArrayList<MapObject>();
        for (ListEntry entry : query.query(ListMode.LIST)) {
            result.add((MapObject) entry);
        }
        return result;
    }

    // the overview map and the location

    public Hall getOverviewMap() {
        for (ListEntry entry : new HallQuery().query(ListMode.LIST)) {
            if (((Hall) entry).isOverviewMap()) {
                return (Hall) entry;
            }
        }
        return null;
    }

    public CurrentLocation getCurrentLocation() {
        return currentLocation;
    }

    /** The visitor stands at a stand: on its hall, at its node of the route graph (if it has one). */
    public void setLocationByStand(String standId) {
        List<MapObject> stands = objects(StandQuery.matching("ID = ?", standId));
        if (stands.isEmpty()) {
            return;
        }
        MapObject stand = stands.get(0);
        Hall hall = (Hall) new HallQuery().queryById(ListMode.LIST, stand.getHallId());
        RouteNode node = new RouteGraph().getStandNode(standId);
        int index = 0;
        for (int i = 0; route != null && node != null && i < route.size(); i++) {
            if (route.get(i).getNode().getId().equals(node.getId())) {
                index = i;
            }
        }
        currentLocation = new CurrentLocation(toLocation(stand.getArea().getPosition(), hall), node, hall, index);
    }

    public void clearLocation() {
        currentLocation = null;
    }

    private static Location toLocation(PointF point, Hall hall) {
        double[] geo = new double[2];
        GeoUtils.mapToGeo(point.x, point.y, geo, hall.getWidth(), hall.getHeight(), hall.getRotation());
        Location location = new Location("GuideManager");
        location.setLatitude(geo[0]);
        location.setLongitude(geo[1]);
        return location;
    }

    public void onLocationDialogClosed() {
        awaitingStartLocation = false;
    }

    // routing

    /** The route's target: a stand, named by the company or talk shown there if one is given. */
    public void setRouteTarget(String standId, ListEntry entry) {
        RouteNode node = new RouteGraph().getStandNode(standId);
        if (node == null) {
            destination = null;
            return;
        }
        String name = node.getName();
        if (entry instanceof Company) {
            name = ((Company) entry).getTitle();
        } else if (entry instanceof Session) {
            name = ((Session) entry).getTitle();
        }
        destination = new RoundTrip(node, name);
    }

    public RoundTrip getDestination() {
        return destination;
    }

    public RoundTrip getStart() {
        return start;
    }

    /** The route waits for the visitor to give a start location. */
    public void requestStartLocation() {
        awaitingStartLocation = true;
    }

    public boolean isAwaitingStartLocation() {
        return awaitingStartLocation;
    }

    public void cancelRouteRequest() {
        awaitingStartLocation = false;
        destination = null;
    }

    /** A target is set and the location known, but no route is calculated yet. */
    public boolean hasPendingRoute() {
        return destination != null && route == null && !awaitingStartLocation
                && currentLocation != null && currentLocation.getPosition() != null;
    }

    /** The shortest route from the current location to the target; the listeners learn the outcome. */
    public void calculateRoute() {
        awaitingStartLocation = false;
        route = null;
        totalDistance = 0;
        if (destination != null && currentLocation != null && currentLocation.getPosition() != null) {
            RouteGraph graph = new RouteGraph();
            List<RouteNode> path = graph.getShortestPath(currentLocation.getPosition(), destination.getNode());
            if (path != null) {
                route = new ArrayList<RoundTrip>();
                for (int i = 0; i < path.size(); i++) {
                    route.add(i == path.size() - 1 ? destination : new RoundTrip(path.get(i), path.get(i).getName()));
                    if (i > 0) {
                        totalDistance += graph.getLength(path.get(i - 1), path.get(i));
                    }
                }
                start = route.get(0);
                moveTo(0, false);
            }
        }
        for (Listener listener : listeners) {
            listener.onRouteRequested();
        }
    }

    public boolean isNavigating() {
        return route != null;
    }

    public void stopNavigation() {
        route = null;
        start = null;
        destination = null;
        awaitingStartLocation = false;
        for (Listener listener : listeners) {
            listener.onRouteChanged();
        }
    }

    public List<RoundTrip> getRouteItems() {
        return route != null ? route : Collections.<RoundTrip>emptyList();
    }

    public RoundTrip getRouteItem(int index) {
        return route != null && index >= 0 && index < route.size() ? route.get(index) : null;
    }

    /** The route's length in meters. */
    public double getTotalDistance() {
        return totalDistance;
    }

    /** Routes here lead to one goal, so there is no intermediate goal to name. */
    public String getNextGoalLabel() {
        return null;
    }

    /** A step leads from one route item to the next. */
    public int getStepCount() {
        return route != null ? route.size() - 1 : 0;
    }

    public int getCurrentStepIndex() {
        return currentLocation != null ? currentLocation.getRouteIndex() : 0;
    }

    /** Whether the route item at the index is a door between buildings. */
    public boolean isBuildingTransition(int index) {
        RoundTrip item = getRouteItem(index);
        return item != null && item.getNode().getType() == MapObject.Kind.DOOR;
    }

    /** A route item's point on a hall's plan, or on the overview map. */
    public PointF getMapPoint(RoundTrip item, String hallId) {
        Hall overview = getOverviewMap();
        if (overview != null && overview.getId().equals(hallId)) {
            return new PointF(item.getNode().getOverviewX(), item.getNode().getOverviewY());
        }
        return new PointF(item.getNode().getX(), item.getNode().getY());
    }

    public void nextStep() {
        if (route != null && getCurrentStepIndex() < route.size() - 1) {
            moveTo(getCurrentStepIndex() + 1, true);
        }
    }

    public void previousStep() {
        if (route != null && getCurrentStepIndex() > 0) {
            moveTo(getCurrentStepIndex() - 1, true);
        }
    }

    private void moveTo(int index, boolean notify) {
        RouteNode node = route.get(index).getNode();
        Hall hall = (Hall) new HallQuery().queryById(ListMode.LIST, node.getHallId());
        currentLocation = new CurrentLocation(toLocation(new PointF(node.getX(), node.getY()), hall), node, hall, index);
        for (Listener listener : notify ? listeners : Collections.<Listener>emptyList()) {
            listener.onCurrentLocationChanged(currentLocation);
        }
    }

    public static int toMeters(double distance) {
        return (int) Math.round(distance);
    }

    // ---- The round trip ----

    public enum Category {
        FAVOURITES
    }

    private ArrayList<de.teldatix.android.eyeguidecf.guide2015.model.entity.roundtrip.calculation.RoundTrip> roundTrip;

    /** The stored round trip's legs, or null. */
    public ArrayList<de.teldatix.android.eyeguidecf.guide2015.model.entity.roundtrip.calculation.RoundTrip> getRoundTrip() {
        return roundTrip;
    }

    /** Stores the round trip and makes it the hall plans' route, from its first stop on. */
    public void setRoundTrip(ArrayList<de.teldatix.android.eyeguidecf.guide2015.model.entity.roundtrip.calculation.RoundTrip> legs) {
        roundTrip = legs;
        route = new ArrayList<RoundTrip>();
        totalDistance = 0;
        for (de.teldatix.android.eyeguidecf.guide2015.model.entity.roundtrip.calculation.RoundTrip leg : legs) {
            List<RouteNode> path = leg.getPath();
            for (int i = route.isEmpty() ? 0 : 1; i < path.size(); i++) {
                String name = i == 0 ? leg.getStart().getTitle().toString() : i == path.size() - 1 ? leg.getEnd().getTitle().toString() : path.get(i).getName();
                route.add(new RoundTrip(path.get(i), name));
            }
            totalDistance += leg.getLength();
        }
        awaitingStartLocation = false;
        start = route.get(0);
        destination = route.get(route.size() - 1);
        moveTo(0, false);
        for (Listener listener : listeners) {
            listener.onRouteChanged();
        }
    }

    /** Whether there are entries of the category for a round trip: favourite exhibitors on stands. */
    public boolean hasEntries(Category category) {
        return !new StopSource(1).getStops(ListMode.LIST).isEmpty();
    }
}
