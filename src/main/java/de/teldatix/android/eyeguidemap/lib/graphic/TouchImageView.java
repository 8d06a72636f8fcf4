/*
 * Shows a map layer as one bitmap built from its tiles, moved through a single matrix from map
 * pixels to view pixels. Drags and pinches change that matrix, compass turns rotate it, and a
 * saved bundle can restore it. onDraw applies it to the canvas for overlays drawn in map pixels,
 * then maps single points through it for markers and the location, which keep their size on
 * screen. Taps go the other way, through the inverse. Call setMaps before showMap, and
 * setRestoreBundle before showMap to bring back a saved view.
 */
package de.teldatix.android.eyeguidemap.lib.graphic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import de.teldatix.android.eyeguidemap.lib.model.Area;
import de.teldatix.android.eyeguidemap.lib.model.RotationMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * Shows a map layer's tiles; pans, zooms (up to the max scale over the fitted size) and turns
 * with the compass; reports taps on clickable areas; draws highlights, pins, the location and a
 * route.
 */
public class TouchImageView extends ImageView implements SensorEventListener {

    /**
     * Tiles sit on a 256-pixel grid; only the tiles of the last column and row may be smaller.
     */
    private static final int TILE_SIZE = 256;
    /**
     * This key and the one below are written by getDrawableStateBundle and read back in showMap.
     */
    private static final String STATE_MATRIX = "map_matrix";
    private static final String STATE_MAP_ID = "map_id";

    /**
     * Shared by the image, the overlays and tap hit-testing, so every change must go through
     * applyMatrix to stay in step.
     */
    private final Matrix matrix = new Matrix();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Turns dp into pixels for the location circle, marker bounce and stroke widths.
     */
    private final float density;
    private final GestureDetector gestures;
    private final ScaleGestureDetector scaleGestures;

    private Logger logger = Logger.getLogger("TouchImageView");
    private MapListener mapListener;
    private List<MapLayer> maps = new ArrayList<MapLayer>();
    private MapLayer currentMap;
    private BitmapDrawable tileDrawable;
    private Bundle restoreBundle;
    /**
     * The scale at which the whole mosaic fits the view; pinch zoom stays between this and
     * fitScale * maxScale.
     */
    private float fitScale = 1;
    /** Whether the shown map took its pan and zoom from the restore bundle, which fitting then keeps. */
    private boolean restored;
    private float maxScale = 4;
    /**
     * Degrees the matrix is currently turned about the view centre, so later turns post-rotate
     * only the difference.
     */
    private float rotation;
    private RotationMode rotationMode = RotationMode.NOTHING;
    private boolean showFOV;
    /**
     * Null until the first sensor event, so the view cone is not drawn before then.
     */
    private Float azimuth;

    private List<Area> clickableAreas = new ArrayList<Area>();
    private final List<Area> highlights = new ArrayList<Area>();
    private final List<Area> colouredAreas = new ArrayList<Area>();
    private int colouredAreaColor;
    private int areaRectColor = Color.BLUE;
    private Bitmap pinBitmap;
    private Pivot pinPivot = Pivot.BOTTOM;

