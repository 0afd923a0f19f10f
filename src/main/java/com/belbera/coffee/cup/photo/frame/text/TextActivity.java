/*
 * Lets the user type text into an edit field and style it, then saves the preview area as a PNG
 * image. A tab bar over a view pager offers four pages (keyboard, font list, text colors, text
 * style), and the font and color pages change the shared editText directly. A layout listener
 * measures the soft keyboard's height and sizes the pager to it, so the pages fill the space the
 * keyboard takes. Done hides the cursor and keyboard, writes the preview to a private file, sets
 * the result and shows an interstitial ad before finishing; Cancel just finishes.
 */
package com.belbera.coffee.cup.photo.frame.text;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belbera.coffee.cup.photo.frame.InterstitialAdManager;
import com.belbera.coffee.cup.photo.frame.R;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class TextActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Package-private so the font and color fragments can set its typeface and color.
     */
    EditText editText;
    private InterstitialAdManager adController;
    private RelativeLayout previewLayout;
    private TabLayout tabLayout;
    private InputMethodManager inputMethodManager;
    private ViewPager viewPager;

    /**
     * One icon per tab, in the same order the pages are added in setupPager.
     */
    private int[] tabIcons = {
            R.drawable.selector_keybord,
            R.drawable.selector_font,
            R.drawable.btn_color,
            R.drawable.selector_textstyle_setting
    };


    private void setupPager(ViewPager viewPager) {
        // Pages are added in tab order; tabIcons and the onTabSelected switch both depend on this
        // order.
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new KeyboardFragment());
        adapter.addFragment(new FontListFragment());
        adapter.addFragment(new TextColorFragment());
        adapter.addFragment(new TextStyleFragment());
        viewPager.setAdapter(adapter);
    }

    private void observeKeyboard(final View view) {
        ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
        // Runs after every layout pass, so the pager is resized each time the keyboard opens or
        // the layout changes; the listener is never removed.
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Point p = new Point();
                TextActivity.this.getWindowManager().getDefaultDisplay().getSize(p);
                Rect r = new Rect();
                view.getWindowVisibleDisplayFrame(r);
                // Display height minus the bottom of the visible area is the height covered by the
                // keyboard; for example, a 1920 pixel display with a visible bottom at 1100 gives
                // 820.
                int keyboardHeight = p.y - r.bottom;
                resizePager(keyboardHeight);
            }
        });
    }

    private boolean saveImage(View v) {
        // Needs a laid-out view, because a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Drawable bgDrawable = v.getBackground();
        // A background set is drawn first; the view and its children are always drawn over it.
        if (bgDrawable != null) {
            bgDrawable.draw(canvas);
        }
        v.draw(canvas);
        //saves created previewLayout to disk
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] bytearray = stream.toByteArray();

            // Saved under a fixed name in the app's private storage; MODE_PRIVATE replaces any
            // earlier file with that name.
            FileOutputStream output = openFileOutput("myImage", Context.MODE_PRIVATE);
            try {
                output.write(bytearray);
            } finally {
                output.close();
            }
            return true;
        } catch (Exception e) {
            // Failures are printed and reported, so onClick does not return RESULT_OK.
            e.printStackTrace();
            return false;
        }
    }

    private void resizePager(int height) {
        // Heights of 100 pixels or less, such as a 40 pixel gap from system bars, count as no
        // keyboard and leave the pager's size as it is. Once sized, the pager keeps its last
        // keyboard height after the keyboard closes.
        if (height > 100) {
            LinearLayout.LayoutParams pager_params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    height
            );
            viewPager.setLayoutParams(pager_params);
        }
    }

    private void setupTabs() {
        // Tabs exist only after setupWithViewPager has made them from the adapter, so this must
        // run after that call.
        if (tabLayout != null) {
            for (int i = 0; i < tabIcons.length; i++) {
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                if (tab != null) {
                    tab.setIcon(tabIcons[i]);
                }
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                finish();
                break;
            case R.id.btn_done:
                // Hiding the cursor before the capture keeps it out of the saved bitmap.
                editText.setCursorVisible(false);
                editText.setInputType(editText.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);

                boolean saved = saveImage(previewLayout);
                // The result is set before finish so the caller receives RESULT_OK once saved.
                setResult(saved ? RESULT_OK : RESULT_CANCELED, new Intent());
                // The ad is asked to show whether or not saving worked.
                adController.showAd();
                finish();
                break;
        }
    }

    private class TabPagerAdapter extends FragmentPagerAdapter {
        /**
         * Holds the same fragment instances for the adapter's lifetime; getItem hands them out by
         * position.
         */
        private final List<Fragment> fragments = new ArrayList<Fragment>();

        TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        private void addFragment(Fragment fragment) {
            fragments.add(fragment);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_text);
        adController = new InterstitialAdManager(this);
        previewLayout = ((RelativeLayout) findViewById(R.id.textPreviewLyt));
        viewPager = ((ViewPager) findViewById(R.id.contentViewPager));
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View parentLayout = findViewById(R.id.parentLayout);
        editText = ((EditText) findViewById(R.id.editText));
        // Focus is requested and the keyboard forced open, so typing can start at once on the
        // first tab.
        editText.requestFocus();
        editText.setFocusableInTouchMode(true);
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY); //open Keyboard
        setupPager(viewPager);

        tabLayout = ((TabLayout) findViewById(R.id.tabs));
        // Creates one tab per adapter page; the icons are set afterwards by setupTabs.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Only the keyboard tab shows the soft keyboard; the others hide it, so their page
                // is visible in its space.
                switch (tab.getPosition()) {
                    case 0:
                        inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
                        break;
                    case 1:
                        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                        break;
                    case 2:
                        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                        break;
                    case 3:
                        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        setupTabs();
        observeKeyboard(parentLayout);

        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_done).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        // Loads an ad each time the activity resumes, before the base class resumes, so one may be
        // ready by the time Done is tapped.
        if (adController != null) {
            adController.loadAd();
        }

        super.onResume();
    }

}
