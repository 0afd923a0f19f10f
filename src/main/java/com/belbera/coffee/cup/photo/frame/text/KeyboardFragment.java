/*
 * Supplies the first tab's page as a plain inflated layout; the soft keyboard itself is opened and
 * closed by TextActivity when tabs change.
 */
package com.belbera.coffee.cup.photo.frame.text;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belbera.coffee.cup.photo.frame.R;

public class KeyboardFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_keyboard, container, false);
    }
}
