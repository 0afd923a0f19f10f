/*
 * Turns single taps on a RecyclerView's rows into OnItemClickListener callbacks.
 * onInterceptTouchEvent finds the row under the touch point and feeds the event to a
 * GestureDetector whose only override returns true on the lift of a single tap. On that event it
 * passes the row and its adapter position to the listener, then returns true to consume the event.
 * The other two callbacks are left empty.
 */
package com.belbera.coffee.cup.photo.frame;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class RecyclerItemTouchListener implements RecyclerView.OnItemTouchListener {

    GestureDetector gestureDetector;
    private RecyclerItemTouchListener.OnItemClickListener listener;
    public RecyclerItemTouchListener(Context context, RecyclerItemTouchListener.OnItemClickListener listener) {
        this.listener = listener;
        // Only onSingleTapUp is overridden to return true, so the detector reports true for the
        // tap's up event. The other callbacks keep SimpleOnGestureListener's default false.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener(){
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });

    }

    public interface OnItemClickListener {
        void onItemClick(View childView, int position);
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
        View childView = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());

        // Because of short-circuiting, the detector sees events only while a row lies under the
        // finger and a listener is set.
        if(childView!=null && listener!=null && gestureDetector.onTouchEvent(motionEvent)){
            // getChildAdapterPosition can return RecyclerView.NO_POSITION (-1), for example for a
            // row being removed, and that value is passed on as is.
            listener.onItemClick(childView,recyclerView.getChildAdapterPosition(childView) );
            return true;
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent event) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }
}
