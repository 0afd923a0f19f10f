/*
 * Supplies one ImageView per drawable resource id in an int array to an AdapterView, reusing
 * recycled views and setting only the image on each call.
 */
package com.belbera.coffee.cup.photo.frame;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

public class DrawableGridAdapter extends BaseAdapter {
    private final Context context;
    private int[] imageIds;

    public DrawableGridAdapter(Context context, int[] imageId) {
        this.context = context;
        // The array reference is stored as is, so later changes to its elements show up the next
        // time a view is bound.
        this.imageIds = imageId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        // Only newly created views get the 8 px padding. A recycled view keeps what it had, which
        // is the same padding because this adapter creates every view.
        if (convertView == null) {
            imageView = new ImageView(context);
            imageView.setPadding(8, 8, 8, 8);
        } else {
            imageView = (ImageView)convertView;
        }
        imageView.setImageResource(imageIds[position]);
        return imageView;
    }

    @Override
    public int getCount() {
        return imageIds.length;
    }

    @Override
    public Object getItem(int position) {
        // No item object is exposed. getItemId returns the position itself, so a position is the
        // only handle callers get.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

}
