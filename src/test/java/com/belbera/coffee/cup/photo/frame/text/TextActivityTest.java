/*
 * These tests cover the text editor with native graphics. Four tabs switch pages: the first shows
 * the soft keyboard, and the others hold the font list, the colour grid and the style controls.
 * Taps and clicks on those pages change editText. Done renders the preview layout to a PNG file,
 * "myImage", in private storage, while cancel returns nothing. The helpers select tabs and idle
 * the main looper, tap recycler children with real touch events, and compare typefaces by
 * measuring a sample string.
 */
package com.belbera.coffee.cup.photo.frame.text;

import android.app.Activity;
import android.graphics.*;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.view.inputmethod.InputMethodManager;
import android.widget.*;

import com.belbera.coffee.cup.photo.frame.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextActivityTest {
    private TextActivity a;
    private TabLayout tabs;

    @Before
    public void setUp() {
        a = Robolectric.buildActivity(TextActivity.class).setup().get();
        tabs = a.findViewById(R.id.tabs);
        idle();
    }

    private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    /**
     * Idles after selecting the tab so the page's views are attached before findViewById looks for
     * them.
     */
    private View page(int i, int id) {
        tabs.getTabAt(i).select();
        idle();
        return a.findViewById(id);
    }

    /**
     * Taps at the child's centre, using getX/getY relative to the RecyclerView. The DOWN and UP
     * are 50 ms apart, so the item's touch handling sees a tap.
     */
    private static void tap(RecyclerView rv, View c) {
        long t = SystemClock.uptimeMillis();
        float x = c.getX() + c.getWidth() / 2f, y = c.getY() + c.getHeight() / 2f;
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /**
     * Two typefaces count as the same when they give the same width for a fixed string at text
     * size 40.
     */
    private static float w(Typeface t) {
        Paint p = new Paint();
        p.setTextSize(40);
        p.setTypeface(t);
        return p.measureText("Wil mm 12");
    }

    @Test
    public void tabsWithIconsAndKeyboard() {
        assertEquals(4, tabs.getTabCount());
        int[] icons = {R.drawable.selector_keybord, R.drawable.selector_font, R.drawable.btn_color,
                R.drawable.selector_textstyle_setting};
        for (int i = 0; i < 4; i++)
            assertEquals(icons[i], shadowOf(tabs.getTabAt(i).getIcon()).getCreatedFromResId());
        InputMethodManager imm = (InputMethodManager) a.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // For each other tab, returning to the first tab shows the keyboard and leaving it hides
        // the keyboard again.
        for (int i = 1; i < 4; i++) {
            tabs.getTabAt(0).select();
            idle();
            assertTrue(shadowOf(imm).isSoftInputVisible());
            tabs.getTabAt(i).select();
            idle();
            assertFalse(shadowOf(imm).isSoftInputVisible());
        }
    }

    @Test
    public void fontTapSetsTypeface() {
        RecyclerView rv = (RecyclerView) page(1, R.id.fontListView);
        String[] fonts = a.getResources().getStringArray(R.array.FontFamily);
        // Every font is attached as a child, in array order. Child i must preview font i, and
        // tapping it must give editText the same typeface.
        assertEquals(fonts.length, rv.getChildCount());
        for (int i = 0; i < fonts.length; i++) {
            float want = w(Typeface.createFromAsset(a.getAssets(), fonts[i]));
            assertEquals(want, w(((TextView) rv.getChildAt(i)).getTypeface()), 0.01);
            tap(rv, rv.getChildAt(i));
            assertEquals(want, w(a.editText.getTypeface()), 0.01);
        }
    }

    @Test
    public void colourTapColoursText() {
        RecyclerView rv = (RecyclerView) page(2, R.id.textColorRecyclerView);
        // The 50 colours sit in 10 columns, so child 17 is row 1, column 7. Its background colour
        // must become the text colour.
        assertEquals(50, rv.getAdapter().getItemCount());
        assertEquals(10, ((GridLayoutManager) rv.getLayoutManager()).getSpanCount());
        View c = rv.getChildAt(17);
        tap(rv, c);
        assertEquals(((ColorDrawable) c.getBackground()).getColor(), a.editText.getCurrentTextColor());
    }

    @Test
    public void spacingDecorationOffsets() {
        RecyclerView rv = (RecyclerView) page(2, R.id.textColorRecyclerView);
        RecyclerView.LayoutManager lm = rv.getLayoutManager();
        int s = a.getResources().getDimensionPixelSize(R.dimen.color_grid_spacing), pw = rv.getWidth();
        // r is the difference between a plain tenth of the width and a tenth of the width left
        // after nine gaps. For example, pw=1000 and s=10 give 100 − 91 = 9. Column 0 then gets
        // left 0 and right 9, column 1 gets 1 and 5, column 4 gets 5 and 5, column 8 gets 5 and 1,
        // and column 9 gets 9 and 0.
        int r = pw / 10 - (int) ((pw - 9f * s) / 10);
        int[][] want = {{0, 0, r}, {1, s - r, s / 2}, {4, s / 2, s / 2}, {8, s / 2, s - r}, {9, r, 0}};
        for (int[] e : want) {
            View c = rv.getChildAt(e[0]);
            assertEquals(e[1], lm.getLeftDecorationWidth(c));
            assertEquals(e[2], lm.getRightDecorationWidth(c));
            assertEquals(0, lm.getTopDecorationHeight(c));
        }
        // Only rows after the first get a top gap of s. Child 10 starts row 1, at column 0, so its
        // left gap is 0.
        assertEquals(s, lm.getTopDecorationHeight(rv.getChildAt(10)));
        assertEquals(0, lm.getLeftDecorationWidth(rv.getChildAt(10)));
    }

    @Test
    public void styleToggles() {
        ViewGroup root = (ViewGroup) page(3, R.id.fontSizeSeekBar).getParent();
        EditText e = a.editText;
        root.findViewById(R.id.btn_bold).performClick();
        // Bold and italic toggle independently of each other, and pressing bold twice returns to
        // NORMAL.
        assertEquals(Typeface.BOLD, e.getTypeface().getStyle());
        root.findViewById(R.id.btn_italic).performClick();
        assertEquals(Typeface.BOLD_ITALIC, e.getTypeface().getStyle());
        root.findViewById(R.id.btn_bold).performClick();
        assertEquals(Typeface.ITALIC, e.getTypeface().getStyle());
        root.findViewById(R.id.btn_italic).performClick();
        assertEquals(Typeface.NORMAL, e.getTypeface().getStyle());
        root.findViewById(R.id.btn_bold).performClick();
        root.findViewById(R.id.btn_bold).performClick();
        assertEquals(Typeface.NORMAL, e.getTypeface().getStyle());
        root.findViewById(R.id.btn_underline).performClick();
        assertTrue((e.getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG) != 0);
        root.findViewById(R.id.btn_underline).performClick();
        assertEquals(0, e.getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG);
        // Each row lists a button, the gravity it must set and its hover drawable. After a click,
        // only the clicked button shows its hover drawable.
        int[][] al = {{R.id.btn_left_align, Gravity.START, R.drawable.ic_left_align_hover},
                {R.id.btn_center_align, Gravity.CENTER, R.drawable.ic_center_align_hover},
                {R.id.btn_right_align, Gravity.END, R.drawable.ic_right_align_hover}};
        for (int[] g : al) {
            root.findViewById(g[0]).performClick();
            // The mask keeps the expected bits plus the relative flag, so START and END are not
            // mistaken for plain LEFT and RIGHT.
            assertEquals(g[1], e.getGravity() & (g[1] | Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK));
            for (int[] o : al)
                assertEquals(o == g, shadowOf(((ImageView) root.findViewById(o[0])).getDrawable())
                        .getCreatedFromResId() == g[2]);
        }
        SeekBar bar = root.findViewById(R.id.fontSizeSeekBar);
        float sp = a.getResources().getDisplayMetrics().scaledDensity;
        // A progress of 30 gives 30 sp, but a progress of 5 gives 12 sp rather than 5.
        bar.setProgress(30);
        assertEquals(30 * sp, e.getTextSize(), 0.01);
        bar.setProgress(5);
        assertEquals(12 * sp, e.getTextSize(), 0.01);
    }

    /**
     * Counts only exact white pixels, since the text is expected to be drawn in pure white.
     */
    private static int white(Bitmap b) {
        int lit = 0;
        for (int y = 0; y < b.getHeight(); y++)
            for (int x = 0; x < b.getWidth(); x++)
                if (b.getPixel(x, y) == Color.WHITE) lit++;
        return lit;
    }

    @Test
    public void doneWithABackgroundKeepsTheText() throws Exception {
        a.editText.setText("Hello");
        // With a blue preview background, the saved corner pixel must be blue and the white text
        // must still be drawn.
        a.findViewById(R.id.textPreviewLyt).setBackgroundColor(Color.BLUE);
        idle();
        a.findViewById(R.id.btn_done).performClick();
        Bitmap b = BitmapFactory.decodeStream(a.openFileInput("myImage"));
        assertEquals(Color.BLUE, b.getPixel(0, 0));
        assertTrue(white(b) > 50);
    }

    @Test
    public void doneSavesPngAndCancelReturnsNothing() throws Exception {
        a.editText.setText("Hello");
        idle();
        View preview = a.findViewById(R.id.textPreviewLyt);
        a.findViewById(R.id.btn_done).performClick();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // Bytes 1 to 3 of a PNG signature spell "PNG", which shows the file is written as PNG.
        byte[] png = new byte[4];
        a.openFileInput("myImage").read(png);
        assertEquals("PNG", new String(png, 1, 3));
        Bitmap b = BitmapFactory.decodeStream(a.openFileInput("myImage"));
        // The saved image has exactly the size of the preview layout.
        assertEquals(preview.getWidth(), b.getWidth());
        assertEquals(preview.getHeight(), b.getHeight());
        assertTrue(white(b) > 50);
        // A fresh activity is cancelled here, so its result carries no earlier done.
        TextActivity c = Robolectric.buildActivity(TextActivity.class).setup().get();
        c.findViewById(R.id.btn_cancel).performClick();
        assertTrue(c.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(c).getResultCode());
        assertNull(shadowOf(c).getResultIntent());
    }
}
