/*
 * Shows the text color page: a grid of fixed color swatches where tapping one parses its hex
 * string and sets it as the text color of the hosting TextActivity's edit field. The grid is laid
 * out by a GridLayoutManager with ten columns and spaced by SpacingDecoration, whose column count
 * comes from a resource. Positions in the adapter, the click handler and the colors array all
 * refer to the same entries.
 */
package com.belbera.coffee.cup.photo.frame.text;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belbera.coffee.cup.photo.frame.R;
import com.belbera.coffee.cup.photo.frame.RecyclerItemTouchListener;

public class TextColorFragment extends Fragment {

    private TextActivity activity;

    /**
     * Fifty entries; each must be a string that Color.parseColor accepts, or binding and tapping
     * will throw.
     */
    private String[] colors = {
            "#ffffff", "#bbbbbb", "#4e4e4e", "#212121", "#000000",
            "#ffd7cd", "#f9ab9d", "#ec5c60", "#cb3243", "#cd181f",
            "#ff0000", "#fff2ca", "#fde472", "#f3af59", "#fc7f3d",
            "#ed3f0f", "#fff1f1", "#ffe1e4", "#ffa4b9", "#ff679f",
            "#fb2c78", "#e7d5e7", "#d3a6d8", "#ba66af", "#a53b8e",
            "#65218c", "#99d2f9", "#81adea", "#2961a9", "#0e2e89",
            "#a5e7f6", "#7ce3ff", "#00b0d0", "#058bc0", "#08447e",
            "#deeee9", "#b3d0c5", "#4daf9d", "#21887c", "#0f664e",
            "#d3e5a6", "#aace87", "#a3af38", "#6d822b", "#366131",
            "#e4d9c0", "#d6c392", "#a3815a", "#72462f", "#3e3129"
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_text_color, container, false);
        RecyclerView colorGridView = (RecyclerView) rootView.findViewById(R.id.textColorRecyclerView);
        RecyclerView.ItemDecoration spacingDecoration = new SpacingDecoration(getResources().getDimensionPixelSize(R.dimen.color_grid_spacing),
                getResources().getInteger(R.integer.color_grid_columns));
        colorGridView.addItemDecoration(spacingDecoration);
        colorGridView.setLayoutManager(new GridLayoutManager(getContext(), 10));
        colorGridView.setAdapter(new ColorAdapter(activity, colors));
        colorGridView.addOnItemTouchListener(new RecyclerItemTouchListener(getContext(), new RecyclerItemTouchListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                int color = Color.parseColor(colors[position]);
                activity.editText.setTextColor(color);
            }
        }));
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (TextActivity) getActivity();
    }

    /**
     * Sets gaps between grid cells so the first column touches the left edge and the last column
     * touches the right edge, with a row gap above every row except the first.
     */
    private class SpacingDecoration extends RecyclerView.ItemDecoration {
        private int spanCount;
        private int spacing;
        /**
         * Carries over between calls: a first-column item sets it, so the next call, expected to
         * be for the second column, gets that column's left offset.
         */
        private boolean flip = false;

        SpacingDecoration(int spacing, int spanCount) {
            this.spacing = spacing;
            this.spanCount = spanCount;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            // Worked example with spacing 10, 10 columns and a 1000 pixel parent: totalSpacing is
            // 90, childWidth is (1000 - 90) / 10 = 91, and rightOffset is 1000 / 10 - 91 = 9.
            float totalSpacing = spacing * (spanCount - 1);
            int childWidth = (int) ((parent.getWidth() - totalSpacing) / spanCount);
            int rightOffset = parent.getWidth() / spanCount - childWidth;
            int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
            // The first spanCount positions form the top row and get no top gap.
            if (position < spanCount) {
                outRect.top = 0;
            } else {
                outRect.top = spacing;
            }

            // With the numbers above, the first column gets left 0 and right 9, and the last
            // column gets left 9 and right 0.
            if (position % spanCount == 0) { //first
                outRect.left = 0;
                outRect.right = rightOffset;
                flip = true;
            } else if ((position + 1) % spanCount == 0) { // last
                flip = false;
                outRect.right = 0;
                outRect.left = rightOffset;
            } else if (flip) {
                flip = false;
                outRect.left = spacing - rightOffset;
                if ((position + 2) % spanCount == 0) {
                    outRect.right = spacing - rightOffset;
                } else {
                    outRect.right = spacing / 2;
                }
            } else if ((position + 2) % spanCount == 0) {
                flip = false;
                outRect.left = spacing / 2;
                outRect.right = spacing - rightOffset;
            } else {
                flip = false;
                outRect.left = spacing / 2;
                outRect.right = spacing / 2;
            }
            // Bottom is always 0 because the space between rows comes from the top offset of the
            // row below.
            outRect.bottom = 0;
        }
    }

}
