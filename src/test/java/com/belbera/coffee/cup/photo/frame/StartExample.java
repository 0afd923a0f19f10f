/*
 * One test runs the startup path. It lets the splash finish and replays the intent the splash
 * started on WelcomeActivity, rendering each screen's decor view to an ARGB bitmap and saving it
 * as PNG.
 */
package com.belbera.coffee.cup.photo.frame;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android would: the splash runs out, the screen it asks for (Welcome) starts,
 * and each screen shown is written as a PNG into target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        Activity splash = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // The splash gets 2 s of real time and 2 s of looper time, so delays run either on threads
        // or through posted callbacks have both passed before the first snapshot.
        Thread.sleep(2000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        snapshot(splash, "target/splash.png");
        // Pumps the looper in 100 ms steps with no cap, so a splash that never finishes hangs the
        // test.
        while (!splash.isFinishing()) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Intent next = shadowOf(splash).getNextStartedActivity();
        snapshot(Robolectric.buildActivity(WelcomeActivity.class, next).setup().get(), "target/welcome.png");
    }

    private static void snapshot(Activity activity, String path) throws Exception {
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist
        // or FileOutputStream throws.
        FileOutputStream output = new FileOutputStream(path);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        output.close();
        System.out.println("wrote " + path);
    }
}