    private Path routeCircles;
    private Path route;
    private boolean followLocation;
    private Location location;
    private boolean showLocationOnMap;
    private boolean showOffMapLocation;
    private Bitmap locationBitmap;
    /**
     * Size in dp, converted with density when drawn.
     */
    private int locationBitmapSize = 15;
    private float arrowDirection;
    private int locationCircleColor = Color.CYAN;
    private int locationCircleStrokeColor = Color.BLUE;
    private int fovColor = Color.CYAN;
    private int fovStrokeColor = Color.BLUE;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        setScaleType(ScaleType.MATRIX);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // The detector gives the distance from the last event to this one, opposite to the
                // finger's motion, so it is negated. Post-translating works in view pixels, so the
                // map follows the finger at any zoom or rotation.
                matrix.postTranslate(-dx, -dy);
                applyMatrix();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                onTap(e.getX(), e.getY());
                return true;
            }
        });
        scaleGestures = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the factor so the resulting scale stays within [fitScale, fitScale *
                // maxScale]. Example: fitScale 0.5, maxScale 4, current scale 1.8 and a pinch
                // factor of 1.2. The upper bound is 2.0 / 1.8 ≈ 1.11, so the factor becomes 1.11
                // and the scale ends at 2.0.
                float factor = Math.max(fitScale / getScale(), Math.min(fitScale * maxScale / getScale(), detector.getScaleFactor()));
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event. Returning true keeps the rest of the gesture coming to
        // this view.
        scaleGestures.onTouchEvent(event);
        gestures.onTouchEvent(event);
        return true;
    }

    /** Taps on clickable areas, drawn or not, go to the listener, and a tap on none as an empty click. */
    void onTap(float x, float y) {
        // Turned into map pixels, so the test matches area rects whatever the pan, zoom or
        // rotation.
        float[] point = toMapPoint(x, y);
        List<Area> hits = new ArrayList<Area>();
        // Every area under the point is collected, so overlapping areas are reported together, in
        // list order.
        for (Area area : clickableAreas) {
            if (area.isClickable() && area.getRect().contains(point[0], point[1])) {
                hits.add(area);
            }
        }
        // Without a listener, taps are dropped.
        if (mapListener != null) {
            if (hits.isEmpty()) {
                mapListener.onEmptyClick();
            } else {
                mapListener.onAreasClicked(hits);
            }
        }
    }

    private float[] toMapPoint(float x, float y) {
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point;
    }

    private float getScale() {
        float[] values = new float[9];
        matrix.getValues(values);
        // Length of the matrix's first column, which stays correct under rotation. Example: scale
        // 2 turned by 90° gives MSCALE_X 0 and MSKEW_Y 2, so the result is 2.
        return (float) Math.hypot(values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y]);
    }

    private void applyMatrix() {
        setImageMatrix(matrix);
        invalidate();
    }

    // the maps

    public void setMaps(List<MapLayer> maps) {
        // Copied, so later changes to the caller's list do not change the choice of maps.
        this.maps = new ArrayList<MapLayer>(maps);
    }

    /** Shows the map of the id from its tiles, as it was saved or fitted to the view. */
    public void showMap(String mapId) {
        // The last map with a matching id wins. When none matches, currentMap keeps its earlier
        // value, which is null before any map is shown.
        for (MapLayer map : maps) {
            if (map.getId().equals(mapId)) {
                currentMap = map;
            }
        }
        if (currentMap == null) {
            return;
        }
        File[][] tiles = currentMap.getTiles();
        // Columns are counted from the first row, so every row needs as many tiles as the first.
        int columns = tiles.length > 0 ? tiles[0].length : 0;
        // the last column and row are as wide and high as their tiles, so the mosaic has the hall's size
        int width = columns > 0 ? (columns - 1) * TILE_SIZE + tileSize(tiles[0][columns - 1], true) : 1;
        // Example: 3 columns whose last tile is 100 wide gives 2 * 256 + 100 = 612. No tiles gives
        // a 1-by-1 bitmap, because createBitmap rejects a size of 0.
        int height = columns > 0 ? (tiles.length - 1) * TILE_SIZE + tileSize(tiles[tiles.length - 1][0], false) : 1;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        // White shows wherever a tile is missing or cannot be decoded; RGB_565 has no
        // transparency.
        canvas.drawColor(Color.WHITE);
        for (int row = 0; row < tiles.length; row++) {
            for (int column = 0; column < columns; column++) {
                Bitmap tile = tiles[row][column].exists() ? BitmapFactory.decodeFile(tiles[row][column].getPath()) : null;
                if (tile != null) {
                    canvas.drawBitmap(tile, column * TILE_SIZE, row * TILE_SIZE, null);
                    // Each tile is freed right after it is drawn, so only the combined bitmap
                    // stays in memory.
                    tile.recycle();
                }
            }
        }
        logger.fine("map " + mapId + ": " + columns + "x" + tiles.length + " tiles");
        tileDrawable = new BitmapDrawable(getResources(), bitmap);
        setImageDrawable(tileDrawable);
        // A restore applies only to the map saved in the bundle. The bundle is kept, so showing
        // that map again later brings back the saved view again.
        restored = restoreBundle != null && mapId.equals(restoreBundle.getString(STATE_MAP_ID));
        if (restored) {
            matrix.setValues(restoreBundle.getFloatArray(STATE_MATRIX));
            // The zoom-out limit becomes the saved scale when it is below 1, and 1 otherwise.
            // Example: saved 0.4 gives 0.4, and saved 2.5 gives 1.
            fitScale = Math.min(1, getScale());
        } else {
            // Does nothing before the view has a width; onSizeChanged fits the map after the first
            // layout.
            fitToView();
        }
        applyMatrix();
    }

    /** The tile's width or height, a whole tile's where it is missing. */
    private static int tileSize(File tile, boolean width) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(tile.getPath(), bounds);
        int size = width ? bounds.outWidth : bounds.outHeight;
        // With inJustDecodeBounds only the size is read. A missing or unreadable file leaves a
        // non-positive size, so a full tile is assumed.
        return size > 0 ? size : TILE_SIZE;
    }

    private void fitToView() {
        if (tileDrawable == null || getWidth() == 0) {
            return;
        }
        Bitmap bitmap = tileDrawable.getBitmap();
        // The smaller ratio keeps the whole mosaic in view. Example: a 1080×1920 view and a
        // 612×512 map give min(1.76, 3.75) = 1.76.
        fitScale = Math.min(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
        matrix.setScale(fitScale, fitScale);
        // Centres the scaled map, then applies the current compass turn about the view centre so
        // it is not lost.
        matrix.postTranslate((getWidth() - bitmap.getWidth() * fitScale) / 2, (getHeight() - bitmap.getHeight() * fitScale) / 2);
        matrix.postRotate(rotation, getWidth() / 2f, getHeight() / 2f);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // An old width of 0 means the first layout. Fitting then only when nothing was restored
        // keeps a saved view; later size changes keep the current matrix.
        if (oldw == 0 && !restored) {
            fitToView();
            applyMatrix();
        }
    }

    public BitmapDrawable getTileBitmapDrawable() {
        return tileDrawable;
    }

    public String getCurrentMapId() {
        // Needs a map already shown by showMap.
        return currentMap.getId();
    }

    public void setMaxScale(float maxScale) {
        this.maxScale = maxScale;
    }

    public void setRestoreBundle(Bundle restoreBundle) {
        this.restoreBundle = restoreBundle;
    }

    /** The shown map and its pan and zoom, for setRestoreBundle. */
    public Bundle getDrawableStateBundle() {
        // With no map shown the bundle stays empty, and showMap then finds no saved id and fits
        // instead.
        Bundle state = new Bundle();
        if (currentMap != null) {
            float[] values = new float[9];
            matrix.getValues(values);
            state.putFloatArray(STATE_MATRIX, values);
            state.putString(STATE_MAP_ID, currentMap.getId());
        }
        return state;
    }

    public void setLogger(Logger logger) {
        this.logger = logger;
    }

    public void setMapListener(MapListener mapListener) {
        this.mapListener = mapListener;
    }

    public void setClickableAreas(List<Area> areas) {
        clickableAreas = new ArrayList<Area>(areas);
    }

    // compass

    /** ALL turns the map with the compass; a device without one refuses it. */
    public void setRotationMode(RotationMode mode) throws IllegalAccessException {
        // The exception is thrown before anything changes, so the previous mode stays.
        if (mode == RotationMode.ALL && getRotationSensor() == null) {
            throw new IllegalAccessException("no compass");
        }
        rotationMode = mode;
        // Leaving rotation undoes only the compass turn, about the view centre, and keeps the pan
        // and zoom.
        if (mode == RotationMode.NOTHING && rotation != 0) {
            matrix.postRotate(-rotation, getWidth() / 2f, getHeight() / 2f);
            rotation = 0;
            applyMatrix();
        }
        updateSensor();
    }

    public void setShowFOV(boolean showFOV) {
        this.showFOV = showFOV;
        updateSensor();
    }

    private Sensor getRotationSensor() {
        SensorManager sensors = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
        return sensors.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
    }

    private void updateSensor() {
        SensorManager sensors = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
        // Unregistering first means repeated calls never register this listener twice.
        sensors.unregisterListener(this);
        // The sensor is listened to only while the view cone is shown or the map turns with the
        // compass.
        if ((showFOV || rotationMode == RotationMode.ALL) && getRotationSensor() != null) {
            sensors.registerListener(this, getRotationSensor(), SensorManager.SENSOR_DELAY_UI);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] rotationMatrix = new float[9];
        float[] orientation = new float[3];
        SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values);
        SensorManager.getOrientation(rotationMatrix, orientation);
        // orientation[0] is the azimuth in radians, -π to π, so this gives -180 to 180 degrees.
        azimuth = (float) Math.toDegrees(orientation[0]);
        if (rotationMode == RotationMode.ALL) {
            float northOffset = currentMap != null ? (float) currentMap.getNorthOffset() : 0;
            // Example: azimuth 30 and a north offset of 10 give a target of -40. If rotation was
            // -35, the matrix turns by a further -5.
            float target = -azimuth - northOffset;
            matrix.postRotate(target - rotation, getWidth() / 2f, getHeight() / 2f);
            rotation = target;
            applyMatrix();
        } else {
            // Without rotation only the view cone moves, so a redraw is enough.
            invalidate();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    protected void onDetachedFromWindow() {
        ((SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE)).unregisterListener(this);
        super.onDetachedFromWindow();
    }

    // highlights

    /** Shows the areas filled in the colour, in place of the other highlights. */
    public void highlightAreas(List<Area> areas, int color) {
        // Coloured areas replace both the earlier coloured areas and all highlights.
        highlights.clear();
        colouredAreas.clear();
        colouredAreas.addAll(areas);
        colouredAreaColor = color;
        invalidate();
    }

    /** Marks the areas: with their bitmap, or else with the pin. */
    public void addHighlights(List<Area> areas) {
        // Appends, so repeated calls add to the highlights already shown.
        highlights.addAll(areas);
        invalidate();
    }

    public void clearHighlights() {
        highlights.clear();
        colouredAreas.clear();
        invalidate();
    }

    public void setAreaRectColor(int color) {
        areaRectColor = color;
    }

    public void setPinBitmap(int drawableRes) {
        pinBitmap = BitmapFactory.decodeResource(getResources(), drawableRes);
    }

    public void setPinPivot(Pivot pivot) {
        pinPivot = pivot;
    }

    // location and route

    public void setLocationManually(Location location) {
        this.location = location;
        if (followLocation) {
            // Centres only if following is on; centerOnLocation also needs showLocationOnMap.
            centerOnLocation();
        }
        invalidate();
    }

    public void setShowLocationOnMap(boolean show) {
        showLocationOnMap = show;
    }

    public void setShowOffMapLocation(boolean show) {
        showOffMapLocation = show;
    }

    public void setLocationBitmap(int drawableRes) {
        locationBitmap = BitmapFactory.decodeResource(getResources(), drawableRes);
    }

    public void setLocationBitmapSize(int sizeDp) {
        locationBitmapSize = sizeDp;
    }

    public void setArrowDirection(float degrees) {
        arrowDirection = degrees;
        invalidate();
    }

    public void setLocationCircleColor(int color) {
        locationCircleColor = color;
    }

    public void setLocationCircleStrokeColor(int color) {
        locationCircleStrokeColor = color;
    }

    public void setFOVColor(int color) {
        fovColor = color;
    }

    public void setFOVStrokeColor(int color) {
        fovStrokeColor = color;
    }

    /** The route's lines and the circles at its nodes, in map pixels; null for none. */
    public void setRoute(Path circles, Path route) {
        this.routeCircles = circles;
        this.route = route;
        invalidate();
    }

    public void setFollowLocation(boolean follow) {
        followLocation = follow;
        if (follow) {
            centerOnLocation();
        }
    }

    private PointF getLocationPoint() {
        if (location == null || currentMap == null || tileDrawable == null) {
            return null;
        }
        // The bounds turn latitude and longitude into a point of the mosaic, given its size in
        // pixels.
        float[] point = currentMap.getBounds().toMapPoint(location.getLatitude(), location.getLongitude(),
                tileDrawable.getBitmap().getWidth(), tileDrawable.getBitmap().getHeight());
        float width = tileDrawable.getBitmap().getWidth();
        float height = tileDrawable.getBitmap().getHeight();
        boolean onMap = point[0] >= 0 && point[1] >= 0 && point[0] <= width && point[1] <= height;
        if (!onMap && !showOffMapLocation) {
            return null;
        }
        // When off-map positions are allowed, the point is pinned to the nearest edge. Example: x
        // = -30 becomes 0.
        return new PointF(Math.max(0, Math.min(width, point[0])), Math.max(0, Math.min(height, point[1])));
    }

    private void centerOnLocation() {
        PointF point = getLocationPoint();
        if (point != null && showLocationOnMap) {
            float[] screen = {point.x, point.y};
            matrix.mapPoints(screen);
            // Moves the location's screen point to the view centre, keeping zoom and rotation.
            matrix.postTranslate(getWidth() / 2f - screen[0], getHeight() / 2f - screen[1]);
            applyMatrix();
        }
    }

    // drawing

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        boolean animating = false;
        canvas.save();
        // Everything until restore is drawn in map pixels, so it moves, scales and turns with the
        // map.
        canvas.concat(matrix);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(colouredAreaColor);
        // Alpha is set after setColor, because setColor also resets the alpha.
        paint.setAlpha(110);
        for (Area area : colouredAreas) {
            if (area.isVisible()) {
                canvas.drawRect(area.getRect(), paint);
            }
        }
        paint.setColor(areaRectColor);
        paint.setAlpha(110);
        for (Area area : highlights) {
            // Highlights with their own bitmap get only their marker. Those without get this rect
            // and also the pin further down.
            if (area.isVisible() && area.getBitmap() == null) {
                canvas.drawRect(area.getRect(), paint);
            }
        }
        if (route != null) {
            paint.setStyle(Paint.Style.STROKE);
            // The width is in map pixels, so the line thickens as the map is zoomed in.
            paint.setStrokeWidth(6);
            paint.setColor(Color.RED);
            canvas.drawPath(route, paint);
        }
        if (routeCircles != null) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.RED);
            canvas.drawPath(routeCircles, paint);
        }
        // From here on drawing is in view pixels, so markers and the location keep their size on
        // screen.
        canvas.restore();
        for (Area area : highlights) {
            Bitmap bitmap = area.getBitmap() != null ? area.getBitmap() : pinBitmap;
            if (area.isVisible() && bitmap != null) {
                // One animated marker is enough to schedule the next frame.
                animating |= drawMarker(canvas, area, bitmap);
            }
        }
        drawLocation(canvas);
        if (animating) {
            // Redraws about 20 times a second while any marker is animated.
            postInvalidateDelayed(50);
        }
    }

    /** Draws an area's marker in screen size; answers whether it is animated. */
    private boolean drawMarker(Canvas canvas, Area area, Bitmap bitmap) {
        float[] point = {area.getPosition().x, area.getPosition().y};
        matrix.mapPoints(point);
        // Marker size depends only on the bitmap and the area's own scale factors, not on the
        // zoom.
        float width = bitmap.getWidth() * area.getScaleX();
        float height = bitmap.getHeight() * area.getScaleY();
        Pivot pivot = area.getBitmap() != null ? area.getPivot() : pinPivot;
        // BOTTOM puts the bitmap's bottom edge on the point; CENTER puts its middle there.
        float top = pivot == Pivot.BOTTOM ? point[1] - height : point[1] - height / 2;
        long time = SystemClock.uptimeMillis();
        paint.setAlpha(255);
        if (area.getAnimationType() == Area.AnimationType.ANIMATION_TYPE_BLINK) {
            // time / 500 changes every 500 ms, so the marker switches between full and faint every
            // half second.
            paint.setAlpha(time / 500 % 2 == 0 ? 255 : 60);
        } else if (area.getAnimationType() == Area.AnimationType.ANIMATION_TYPE_BOUNCE) {
            // Lifts the marker by up to 8 dp. |sin(t / 200)| repeats about every 628 ms.
            top -= Math.abs(Math.sin(time / 200.0)) * 8 * density;
        }
        canvas.drawBitmap(bitmap, null, new RectF(point[0] - width / 2, top, point[0] + width / 2, top + height), paint);
        // Every type other than NONE counts as animated.
        return area.getAnimationType() != Area.AnimationType.ANIMATION_TYPE_NONE;
    }

    private void drawLocation(Canvas canvas) {
        PointF point = showLocationOnMap ? getLocationPoint() : null;
        if (point == null) {
            return;
        }
        float[] screen = {point.x, point.y};
        matrix.mapPoints(screen);
        // Circle radius is 20 dp; the view cone reaches three times as far, 60 dp.
        float radius = 20 * density;
        if (showFOV && azimuth != null) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(fovColor);
            RectF oval = new RectF(screen[0] - 3 * radius, screen[1] - 3 * radius, screen[0] + 3 * radius, screen[1] + 3 * radius);
            // Canvas angles run clockwise from 3 o'clock. The 60° cone starting at -120 is centred
            // on -90, so azimuth 0 with no rotation points straight up.
            canvas.drawArc(oval, azimuth + rotation - 120, 60, true, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(fovStrokeColor);
            canvas.drawArc(oval, azimuth + rotation - 120, 60, true, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(locationCircleColor);
        canvas.drawCircle(screen[0], screen[1], radius, paint);
        paint.setStyle(Paint.Style.STROKE);
        // This stroke width outlasts the call and is only reset where the route is drawn; fills
        // ignore it.
        paint.setStrokeWidth(2 * density);
        paint.setColor(locationCircleStrokeColor);
        canvas.drawCircle(screen[0], screen[1], radius, paint);
        if (locationBitmap != null) {
            float half = locationBitmapSize * density / 2;
            canvas.save();
            // The arrow turns with the map, so the direction it shows stays true on the map.
            canvas.rotate(arrowDirection + rotation, screen[0], screen[1]);
            paint.setAlpha(255);
            canvas.drawBitmap(locationBitmap, null, new RectF(screen[0] - half, screen[1] - half, screen[0] + half, screen[1] + half), paint);
            canvas.restore();
        }
    }
}
