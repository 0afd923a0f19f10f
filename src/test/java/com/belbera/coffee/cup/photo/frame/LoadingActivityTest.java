/*
 * Checks that the splash screen fills its progress bar, then opens WelcomeActivity and finishes. A
 * recreated splash must do this from the new instance only, and Back must stop it.
 */
package com.belbera.coffee.cup.photo.frame;

import android.os.Looper;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {

    /**
     * Waits the given wall-clock time, running whatever is queued on the main looper every 50 ms.
     */
    private static void runFor(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void splashFillsTheBarThenOpensWelcome() throws Exception {
        LoadingActivity splash = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // Six seconds is the time each test gives the splash to finish.
        runFor(6000);
        assertEquals(100, ((ProgressBar) splash.findViewById(R.id.testSummaryProgressBar)).getProgress());
        assertEquals(WelcomeActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void recreatedSplashOpensWelcomeOnce() throws Exception {
        ActivityController<LoadingActivity> controller = Robolectric.buildActivity(LoadingActivity.class).setup();
        LoadingActivity old = controller.get();
        LoadingActivity splash = controller.recreate().get();
        runFor(6000);
        assertTrue(splash != old && splash.isFinishing());
        assertEquals(WelcomeActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // The first instance must start nothing after recreation.
        assertNull(shadowOf(old).getNextStartedActivity());
    }

    @Test
    public void backCancelsTheSplash() throws Exception {
        LoadingActivity splash = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // Back is pressed before any waiting, so nothing should open afterwards.
        splash.onBackPressed();
        runFor(6000);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
