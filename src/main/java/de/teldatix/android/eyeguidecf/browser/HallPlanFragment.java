/*
 * Shows one hall's floor plan as a tiled, zoomable map and draws on it POI highlights, route
 * paths, the user's location and a turn-by-turn banner. createContentView resolves the hall from
 * the page URI (a hall id, or a stand id that leads to its hall) and builds the views. preLoadData
 * applies the URI's highlight mode to the shared GuideManager singleton and builds the tile layer.
 * showData hands areas and tiles to the map view and draws every overlay. From then on the
 * fragment reacts to GuideManager listener callbacks and to map taps, which open entity cards,
 * lists, hall choosers or the location dialog. Several steps share the fields hall,
 * navigationMode, pendingClear and rotateEnabled.
 */
package de.teldatix.android.eyeguidecf.browser;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PointF;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.teldatix.android.eyeguidecf.AppLog;
import de.teldatix.android.eyeguidecf.AppSettings;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.FileStorage;
import de.teldatix.android.eyeguidecf.LocationSource;
import de.teldatix.android.eyeguidecf.adapter.LayerAdapter;
import de.teldatix.android.eyeguidecf.adapter.PoiTypeAdapter;
import de.teldatix.android.eyeguidecf.browser.dialog.LocationDialog;
import de.teldatix.android.eyeguidecf.data.DataRepository;
import de.teldatix.android.eyeguidecf.data.model.ControllerInfo;
import de.teldatix.android.eyeguidecf.data.model.NavigationTarget;
import de.teldatix.android.eyeguidecf.data.model.StandInfo;
import de.teldatix.android.eyeguidecf.faf16.R;
import de.teldatix.android.eyeguidecf.guide2015.control.GuideManager;
import de.teldatix.android.eyeguidecf.guide2015.control.HighlightEntry;
import de.teldatix.android.eyeguidecf.guide2015.data.model.listing.ListEntry;
import de.teldatix.android.eyeguidecf.guide2015.data.model.listing.ListMode;
import de.teldatix.android.eyeguidecf.guide2015.model.entity.company.Company;
import de.teldatix.android.eyeguidecf.guide2015.model.entity.company.CompanyQuery;
import de.teldatix.android.eyeguidecf.guide2015.model.entity.hall.Hall;
import de.teldatix.android.eyeguidecf.guide2015.model.entity.hall.HallQuery;
import de.teldatix.android.eyeguidecf.guide2015.model.entity.hall.HallsByStandQuery;
import de.teldatix.android.eyeguidecf.guide2015.model.entity.hall.MapObject;
import de.teldatix.android.eyeguidecf.guide2015.model.entity.hall.StandEntry;
import de.teldatix.android.eyeguidecf.guide2015.model.entity.hall.StandEntryQuery;
import de.teldatix.android.eyeguidecf.guide2015.model.entity.hall.StandQuery;
import de.teldatix.android.eyeguidecf.guide2015.model.entity.hall.route.RoundTrip;
import de.teldatix.android.eyeguidecf.guide2015.model.entity.poi.PoiType;
import de.teldatix.android.eyeguidecf.guide2015.model.entity.poi.PoiTypeQuery;
import de.teldatix.android.eyeguidecf.guide2015.model.entity.talk.Session;
import de.teldatix.android.eyeguidecf.guide2015.model.entity.talk.SessionQuery;
import de.teldatix.android.eyeguidecf.guide2015.view.ViewHelper;
import de.teldatix.android.eyeguidecf.guide2015.view.holder.CompanyViewHolder;
import de.teldatix.android.eyeguidecf.guide2015.view.holder.EntityViewHolder;
import de.teldatix.android.eyeguidecf.guide2015.view.holder.SessionViewHolder;
import de.teldatix.android.eyeguidecf.util.BeaconTracker;
import de.teldatix.android.eyeguidecf.util.DeviceInfo;
import de.teldatix.android.eyeguidecf.util.GeoUtils;
import de.teldatix.android.eyeguidecf.util.StringUtils;
import de.teldatix.android.eyeguidecf.util.ToolbarUtils;
import de.teldatix.android.eyeguidemap.lib.graphic.MapLayer;
import de.teldatix.android.eyeguidemap.lib.graphic.MapListener;
import de.teldatix.android.eyeguidemap.lib.graphic.Pivot;
import de.teldatix.android.eyeguidemap.lib.graphic.TouchImageView;
import de.teldatix.android.eyeguidemap.lib.model.Area;
import de.teldatix.android.eyeguidemap.lib.model.GeoBounds;
import de.teldatix.android.eyeguidemap.lib.model.RotationMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HallPlanFragment extends BaseFragment implements GuideManager.Listener {

    /**
     * The fragment counts as idle while GuideManager holds no route waiting to be calculated;
     * onResumeNavigation starts that calculation when one is pending.
     */
    @Override
    public boolean isNavigationIdle() {
        return !GuideManager.getInstance().hasPendingRoute();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Until createContentView has resolved a hall there is nothing to configure, so the menu
        // stays as inflated.
        if (hall == null)
            return;
        // The location item shows only when location is enabled app-wide and a location mode other
        // than NONE is set; selecting it opens showMapMenu.
        final MenuItem location = menu.findItem(R.id.default_menu_location);
        location.setVisible(EyeGuideCFApp.getInstance().isLocationEnabled()
                && EyeGuideCFApp.getInstance().getLocationMode() != LocationSource.Mode.NONE);
        final MenuItem legend = menu.findItem(R.id.default_menu_map_show_legend);
        // The legend item needs both an overview map and a legende.html in file storage, because
        // selecting it opens that local file.
        File lgendeHtml = FileStorage.INSTANCE.getFile("legende.html");
        legend.setVisible(hall.isOverviewMap() && lgendeHtml.exists());
        final MenuItem rotateEnabled = menu.findItem(R.id.default_menu_rotate_enable);
        // The compass toggle needs the config value map3DEnabled (default true), a rotatable hall
        // and Gingerbread or later; its icon and title mirror the current rotateEnabled field.
        Boolean compassEnable = (Boolean) EyeGuideCFApp.getInstance().getConfig()
                .getValue("map3DEnabled", Boolean.TRUE) && hall.isRotatable();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && compassEnable) {
            rotateEnabled.setIcon(this.rotateEnabled ? R.drawable.navbarcompass_active
                    : R.drawable.navbarcompass);
            rotateEnabled
                    .setTitle(this.rotateEnabled ? R.string.menu_rotate_disable
                            : R.string.menu_rotate_enable);
            rotateEnabled.setVisible(true);
        } else {
            rotateEnabled.setVisible(false);
        }
        MenuItem favourites = menu.findItem(R.id.default_menu_map_show_favourites);
        // The favourites item shows only while GuideManager has a favourites highlight; its star
        // is active when this map is already in favourites mode.
        favourites.setVisible(GuideManager.getInstance().hasHighlight(GuideManager.HighlightMode.FAVOURITES));
        favourites.setIcon(this.navigationMode == GuideManager.HighlightMode.FAVOURITES ?
                R.drawable.navbarstar_active : R.drawable.navbarstar);
    }

    @Override
    public void onPause() {
        // Cancelling a pending clear also hides the navigation target at once, because
        // AutoClearHandler.cancel calls clearTarget.
        cancelPendingClear();

        // The listener, field of view and rotation are switched off before super.onPause(). The view
        // then receives no map callbacks and no rotation updates while stopped.
        mapView.setMapListener(null);
        mapView.setShowFOV(false);

        try {
            // setRotationMode declares IllegalAccessException; it is only printed, so pausing
            // still reaches super.onPause().
            mapView.setRotationMode(RotationMode.NOTHING);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    protected String getTitle() {
        String title = super.getTitle();
        if (hall != null && TextUtils.isEmpty(title)) {
            title = hall.getTitle();
        }
        return title;
    }

    @Override
    public void onResume() {
        // The listener is built once per fragment and reattached on every resume, because onPause
        // detaches it.
        if (mapListener == null) {
            mapListener = new MapListener() {
                @Override
                public void onAreasClicked(List<Area> areas) {
                    // A tap on clickable areas ends any pending auto-clear before the areas are
                    // resolved to stands, halls or entities.
                    cancelPendingClear();
                    onClickableAreasSelected(areas);
                }

                // Tapping empty map space outlines every stand of this hall that is not hidden, in
                // the primary colour. onClickableAreasSelected also falls back to this when only
                // system areas were hit.
                @Override
                public void onEmptyClick() {
                    super.onEmptyClick();
                    cancelPendingClear();
                    final ArrayList<ListEntry> list =
                            new StandQuery(hall.getId()).query(ListMode.DETAIL);
                    final ArrayList<MapObject> filteredList = new ArrayList<MapObject>();
                    // The DETAIL query returns ListEntry rows that are cast to MapObject; hidden
                    // objects are left out of the outline.
                    for (ListEntry e1 : list) {
                        MapObject mapObject = (MapObject) e1;
                        if (!mapObject.isHidden()) {
                            filteredList.add(mapObject);
                        }
                    }
                    mapView.highlightAreas(createAreas(
                            filteredList, null, false, false), ContextCompat.getColor(getContext(),
                                    R.color.primary_color));
                }
            };
        }
        mapView.setMapListener(mapListener);
        mapView.setShowFOV(true);
        // A navigation target is shown only for a real navigation id; an empty id, "-1" or an
        // active guided route hides it instead.
        final String id = hall.getNavigationId();
        if (controller != null) {
            if (TextUtils.isEmpty(id) || id.equals("-1") || GuideManager.getInstance().isNavigating()) {
                cancelPendingClear();
                navigationTarget = null;
                controller.hideNavigationTarget(null);
            } else {
                // An existing target is kept across resumes; a new one is built from the hall's
                // navigation id and title plus navigationSource.
                if (navigationTarget == null) {
                    final String title = hall.getNavigationTitle();
                    cancelPendingClear();
                    navigationTarget = new NavigationTarget(id, title, navigationSource, null);
                }
                controller.showNavigationTarget(navigationTarget);
                // The target is cleared five seconds later when hideTargetAutomatically is set or
                // the fragment has no title; the handler's constructor posts that delayed clear.
                if (hideTargetAutomatically || TextUtils.isEmpty(getTitle())) {
                    pendingClear = new AutoClearHandler(navigationTarget, this);
                }
            }
        }

        super.onResume();
        // Runs after super.onResume() so the stored rotation preference is applied once the base class
        // has finished.
        if (rotateEnabled) {
            updateRotationMode();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // cancelPendingClear runs after super.onStop(); with nothing pending it only resets the
        // field to null.
        cancelPendingClear();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        if (id == R.id.default_menu_location) {
            showMapMenu();
        } else if (id == R.id.default_menu_rotate_enable) {
            // The new value is also written to the mapRotateEnabled preference, which
            // createContentView reads back for rotatable halls.
            rotateEnabled = !rotateEnabled;
            if (rotateEnabled) {
                Toast.makeText(getActivity(), R.string.map_compass_enabled,
                        Toast.LENGTH_SHORT).show();
            }
            item.setIcon(rotateEnabled ? R.drawable.navbarcompass_active
                    : R.drawable.navbarcompass);
            updateRotationMode();
            EyeGuideCFApp.getInstance().getPrefs().edit()
                    .putBoolean("mapRotateEnabled", rotateEnabled).commit();
        }else if (id == R.id.default_menu_map_show_legend) {
            // Opens the local legend file whose existence onPrepareOptionsMenu checked before
            // showing this item.
            controller.openUri(StringUtils.fileUri("legende.html"));
        } else if (id == R.id.default_menu_map_show_favourites) {
            final Uri uri;
            // In favourites mode the button returns to the plain hall plan. Otherwise it opens the
            // favourites map for this hall when the favourites highlight lists objects here, else
            // for the overview map under the map controller's title.
            if (navigationMode == GuideManager.HighlightMode.FAVOURITES) {
                uri = StringUtils.hallPlanUri(hall.getId(), title);
            } else {
                final HighlightEntry favouritesEntry = GuideManager.getInstance()
                        .getHighlight(GuideManager.HighlightMode.FAVOURITES);
                if (favouritesEntry != null && favouritesEntry.getType() == HighlightEntry.TYPE_OBJECTS
                        && favouritesEntry.containsHall(hall.getId())) {
                    uri = StringUtils.favouritesMapUri(hall.getId(), hall.getName());
                } else {
                    uri = StringUtils.favouritesMapUri(GuideManager.getInstance().getOverviewMap().getId(),
                            controller.getControllerTitle(ControllerInfo.ControllerType.MAP));
                }
            }
            controller.openUri(uri);

        }
        // Every branch returns false, so the selection is never reported as consumed.
        return false;
    }

    /**
     * ALL lets the map rotate and NOTHING fixes it; nothing happens before the map view exists.
     * Called on toggle, from showData and after resume.
     */
    private void updateRotationMode() {
        if (mapView != null) {
            try {
                if (rotateEnabled) {
                    mapView.setRotationMode(RotationMode.ALL);
                } else {
                    AppLog.debug("rotation disabled");
                    mapView.setRotationMode(RotationMode.NOTHING);
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) throws Exception {
        final View rootView = inflater.inflate(R.layout.fragment_hall_plan,
                container, false);

        // Rectangles use the primary colour, the location circle is half-transparent cyan with an
        // opaque teal stroke, and the field-of-view cone is half-transparent blue.
        // setRestoreBundle receives the state that onSaveInstanceState stored from
        // getDrawableStateBundle.
        mapView = (TouchImageView) rootView.findViewById(R.id.touch_view);
        mapView.setLogger(AppLog.getLogger());
        mapView.setRestoreBundle(savedInstanceState);
        mapView.setAreaRectColor(ContextCompat.getColor(getContext(), R.color.primary_color));
        mapView.setLocationCircleColor(Color.argb(127, 204, 255, 255));
        mapView.setLocationCircleStrokeColor(Color.argb(255, 0, 204, 204));
        mapView.setShowOffMapLocation(true);
        mapView.setFOVColor(Color.argb(127, 0, 168, 222));
        mapView.setFOVStrokeColor(Color.argb(255, 0, 168, 222));

        entitySlide = (FrameLayout) rootView.findViewById(R.id.fragment_hall_plan_entity_slide);

        // Item layouts are inflated once without a parent and reused by showEntityCard, which
        // swaps them into entitySlide.
        companyItemView = inflater.inflate(R.layout.list_item_company, null);
        talkItemView = inflater.inflate(R.layout.list_item_talk, null);
        themeItemView = inflater.inflate(R.layout.list_item_theme, null);

        navigationView = rootView.findViewById(R.id.fragment_hall_plan_navigation_view);
        navigationTitle = (TextView) rootView.findViewById(R.id.fragment_hall_plan_navigation_title);
        navigationHeader = rootView.findViewById(R.id.fragment_hall_plan_navigation_header);

        rootView.findViewById(R.id.fragment_hall_plan_navigation_button_prev).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GuideManager.getInstance().previousStep();
                    }
                });

        rootView.findViewById(R.id.fragment_hall_plan_navigation_button_next).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GuideManager.getInstance().nextStep();
                    }
                });

        rootView.findViewById(R.id.fragment_hall_plan_navigation_button_cancel).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        resetNavigation();
                    }
                });

        // Any touch on the map hides the entity card; returning false leaves the event to the
        // map's own pan, zoom and tap handling.
        mapView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideEntityCard();
                return false;
            }
        });

        // The hall comes from id first; otherwise from stand_id, or location when stand_id is
        // empty, using the first hall returned for that stand. With neither parameter no map can
        // be built and an Exception is thrown.
        final String id = pageUri.getQueryParameter("id");
        String standId = pageUri.getQueryParameter("stand_id");
        if (TextUtils.isEmpty(standId)) {
            standId = pageUri.getQueryParameter("location");
        }

        if (!TextUtils.isEmpty(id)) {
            this.hall = (Hall) new HallQuery().queryById(ListMode.LIST, id);
        } else if (!TextUtils.isEmpty(standId)) {
            final HallsByStandQuery request = new HallsByStandQuery(standId);
            final ArrayList<ListEntry> queryResult = request.query(ListMode.LIST);
            this.hall = (Hall) queryResult.get(0);
        } else {
            throw new Exception(
                    "HallID/StandID not found. Unable to load map.");
        }
        // The beacon tracker is pointed at this hall's venue. Rotation starts on only when the
        // stored preference is on and this hall allows rotation.
        BeaconTracker.getInstance().setVenueId(hall.getVenueId());
        rotateEnabled = EyeGuideCFApp.getInstance().getPrefs()
                .getBoolean("mapRotateEnabled", false) && hall.isRotatable();

        // With no title given, the overview map uses the map controller's title and other halls
        // use their own name.
        if (TextUtils.isEmpty(title)) {
            if (hall.isOverviewMap()) {
                title = controller.getControllerTitle(ControllerInfo.ControllerType.MAP);
            } else {
                title = hall.getName();
            }
            setTitle(title);
        }

        poiList = (ListView) rootView.findViewById(R.id.poi_list);
        // Only POI types with at least one stand on this map are listed, each with its stand
        // count; on the overview map a null hall id counts stands across all halls.
        PoiTypeQuery poiTypeQuery = new PoiTypeQuery();
        ArrayList<ListEntry> entries =
                poiTypeQuery.query(ListMode.LIST);
        ArrayList<PoiType> typeEntries = new ArrayList<PoiType>();

        for (int i = 0; i < entries.size(); i++) {
            final StandQuery standQuery;
            if (hall.isOverviewMap()) {
                standQuery = new StandQuery(null, ((PoiType) entries.get(i)).getId());
            } else {
                standQuery = new StandQuery(hall.getId(), ((PoiType) entries.get(i)).getId());
            }

            if (standQuery.count() > 0) {
                PoiType e = (PoiType) entries.get(i);
                e.setCount(standQuery.count());
                typeEntries.add(e);
            }
        }

        final PoiTypeAdapter poiAdapter = new PoiTypeAdapter(getContext(),
                typeEntries.toArray(new PoiType[typeEntries.size()]));
        // Toggling a type updates GuideManager's highlighted set and redraws, so the overlays are
        // rebuilt by updateMapOverlays.
        poiAdapter.setListener(new PoiTypeAdapter.OnPoiTypeToggleListener() {
            @Override
            public void onToggle(PoiType poiType, boolean highlight) {
                if (highlight) {
                    GuideManager.getInstance().highlightPoiType(poiType);
                } else {
                    GuideManager.getInstance().unhighlightPoiType(poiType);
                }
                refreshMap();
            }
        });
        poiList.setAdapter(poiAdapter);

        // The list is 240 dp wide, capped at 80% of the screen width. Example: at density 2, 240
        // dp is 480 px; a 500 px screen caps it at 400, so the list gets 400 px. slideWidth is
        // minus that width minus the left margin, e.g. -416 with a 16 px margin, and is how far
        // list and fab slide.
        float maxPoiListWidth = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 240, getResources().getDisplayMetrics());

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float displayMax = metrics.widthPixels * 0.8f;

        maxPoiListWidth = (int) Math.min(maxPoiListWidth, displayMax);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) poiList.getLayoutParams();
        params.width = (int) maxPoiListWidth;
        slideWidth = -(int) maxPoiListWidth - ((RelativeLayout.LayoutParams) poiList.getLayoutParams()).leftMargin;
        poiList.setLayoutParams(params);

        // Types already highlighted in GuideManager start selected, so the list matches the
        // overlays after the view is recreated.
        for (PoiType gi : GuideManager.getInstance().getHighlightedPoiTypes()) {
            poiAdapter.select(gi.getId());
        }
        poiAdapter.notifyDataSetChanged();
        fab = (ImageButton) rootView.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The fab toggles the panel; the list's visibility decides the direction, and
                // slideAnimating drops clicks while a slide runs.
                if (poiList.getVisibility() == View.VISIBLE) {
                    hidePoiList();
                } else {
                    showPoiList();
                }
            }
        });

        setupLayerList(rootView, hall);
        // The fab is hidden during guided navigation and when no POI type has stands on this map.
        if (GuideManager.getInstance().isNavigating() || typeEntries.isEmpty()) {
            fab.setVisibility(View.GONE);
        } else {
            fab.setVisibility(View.VISIBLE);
        }
        // This registration is paired with removeListener in onDestroyView.
        GuideManager.getInstance().addListener(this);
        showRotationHint(rootView);
        return rootView;
    }

    /**
     * Besides hiding the card, this restores the layer list, whose alpha showEntityCard may have
     * faded to 0, but only while no route is guided, because updateRouteOverlay keeps it hidden
     * then.
     */
    private void hideEntityCard() {
        entitySlide.setVisibility(View.GONE);
        if (layerList != null && !GuideManager.getInstance().isNavigating()) {
            layerList.setVisibility(View.VISIBLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                layerList.setAlpha(1f);
            }
        }
    }

    private void setupLayerList(View rootView, Hall hall) {
        // The layer list holds the halls sharing this hall's group id, sorted by NameComparator.
        // It is built only when the group has more than one hall; otherwise layerList stays null
        // and every user of it checks for that.
        HallQuery request = new HallQuery(null, hall.getGroupId());
        final ArrayList<ListEntry> temp =
                request.query(ListMode.LIST);
        Collections.sort(temp, new NameComparator());
        if (temp.size() > 1) {
            layerList = (ListView) rootView.findViewById(R.id.layer_list);
            int selectedIndex = -1;
            // the current hall is not offered as a layer
            for (int i = 0; i < temp.size(); i++) {
                Hall entry = (Hall) temp.get(i);
                if (entry.getId().equals(hall.getId())) {
                    temp.remove(entry);
                    // selectedIndex is the current hall's position in the sorted list before
                    // removal, e.g. names C, B, A with current B give 1 and the adapter gets C and
                    // A; it stays -1 if the hall is missing.
                    selectedIndex = i;
                    break;
                }
            }

            layerList.setAdapter(new LayerAdapter(getContext(), selectedIndex,
                    temp.toArray(new Hall[temp.size()]), controller));
            // The layer list is 100 dp wide, capped at 80% of the screen width like the POI list.
            float maxPoiListWidth = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics());

            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            float displayMax = metrics.widthPixels * 0.8f;

            maxPoiListWidth = (int) Math.min(maxPoiListWidth, displayMax);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layerList.getLayoutParams();
            params.width = (int) maxPoiListWidth;
            layerList.setLayoutParams(params);
            layerList.setVisibility(GuideManager.getInstance().isNavigating() ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * The hint appears at most once: only with the tap-instead-of-swipe setting on a non-tablet
     * while the showRotationHint flag is true, and the flag is cleared before the animation
     * starts.
     */
    private void showRotationHint(View rootView) {
        boolean tapInsteadOfSwipe = AppSettings.isTapInsteadOfSwipe();
        if (tapInsteadOfSwipe
                && EyeGuideCFApp.getInstance().getFlag("showRotationHint", Boolean.valueOf(true))
                && !DeviceInfo.isTablet()) {
            EyeGuideCFApp.getInstance().setFlag("showRotationHint", false);
            final View rotationHint = rootView.findViewById(R.id.rotation_hint);
            rotationHint.setAlpha(0);
            rotationHint.setVisibility(View.VISIBLE);
            animateHintIn(rotationHint);
        }
    }

    /**
     * Hint sequence: fade in over 500 ms, pause 1000 ms through a Handler, rotate 90 degrees over
     * 2000 ms, fade out over 500 ms and become GONE; about four seconds in all.
     */
    private void animateHintIn(final View view) {
        view.animate().alpha(1).setDuration(500).setListener(
                new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Alpha is set to exactly 1 so the rotation step starts from a fully
                        // visible view.
                        view.setAlpha(1);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                animateHintRotate(view);
                            }
                        }, 1000L);
                    }

                });
    }

    private void animateHintRotate(final View view) {
        view.animate()
                .setDuration(2000)
                .rotationBy(90)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        animateHintOut(view);
                    }
                }).start();
    }

    private void animateHintOut(final View view) {
        view.animate().alpha(0).setDuration(500).setListener(
                new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Stops guidance and brings back the controls updateRouteOverlay hides while navigating: the
     * fab only when the POI adapter has entries, matching createContentView's rule, and the layer
     * list when one exists.
     */
    private void resetNavigation() {
        GuideManager.getInstance().stopNavigation();
        if (poiList.getAdapter().getCount() > 0) {
            fab.setVisibility(View.VISIBLE);
        }
        if (layerList != null) {
            layerList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * POI overlays are left out during guided navigation so only the route shows; otherwise each
     * highlighted POI type adds its stands, on top of what applyHighlight drew.
     */
    private void updateMapOverlays() {
        if (!GuideManager.getInstance().isNavigating()) {
            Collection<PoiType> list = GuideManager.getInstance().getHighlightedPoiTypes();
            List<Area> areas = new ArrayList<Area>();
            for (PoiType e : list) {
                areas.addAll(getEntityOverlays(e));
            }
            mapView.addHighlights(areas);
        }
    }

    /**
     * A zero-length animation first parks the list at the fragment's right edge, level with the
     * fab's top. Its end listener then slides list and fab by slideWidth, which is negative and so
     * moves left, over animDuration. The fab arrow flips and slideAnimating clears only when the
     * fab slide ends.
     */
    private void showPoiList() {
        if (slideAnimating) {
            return;
        }
        slideAnimating = true;
        poiList.setVisibility(View.VISIBLE);
        poiList.animate().setDuration(0)
                .translationX(getView().getWidth())
                .translationY(fab.getTop())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        poiList.animate().setDuration(animDuration)
                                .setInterpolator(new DecelerateInterpolator())
                                .setListener(null)
                                .translationXBy(slideWidth);
                        fab.animate().setDuration(animDuration)
                                .setInterpolator(new DecelerateInterpolator())
                                .translationXBy(slideWidth)
                                .setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        super.onAnimationEnd(animation);
                                        fab.setImageResource(R.drawable.arrow_right);
                                        slideAnimating = false;
                                    }
                                });
                    }
                });
    }

    /**
     * The reverse slide moves both by -slideWidth to the right. The list becomes GONE at the end,
     * which the fab listener reads to choose the next direction.
     */
    private void hidePoiList() {
        if (slideAnimating) {
            return;
        }
        slideAnimating = true;

        poiList.animate()
                .setDuration(animDuration)
                .setListener(null)
                .setInterpolator(new DecelerateInterpolator())
                .translationXBy(-slideWidth);
        fab.animate()
                .setDuration(animDuration)
                .translationXBy(-slideWidth)
                .setInterpolator(new DecelerateInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        poiList.setVisibility(View.GONE);
                        fab.setImageResource(R.drawable.arrow_left);
                        slideAnimating = false;
                    }
                });
    }

    /**
     * On the overview map a null hall id queries the type's stands in every hall. All areas get
     * the type's icon from the image cache and are built blinking in marker mode, so createAreas
     * rescales them and makes them unclickable.
     */
    private List<Area> getEntityOverlays(PoiType type) {
        final StandQuery standQuery;
        if (hall.isOverviewMap()) {
            standQuery = new StandQuery(null, type.getId());
        } else {
            standQuery = new StandQuery(hall.getId(), type.getId());
        }
        final ArrayList<ListEntry> source = standQuery.query(ListMode.LIST);

        Bitmap b = EyeGuideCFApp.getInstance().getImageCache().getBitmap(type.getIconName());
        return createAreas((Iterable<MapObject>) (Iterable) source, b, true, true);
    }

    /**
     * Checked in this order: stand, theme, toilet type, favourites. Null means none is present.
     */
    public static String getRouteParamKey(Uri uri) {
        if (!TextUtils.isEmpty(uri.getQueryParameter("stand_id")))
            return "stand_id";
        else if (!TextUtils.isEmpty(uri.getQueryParameter("theme_id")))
            return "theme_id";
        else if (!TextUtils.isEmpty(uri.getQueryParameter("toiletType")))
            return "toiletType";
        else if (!TextUtils.isEmpty(uri.getQueryParameter("highFavs")))
            return "highFavs";
        return null;
    }

    /**
     * True only after showData has set mapReady, and only for a URI on the app's map host that
     * names this hall by id, or by a stand (stand_id, else location) whose halls include this one.
     * Any other URI, including one with neither parameter, gives false.
     */
    public boolean isCurrentHallUri(Uri uri) {
        boolean rc;

        if (mapReady && hall != null
                && EyeGuideCFApp.getInstance().mapHost.equals(uri.getHost())) {
            final String id = uri.getQueryParameter("id");
            String standId = uri.getQueryParameter("stand_id");
            if (TextUtils.isEmpty(standId)) {
                standId = uri.getQueryParameter("location");
            }
            if (!TextUtils.isEmpty(id)) {
                rc = hall.getId().equals(id);
            } else if (!TextUtils.isEmpty(standId)) {
                HallsByStandQuery request = new HallsByStandQuery(standId);
                ArrayList<ListEntry> items =
                        request.query(ListMode.LIST);
                rc = false;
                for (ListEntry e : items) {
                    Hall h = (Hall) e;
                    if (hall.getId().equals(h.getId())) {
                        rc = true;
                        break;
                    }
                }
            } else {
                rc = false;
            }
        } else {
            rc = false;
        }
        return rc;
    }

    /**
     * Precedence: stand_id selects STAND with the stand as value, else theme_id selects THEME,
     * else highFavs gives FAVOURITES and otherwise NONE, both with no value. The location
     * parameter only sets hasLocationParam. The result becomes GuideManager's highlight for that
     * mode.
     */
    private void applyUriState(Uri uri) {
        String navigationTarget = uri.getQueryParameter("stand_id");
        String themeId = uri.getQueryParameter("theme_id");
        this.hasLocationParam = !TextUtils.isEmpty(uri.getQueryParameter("location"));
        boolean favourites = !TextUtils.isEmpty(uri.getQueryParameter("highFavs"));
        if (!TextUtils.isEmpty(navigationTarget)) {
            navigationMode = GuideManager.HighlightMode.STAND;
        } else if (!TextUtils.isEmpty(themeId)) {
            navigationMode = GuideManager.HighlightMode.THEME;
            navigationTarget = themeId;
        } else {
            navigationMode = favourites ? GuideManager.HighlightMode.FAVOURITES : GuideManager.HighlightMode.NONE;
            navigationTarget = null;
        }
        GuideManager.getInstance().setHighlight(navigationMode, navigationTarget);
    }

    private void applyUri(Uri uri) {
        // URI may contain routing data. Ensure this gets reflected inside the GuideManager.
        applyUriState(uri);
    }

    /**
     * Applies a new map/routing URI to the already created fragment.
     *
     * @param uri URI with map/routing parameter
     */
    public void handleNewUri(Uri uri) {
        // After the new highlight state is applied, the same redraw as in showData follows.
        // pageUri is replaced only when all steps succeed, since any exception is logged and skips
        // that assignment.
        try {
            applyUriState(uri);

            mapView.clearHighlights();
            refreshMap();
            updateLocationOnMap();
            startNavigationIfPending();
            updateRouteOverlay();

            mapView.invalidate();

            refreshMenu();

            pageUri = uri;
        } catch (Exception x) {
            AppLog.logErrorFor(HallPlanFragment.class, x);
        }
    }

    /**
     * Appends the current highlight to a hall-plan URI in the form applyUriState reads back, so
     * the target hall opens with the same stand, theme or favourites highlight; NONE leaves the
     * URI unchanged.
     */
    private Uri addModeParam(Uri uri) {
        final HighlightEntry entry = GuideManager.getInstance().getHighlight(this.navigationMode);
        switch (navigationMode) {
            case STAND:
                uri = uri.buildUpon().appendQueryParameter("stand_id", entry.getValue().toString()).build();
                break;
            case THEME:
                uri = uri.buildUpon().appendQueryParameter("theme_id", entry.getValue().toString()).build();
                break;
            case FAVOURITES:
                uri = uri.buildUpon().appendQueryParameter("highFavs", "1").build();
                break;
            default:
                break;
        }
        return uri;
    }

    @Override
    protected void preLoadData() {
        // pageUri falls back to the uri string in the fragment arguments. Applying it sets
        // navigationMode and the GuideManager highlight before showData draws. The tile layer
        // needs hall, assigned in createContentView, for its id, tile grid, geo bounds and north
        // offset.
        final Bundle bundle = getArguments();
        if (pageUri == null) {
            AppLog.debug("preLoadData uri is null");
            pageUri = Uri.parse(bundle.getString("uri"));
        }
        if (pageUri != null) {
            AppLog.debug("preLoadData uri " + pageUri);
            applyUri(pageUri);
        } else {
            AppLog.debug("preLoadData uri is still null");
        }
        FileStorage storage = FileStorage.INSTANCE;
        final File[][] tiles = storage.getTiles(hall.getId(), hall.getWidth(), hall.getHeight());
        tileLayer = new MapLayer(hall.getId(), tiles, new GeoBounds(hall.getNorth(),
                hall.getEast(), hall.getSouth(), hall.getWest()), hall.getNorthOffset());
    }

    /**
     * Turns map objects into Area overlays. pin is the bitmap for every area unless marker mode
     * replaces it, blink selects the blink animation, and the flag named invisible switches on
     * marker mode. Objects without an area for this map are skipped.
     */
    List<Area> createAreas(Iterable<MapObject> source, Bitmap pin, boolean blink, boolean invisible) {
        List<Area> overlays = new ArrayList<Area>();
        for (MapObject ge : source) {
            Bitmap bitmap = pin;
            boolean blinking = blink;
            final Area area;
            // on the overview map, objects of other halls use their overview position
            if (ge.getHallId().equals("0") || !hall.isOverviewMap()) {
                area = ge.getArea();
            } else {
                area = ge.getOverviewArea();
            }
            if (area == null) {
                continue;
            }
            // On the overview map, hall links whose hall id is "0" stay in the result but are set
            // invisible.
            if (ge.getHallId().equals("0") && ge.getType() == MapObject.Kind.HALL_LINK && hall.isOverviewMap()) {
                area.setVisible(false);
            }
            // Marker mode: half size on the overview map and full size elsewhere, not clickable,
            // centred. Objects of this very hall get the bundled POI marker, a bottom pivot and a
            // bounce instead, and never blink even when blink was requested.
            if (invisible) {
                if (hall.isOverviewMap()) {
                    area.setScaleY(0.5f);
                    area.setScaleX(0.5f);
                } else {
                    area.setScaleY(1.0f);
                    area.setScaleX(1.0f);
                }
                area.setClickable(false);
                area.setPivot(Pivot.CENTER);
                if (ge.getHallId().equals(hall.getId())) {
                    area.setPivot(Pivot.BOTTOM);
                    area.setAnimationType(Area.AnimationType.ANIMATION_TYPE_BOUNCE);
                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.map_poi_marker);
                    blinking = false;
                }
            }
            if (blinking) {
                area.setAnimationType(Area.AnimationType.ANIMATION_TYPE_BLINK);
            }
            area.setBitmap(bitmap);
            overlays.add(area);
        }
        return overlays;
    }

    @Override
    public void onDestroy() {
        // An open location dialog is dismissed so it does not outlive the fragment; its dismiss
        // listener also notifies GuideManager.
        if (mapDialog != null) {
            mapDialog.dismiss();
            mapDialog = null;
        }
        super.onDestroy();
    }

    /**
     * The listener is removed before super.onDestroyView() so no route or location callback reaches a
     * torn-down view.
     */
    @Override
    public void onDestroyView() {
        AppLog.debug("MapFragment.onDestroyView");
        GuideManager.getInstance().removeListener(this);
        super.onDestroyView();
        // The drawable is dropped after super.onDestroyView(), so the map view no longer holds the
        // map image.
        mapView.setImageDrawable(null);
    }

    /**
     * Favourites use their own icon centred on the spot; every other mode uses a pin whose bottom
     * tip marks the spot, matching getPinPivot.
     */
    private int getPinDrawable() {
        switch (navigationMode) {
            case FAVOURITES:
                return R.drawable.map_fav;
            default:
                return R.drawable.map_pin;
        }
    }

    private Pivot getPinPivot() {
        switch (navigationMode) {
            case FAVOURITES:
                return Pivot.CENTER;
            default:
                return Pivot.BOTTOM;
        }
    }

    /**
     * Clearing comes first, then the mode highlight, then POI overlays, so highlights from earlier
     * states never pile up.
     */
    private void refreshMap() {
        mapView.clearHighlights();
        applyHighlight();
        updateMapOverlays();
    }

    /**
     * Draws the current mode's highlighted objects that lie in this hall, with no bitmap and no
     * blink, and sets the map pin bitmap and pivot for the mode. No entry, or no objects for this
     * hall, leaves the pin settings unchanged.
     */
    private void applyHighlight() {
        final HighlightEntry entry = GuideManager.getInstance().getHighlight(navigationMode);
        if (entry != null) {
            final Iterable<MapObject> highlighted = entry.getMapObjects(hall.getId());
            if (highlighted != null) {
                mapView.addHighlights(createAreas(highlighted, null, false, false));
                AppLog.debug("applyHighLight: " + (mapView.getTileBitmapDrawable() != null ? "set" : "not set!!!"));
                try {
                    AppLog.debug("currentMapId: " + mapView.getCurrentMapId());
                } catch (Exception ignored) {
                }

                mapView.setPinBitmap(getPinDrawable());
                mapView.setPinPivot(getPinPivot());
            }
        }
    }

    /**
     * With no current location the marker is hidden. Otherwise it is drawn only when the location
     * lies in this hall. Without a highlight mode it is a 15-unit position pin; with one it
     * becomes a 20-unit arrow from the user toward the nearest highlighted object.
     */
    void updateLocationOnMap() {
        if (GuideManager.getInstance().getCurrentLocation() != null) {
            Location diplayedLocation = GuideManager.getInstance().getCurrentLocation().getLocation();

            mapView.setShowLocationOnMap(GuideManager.getInstance().getCurrentLocation().isOnHall(hall));
            mapView.setLocationManually(diplayedLocation);

            if (this.navigationMode == null || this.navigationMode == GuideManager.HighlightMode.NONE) {
                mapView.setLocationBitmapSize(15);
                mapView.setLocationBitmap(R.drawable.position_pin);
            } else {
                final HighlightEntry entry = GuideManager.getInstance().getHighlight(this.navigationMode);
                if (entry != null) {
                    // Highlights are looked up for the overview map. Objects on the overview map
                    // itself are skipped; every other object is converted from its hall's map
                    // coordinates to latitude and longitude and compared by the distance
                    // distanceAndBearing writes to bearing[0].
                    final Iterable<MapObject> highlighted = entry.getMapObjects(GuideManager.getInstance().getOverviewMap().getId());
                    // With nothing highlighted the method returns early, keeping whatever marker
                    // was set before.
                    if (highlighted == null) {
                        return;
                    }
                    double bestHallDistance = Double.MAX_VALUE;
                    MapObject bestHallPlanRef = null;

                    // find the highlighted object closest to the current location
                    for (MapObject ge : highlighted) {
                        if (!ge.getHallId().equals(GuideManager.getInstance().getOverviewMap().getId())) {
                            final double[] coords = new double[2];
                            final Hall hall = (Hall) new HallQuery().queryById(ListMode.LIST, ge.getHallId());
                            if (hall != null) {
                                GeoUtils.mapToGeo(ge.getArea().getPosition().x, ge.getArea().getPosition().y, coords,
                                        hall.getWidth(), hall.getHeight(), hall.getRotation());
                                final double[] bearing = new double[2];
                                GeoUtils.distanceAndBearing(coords, new double[]{diplayedLocation.getLatitude(), diplayedLocation.getLongitude()}, bearing);
                                if (bearing[0] < bestHallDistance) {
                                    bestHallDistance = bearing[0];
                                    bestHallPlanRef = ge;
                                }
                            }
                        }
                    }
                    if (bestHallPlanRef != null) {
                        final Hall hall = (Hall) new HallQuery().queryById(ListMode.LIST, bestHallPlanRef.getHallId());
                        if (hall != null) {
                            final double[] coords = new double[2];
                            GeoUtils.mapToGeo(bestHallPlanRef.getArea().getPosition().x, bestHallPlanRef.getArea().getPosition().y, coords,
                                    hall.getWidth(), hall.getHeight(), hall.getRotation());
                            final double[] geodesicCoords = new double[2];
                            GeoUtils.distanceAndBearing(new double[]{diplayedLocation.getLatitude(), diplayedLocation.getLongitude()}, coords, geodesicCoords);

                            mapView.setLocationBitmapSize(20);
                            mapView.setLocationBitmap(R.drawable.ic_navigation_red_500_48dp);

                            // The arrow angle is the geodesic bearing from the user to the object
                            // plus this hall's north offset, so it matches the map's orientation.
                            // Example: bearing 80 with offset 10 gives 90.
                            mapView.setArrowDirection((float) (geodesicCoords[1] + this.hall.getNorthOffset()));
                        }
                    }
                }

            }
        } else {
            mapView.setShowLocationOnMap(false);
            mapView.invalidate();
        }
    }

    /**
     * When a route request waits for a start location, the location dialog opens so the user can
     * pick one.
     */
    void startNavigationIfPending() {
        if (GuideManager.getInstance().isAwaitingStartLocation()) {
            showMapMenu();
        }
    }
    /**
     * While navigating with route items, draws the route and the banner, follows the location and
     * refreshes the step text; otherwise clears route and banner and stops following. The layer
     * list is hidden while navigating and comes back through resetNavigation or hideEntityCard.
     */
    void updateRouteOverlay() {
        if (GuideManager.getInstance().isNavigating()) {
            if (layerList != null) {
                layerList.setVisibility(View.GONE);
            }
            List<RoundTrip> entries = GuideManager.getInstance().getRouteItems();
            if (!entries.isEmpty()) {
                Path circlePath = new Path();
                Path routePath = new Path();
                RoundTrip item = entries.get(0);
                // last records whether the previous item lies on this map; on the overview map
                // every item does. A line joins only two consecutive items that both lie here,
                // else a new subpath starts. Example: items in this, another, this, this hall give
                // moveTo, skip, moveTo, lineTo.
                boolean last = hall.isOverviewMap() || item.getNode().getHallId().equals(hall.getId());
                if (last) {
                    PointF pt = GuideManager.getInstance().getMapPoint(item, hall.getId());
                    routePath.moveTo(pt.x, pt.y);
                    circlePath.addCircle(pt.x, pt.y, 10, Path.Direction.CCW);
                }
                for (int i = 1; i < entries.size(); i++) {
                    item = entries.get(i);
                    boolean cur = hall.isOverviewMap() || item.getNode().getHallId().equals(hall.getId());
                    if (cur) {
                        PointF pt = GuideManager.getInstance().getMapPoint(item, hall.getId());
                        if (last) {
                            routePath.lineTo(pt.x, pt.y);
                        } else {
                            routePath.moveTo(pt.x, pt.y);
                        }
                        // Each drawn point gets a 10-unit circle, except the final item when its
                        // node type is 98 or 99.
                        if (i < entries.size() - 1 || item.getNode().getType() != 98 && item.getNode().getType() != 99) {
                            circlePath.addCircle(pt.x, pt.y, 10, Path.Direction.CCW);
                        }
                    }
                    last = cur;
                }
                mapView.setRoute(circlePath, routePath);
                navigationHeader.setVisibility(View.VISIBLE);
                navigationView.setVisibility(View.VISIBLE);
                mapView.setFollowLocation(true);
                updateRouteHighlight();
            } else {
                mapView.setRoute(null, null);
                navigationHeader.setVisibility(View.GONE);
                navigationView.setVisibility(View.GONE);
                mapView.setFollowLocation(false);
            }
        } else {
            mapView.setRoute(null, null);
            navigationHeader.setVisibility(View.GONE);
            navigationView.setVisibility(View.GONE);
            mapView.setFollowLocation(false);
        }
    }

    /**
     * Loads tiles and makes every stand of this hall clickable, caps zoom at 4x and shows the map,
     * then adds highlights, location, rotation and route. mapReady is set last, so
     * isCurrentHallUri stays false until the map is complete.
     */
    @Override
    protected void showData() {
        ArrayList entries = new StandQuery(hall.getId()).query(ListMode.LIST);
        mapView.setClickableAreas(createAreas(entries, null, false, false));
        mapView.setMaps(Collections.singletonList(tileLayer));
        mapView.setMaxScale(4f);

        AppLog.debug("map id: " + hall.getId());
        mapView.showMap(hall.getId());

        AppLog.debug("drawable: " + (mapView.getTileBitmapDrawable() != null ? "set" : "not set!!!"));
        try {
            AppLog.debug("currentMapId: " + mapView.getCurrentMapId());
        } catch (Exception ignored) {
        }
        refreshMap();
        updateLocationOnMap();

        updateRotationMode();
        startNavigationIfPending();
        updateRouteOverlay();
        mapReady = true;
    }

    /**
     * With a pending route, progress shows and calculation starts; onRouteRequested hides the
     * progress again.
     */
    @Override
    protected void onResumeNavigation() {
        super.onResumeNavigation();
        if (GuideManager.getInstance().hasPendingRoute()) {
            showProgress();
            GuideManager.getInstance().calculateRoute();
        }
    }

    /**
     * Collects the names of all tapped areas to look them up as stand entries. A hall-link area
     * stops at once and opens the hall chooser. systemEntriesOnly stays true only when every
     * area's numeric type is a system type; a type that fails to parse counts as non-system.
     */
    public void onClickableAreasSelected(List<Area> areas) {
        final List<String> standList = new ArrayList<String>();
        boolean systemEntriesOnly = true;
        for (Area area : areas) {
            standList.add(area.getName());
            // areas of type 3 lead to a hall selection
            if (Integer.toString(MapObject.Kind.HALL_LINK).equals(area.getType())) {
                showHallChooser(area.getName());
                return;
            }
            try {
                if (MapObject.isSystemType(Integer.parseInt(area.getType()))) {
                    continue;
                }
            } catch (Exception ignored) {
            }
            systemEntriesOnly = false;
        }
        // No stand entries gives a toast when a regular area was hit, else the empty-click
        // outline. Otherwise sessions and companies at those stands decide: both present asks
        // which kind to list, one present is listed directly, neither lists the stands themselves.
        final List results = new StandEntryQuery(standList).query(ListMode.LIST);
        if (results.isEmpty()) {
            if (!systemEntriesOnly) {
                Toast.makeText(getActivity(), R.string.no_info_text,
                        Toast.LENGTH_SHORT).show();
            } else {
                mapListener.onEmptyClick();
            }
            return;
        } else {
            final String[] standIds = new String[results.size()];
            for (int i = 0; i < results.size(); i++) {
                standIds[i] = ((StandEntry) results.get(i)).getId();
            }
            final List<ListEntry> talks = new SessionQuery(standIds, null).query(ListMode.LIST);
            final List<ListEntry> companies = new CompanyQuery(null, standIds, null).query(ListMode.LIST);
            if (!talks.isEmpty() && !companies.isEmpty()) {
                final CharSequence[] items = new CharSequence[]{
                        getString(R.string.companies_text), getString(R.string.talks_text)};
                new AlertDialog.Builder(getActivity()).setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final List<ListEntry> merged = which == 0 ?
                                companies :
                                talks;
                        showEntityChooser(results, merged);
                    }
                }).setCancelable(true).create().show();
            } else if (!talks.isEmpty() || !companies.isEmpty()) {
                final List<ListEntry> merged = companies.isEmpty() ?
                        talks :
                        companies;
                showEntityChooser(results, merged);
            } else {
                showEntityChooser(results, results);
            }
        }
    }

    /**
     * entities is never empty here, because callers pass either the non-empty stand results or a
     * non-empty query result. One entity opens directly in compact layout or as a card; several
     * open a session or company list for all stand ids, titled with the stand name when there is a
     * single stand.
     */
    private void showEntityChooser(List<StandEntry> stands, List<ListEntry> entities) {
        final String[] standIds = new String[stands.size()];
        for (int i = 0; i < stands.size(); i++) {
            standIds[i] = stands.get(i).getId();
        }
        final ListEntry first = entities.get(0);
        if (entities.size() == 1) {
            if (controller.isCompactLayout()) {
                openEntity(first);
            } else {
                // The second argument is the first stand id, which the card routes to.
                showEntityCard(first, standIds[0]);
            }
        } else {
            String listTitle = null;
            if (standIds.length == 1) {
                listTitle = stands.get(0).getName();
            }
            if (first instanceof Session) {
                if (listTitle == null) {
                    listTitle = getString(R.string.talks_text);
                }
                controller.openUri(StringUtils.sessionListUri(standIds, listTitle));
            } else if (first instanceof Company) {
                if (listTitle == null) {
                    listTitle = getString(R.string.companies_text);
                }
                controller.openUri(StringUtils.companyListUri(standIds, listTitle));
            }
        }
    }

    /**
     * Returns false when the fragment should stay, which happens only for a stand with no URL
     * whose stand info has a stand id, whether or not routing starts; true otherwise. A stand
     * without a URL becomes the route target with routing enabled, and the start location is then
     * requested, after a dialog in compact layout.
     */
    private boolean openEntity(ListEntry entry) {
        boolean closeFragment = true;
        if (entry instanceof Session) {
            controller.openUri(StringUtils.sessionUri(entry.getId()));
        } else if (entry instanceof Company) {
            controller.openUri(StringUtils.exhibitorUri(entry.getId()));
        } else if (entry instanceof StandEntry) {
            final StandEntry stand = (StandEntry) entry;
            if (!TextUtils.isEmpty(stand.getUrl())) {
                controller.openUri(Uri.parse(stand.getUrl()));
            } else {
                final StandInfo standInfo = DataRepository.INSTANCE.getStandInfo(stand.getId());
                if (!TextUtils.isEmpty(standInfo.getStandId())) {
                    if (AppSettings.isRoutingEnabled()) {
                        if (controller.isCompactLayout()) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setTitle(stand.getName())
                                    .setPositiveButton(R.string.start_navigation_text,
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            GuideManager.getInstance().requestStartLocation();
                                                            GuideManager.getInstance().setRouteTarget(stand.getId(), null);
                                                            showMapMenu();
                                                        }
                                                    })
                                    .setNegativeButton(R.string.cancel_text,
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                        }
                                                    });
                            builder.create().show();
                        } else {
                            GuideManager.getInstance().requestStartLocation();
                            GuideManager.getInstance().setRouteTarget(stand.getId(), null);
                            showMapMenu();
                        }
                    }
                    closeFragment = false;
                } else {
                    Toast.makeText(getActivity(), R.string.no_stands_text, Toast.LENGTH_LONG).show();
                }
            }
        }
        return closeFragment;
    }

    /**
     * Builds a card in entitySlide: a session row, a company row with routing buttons when routing
     * is enabled, or a ThemeViewHolder for stands. Tapping the card runs openEntity on the entity
     * stored in the tag and hides the card when the fragment stays.
     */
    private void showEntityCard(final ListEntry entry, final String standId) {
        EntityViewHolder viewHolder = null;
        if (entry instanceof Session) {
            viewHolder = new SessionViewHolder(talkItemView, R.drawable.arrow_right);
        } else if (entry instanceof Company) {
            if (AppSettings.isRoutingEnabled()) {
                CompanyViewHolder companyViewHolder =
                        new CompanyViewHolder(companyItemView, R.drawable.routing_destination, R.drawable.routing_start);
                companyViewHolder.getDestinationButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideEntityCard();
                        // Without a known position the route waits for a start location from the
                        // location dialog; with one, the route to standId is calculated at once
                        // under a progress indicator.
                        if (GuideManager.getInstance().getCurrentLocation() == null
                                || GuideManager.getInstance().getCurrentLocation().getPosition() == null) {
                            GuideManager.getInstance().requestStartLocation();
                            GuideManager.getInstance().setRouteTarget(standId, entry);
                            showMapMenu();
                        } else {
                            showProgress();
                            GuideManager.getInstance().setRouteTarget(standId, entry);
                            GuideManager.getInstance().calculateRoute();
                        }
                    }
                });
                companyViewHolder.getStartButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideEntityCard();
                        // The start button puts the user's location at this stand and switches to
                        // that stand's hall plan when it is not the current hall.
                        StandInfo standInfo = DataRepository.INSTANCE.getStandInfo(standId);
                        String hallId = standInfo.getHallId();
                        String hallName = standInfo.getHallName();
                        GuideManager.getInstance().setLocationByStand(standId);
                        updateLocationOnMap();

                        if (!hall.getId().equals(hallId)) {
                            controller.openUri(StringUtils.hallPlanUri(hallId, hallName));
                        }
                    }
                });
                viewHolder = companyViewHolder;
            } else {
                viewHolder = new CompanyViewHolder(companyItemView, R.drawable.arrow_right);
            }
        } else if (entry instanceof StandEntry) {
            viewHolder = new ThemeViewHolder(themeItemView);
        }
        if (viewHolder != null) {
            entitySlide.removeAllViews();

            viewHolder.getView().setTag(entry);
            viewHolder.getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final boolean closeFragment = openEntity((ListEntry) v.getTag());
                    if (!closeFragment) {
                        hideEntityCard();
                    }
                }
            });
            ToolbarUtils.applyStyle(viewHolder.getView());
            entitySlide.addView(viewHolder.getView());
            viewHolder.bind(entry);

            // On Honeycomb MR1 and later the card fades in over 300 ms while the layer list fades
            // to alpha 0 but stays VISIBLE; earlier versions just hide the list. hideEntityCard
            // undoes either.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                entitySlide.setVisibility(View.VISIBLE);
                viewHolder.getView().setAlpha(0f);
                viewHolder.getView().animate()
                        .setDuration(300)
                        .alpha(1f);
                if (layerList != null) {
                    layerList.animate()
                            .setDuration(300)
                            .alpha(0f);
                }
            } else {
                entitySlide.setVisibility(View.VISIBLE);
                if (layerList != null) {
                    layerList.setVisibility(View.GONE);
                }
            }
        } else {
            hideEntityCard();
        }
    }

    /**
     * Opens the location dialog for this venue. In MANUAL mode picking a stand sets the location
     * directly and may start a waiting route; in other modes picking a stand opens that stand's
     * location URI, and reset, hint and scan are off.
     */
    private void showMapMenu() {
        final LocationDialog.Callback callback;
        switch (EyeGuideCFApp.getInstance().getLocationMode()) {
            case MANUAL:
                callback = new LocationDialog.Callback() {
                    @Override
                    public LocationDialog.Action onStandSelected(String standId, String hallId, String hallName) {
                        GuideManager.getInstance().setLocationByStand(standId);
                        updateLocationOnMap();
                        // A route waiting for its start is calculated now and the dialog enters
                        // wait mode; otherwise the dialog closes, and a stand in another hall
                        // opens that hall's plan.
                        if (GuideManager.getInstance().isAwaitingStartLocation()) {
                            GuideManager.getInstance().calculateRoute();
                            return LocationDialog.Action.ENTER_WAIT_MODE;
                        } else {
                            if (hall.getId().equals(hallId)) {
                                updateLocationOnMap();
                            } else {
                                controller.openUri(StringUtils.hallPlanUri(hallId, hallName));
                            }
                            return LocationDialog.Action.DISMISS;
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (GuideManager.getInstance().isAwaitingStartLocation()) {
                            GuideManager.getInstance().cancelRouteRequest();
                        }
                    }

                    @Override
                    public LocationDialog.Action onReset() {
                        // Reset clears navigation and location unless a route waits for a start
                        // with a destination already set; then the press is ignored.
                        if (!GuideManager.getInstance().isAwaitingStartLocation()
                                || GuideManager.getInstance().getDestination() == null) {
                            resetNavigation();
                            GuideManager.getInstance().clearLocation();
                            updateLocationOnMap();
                            return LocationDialog.Action.DISMISS;
                        } else {
                            return LocationDialog.Action.IGNORE;
                        }
                    }

                    @Override
                    public String getHint() {
                        if (GuideManager.getInstance().isAwaitingStartLocation()
                                && GuideManager.getInstance().getDestination() != null) {
                            return getString(R.string.select_destination_text);
                        } else {
                            return null;
                        }
                    }

                    @Override
                    public boolean isResetEnabled() {
                        return GuideManager.getInstance().getDestination() != null
                                || GuideManager.getInstance().getCurrentLocation() != null;
                    }

                    @Override
                    public String getResetText() {
                        String text;
                        if (GuideManager.getInstance().isAwaitingStartLocation()
                                && GuideManager.getInstance().getDestination() != null) {
                            final String name = GuideManager.getInstance().getDestination().getName();
                            text = getString(R.string.destination_text) + " : " + name;
                        } else {
                            text = getString(R.string.reset_location_text);
                        }
                        return text;
                    }

                    @Override
                    public boolean isScanEnabled() {
                        // Scanning is offered only when the config holds a location_url_prefix.
                        return !TextUtils.isEmpty(EyeGuideCFApp.getInstance().getConfig()
                                .getString("location_url_prefix"));
                    }

                    @Override
                    public void onScan() {
                        // A route request is cancelled before scanning unless it is waiting for a
                        // start location.
                        if (!GuideManager.getInstance().isAwaitingStartLocation()) {
                            GuideManager.getInstance().cancelRouteRequest();
                        }
                        controller.openUri(StringUtils.locationScanUri());
                    }
                };
                break;
            default:
                callback = new LocationDialog.Callback() {
                    @Override
                    public LocationDialog.Action onStandSelected(String standId, String hallId, String hallName) {
                        controller.openUri(StringUtils.locationUri(standId));
                        return LocationDialog.Action.DISMISS;
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public LocationDialog.Action onReset() {
                        GuideManager.getInstance().clearLocation();
                        updateLocationOnMap();
                        return LocationDialog.Action.DISMISS;
                    }

                    @Override
                    public String getHint() {
                        return null;
                    }

                    @Override
                    public boolean isResetEnabled() {
                        return false;
                    }

                    @Override
                    public String getResetText() {
                        return "";
                    }

                    @Override
                    public boolean isScanEnabled() {
                        return false;
                    }

                    @Override
                    public void onScan() {
                    }
                };
                break;
        }
        this.mapDialog = new LocationDialog(getContext(), hall.getVenueId(), callback,
                new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Every dismissal clears the field and tells GuideManager the dialog
                        // closed.
                        mapDialog = null;
                        GuideManager.getInstance().onLocationDialogClosed();
                    }
                }).prepare();
        mapDialog.show();
    }

    /**
     * Looks up halls with HallQuery(null, standName), sorted by NameComparator. Several halls give
     * a chooser where halls holding the current highlight or the user's location end with " <--";
     * a single hall opens directly; none does nothing. Either way the URI carries the current
     * highlight through addModeParam.
     */
    private void showHallChooser(String standName) {
        final HallQuery request = new HallQuery(null, standName);
        final List halls = request.query(ListMode.LIST);
        Collections.sort(halls, new NameComparator());
        if (halls.size() > 1) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getActivity().getString(R.string.choose_hall));
            final String[] items = new String[halls.size()];
            final HighlightEntry navigationEntry = GuideManager.getInstance().getHighlight(this.navigationMode);
            final GuideManager.CurrentLocation location = GuideManager.getInstance().getCurrentLocation();
            // mark the halls holding highlighted objects or the current location
            for (int i = 0; i < items.length; i++) {
                final Hall h = (Hall) halls.get(i);
                String item = h.getName();
                if ((navigationEntry != null && navigationEntry.containsHall(h.getId()))
                        || (location != null && location.isOnHall(h))) {
                    item = item + " <--";
                }
                items[i] = item;
            }
            builder.setItems(items,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                    final Uri uri = StringUtils.hallPlanUri(((Hall) halls.get(which)).getId(),
                                            ((Hall) halls.get(which)).getName());
                                    if (uri != null) {
                                        Uri moduleUri = addModeParam(uri);
                                        controller.openUri(moduleUri);
                                    }
                                }
                            });
            builder.setNegativeButton(android.R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                }
            });
            builder.create().show();

        } else if (halls.size() == 1) {

            final Uri uri = StringUtils.hallPlanUri(((Hall) halls.get(0)).getId(), ((Hall) halls.get(0)).getName());
            if (uri != null) {
                Uri moduleUri = addModeParam(uri);
                controller.openUri(moduleUri);
            }

        }
    }

    /**
     * Only changes to this fragment's own highlight mode redraw the map.
     */
    @Override
    public void onHighlightChanged(GuideManager.HighlightMode mode) {
        if (mode == this.navigationMode) {
            refreshMap();
        }
    }

    /**
     * Favourites availability controls the favourites menu item in onPrepareOptionsMenu, so only
     * that mode refreshes the menu.
     */
    @Override
    public void onHighlightAvailabilityChanged(GuideManager.HighlightMode mode) {
        if (mode == GuideManager.HighlightMode.FAVOURITES) {
            refreshMenu();
        }
    }

    @Override
    public void onRouteChanged() {
        updateRouteOverlay();
        updateLocationOnMap();
    }

    /**
     * Runs after a route request: closes the dialog and the progress. A route starting in this
     * hall is drawn with its first step; one starting elsewhere opens that hall's plan with the
     * highlight kept. No route shows a long toast through the application context.
     */
    @Override
    public void onRouteRequested() {
        if (mapDialog != null) {
            mapDialog.dismiss();
            mapDialog = null;
        }
        hideProgress();
        if (GuideManager.getInstance().isNavigating()) {
            final GuideManager.CurrentLocation startLocation = GuideManager.getInstance().getCurrentLocation();
            if (hall.getId().equals(startLocation.getHall().getId())) {
                updateRouteOverlay();
                showRouteStep(GuideManager.getInstance().getCurrentLocation(),
                        GuideManager.getInstance().getCurrentLocation().getHall());
            } else {
                final Uri uri = StringUtils.hallPlanUri(startLocation.getHall().getId(), startLocation.getHall().getName());
                try {
                    // applyUriState updates navigationMode from the new URI before addModeParam
                    // reads it; any failure there is only printed.
                    applyUriState(uri);
                } catch (Exception x) {
                    x.printStackTrace();
                }
                Uri moduleUri = addModeParam(uri);
                controller.openUri(moduleUri);
            }
        } else {
            Toast.makeText(
                    EyeGuideCFApp.getInstance().getApplicationContext(),
                    R.string.route_not_calculated,
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Hides the target through cancel when a clear is pending, and always resets the field to
     * null.
     */
    private void cancelPendingClear() {
        if (pendingClear != null) {
            pendingClear.cancel();
        }
        pendingClear = null;
    }

    /**
     * A location in another hall switches to that hall's plan; otherwise the marker is redrawn
     * here. The step banner updates in both cases with the location's hall; the local hall hides
     * the field of the same name.
     */
    @Override
    public void onCurrentLocationChanged(GuideManager.CurrentLocation location) {
        Hall hall = location.getHall();
        if (hall != null && !this.hall.getId().equals(hall.getId())) {
            controller.openUri(StringUtils.hallPlanUri(hall.getId(), hall.getName()));
        } else {
            updateLocationOnMap();
            try {
                AppLog.debug("onCurrentLocationChanged: " + location.getPosition().getId());
            } catch (Exception ignored) {
            }
            mapView.setLocationManually(location.getLocation());
            mapView.invalidate();
        }
        showRouteStep(location, hall);
    }

    /**
     * Needs a current location, whose hall is passed on to showRouteStep.
     */
    public void updateRouteHighlight() {
        showRouteStep(GuideManager.getInstance().getCurrentLocation(),
                GuideManager.getInstance().getCurrentLocation().getHall());
    }

    /**
     * Passes the route items at the location's route index and the two after it, used as current,
     * next and future point.
     */
    public void showRouteStep(GuideManager.CurrentLocation location, Hall hall) {
        updateNavigationStep(location.getRouteIndex(), GuideManager.getInstance().getRouteItem(location.getRouteIndex()),
                GuideManager.getInstance().getRouteItem(location.getRouteIndex() + 1),
                GuideManager.getInstance().getRouteItem(location.getRouteIndex() + 2), hall);
    }

    /**
     * Converts a route node's map coordinates to latitude and longitude: the overview map uses the
     * node's overview coordinates, other halls its hall coordinates, together with the hall's size
     * and rotation.
     */
    private Location toLocation(RoundTrip t, Hall hall) {
        double[] actualPos = new double[]{0, 0};
        if (hall.getId().equals(GuideManager.getInstance().getOverviewMap().getId())) {
            GeoUtils.mapToGeo(t.getNode().getOverviewX(), t.getNode().getOverviewY(), actualPos,
                    hall.getWidth(), hall.getHeight(), hall.getRotation());
        } else {
            GeoUtils.mapToGeo(t.getNode().getX(), t.getNode().getY(), actualPos,
                    hall.getWidth(), hall.getHeight(), hall.getRotation());
        }

        final Location geoLocation = new Location("EGCFMapManager");
        geoLocation.setLatitude(actualPos[0]);
        geoLocation.setLongitude(actualPos[1]);
        return geoLocation;
    }
    /**
     * Writes the banner text. The first line is the next goal label, or the destination name. A
     * next point also turns the arrow along the first segment; a future point adds the route
     * summary at index 0 or a numbered instruction; without a future point the goal is reported in
     * the remaining distance.
     */
    public void updateNavigationStep(int index, RoundTrip item, RoundTrip next,
                                     RoundTrip future, Hall hall) {
        if (item == null) {
            return;
        }
        int distance;
        double bearing;
        final String info;
        // step is one-based for display: step index 2 of 7 is shown as 3/7.
        final int step = GuideManager.getInstance().getCurrentStepIndex() + 1;
        final int count = GuideManager.getInstance().getStepCount();
        final Location startLocation = toLocation(item, hall);
        final String goalLabel = GuideManager.getInstance().getNextGoalLabel();
        final Resources res = getResources();
        String myInfo;
        if (!TextUtils.isEmpty(goalLabel)) {
            myInfo = res.getString(R.string.goal_next, goalLabel);
        } else {
            myInfo = res.getString(R.string.goal, GuideManager.getInstance().getDestination().getName());
        }
        if (next != null) {
            final Location stationLocation = toLocation(next,
                    (Hall) new HallQuery().queryById(ListMode.LIST, next.getNode().getHallId()));
            final double[] vector = new double[]{0, 0};
            GeoUtils.distanceAndBearing(new double[]{startLocation.getLatitude(), startLocation.getLongitude()},
                    new double[]{stationLocation.getLatitude(), stationLocation.getLongitude()},
                    vector);
            // distance is the first segment converted by GuideManager.toMeters; the bearing adds
            // the hall's north offset, as the location arrow does.
            distance = GuideManager.toMeters(vector[0]);
            mapView.setLocationBitmap(R.drawable.ic_navigation_red_500_48dp);
            bearing = vector[1] + hall.getNorthOffset();
            mapView.setArrowDirection((float) bearing);

            if (future != null) {
                final Location destinationLocation = toLocation(future,
                        (Hall) new HallQuery().queryById(ListMode.LIST, future.getNode().getHallId()));
                final double[] vector2 = new double[]{0, 0};
                GeoUtils.distanceAndBearing(new double[]{stationLocation.getLatitude(), stationLocation.getLongitude()},
                        new double[]{destinationLocation.getLatitude(), destinationLocation.getLongitude()},
                        vector2);
                if (index == 0) {
                    // At the first step the banner shows the start name, the approximate total
                    // distance and a time at 60 metres per minute rounded up. Example: 130 m gives
                    // ceil(2.17) = 3 minutes.
                    int totalDistance = GuideManager.toMeters(GuideManager.getInstance().getTotalDistance());
                    int totalTime = (int) Math.ceil(totalDistance / 60f);
                    final String startLabel = res.getString(R.string.start_point,
                            GuideManager.getInstance().getStart().getName());
                    final String all = res.getString(R.string.total_distance,
                            "~" + res.getQuantityString(R.plurals.meter, totalDistance, totalDistance));
                    final String time = res.getQuantityString(R.plurals.minute, totalTime, totalTime);
                    myInfo = startLabel + "\n" + all + "\n" + time;
                } else {

                    // Level changes name stairs or escalator; the hall name's last letter chooses
                    // the phrasing, with O and E each having their own and any other name the
                    // generic one.
                    if (MapObject.Kind.isLevelChange(next.getNode().getType())) {
                        final String stair = res.getString(next.getNode().getType() == MapObject.Kind.STAIRS ?
                                R.string.stairs_text :
                                R.string.escalator_text);
                        if (hall.getName().endsWith("O")) {
                            info = res.getString(R.string.stairs_down, stair, res.getQuantityString(R.plurals.in_x_meter, distance, distance));
                        } else if (hall.getName().endsWith("E")) {
                            info = res.getString(R.string.stairs_up, stair, res.getQuantityString(R.plurals.in_x_meter, distance, distance));
                        } else {
                            info = res.getString(R.string.use_stairs, stair, res.getQuantityString(R.plurals.in_x_meter, distance, distance));
                        }
                    } else {
                        // turn angle between the current and the next route segment
                        double diff = vector2[1] - vector[1];
                        while (diff > 180) diff -= 360;
                        while (diff < -180) diff += 360;

                        // The while loops fold diff into -180 to 180, e.g. 10 minus 350 = -340
                        // becomes 20. A building transition at the next step comes before turns:
                        // the same hall means using the exit named by the node, different halls
                        // mean entering the building. Otherwise above 45 degrees is a turn, 15 to
                        // 45 a keep, else straight.
                        if (GuideManager.getInstance().isBuildingTransition(index + 1)
                                && item.getNode().getHallId().equals(next.getNode().getHallId())) {
                            info = getString(R.string.use_exit, new Object[]{next.getNode().getName()});
                        } else if (GuideManager.getInstance().isBuildingTransition(index + 1)
                                && !item.getNode().getHallId().equals(next.getNode().getHallId())) {
                            info = getString(R.string.enter_building, new Object[]{next.getName()});
                        } else if (diff > 15) {
                            if (diff > 45) {
                                info = res.getString(R.string.turn_right, res.getQuantityString(R.plurals.in_x_meter, distance, distance));
                            } else {
                                info = res.getString(R.string.keep_right, res.getQuantityString(R.plurals.in_x_meter, distance, distance));
                            }
                        } else if (diff < -15) {
                            if (diff < -45) {
                                info = res.getString(R.string.turn_left, res.getQuantityString(R.plurals.in_x_meter, distance, distance));
                            } else {
                                info = res.getString(R.string.keep_left, res.getQuantityString(R.plurals.in_x_meter, distance, distance));
                            }
                        } else {
                            info = res.getString(R.string.go_straight, res.getQuantityString(R.plurals.meter, distance, distance));
                        }
                    }
                    // Instructions get a step/count prefix; the summary at index 0 has none.
                    myInfo += "\n" + step + "/" + count + ": " + info;
                }
            } else {
                myInfo += "\n" + step + "/" + count + ": " + res.getString(R.string.goal_reached,
                        res.getQuantityString(R.plurals.in_x_meter, distance, distance));
            }
        }
        navigationTitle.setText(myInfo);
    }
    /**
     * Adds the map view's state bundle to the fragment state; createContentView hands it back
     * through setRestoreBundle.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        final Bundle iconBundle = mapView.getDrawableStateBundle();
        outState.putAll(iconBundle);
    }

    @Override
    protected boolean isSwipeEnabled() {
        return true;
    }

    @Override
    protected boolean isMenuEnabled() {
        return true;
    }

    @Override
    public int getMenuLayout() {
        return R.layout.menu_map_fragment;
    }

    /**
     * Orders halls by name descending, because the second name is compared against the first, so B
     * comes before A. Used by both the layer list and the hall chooser.
     */
    public class NameComparator implements Comparator {
        public int compare(Object hall1, Object hall2) {
            return compareByName((Hall) hall1, (Hall) hall2);
        }

        public int compareByName(Hall hall1, Hall hall2) {
            return hall2.getName().compareTo(hall1.getName());
        }
    }

    /**
     * Card row for a stand entry, with -1 passed to the base as drawable. The icon matches
     * openEntity: an arrow when the stand has a URL to open, the routing icon when it has none and
     * routing is enabled, no image otherwise.
     */
    private final class ThemeViewHolder extends EntityViewHolder {
        final TextView text;
        final ImageView icon;
        public ThemeViewHolder(View v) {
            super(v, -1);
            text = ViewHelper.findTextView(
                    v, R.id.list_item_theme_text);
            icon = ViewHelper.findImageView(
                    v, R.id.static_ui_element_list_item_mode_image);

        }

        @Override
        public void bind(ListEntry entry) {
            text.setText(((StandEntry) entry).getName());
            if (TextUtils.isEmpty(((StandEntry) entry).getUrl())) {
                icon.setImageResource(AppSettings.isRoutingEnabled() ?
                        R.drawable.routing_destination : 0);
            } else {
                icon.setImageResource(R.drawable.arrow_right);
            }

        }

        @Override
        protected void unbind(ListEntry e) {

        }
    }

    /**
     * Hides the navigation target five seconds after creation, on the looper of the creating
     * thread. active guards the posted runnable, so after cancel it does nothing when it runs;
     * cancel itself hides the target immediately.
     */
    private final class AutoClearHandler extends Handler {
        boolean active = true;
        final HallPlanFragment owner;

        final Runnable clearRunnable = new Runnable() {
            @Override
            public void run() {
                if (!active) {
                    return;
                }
                clearTarget();
                // After a timed clear the fragment drops the handler, so cancelPendingClear finds
                // nothing left to cancel.
                owner.pendingClear = null;
            }
        };

        public AutoClearHandler(NavigationTarget t, HallPlanFragment owner) {
            this.owner = owner;
            this.postDelayed(clearRunnable, 5000L);
        }

        void clearTarget() {
            owner.controller.hideNavigationTarget(owner.navigationTarget);
            owner.navigationTarget = null;
        }

        public void cancel() {
            this.active = false;
            this.removeCallbacks(null);
            clearTarget();
        }
    }

    private ListView poiList;
    private ListView layerList;
    private MapListener mapListener;
    private TouchImageView mapView;
    /**
     * Non-null only between scheduling an auto-clear and its run or cancel.
     */
    private AutoClearHandler pendingClear;
    private Hall hall;
    private FrameLayout entitySlide;
    private View companyItemView;
    private View talkItemView;
    private View themeItemView;
    private View navigationView;
    private TextView navigationTitle;
    private View navigationHeader;
    /**
     * The open location dialog, or null; its dismiss listener clears it.
     */
    private LocationDialog mapDialog;
    private ImageButton fab;
    /**
     * Negative pixel distance showPoiList slides the panel and fab; hidePoiList slides by its
     * negation.
     */
    private int slideWidth;
    /**
     * Highlight mode from the current URI, set by applyUriState and read for highlights, pins, the
     * location arrow and URIs passed to other halls.
     */
    private GuideManager.HighlightMode navigationMode;
    /**
     * Tile layer for this hall, built in preLoadData and handed to the map view in showData.
     */
    MapLayer tileLayer;
    boolean hasLocationParam = false;
    private boolean rotateEnabled = false;
    /**
     * Set at the end of showData; isCurrentHallUri answers false until then.
     */
    private boolean mapReady = false;
    /**
     * Guards the POI slide so a second toggle is ignored until the fab animation ends.
     */
    private boolean slideAnimating = false;
    /**
     * Slide duration in milliseconds for showing and hiding the POI list.
     */
    private final int animDuration = 700;
}
