/*
 * These tests cover the share screen. open() clears the static FileProvider roots, can write a
 * 1000x750 PNG named saved.png into the files folder, and passes its path as "mImageUri". The
 * tests check the saved message and a 200x150 thumbnail. They check that each share button opens a
 * chooser wrapping an ACTION_SEND of the picture through the app's content provider, and that a
 * promo grid item opens its store page.
 */
package com.belbera.coffee.cup.photo.frame;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {
    /**
     * The file lives in the per-test files folder, which the provider exposes as files/saved.png.
     */
    private final File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "saved.png");

    /**
     * The roots are cleared first because each test gets a fresh data folder. Stale roots would
     * map URIs into an earlier test's folder.
     */
    private ShareActivity open(boolean withPicture) throws Exception {
        WelcomeActivityTest.clearProviderRoots();
        Intent intent = new Intent();
        if (withPicture) {
            FileOutputStream output = new FileOutputStream(picture);
            // The 4:3 size is what makes the expected thumbnail 200x150.
            Bitmap.createBitmap(1000, 750, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, output);
            output.close();
            intent.putExtra("mImageUri", picture.getPath());
        }
        return Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
    }

    @Test
    public void showsMessageAndThumbnail() throws Exception {
        ShareActivity activity = open(true);
        assertEquals("Your picture is saved in the folder PhotoFrameApp",
                ((TextView) activity.findViewById(R.id.savedMessageTextView)).getText().toString());
        Bitmap thumbnail = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.imgShare)).getDrawable()).getBitmap();
        assertEquals(200, thumbnail.getWidth());
        assertEquals(150, thumbnail.getHeight());

        // Without "mImageUri", the thumbnail view gets no drawable.
        assertNull(((ImageView) open(false).findViewById(R.id.imgShare)).getDrawable());
    }

    @Test
    public void shareTargetsSendThePicture() throws Exception {
        ShareActivity activity = open(true);
        int[] buttons = {R.id.share_facebook, R.id.share_whats_app, R.id.share_instagram, R.id.share_other};
        // The packages are paired with the buttons by index. null for the last button means the
        // send intent is tied to no package.
        String[] packages = {"com.facebook.katana", "com.whatsapp", "com.instagram.android", null};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            Intent chooser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals("image/*", send.getType());
            assertEquals(packages[i], send.getPackage());
            Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
            assertEquals("content://com.belbera.coffee.cup.photo.frame.provider/files/saved.png", stream.toString());
            // The content URI must resolve to the same bytes as the file: available() on the
            // opened stream equals the file length.
            assertEquals(picture.length(), activity.getContentResolver().openInputStream(stream).available());
            // Only the second button, R.id.share_whats_app, adds EXTRA_TEXT to the send intent.
            assertEquals(buttons[i] == R.id.share_whats_app, send.hasExtra(Intent.EXTRA_TEXT));
        }
        activity.findViewById(R.id.btn_shareBack).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void promoIconOpensItsStorePage() throws Exception {
        ShareActivity activity = open(false);
        GridView grid = (GridView) activity.findViewById(R.id.promoapps);
        assertEquals(6, grid.getAdapter().getCount());
        // Clicks position 5, the last of the six items.
        grid.performItemClick(null, 5, 5);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.belbera.magazine.collage.maker",
                store.getDataString());
    }
}
