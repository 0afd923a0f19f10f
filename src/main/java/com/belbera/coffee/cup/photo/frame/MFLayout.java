/*
 * Masks a FrameLayout's children: setMask loads a drawable and requests a redraw, and dispatchDraw
 * composes children and mask in offscreen layers.
 */
package com.belbera.coffee.cup.photo.frame;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Draws its children through a mask drawable scaled to the layout: they show where the mask is
 * opaque and are transparent elsewhere. Without a mask the children are drawn as they are.
 */
public class MFLayout extends FrameLayout {
    private final Paint maskPaint = new Paint();
    private Drawable mask;

    public MFLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // DST_IN keeps the pixels already drawn, multiplied by the alpha of what is drawn on top,
        // which here is the mask.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    public void setMask(int drawableId) {
        mask = ContextCompat.getDrawable(getContext(), drawableId);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (mask == null) {
            super.dispatchDraw(canvas);
            return;
        }
        // The first layer gathers the children alone, so the mask cuts only them and not what lies
        // behind the layout.
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        super.dispatchDraw(canvas);
        // The mask goes into a layer of its own that is composed onto the children with DST_IN.
        canvas.saveLayer(0, 0, getWidth(), getHeight(), maskPaint);
        mask.setBounds(0, 0, getWidth(), getHeight());
        mask.draw(canvas);
        // Restoring to the first layer merges the mask layer into the children first, then the
        // masked result onto the canvas.
        canvas.restoreToCount(layer);
    }
}
