/*
 * Shows a grid of color swatches from an array of color strings: onCreateViewHolder inflates an
 * item layout into a ColorViewHolder, and onBindViewHolder paints that holder's image view with
 * the color at the bound position. The adapter keeps the array it was given and never changes it.
 */
package com.belbera.coffee.cup.photo.frame.text;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belbera.coffee.cup.photo.frame.R;

public class ColorAdapter extends RecyclerView.Adapter {

    private final String[] colors;
    private final LayoutInflater inflater;

    ColorAdapter(Context context, String[] colors) {
        this.colors = colors;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return colors.length;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        ColorViewHolder holder = createColorHolder(viewGroup, i);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder colorViewHolder, int i) {
        ColorViewHolder holder = (ColorViewHolder) colorViewHolder;
        bindColor(holder, i);
    }

    public void bindColor(ColorViewHolder holder, int position) {
        // Color.parseColor accepts forms such as "#rrggbb" and throws IllegalArgumentException on
        // a string it cannot parse, so every entry must be a valid color.
        int color = Color.parseColor(colors[position]);
        holder.swatch.setBackgroundColor(color);
    }

    public ColorViewHolder createColorHolder(ViewGroup viewGroup, int i) {
        View view = inflater.inflate(R.layout.item_text_color, viewGroup, false);
        return new ColorViewHolder(view);
    }

    class ColorViewHolder extends RecyclerView.ViewHolder {
        final ImageView swatch;

        ColorViewHolder(View v) {
            super(v);
            // The swatch is looked up once per holder, so binding only has to set its background.
            swatch = (ImageView) v.findViewById(R.id.main_color_itemView);
        }
    }
}
