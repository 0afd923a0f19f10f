/*
 * Tracks one target per gesture. ACTION_DOWN asks the listener for the item under the points and
 * selects it. Each later change in finger count re-anchors the start state and finger geometry. On
 * ACTION_MOVE the new centre is the start centre plus the mid point's travel, and scale and angle
 * change by the ratio of spans and the difference of angles since the anchor. The result goes back
 * through transform, and the same PointInfo instance is refilled on every event and handed to each
 * callback.
 */
package com.belbera.coffee.cup.photo.frame.multitouch.controller;

import android.view.MotionEvent;

/**
 * Turns touch events into drags, scales and turns (radians) of the item under the first finger.
 */
public class MultiTouchController<T> {
    // Finger spans below this many pixels are too small to scale from
    private static final float MIN_SPAN = 10f;

    private final TouchListener listener;
    private final PointInfo points = new PointInfo();
    /**
     * startState is filled by the listener on each anchor; newState is reused for every move.
     */
    private final DrawState startState = new DrawState();
    private final DrawState newState = new DrawState();
    /**
     * Non-null only from a hit on ACTION_DOWN until ACTION_UP or ACTION_CANCEL.
     */
    private T target;

    // Fingers' mid point, spans and angle since the gesture or the last change of finger count
    private float startX, startY, startSpan, startSpanX, startSpanY, startAngle;

    public MultiTouchController(TouchListener listener) {
        this.listener = listener;
    }

    /**
     * Answers true for ACTION_DOWN, hit or not, so the rest of the gesture (and a double tap)
     * reaches the view, and for every later event while an item is being moved.
     */
    @SuppressWarnings("unchecked")
    public boolean onTouchEvent(MotionEvent event) {
        // Read before the event is handled, so the ACTION_UP that ends a move still returns true,
        // while a move with no target returns false.
        boolean following = target != null;
        points.fill(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                target = (T) listener.findTarget(points);
                // Called on a miss too, with null, so the listener can clear an old selection.
                listener.selectTarget(target, points);
                if (target != null) anchor();
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // Re-anchoring when a finger joins or leaves keeps the item still: with one finger
                // at (0, 0) and a second landing at (100, 0) the mid point jumps to (50, 0), which
                // would otherwise move the item by 50 px.
                if (target != null) anchor();
                break;
            case MotionEvent.ACTION_MOVE:
                if (target != null) move();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                target = null;
                listener.selectTarget(null, points);
                break;
        }
        return following;
    }

    // Takes the target's current state and the current points as the start of the movement
    private void anchor() {
        listener.fillState(target, startState);
        startX = midX();
        startY = midY();
        startSpanX = spanX();
        startSpanY = spanY();
        startSpan = (float) Math.hypot(startSpanX, startSpanY);
        startAngle = angle();
    }

    private void move() {
        DrawState s = startState;
        float scale = s.scale, scaleX = s.scaleX, scaleY = s.scaleY, angle = s.angle;
        // Each move works from the anchored state rather than the last move, so errors don't build
        // up; with one finger only the centre follows.
        if (points.numPoints >= 2) {
            if (s.updateScale && startSpan >= MIN_SPAN)
                scale *= (float) Math.hypot(spanX(), spanY()) / startSpan;
            // Two fingers held one above the other have an x span under MIN_SPAN, so scaleX keeps
            // its value instead of dividing by almost zero.
            if (s.updateScaleXY && startSpanX >= MIN_SPAN)
                scaleX *= spanX() / startSpanX;
            if (s.updateScaleXY && startSpanY >= MIN_SPAN)
                scaleY *= spanY() / startSpanY;
            // Example: a second finger moved from level with the first to straight below it adds
            // pi/2. A difference that wraps past plus or minus pi is off by 2 pi, which draws the
            // same.
            if (s.updateAngle)
                angle += angle() - startAngle;
        }
        // Example: start centre (100, 100) and a mid point moved from (50, 50) to (60, 70) give
        // centre (110, 120).
        newState.set(s.centerX + midX() - startX, s.centerY + midY() - startY,
                s.updateScale, scale, s.updateScaleXY, scaleX, scaleY, s.updateAngle, angle);
        listener.transform(target, newState, points);
    }

    // The first point, or the mid point of the first two
    private float midX() {
        // A third or later finger never affects position, scale or angle.
        return points.numPoints >= 2 ? (points.xs[0] + points.xs[1]) / 2 : points.xs[0];
    }

