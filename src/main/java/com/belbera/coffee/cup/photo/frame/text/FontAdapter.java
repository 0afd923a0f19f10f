/*
 * Lists the font files named in the FontFamily string array, showing the same preview text once
 * per font, drawn in that font. Holders are made by createFontHolder and filled by bindFont, which
 * loads the font from the app's assets using the array entry at the bound position. Item positions
 * map one-to-one onto that array.
 */
package com.belbera.coffee.cup.photo.frame.text;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belbera.coffee.cup.photo.frame.R;

public class FontAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;
    private Context context;
    private String[] fontFamilies;

    public FontAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // Entries are asset paths; FontListFragment reads the same array, so a tapped position
        // picks the font previewed there.
        fontFamilies = context.getResources().getStringArray(R.array.FontFamily);
    }

    @Override
    public int getItemCount() {
        return fontFamilies.length;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        FontViewHolder holder = createFontHolder(viewGroup, i);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder fontViewHolder, int i) {
        FontViewHolder holder = (FontViewHolder) fontViewHolder;
        bindFont(holder, i);
    }

    public FontViewHolder createFontHolder(ViewGroup viewGroup, int i) {
        View view = inflater.inflate(R.layout.item_font_list, viewGroup, false);
        return new FontViewHolder(view);
    }

    public void bindFont(FontViewHolder holder, int position) {
        // A new Typeface is loaded from assets on every bind, including rebinds while scrolling,
        // and createFromAsset throws if the path is not found.
        Typeface typeface = Typeface.createFromAsset(
                context.getAssets(), fontFamilies[position]);
        holder.label.setTypeface(typeface);
        holder.label.setText(context.getResources().getString(R.string.font_preview_text));
        // Color and size are set here rather than left to the layout; the size is in scaled
        // pixels, so it follows the user's font size setting.
        holder.label.setTextColor(Color.WHITE);
        holder.label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
    }

    class FontViewHolder extends RecyclerView.ViewHolder {
        final TextView label;

        FontViewHolder(View v) {
            super(v);
            label = (TextView) v.findViewById(R.id.fontTextView);
        }
    }
}
