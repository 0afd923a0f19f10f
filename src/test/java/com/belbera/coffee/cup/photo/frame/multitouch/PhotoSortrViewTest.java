/*
 * These tests cover the multitouch sorting view directly, inside a plain activity. add() loads a
 * 100x100 item centred at a point into the view's photos list. send() dispatches finger events on
 * a clock that moves forward 100 ms per event, and drag, pinch and doubleTap build gestures from
 * it. check() compares an item's centre, scales and angle within 1e-3. The tests also assert list
 * order, where a touched item moves to the end, and the delete dialog.
 */
package com.belbera.coffee.cup.photo.frame.multitouch;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;

import com.belbera.coffee.cup.photo.frame.multitouch.controller.PhotoItem;
import com.belbera.coffee.cup.photo.frame.multitouch.controller.TouchablePhoto;
import com.belbera.coffee.cup.photo.frame.multitouch.photosortr.PhotoSortrView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import static android.view.MotionEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotoSortrViewTest {
    Activity act = Robolectric.buildActivity(Activity.class).setup().get();
    PhotoSortrView v = new PhotoSortrView(act);
    /**
     * Starts at the current uptime and grows with every event, so each event's time is later than
     * the one before.
     */
    long t = SystemClock.uptimeMillis();

    PhotoItem add(float x, float y) {
        PhotoItem p = new TouchablePhoto(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        p.load(act, x, y);
        v.photos.add(p);
        return p;
    }

    boolean send(int action, float... xy) {
        int n = xy.length / 2;
        PointerProperties[] pp = new PointerProperties[n];
        PointerCoords[] pc = new PointerCoords[n];
        for (int i = 0; i < n; i++) {
            pp[i] = new PointerProperties();
            pp[i].id = i;
            pp[i].toolType = TOOL_TYPE_FINGER;
            pc[i] = new PointerCoords();
            pc[i].x = xy[2 * i];
            pc[i].y = xy[2 * i + 1];
            pc[i].pressure = 1;
        }
        t += 100;
        MotionEvent e = obtain(t, t, action, n, pp, pc, 0, 0, 1, 1, 0, 0, 4098, 0);
        boolean r = v.dispatchTouchEvent(e);
        e.recycle();
        return r;
    }

    boolean drag(float x, float y, float x1, float y1) {
        // Uses & rather than && so that all three events are always sent. The result is true only
        // if the view handled every one.
        return send(ACTION_DOWN, x, y) & send(ACTION_MOVE, x1, y1) & send(ACTION_UP, x1, y1);
    }

    void pinch(float[] from, float[] to) {
        send(ACTION_DOWN, from[0], from[1]);
        // The second pointer goes down at index 1, while the event carries both pointers'
        // coordinates.
        send(ACTION_POINTER_DOWN | 1 << ACTION_POINTER_INDEX_SHIFT, from);
        send(ACTION_MOVE, to);
        send(ACTION_POINTER_UP | 1 << ACTION_POINTER_INDEX_SHIFT, to);
        send(ACTION_UP, to[0], to[1]);
    }

    void check(PhotoItem p, float x, float y, float sx, float sy, double a) {
        assertArrayEquals(new float[]{x, y, sx, sy, (float) a}, new float[]{p.getCenterX(),
                p.getCenterY(), p.getScaleX(), p.getScaleY(), p.getAngle()}, 1e-3f);
    }

    @Test
    public void dragMovesItem() {
        // Dragging by (30,40) moves the item from (100,100) to (130,140) without scaling or
        // turning it.
        PhotoItem p = add(100, 100);
        assertTrue(drag(60, 90, 90, 130));
        check(p, 130, 140, 1, 1, 0);
    }

    @Test
    public void pinchScalesAndTurnsByMode() {
        PhotoItem p = add(100, 100);
        // In the first mode, two fingers 40 px apart side by side end 80 px apart one above the
        // other. That gives a uniform scale of 2 and an angle of π/2.
        pinch(new float[]{80, 100, 120, 100}, new float[]{100, 60, 100, 140});
        check(p, 100, 100, 2, 2, Math.PI / 2);
        v.cycleMode();
        // After one cycleMode, x and y scale apart and the angle stays put. The finger gap goes
        // from (40,40) to (80,20), so x scale becomes 2×2=4 and y scale becomes 2×0.5=1.
        pinch(new float[]{80, 80, 120, 120}, new float[]{60, 90, 140, 110});
        check(p, 100, 100, 4, 1, Math.PI / 2);
        v.cycleMode();
        // In the third mode, the fingers turn a quarter at an unchanged distance of 40. The result
        // is a uniform 2.5, and the angle is not changed.
        pinch(new float[]{80, 100, 120, 100}, new float[]{100, 80, 100, 120});
        check(p, 100, 100, 2.5f, 2.5f, Math.PI / 2);
    }

    @Test
    public void topmostPickedAndTouchedComesToTop() {
        PhotoItem a = add(100, 100), b = add(150, 100);
        // Point (125,100) lies on both items: a spans 50–150 and b spans 100–200. Only b moves,
        // which shows the later item in the list is picked first.
        drag(125, 100, 135, 100);
        check(b, 160, 100, 1, 1, 0);
        // Touching (60,100), which only a covers, moves a to the end of the list, so a is now
        // picked at (125,100).
        drag(60, 100, 60, 100);
        assertEquals(Arrays.asList(b, a), v.photos);
        drag(125, 100, 125, 110);
        check(a, 100, 110, 1, 1, 0);
    }

    AlertDialog doubleTap(float x, float y, int button) {
        // The extra 1000 ms keeps these taps apart from earlier events. The two down/up pairs, 100
        // ms apart, form the double tap.
        t += 1000;
        send(ACTION_DOWN, x, y);
        send(ACTION_UP, x, y);
        send(ACTION_DOWN, x, y);
        send(ACTION_UP, x, y);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete", shadowOf(d).getTitle());
        d.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return d;
    }

    @Test
    public void doubleTapAsksToDelete() {
        PhotoItem a = add(100, 100), b = add(300, 100);
        AlertDialog no = doubleTap(300, 100, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(Arrays.asList(a, b), v.photos);
        // A new dialog appears for the second double tap, and its positive button removes b.
        assertNotSame(no, doubleTap(300, 100, AlertDialog.BUTTON_POSITIVE));
        assertEquals(Arrays.asList(a), v.photos);
    }

    @Test
    public void inactiveIgnoresTouches() {
        PhotoItem p = add(100, 100);
        // Once inactive, the view reports touches as unhandled and the item does not move.
        v.setPhotoSorterActive(false);
        assertFalse(drag(100, 100, 150, 150));
        check(p, 100, 100, 1, 1, 0);
    }
}
