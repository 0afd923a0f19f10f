/*
 * These Robolectric tests use native graphics to drive the shape-mask editor. photo() writes a
 * solid red JPEG into the cache folder, with an EXIF orientation tag if asked, and open() starts
 * ShapeActivity on that file. open() then blocks in until() until the activity has loaded its
 * bitmaps and laid out a square capture area. The tests check how the loaded bitmap is scaled and
 * turned, how touches change the image matrix, that each shape mask clips the photo's alpha, the
 * crop round trip and the done and cancel results. They also call the static BitmapScaler
 * rectangle math and applyExifOrientation directly.
 */
package com.belbera.coffee.cup.photo.frame;

import android.app.Activity;
import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.support.media.ExifInterface;
import android.view.*;
import android.view.MotionEvent.*;
import com.belbera.coffee.cup.photo.frame.BitmapScaler.ScaleType;
import com.theartofdev.edmodo.cropper.CropActivity;
import java.io.*;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShapeActivityTest {

    /**
     * Polls at most 500 times. Each round sleeps 20 ms of real time and then advances the paused
     * main looper by 20 ms, so both background threads and callbacks posted to the main thread can
     * progress. The wait is capped at about 10 s, and the final assert fails the test if the
     * condition still does not hold.
     */
    static void until(BooleanSupplier c) throws Exception {
        for (int i = 0; i < 500 && !c.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(c.getAsBoolean());
    }

    /**
     * Any exif value of zero or below leaves the file without an orientation tag. Two photos of
     * the same size share one file name, so the later call overwrites the earlier file.
     */
    static File photo(int w, int h, int exif) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        // The name carries the size, so photo(600, 300, 6) writes "600x300.jpg".
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), w + "x" + h + ".jpg");
        FileOutputStream out = new FileOutputStream(f);
        b.compress(Bitmap.CompressFormat.JPEG, 95, out);
        out.close();
        // The tag is added to the finished JPEG by saveAttributes, which rewrites the file in
        // place after the stream has been closed.
        if (exif > 0) {
            ExifInterface e = new ExifInterface(f.getPath());
            e.setAttribute(ExifInterface.TAG_ORIENTATION, "" + exif);
            e.saveAttributes();
        }
        return f;
    }

    /**
     * The file goes in twice, as the intent data URI and as the "mImageUri" path extra. Neither
     * resultBitmap nor a square captureLayout is ready straight after setup(), so the wait is
     * needed before any test reads them.
     */
    static ShapeActivity open(File f) throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ShapeActivity.class)
                .setData(Uri.fromFile(f)).putExtra("mImageUri", f.getPath());
        ShapeActivity a = Robolectric.buildActivity(ShapeActivity.class, i).setup().get();
        until(() -> a.resultBitmap != null && a.captureLayout.getWidth() == a.captureLayout.getHeight());
        return a;
    }

    /**
     * The expected long side of the loaded bitmap is the smaller screen side divided by 0.65, with
     * the fraction dropped. For example, a 320x470 screen gives 320 / 0.65 = 492.3, so 492.
     */
    static int box(Activity a) {
        android.util.DisplayMetrics m = a.getResources().getDisplayMetrics();
        return (int) (Math.min(m.widthPixels, m.heightPixels) / 0.65);
    }

    /**
     * Takes the coordinates as flat x,y pairs, one pair per pointer. Pointer ids run from 0 in
     * pair order, and the action may carry a pointer index in its shifted bits.
     */
    static MotionEvent ev(int action, float... xy) {
        int n = xy.length / 2;
        PointerProperties[] p = new PointerProperties[n];
        PointerCoords[] c = new PointerCoords[n];
        for (int i = 0; i < n; i++) {
            p[i] = new PointerProperties();
            p[i].id = i;
            c[i] = new PointerCoords();
            c[i].x = xy[2 * i];
            c[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(0, 0, action, n, p, c, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /**
     * Accepts a pixel that is fully opaque, has red above 240, and has the top nibble of both
     * green and blue at zero, so JPEG noise up to 15 is tolerated. For example, 0xFFFA0805 passes,
     * but 0xFFFA1005 fails because its green is 0x10.
     */
    static boolean red(int c) {
        return c >>> 24 == 255 && Color.red(c) > 240 && (c & 0xF0F0) == 0;
    }

    /**
     * Clicks done and waits for the activity to finish with RESULT_OK. It then decodes the
     * "editImage" file that the activity wrote into its private files folder.
     */
    static Bitmap saved(ShapeActivity a) throws Exception {
        a.findViewById(R.id.btn_done).performClick();
        until(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        return BitmapFactory.decodeFile(a.getFileStreamPath("editImage").getPath());
    }

    @Test
    public void loadsScaledAndTurned() throws Exception {
        // An untagged 1800x900 photo is scaled so that its long side equals box and its 2:1 ratio
        // is kept. With box 492, that is 492x246, because box / 2 uses integer division.
        ShapeActivity a = open(photo(1800, 900, 0));
        int box = box(a);
        assertEquals(box, a.sourceBitmap.getWidth());
        assertEquals(box / 2, a.sourceBitmap.getHeight());
        // Orientation 6 swaps width and height. The smaller 600x300 source is also scaled up, so
        // its long side still reaches box.
        a = open(photo(600, 300, 6));
        assertEquals(box / 2, a.sourceBitmap.getWidth());
        assertEquals(box, a.sourceBitmap.getHeight());
    }

    @Test
    public void dragMovesAndSpreadScales() throws Exception {
        ShapeActivity a = open(photo(400, 400, 0));
        View v = a.mainImage;
        // A one-finger drag from (10,10) to (60,30) must leave a translation of exactly (50,20).
        // This means the matrix starts with no translation after opening.
        v.dispatchTouchEvent(ev(MotionEvent.ACTION_DOWN, 10, 10));
        v.dispatchTouchEvent(ev(MotionEvent.ACTION_MOVE, 60, 30));
        float[] m = new float[9];
        a.mainImage.getImageMatrix().getValues(m);
        assertEquals(50, m[Matrix.MTRANS_X], 0.01);
        assertEquals(20, m[Matrix.MTRANS_Y], 0.01);
        // This starts a new gesture. A second finger lands at (200,100), 100 px from the first,
        // and the fingers then spread to 200 px apart (50 to 250), which doubles both scale
        // values.
        v.dispatchTouchEvent(ev(MotionEvent.ACTION_DOWN, 100, 100));
        v.dispatchTouchEvent(ev(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 100));
        v.dispatchTouchEvent(ev(MotionEvent.ACTION_MOVE, 50, 100, 250, 100));
        a.mainImage.getImageMatrix().getValues(m);
        assertEquals(2, m[Matrix.MSCALE_X], 0.01);
        assertEquals(2, m[Matrix.MSCALE_Y], 0.01);
    }

    @Test
    public void masksClipThePhoto() throws Exception {
        ShapeActivity a = open(photo(1000, 1000, 0));
        int[] btns = {R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5, R.id.btn6};
        int[] shapes = {R.drawable.shape1, R.drawable.shape2, R.drawable.shape3, R.drawable.shape4, R.drawable.shape5, R.drawable.shape6};
        View layout = a.findViewById(R.id.imageLayout);
        // For each shape, the layout is drawn into a w×w bitmap, using its width for both sides,
        // and the shape drawable is drawn into a blank copy of the same size. On a 5-pixel grid,
        // their alphas must agree within 2, so the photo shows only where the mask is opaque.
        for (int k = 0; k < 6; k++) {
            a.findViewById(btns[k]).performClick();
            int w = layout.getWidth();
            Bitmap out = Bitmap.createBitmap(w, w, Bitmap.Config.ARGB_8888);
            Bitmap mask = out.copy(out.getConfig(), true);
            layout.draw(new Canvas(out));
            Drawable d = a.getDrawable(shapes[k]);
            d.setBounds(0, 0, w, w);
            d.draw(new Canvas(mask));
            for (int x = 0; x < w; x += 5)
                for (int y = 0; y < w; y += 5)
                    assertEquals(k + ":" + x + "," + y, mask.getPixel(x, y) >>> 24, out.getPixel(x, y) >>> 24, 2);
        }
        // The last shape chosen stays in effect when saving. Its transparent corner reads back as
        // 0, while the centre keeps the red photo.
        Bitmap s = saved(a);
        assertEquals(0, s.getPixel(2, 2));
        assertTrue(red(s.getPixel(s.getWidth() / 2, s.getHeight() / 2)));
    }

    @Test
    public void cropLoadsTheSquare() throws Exception {
        // Crop starts an activity for result with code 203. The test runs the real crop activity
        // on that same intent and feeds its result code and intent back unchanged. The cropped
        // square then reloads as a box×box sourceBitmap.
        ShapeActivity a = open(photo(1800, 900, 0));
        a.findViewById(R.id.btn_crop).performClick();
        ShadowActivity.IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(203, req.requestCode);
        Activity crop = Robolectric.buildActivity(CropActivity.class, req.intent).setup().get();
        shadowOf(a).receiveResult(req.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        until(() -> a.sourceBitmap.getHeight() == a.sourceBitmap.getWidth());
        assertEquals(box(a), a.sourceBitmap.getWidth());
    }

    @Test
    public void doneSavesCancelDrops() throws Exception {
        // With no shape chosen, the saved corner pixel (2,2) is still red, unlike after the shape
        // in masksClipThePhoto.
        Bitmap s = saved(open(photo(1000, 1000, 0)));
        assertTrue(red(s.getPixel(2, 2)));
        ShapeActivity a = open(photo(1000, 1000, 0));
        // Cancel finishes at once, with no wait. It leaves RESULT_CANCELED and no result intent.
        a.findViewById(R.id.btn_cancel).performClick();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        assertNull(shadowOf(a).getResultIntent());
    }

    @Test
    public void scalerRectsAndExifTurns() {
        // In CROP mode, a 400x200 source for a 100x100 target yields the centred 200x200 square
        // starting at x=100, and a portrait source is centred vertically instead. FIT keeps the
        // whole source rectangle.
        assertEquals(new Rect(100, 0, 300, 200), BitmapScaler.computeCropRect(400, 200, 100, 100, ScaleType.CROP));
        assertEquals(new Rect(0, 100, 200, 300), BitmapScaler.computeCropRect(200, 400, 100, 100, ScaleType.CROP));
        assertEquals(new Rect(0, 0, 400, 200), BitmapScaler.computeCropRect(400, 200, 100, 100, ScaleType.FIT));
        // For a 200x200 target, computeFitRect in FIT mode scales 500x375 by 0.4 to 200x150. In
        // CROP mode with a 200x100 target, it returns the target size itself.
        assertEquals(new Rect(0, 0, 200, 150), BitmapScaler.computeFitRect(500, 375, 200, 200, ScaleType.FIT));
        assertEquals(new Rect(0, 0, 150, 200), BitmapScaler.computeFitRect(375, 500, 200, 200, ScaleType.FIT));
        assertEquals(new Rect(0, 0, 200, 100), BitmapScaler.computeFitRect(500, 375, 200, 100, ScaleType.CROP));
        // where pixel (0,0) of 3x2 goes for orientations 2..8
        int[][] at = {{2, 0}, {2, 1}, {0, 1}, {0, 0}, {1, 0}, {1, 2}, {0, 2}};
        // Orientations 1 and 9 return the same bitmap untouched. For 2 to 8, the input is
        // recycled, and 5 to 8 turn the 3x2 image into 2x3. For example, orientation 6 moves the
        // red pixel to (1,0), which is the image turned a quarter clockwise.
        for (int o = 1; o <= 9; o++) {
            Bitmap b = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
            b.eraseColor(Color.BLUE);
            b.setPixel(0, 0, Color.RED);
            Bitmap r = ShapeActivity.applyExifOrientation(b, o);
            if (o == 1 || o == 9) {
                assertSame(b, r);
                continue;
            }
            assertTrue(b.isRecycled());
            assertEquals(o + "", o < 5 ? 3 : 2, r.getWidth());
            assertEquals(Color.RED, r.getPixel(at[o - 2][0], at[o - 2][1]));
        }
    }
}
