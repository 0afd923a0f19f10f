/*
 * Hit test for a PhotoItem that undoes its turn and compares the point against the scaled half
 * sizes.
 */
package com.belbera.coffee.cup.photo.frame.multitouch.controller;

import android.graphics.Bitmap;

/**
 * A photo that can tell whether a point lies on it.
 */
public class TouchablePhoto extends PhotoItem {

    public TouchablePhoto(Bitmap bitmap) {
        super(bitmap);
    }

    // True where the point lies inside the photo as drawn, scaled and turned
    public boolean containsPoint(float x, float y) {
        // Turn the point back by the photo's angle around its centre
        float dx = x - getCenterX(), dy = y - getCenterY();
        // Example: at angle pi/2 a point 10 px right of the centre maps to (0, -10).
        double cos = Math.cos(getAngle()), sin = Math.sin(getAngle());
        double localX = dx * cos + dy * sin;
        double localY = -dx * sin + dy * cos;
        // Points on the edges count as inside.
        return Math.abs(localX) <= bitmap.getWidth() / 2f * getScaleX()
                && Math.abs(localY) <= bitmap.getHeight() / 2f * getScaleY();
    }
}
