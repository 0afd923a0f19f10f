/*
 * Fills a grid with six fixed promo icons, one ImageView per mipmap id, and reuses recycled views.
 */
package com.belbera.coffee.cup.photo.frame;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

class PromoAppAdapter extends BaseAdapter {
    private final Context context;
    /**
     * The order must match ShareActivity.packageNames, because a tap at position i opens the store
     * page for packageNames[i].
     */
    private final int[] imageIds = {
            R.mipmap.natureframe, R.mipmap.pipcollage, R.mipmap.blendcollage,
            R.mipmap.mirroreffect, R.mipmap.photo_collage, R.mipmap.magazine_collage
    };

    PromoAppAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return imageIds.length;
    }

    @Override
    public Object getItem(int position) {
        // No item object is returned. getItemId returns the position, and the position is all the
        // click handler uses.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        if (convertView == null) {
            // if it's not recycled, create a new view
            imageView = new ImageView(context);
        } else {
            // The cast holds because every view this adapter creates is an ImageView. Unlike
            // DrawableGridAdapter, no padding is set here.
            imageView = (ImageView) convertView;
        }
        imageView.setImageResource(imageIds[position]);
        return imageView;
    }
}
