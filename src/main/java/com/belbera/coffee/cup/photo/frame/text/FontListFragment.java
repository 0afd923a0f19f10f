/*
 * Shows the font list page: a vertical list backed by FontAdapter, where tapping a row loads that
 * font from assets and applies it to the hosting TextActivity's edit text. The activity reference
 * is taken in onCreate, which runs before onCreateView.
 */
package com.belbera.coffee.cup.photo.frame.text;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belbera.coffee.cup.photo.frame.R;
import com.belbera.coffee.cup.photo.frame.RecyclerItemTouchListener;

public class FontListFragment extends Fragment {

    private TextActivity activity;
    private String fontFamilies[];

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_fontlist, container, false);
        RecyclerView fontListView = (RecyclerView) rootView.findViewById(R.id.fontListView);
        fontListView.setAdapter(new FontAdapter(activity));
        fontListView.setLayoutManager(new LinearLayoutManager(activity));
        // Rows react through a touch listener on the list rather than through click listeners in
        // the adapter.
        fontListView.addOnItemTouchListener(new RecyclerItemTouchListener(getContext(), new RecyclerItemTouchListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Typeface typeface = Typeface.createFromAsset(
                        activity.getAssets(), fontFamilies[position]);
                activity.editText.setTypeface(typeface);
            }
        }));
        // Filled after the listener is attached, which works because no tap can arrive before this
        // view is returned; positions index the same array that FontAdapter previews.
        fontFamilies = getResources().getStringArray(R.array.FontFamily);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException if the fragment is hosted by any other activity.
        activity = (TextActivity) getActivity();
    }
}
