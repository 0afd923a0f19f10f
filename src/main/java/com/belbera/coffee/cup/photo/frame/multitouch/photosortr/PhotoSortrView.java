package com.belbera.coffee.cup.photo.frame.multitouch.photosortr;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.belbera.coffee.cup.photo.frame.multitouch.controller.MultiTouchController;
import com.belbera.coffee.cup.photo.frame.multitouch.controller.MultiTouchController.DrawState;
import com.belbera.coffee.cup.photo.frame.multitouch.controller.MultiTouchController.PointInfo;
import com.belbera.coffee.cup.photo.frame.multitouch.controller.MultiTouchController.TouchListener;
import com.belbera.coffee.cup.photo.frame.multitouch.controller.PhotoItem;
import com.belbera.coffee.cup.photo.frame.multitouch.controller.TouchablePhoto;

import java.util.ArrayList;

/**
 * A multi-touch-aware view. It keeps track of all the photos to be drawn,
 * draws them when requested and lets the user move, scale and rotate them.
 */
public class PhotoSortrView extends View implements TouchListener {
    // All the photos we're displaying, in order from back to front
    public ArrayList<PhotoItem> photos = new ArrayList<PhotoItem>();

    // The controller object that allows interaction with each of the photos
    private MultiTouchController<PhotoItem> touchController =
            new MultiTouchController<PhotoItem>(this);

    // Latest touch point info, also used to draw debug marks
    private PointInfo touchPoints = new PointInfo();
    /**
     * When true, onDraw overlays circles at up to two touch points and a line between them.
     */
    private boolean showTouchPoints = false;

    // Bit flags: 1 enables rotation, 2 enables separate x/y scaling
    // instead of uniform scaling.
    private int drawMode = 1;
    private Paint paint = new Paint();

    /**
     * Screen size in pixels, oriented to the orientation at init time and not updated afterwards.
     */
    private int screenWidth;
    private int screenHeight;

    private boolean active = true;

    public PhotoSortrView(Context context) {
        this(context, null);
    }

