/*
 * Holds one area of a map: a name and type, plus a centre point and a width and height in map
 * pixels, all fixed when it is built. It also keeps settings for drawing it (visibility,
 * clickability, scale, pivot, animation and bitmap), which can be changed. A new area starts
 * shown, clickable, unscaled, centred, unanimated and without a bitmap. getRect works out the
 * area's bounds from its centre and size each time it is called.
 */
package de.teldatix.android.eyeguidemap.lib.model;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;

import de.teldatix.android.eyeguidemap.lib.graphic.Pivot;

/**
 * A named area of a map (a stand, a point of interest): its centre and size in map pixels, and
 * how it is drawn.
 */
public class Area {

    public enum AnimationType {
        ANIMATION_TYPE_NONE, ANIMATION_TYPE_BLINK, ANIMATION_TYPE_BOUNCE
    }

    private final String name;
    private final String type;
    private final PointF position;
    private final float width;
    private final float height;
    private boolean visible = true;
    private boolean clickable = true;
    private float scaleX = 1;
    private float scaleY = 1;
    private Pivot pivot = Pivot.CENTER;
    private AnimationType animationType = AnimationType.ANIMATION_TYPE_NONE;
    private Bitmap bitmap;

    /**
     * x and y give the centre, not a corner; width and height cover the whole area, with half of
     * each on either side of that centre.
     */
    public Area(String name, String type, float x, float y, float width, float height) {
        this.name = name;
        this.type = type;
        this.position = new PointF(x, y);
        this.width = width;
        this.height = height;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    /**
     * Returns the stored point itself, so changing its x or y moves the area and also shifts every
     * rectangle getRect returns after that.
     */
    public PointF getPosition() {
        return position;
    }

    /**
     * Builds a new rectangle on each call from the centre and the full size, and ignores scaleX
     * and scaleY; for example, centre 100/50 with width 20 and height 10 gives left 90, top 45,
     * right 110, bottom 55.
     */
    public RectF getRect() {
        return new RectF(position.x - width / 2, position.y - height / 2, position.x + width / 2, position.y + height / 2);
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isClickable() {
        return clickable;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public float getScaleX() {
        return scaleX;
    }

    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }

    public Pivot getPivot() {
        return pivot;
    }

    public void setPivot(Pivot pivot) {
        this.pivot = pivot;
    }

    public AnimationType getAnimationType() {
        return animationType;
    }

    public void setAnimationType(AnimationType animationType) {
        this.animationType = animationType;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
