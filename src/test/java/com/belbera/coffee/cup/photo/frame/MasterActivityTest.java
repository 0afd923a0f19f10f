/*
 * Drives MasterActivity through its results. The shape result and two text results must each
 * become an item, and a frame cell is picked. Save must then open ShareActivity with a PNG whose
 * pixels show the stacked squares, and a cancelled shape result must add nothing.
 */
package com.belbera.coffee.cup.photo.frame;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.widget.GridView;
import android.widget.ImageView;

import com.belbera.coffee.cup.photo.frame.multitouch.photosortr.PhotoSortrView;
import com.belbera.coffee.cup.photo.frame.text.TextActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode gives bitmaps real pixels, so compress, decode and getPixel work on actual
 * colours.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MasterActivityTest {
    private MasterActivity activity;
    private ShadowActivity shadow;

    /**
     * Takes the next activity started for a result and checks its class.
     */
    private Intent open(String expected) {
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(expected, started.intent.getComponent().getClassName());
        return started.intent;
    }

    /**
     * Writes a solid square PNG under the private file name MasterActivity reads for that request,
     * then delivers RESULT_OK with an empty intent.
     */
    private void answer(Intent request, String file, int size, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        FileOutputStream output = activity.openFileOutput(file, Activity.MODE_PRIVATE);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        output.close();
        shadow.receiveResult(request, Activity.RESULT_OK, new Intent());
    }

    /**
     * onCreate opens ShapeActivity at once; its data and extra must both carry the path passed as
     * imageUri.
     */
    private Intent start() {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        Intent fromWelcome = new Intent().putExtra("imageUri", photo.getPath());
        activity = Robolectric.buildActivity(MasterActivity.class, fromWelcome).setup().get();
        shadow = shadowOf(activity);
        Intent shape = open(ShapeActivity.class.getName());
        assertEquals(Uri.fromFile(photo), shape.getData());
        assertEquals(photo.getPath(), shape.getStringExtra("mImageUri"));
        return shape;
    }

    @Test
    public void editorJoinsShapeTextFrameAndShare() throws Exception {
        answer(start(), "editImage", 120, Color.RED);
        activity.findViewById(R.id.btn_text).performClick();
        answer(open(TextActivity.class.getName()), "myImage", 80, Color.BLUE);
        activity.findViewById(R.id.btn_text).performClick();
        answer(open(TextActivity.class.getName()), "myImage", 40, Color.GREEN);
        // One shaped photo and two texts give three items.
        assertEquals(3, ((PhotoSortrView) activity.findViewById(R.id.photoSorter)).photos.size());

        ((GridView) activity.findViewById(R.id.frameGrid)).performItemClick(null, 2, 2);
        ImageView frame = (ImageView) activity.findViewById(R.id.frameImage);
        assertEquals(R.drawable.frame3, shadowOf(frame.getDrawable()).getCreatedFromResId());

        // Clearing earlier starts leaves the share intent as the next one.
        shadow.clearNextStartedActivities();
        activity.findViewById(R.id.btn_save).performClick();
        Intent share = shadow.getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        Bitmap saved = BitmapFactory.decodeFile(share.getStringExtra("mImageUri"));
        // All three squares share the centre. 30 px right lies past green's 20 px half width but
        // inside blue's 40; 50 px lies past blue and inside red's 60; 100 px left lies outside all
        // of them.
        int x = saved.getWidth() / 2, y = saved.getHeight() / 2;
        assertEquals(Color.GREEN, saved.getPixel(x, y));
        assertEquals(Color.BLUE, saved.getPixel(x + 30, y));
        assertEquals(Color.RED, saved.getPixel(x + 50, y));
        assertEquals(0xFFFBC02D, saved.getPixel(x - 100, y));
        WelcomeActivityTest.clearProviderRoots();
        // Builds ShareActivity from the same intent to check that it opens with the saved path.
        Robolectric.buildActivity(ShareActivity.class, share).setup();
    }

    @Test
    public void cancelledShapeAddsNothing() {
        Intent shape = start();
        // A null data intent is fine because non-OK results are ignored.
        shadow.receiveResult(shape, Activity.RESULT_CANCELED, null);
        assertTrue(((PhotoSortrView) activity.findViewById(R.id.photoSorter)).photos.isEmpty());
    }
}
