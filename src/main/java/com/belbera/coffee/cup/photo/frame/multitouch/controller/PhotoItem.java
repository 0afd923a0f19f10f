/*
 * Placement starts from load, changes through setPosition with states built from gestures, and is
 * applied in draw; the getters let hit tests undo it.
 */
package com.belbera.coffee.cup.photo.frame.multitouch.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.belbera.coffee.cup.photo.frame.multitouch.controller.MultiTouchController.DrawState;

/**
 * A bitmap drawn centred on a point, scaled and turned by an angle in radians.
 */
public class PhotoItem {
    protected final Bitmap bitmap;
    private float centerX, centerY, scaleX = 1, scaleY = 1, angle;

    public PhotoItem(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    // Places the photo centred on (x, y), unscaled and unturned
    public void load(Context context, float x, float y) {
        centerX = x;
        centerY = y;
        scaleX = scaleY = 1;
        angle = 0;
    }

    /**
     * Takes the centre of the state, its uniform or separate scale and its angle, as its
     * flags allow. Refuses, returning false, a scale that is not positive.
     */
    public boolean setPosition(DrawState state) {
        // Starting from the current scales keeps them when neither scale flag is set; uniform
        // scale wins when both are set.
        float newScaleX = scaleX, newScaleY = scaleY;
        if (state.isUpdateScale()) {
            newScaleX = newScaleY = state.getScale();
        } else if (state.isUpdateScaleXY()) {
            newScaleX = state.getScaleX();
            newScaleY = state.getScaleY();
        }
        // A rejected state changes nothing, not even the centre.
        if (newScaleX <= 0 || newScaleY <= 0)
            return false;
        centerX = state.getCenterX();
        centerY = state.getCenterY();
        scaleX = newScaleX;
        scaleY = newScaleY;
        if (state.isUpdateAngle())
            angle = state.getAngle();
        return true;
    }

    public void draw(Canvas canvas) {
        // The canvas steps act on the bitmap in reverse order: it is centred on the origin,
        // scaled, turned, then moved to the centre. For example, a 200 by 100 bitmap at scale 2
        // covers 400 by 200 around the centre.
        canvas.save();
        canvas.translate(centerX, centerY);
        canvas.rotate((float) Math.toDegrees(angle));
        canvas.scale(scaleX, scaleY);
        canvas.drawBitmap(bitmap, -bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f, null);
        canvas.restore();
    }

    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public float getAngle() {
        return angle;
    }
}
