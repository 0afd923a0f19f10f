/*
 * Text view that replaces its typeface with a bold face loaded from the asset fonts/font2.ttf in
 * each of its three constructors, so it gets that font whether built in code or inflated from XML.
 */
package com.belbera.coffee.cup.photo.frame;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class MyLoadingTextView extends AppCompatTextView {
    public MyLoadingTextView(Context context) {
        super(context);
        applyFont();
    }

    public MyLoadingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    public MyLoadingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFont();
    }

    /**
     * Each call loads a new Typeface from the asset file.
     */
    public void applyFont() {
        setTypeface(Typeface.createFromAsset(getContext().getAssets(),
                "fonts/font2.ttf"), Typeface.BOLD);
    }
}
