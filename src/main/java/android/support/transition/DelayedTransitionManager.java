/*
 * Runs a transition from a scene root's present look to the look it has on its next draw.
 * beginDelayedTransition pauses the transitions already running on the root and captures start
 * values with a clone of the given or default transition. It then exits the current scene and
 * registers a MultiListener. On the next pre-draw the listener captures end values, records the
 * clone in this thread's running map, resumes the paused transitions and plays the clone. If a
 * detach comes first, it resumes them and drops the start values instead; the static
 * pendingTransitions list holds each root between those two points.
 */
package android.support.transition;

import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class DelayedTransitionManager {
    /**
     * Template used when the caller passes null; it is only ever cloned here, so captured values
     * and listeners go on the copy.
     */
    private static Transition defaultTransition = new AutoTransition();
    /**
     * Per-thread map from scene root to its running transitions, held weakly so it can be
     * collected and rebuilt on demand.
     */
    private static ThreadLocal<WeakReference<ArrayMap<ViewGroup, ArrayList<Transition>>>> runningTransitionsByThread = new ThreadLocal<>();
    /**
     * Roots waiting for their pre-draw or detach callback; the contains check before each add
     * keeps at most one entry per root.
     */
    private static ArrayList<ViewGroup> pendingTransitions = new ArrayList<>();

    /**
     * Returns this thread's map, creating an empty one when none exists or the old one was
     * collected, so entries can vanish between calls.
     */
    static ArrayMap<ViewGroup, ArrayList<Transition>> getRunningTransitions() {
        WeakReference runningTransitions = runningTransitionsByThread.get();
        if (runningTransitions == null || runningTransitions.get() == null) {
            runningTransitions = new WeakReference(new ArrayMap());
            runningTransitionsByThread.set(runningTransitions);
        }
        return (ArrayMap) runningTransitions.get();
    }

    /**
     * Does nothing when the root already waits for a draw or has not been laid out yet, so a call
     * made before the first layout pass starts no transition. The view changes made after this
     * call are what the transition animates.
     */
    public static void beginDelayedTransition(ViewGroup sceneRoot, Transition transition) {
        if (!pendingTransitions.contains(sceneRoot)) {
            if (ViewCompat.isLaidOut(sceneRoot)) {
                final Transition transitionCopy;
                // The root is marked first, so further calls for it are ignored until its pre-draw
                // or detach callback clears the mark.
                pendingTransitions.add(sceneRoot);
                if (transition == null) {
                    transitionCopy = defaultTransition.clone();
                } else {
                    transitionCopy = transition.clone();
                }
                sceneChangeSetup(sceneRoot, transitionCopy);
                // Runs after sceneChangeSetup has called exit on the previous scene, and records
                // null as the root's scene.
                Scene.setCurrentScene(sceneRoot, null);
                sceneChangeRunTransition(sceneRoot, transitionCopy);
            }
        }
    }

    /**
     * One listener is registered for both pre-draw and detach, so whichever callback comes first
     * finishes the job and unregisters both.
     */
    private static void sceneChangeRunTransition(ViewGroup sceneRoot, Transition transition) {
        if (!(transition == null || sceneRoot == null)) {
            MultiListener listener = new MultiListener(transition, sceneRoot);
            sceneRoot.addOnAttachStateChangeListener(listener);
            sceneRoot.getViewTreeObserver().addOnPreDrawListener(listener);
        }
    }

    /**
     * Prepares the start state: running transitions are paused, then the new one captures start
     * values (the true argument; onPreDraw captures end values with false) before the current
     * scene exits.
     */
    private static void sceneChangeSetup(ViewGroup sceneRoot, Transition transition) {
        ArrayList<Transition> runningTransitions = getRunningTransitions().get(sceneRoot);
        // Every transition already running on this root is paused before the new one is prepared.
        if (runningTransitions != null && runningTransitions.size() > 0) {
            for (Transition running : runningTransitions) {
                running.pause(sceneRoot);
            }
        }
        if (transition != null) {
            transition.captureValues(sceneRoot, true);
        }
        Scene currScene = Scene.getCurrentScene(sceneRoot);
        if (currScene != null) {
            currScene.exit();
        }
    }

    /**
     * Starts the pending transition on the next draw and cleans up when the scene root is detached.
     */
    private static class MultiListener implements View.OnAttachStateChangeListener, ViewTreeObserver.OnPreDrawListener {
        Transition transition;
        ViewGroup sceneRoot;

        MultiListener(Transition transition, ViewGroup sceneRoot) {
            this.transition = transition;
            this.sceneRoot = sceneRoot;
        }

        /**
         * Both registrations are removed first in each callback, so the listener fires at most
         * once.
         */
        private void removeListeners() {
            sceneRoot.getViewTreeObserver().removeOnPreDrawListener(this);
            sceneRoot.removeOnAttachStateChangeListener(this);
        }

        @Override
        public boolean onPreDraw() {
            removeListeners();
            // remove returns false if detach already cleared the mark, so nothing starts then.
            if (pendingTransitions.remove(sceneRoot)) {
                ArrayList<Transition> previousRunningTransitions = null;
                // Held in a final local so the end listener below reaches this same map. Example:
                // with A running and B new, the list goes from [A] to [A, B], B captures end
                // values, A resumes and B plays; after B ends the list is [A] again.
                final ArrayMap<ViewGroup, ArrayList<Transition>> runningTransitions = getRunningTransitions();
                ArrayList<Transition> currentTransitions = runningTransitions.get(sceneRoot);
                if (currentTransitions == null) {
                    currentTransitions = new ArrayList<>();
                    runningTransitions.put(sceneRoot, currentTransitions);
                } else if (currentTransitions.size() > 0) {
                    // Snapshot taken before the new transition is added, so the loop below reaches
                    // only the earlier ones.
                    previousRunningTransitions = new ArrayList<>(currentTransitions);
                }
                currentTransitions.add(transition);
                // Removes the transition from this root's list when the callback fires, so the
                // list does not keep growing.
                transition.addListener(new TransitionListenerAdapter() {
                    @Override
                    public void onTransitionEnd(Transition transition) {
                        runningTransitions.get(sceneRoot).remove(transition);
                    }
                });
                // End values are taken only now, after layout reflects the caller's changes, and
                // before the paused transitions resume.
                transition.captureValues(sceneRoot, false);
                if (previousRunningTransitions != null) {
                    for (Transition running : previousRunningTransitions) {
                        running.resume(sceneRoot);
                    }
                }
                transition.playTransition(sceneRoot);
            }
            // Returning true lets the current draw go ahead.
            return true;
        }

        @Override
        public void onViewAttachedToWindow(View view) {
        }

        @Override
        public void onViewDetachedFromWindow(View view) {
            removeListeners();
            // Dropping the mark lets a later beginDelayedTransition on this root go ahead once it
            // is laid out again.
            pendingTransitions.remove(sceneRoot);
            // The paused transitions resume and the new one's start values are dropped, since it
            // never reaches the running list.
            ArrayList<Transition> runningTransitions = getRunningTransitions().get(sceneRoot);
            if (runningTransitions != null && runningTransitions.size() > 0) {
                for (Transition running : runningTransitions) {
                    running.resume(sceneRoot);
                }
            }
            transition.clearValues(true);
        }
    }
}
