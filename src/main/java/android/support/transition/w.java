package android.support.transition;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class w {
    private static Transition a = new AutoTransition();
    /**
     * Per-thread map from scene root to its running transitions, held weakly so it can be
     * collected and rebuilt on demand.
     */
    private static ThreadLocal<WeakReference<android.support.v4.util.ArrayMap<ViewGroup, ArrayList<Transition>>>> b = new ThreadLocal<>();
    private static ArrayList<ViewGroup> c = new ArrayList<>();

    /**
     * Returns this thread's map, creating an empty one when none exists or the old one was
     * collected, so entries can vanish between calls.
     */
    static android.support.v4.util.ArrayMap<ViewGroup, ArrayList<Transition>> a() {
        WeakReference runningTransitions = w.b.get();
        if (runningTransitions == null || runningTransitions.get() == null) {
            runningTransitions = new WeakReference(new android.support.v4.util.ArrayMap());
            w.b.set(runningTransitions);
        }
        return (android.support.v4.util.ArrayMap) runningTransitions.get();
    }

    public static void a(ViewGroup sceneRoot, Transition transition) {
        if (!w.c.contains(sceneRoot)) {
            if (android.support.v4.view.ViewCompat.isLaidOut(sceneRoot)) {
                final Transition transitionCopy;
                // The root is marked first, so further calls for it are ignored until its pre-draw
                // or detach callback clears the mark.
                w.c.add(sceneRoot);
                if (transition == null) {
                    transitionCopy = w.a.clone();
                } else {
                    transitionCopy = transition.clone();
                }
                c(sceneRoot, transitionCopy);
                Scene.setCurrentScene(sceneRoot, null);
                b(sceneRoot, transitionCopy);
            }
        }
    }

    private static void b(ViewGroup sceneRoot, Transition transition) {
        if (!(transition == null || sceneRoot == null)) {
            a listener = new a(transition, sceneRoot);
            sceneRoot.addOnAttachStateChangeListener(listener);
            sceneRoot.getViewTreeObserver().addOnPreDrawListener(listener);
        }
    }

    private static void c(ViewGroup sceneRoot, Transition transition) {
        ArrayList<Transition> runningTransitions = (ArrayList) a().get(sceneRoot);
        // Every transition already running on this root gets d() before the new one is prepared.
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
    private static class a implements View.OnAttachStateChangeListener, ViewTreeObserver.OnPreDrawListener {
        Transition a;
        ViewGroup b;

        a(Transition transition, ViewGroup sceneRoot) {
            a = transition;
            b = sceneRoot;
        }

        /**
         * Both registrations are removed first in each callback, so the listener fires at most
         * once.
         */
        private void a() {
            b.getViewTreeObserver().removeOnPreDrawListener(this);
            b.removeOnAttachStateChangeListener(this);
        }

        @Override
        public boolean onPreDraw() {
            a();
            // remove returns false if detach already cleared the mark, so nothing starts then.
            if (w.c.remove(b)) {
                ArrayList<Transition> previousRunningTransitions = null;
                final android.support.v4.util.ArrayMap<ViewGroup, ArrayList<Transition>> runningTransitions = w.a();
                ArrayList<Transition> currentTransitions = (ArrayList) runningTransitions.get(b);
                if (currentTransitions == null) {
                    currentTransitions = new ArrayList<>();
                    runningTransitions.put(b, currentTransitions);
                } else if (currentTransitions.size() > 0) {
                    // Snapshot taken before the new transition is added, so the loop below reaches
                    // only the earlier ones.
                    previousRunningTransitions = new ArrayList<>(currentTransitions);
                }
                currentTransitions.add(a);
                // Removes the transition from this root's list when the callback fires, so the
                // list does not keep growing.
                a.addListener(new TransitionListenerAdapter() {
                    @Override
                    public void onTransitionEnd(Transition transition) {
                        ((ArrayList) runningTransitions.get(a.this.b)).remove(transition);
                    }
                });
                a.captureValues(b, false);
                if (previousRunningTransitions != null) {
                    for (Transition running : previousRunningTransitions) {
                        running.resume(b);
                    }
                }
                a.playTransition(b);
            }
            // Returning true lets the current draw go ahead.
            return true;
        }

        @Override
        public void onViewAttachedToWindow(View view) {
        }

        @Override
        public void onViewDetachedFromWindow(View view) {
            a();
            w.c.remove(b);
            ArrayList<Transition> runningTransitions = (ArrayList) w.a().get(b);
            if (runningTransitions != null && runningTransitions.size() > 0) {
                for (Transition running : runningTransitions) {
                    running.resume(b);
                }
            }
            a.clearValues(true);
        }
    }
}
