/*
 * Follows one delayed transition with the default AutoTransition from begin to end on a laid-out
 * root.
 */
package android.support.transition;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DelayedTransitionTest {

    @Test
    public void transitionStartsOnPreDrawAndLeavesTheListWhenItEnds() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        View child = new View(activity);
        root.addView(child, 50, 50);
        activity.setContentView(root);
        // Idling runs the layout pass; before it isLaidOut is false and beginDelayedTransition
        // would do nothing.
        shadowOf(Looper.getMainLooper()).idle();

        DelayedTransitionManager.beginDelayedTransition(root, null);
        child.setVisibility(View.INVISIBLE);
        // Before the pre-draw the root has no running list at all.
        assertNull(DelayedTransitionManager.getRunningTransitions().get(root));
        // Dispatching the pre-draw by hand triggers MultiListener, which adds the clone.
        root.getViewTreeObserver().dispatchOnPreDraw();
        assertEquals(1, DelayedTransitionManager.getRunningTransitions().get(root).size());

        // Two seconds of looper time let the transition end; its end listener empties the list but
        // leaves it in the map.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(DelayedTransitionManager.getRunningTransitions().get(root).isEmpty());
    }
}