    public PhotoSortrView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoSortrView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
        // Created here, after init has run; the other constructors reach it by chaining.
        gestureDetector = new GestureDetector(context, new GestureListener());
    }

    GestureDetector gestureDetector;

    // View initialization
    public void init(Context context) {
        Resources r = context.getResources();

        // Configure the paint brush for the debugging polygons/lines
        paint.setColor(0xffffff00);
        paint.setStrokeWidth(5);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);

        DisplayMetrics metrics = r.getDisplayMetrics();
        // The long side is the width in landscape, otherwise the short side. For example,
        // 1080x1920 metrics in landscape give a width of 1920 and a height of 1080.
        screenWidth = r.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ?
                Math.max(metrics.widthPixels, metrics.heightPixels) :
                Math.min(metrics.widthPixels, metrics.heightPixels);

        screenHeight = r.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ?
                Math.min(metrics.widthPixels, metrics.heightPixels) :
                Math.max(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * Sets the photos for this view to display and places each of them
     * in the center of the screen.
     *
     * @param photos The photos to display.
     */
    public void setPhotos(Context context, ArrayList<PhotoItem> photos) {
        // The caller's list is kept by reference, so later reordering and deletions change that
        // same list.
        this.photos = photos;
        Log.d("PhotoSortrView", "Width: " + getWidth());
        Log.d("PhotoSortrView", "Height: " + getHeight());
        float spanX = screenWidth - 200;
        float spanY = screenHeight - 200;

        int photoCount = photos.size();
        // Every photo, one or many, is loaded at the centre of the screen size from init, not the
        // view's measured size.
        if (photoCount == 1) {
            photos.get(0).load(context, screenWidth / 2, screenHeight / 2);
        } else {
            for (int i = 0; i < photoCount; i++) {
                float startX = (float) (Math.random() * spanX) + 100;
                float startY = (float) (Math.random() * spanY) + 100;

                photos.get(i).load(context, screenWidth / 2, screenHeight / 2);
            }
        }
    }

    /**
     * Moves the selected photo to the top of the stack, and fills in the
     * selection point information used to do the dragging and stretching.
     */
    public void selectPhoto(PhotoItem photo, PointInfo touchPoints) {
        // Stored so drawTouchPoints and the delete dialog can read the latest points later.
        this.touchPoints.set(touchPoints);
        if (photo != null) {
            // Move it to the top of the stack
            photos.remove(photo);
            photos.add(photo);
        }
        invalidate();
    }

    public void fillPhotoState(PhotoItem photo, DrawState objectState) {
        // Mode 0 gives uniform scale without rotation, 1 adds rotation, and 2 gives separate x/y
        // scale without rotation. The uniform scale is the mean of the two, so scales 1.0 and 2.0
        // give 1.5.
        objectState.set(
                photo.getCenterX(), photo.getCenterY(),
                (drawMode & 2) == 0, (photo.getScaleX() + photo.getScaleY()) / 2,
                (drawMode & 2) != 0, photo.getScaleX(), photo.getScaleY(),
                (drawMode & 1) != 0, photo.getAngle());
    }

    /**
     * Always false, so canSelect answers false for every photo.
     */
    public boolean canSelectPhoto(PointInfo touchPoint, PhotoItem photo) {
        return false;
    }

    public boolean transformPhoto(PhotoItem photo, DrawState objectState,
                                  PointInfo touchPoints) {
        this.touchPoints.set(touchPoints);
        // Redraws only when setPosition reports that the new state was applied.
        boolean solved = photo.setPosition(objectState);
        if (solved) invalidate();
        return solved;
    }


    /*---------------------------------------------------------------------------*/

    /*
        Callbacks of the controller's listener interface.
    */

    // Returns the topmost photo under the touch point, or null if there is none.
    @Override
    public Object findTarget(PointInfo touchPoint) {
        return findPhotoAt(touchPoint);
    }

    @Override
    public void selectTarget(Object photo, PointInfo touchPoint) {
        selectPhoto((PhotoItem) photo, touchPoint);
    }

    // Check if selecting a target is allowed
    @Override
    public boolean canSelect(PointInfo touchPoint, Object photo) {
        return canSelectPhoto(touchPoint, (PhotoItem) photo);
    }

    // Fills in the current position, scale and angle of the given photo
    @Override
    public void fillState(Object photo, DrawState objectState) {
        fillPhotoState((PhotoItem) photo, objectState);
    }

    // Apply the new state to the photo being manipulated
    // Return true if successful, false if not
    @Override
    public boolean transform(Object photo, DrawState objectState,
                             PointInfo touchPoint) {
        return transformPhoto((PhotoItem) photo, objectState, touchPoint);
    }

    /*---------------------------------------------------------------------------*/

    /**
     * Returns the topmost photo below the given point, or null if there is none.
     */
    public PhotoItem findPhotoAt(PointInfo info) {
        float x = info.getX();
        float y = info.getY();
        // Walks from the end of the list, so the topmost photo wins where photos overlap.
        for (int i = photos.size() - 1; i >= 0; i--) {
            // Every item in photos must be a TouchablePhoto, or this cast throws
            // ClassCastException.
            TouchablePhoto photo = (TouchablePhoto) photos.get(i);
            if (photo.containsPoint(x, y))
                return photo;
        }
        return null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int photoCount = photos.size();
        // Drawn in list order, so later items cover earlier ones.
        for (int i = 0; i < photoCount; i++)
            photos.get(i).draw(canvas);

        if (showTouchPoints) {
            drawTouchPoints(canvas);
        }
    }

    // A double tap asks to delete the touched photo; every event goes to the controller
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled;

        // While inactive, every event is refused and reaches neither the gesture detector nor the
        // controller.
        if (active) {
            // The detector reports true for a double tap. The dialog only opens when there are
            // photos, and the event still goes on to the controller.
            if (gestureDetector.onTouchEvent(event) && photos.size() > 0) {
                showDeleteDialog();
            }

            handled = touchController.onTouchEvent(event);
        } else {
            handled = false;
        }
        return handled;
    }

    private void drawTouchPoints(Canvas canvas) {
        if (touchPoints.isDown()) {
            float[] touchX = touchPoints.getXs();
            float[] touchY = touchPoints.getYs();
            float[] pressure = touchPoints.getPressures();
            // At most two points are marked. The radius grows with pressure, so a pressure of 0.5
            // gives 50 + 40 = 90 px.
            int numPoints = Math.min(touchPoints.getNumTouchPoints(), 2);
            for (int i = 0; i < numPoints; i++) {
                canvas.drawCircle(touchX[i], touchY[i], 50 + pressure[i] * 80, paint);
            }
            if (numPoints == 2) {
                canvas.drawLine(touchX[0], touchY[0],
                        touchX[1], touchY[1], paint);
            }
        }
    }


    private void showDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Delete");
        builder.setMessage("Are you sure you want to delete")
                .setCancelable(true)
                .setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // The photo removed is the one under the stored touch point when
                                // Yes is pressed. If none is there, findPhotoAt gives null and
                                // nothing is removed.
                                photos.remove(findPhotoAt(touchPoints));
                                invalidate();
                            }
                        })
                .setNegativeButton("No",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });

        builder.create().show();
    }

    /*
        Detects double taps, which ask to delete the touched photo.
    */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Returning true makes gestureDetector.onTouchEvent return true for this event, which
         * opens the delete dialog.
         */
        @Override
        public boolean onDoubleTap(MotionEvent e) {

            return true;
        }
    }

    /**
     * Cycles through the transform modes.
     */
    public void cycleMode() {
        // Cycles 0, 1, 2, 0, so the value 3 (rotation plus separate scaling) is never reached.
        drawMode = (drawMode + 1) % 3;
        invalidate();
    }

    /**
     * When false, onTouchEvent ignores all events.
     */
    public void setPhotoSorterActive(boolean active) {
        this.active = active;
    }
}