    private float midY() {
        return points.numPoints >= 2 ? (points.ys[0] + points.ys[1]) / 2 : points.ys[0];
    }

    // Spans and angle between the first two points; zero with one point
    private float spanX() {
        return points.numPoints >= 2 ? Math.abs(points.xs[1] - points.xs[0]) : 0;
    }

    private float spanY() {
        return points.numPoints >= 2 ? Math.abs(points.ys[1] - points.ys[0]) : 0;
    }

    private float angle() {
        return points.numPoints >= 2 ? (float) Math.atan2(points.ys[1] - points.ys[0],
                points.xs[1] - points.xs[0]) : 0;
    }

    /**
     * Callbacks through which the controller finds, selects, reads and moves items.
     */
    public interface TouchListener {
        Object findTarget(PointInfo touchPoint);

        void selectTarget(Object target, PointInfo touchPoint);

        boolean canSelect(PointInfo touchPoint, Object target);

        void fillState(Object target, DrawState state);

        boolean transform(Object target, DrawState state, PointInfo touchPoint);
    }

    /**
     * Centre, scale and angle (radians) of an item, with flags saying which of them a
     * gesture may change.
     */
    public static class DrawState {
        private float centerX, centerY, scale, scaleX, scaleY, angle;
        private boolean updateScale, updateScaleXY, updateAngle;

        /**
         * Each flag comes before the values it governs.
         */
        public void set(float centerX, float centerY, boolean updateScale, float scale,
                        boolean updateScaleXY, float scaleX, float scaleY,
                        boolean updateAngle, float angle) {
            this.centerX = centerX;
            this.centerY = centerY;
            this.updateScale = updateScale;
            this.scale = scale;
            this.updateScaleXY = updateScaleXY;
            this.scaleX = scaleX;
            this.scaleY = scaleY;
            this.updateAngle = updateAngle;
            this.angle = angle;
        }

        public float getCenterX() {
            return centerX;
        }

        public float getCenterY() {
            return centerY;
        }

        public boolean isUpdateScale() {
            return updateScale;
        }

        public float getScale() {
            return scale;
        }

        public boolean isUpdateScaleXY() {
            return updateScaleXY;
        }

        public float getScaleX() {
            return scaleX;
        }

        public float getScaleY() {
            return scaleY;
        }

        public boolean isUpdateAngle() {
            return updateAngle;
        }

        public float getAngle() {
            return angle;
        }
    }

    /**
     * The points of a touch event. On ACTION_POINTER_UP the lifted finger is left out.
     */
    public static class PointInfo {
        private static final int MAX_POINTS = 20;

        private final float[] xs = new float[MAX_POINTS];
        private final float[] ys = new float[MAX_POINTS];
        private final float[] pressures = new float[MAX_POINTS];
        private int numPoints;
        private boolean down;

        private void fill(MotionEvent event) {
            int action = event.getActionMasked();
            // -1 for other actions, which matches no pointer index.
            int lifted = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
            numPoints = 0;
            // Example: three pointers with index 1 lifted store pointers 0 and 2 in slots 0 and 1,
            // so numPoints is 2; fingers beyond MAX_POINTS are left out.
            for (int i = 0; i < event.getPointerCount() && numPoints < MAX_POINTS; i++) {
                if (i == lifted) continue;
                xs[numPoints] = event.getX(i);
                ys[numPoints] = event.getY(i);
                pressures[numPoints] = event.getPressure(i);
                numPoints++;
            }
            // ACTION_UP and ACTION_CANCEL still carry a point, but mark the gesture as no longer
            // down.
            down = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
        }

        /**
         * Copies whole arrays, so the copy keeps its values when the source is refilled by the
         * next event.
         */
        public void set(PointInfo other) {
            System.arraycopy(other.xs, 0, xs, 0, MAX_POINTS);
            System.arraycopy(other.ys, 0, ys, 0, MAX_POINTS);
            System.arraycopy(other.pressures, 0, pressures, 0, MAX_POINTS);
            numPoints = other.numPoints;
            down = other.down;
        }

        // The first point
        public float getX() {
            return xs[0];
        }

        public float getY() {
            return ys[0];
        }

        public boolean isDown() {
            return down;
        }

        /**
         * The live arrays are returned; only the first getNumTouchPoints entries belong to the
         * current event.
         */
        public float[] getXs() {
            return xs;
        }

        public float[] getYs() {
            return ys;
        }

        public float[] getPressures() {
            return pressures;
        }

        public int getNumTouchPoints() {
            return numPoints;
        }
    }
}
