/*
 * Supplies the style panel for the text editor, with buttons and a seek bar that change the
 * typeface, underline, alignment and size of the host TextActivity's editText. onCreate caches the
 * host activity, onCreateView wires every control to it, and onClick and the seek bar listener
 * apply each change straight to that text field. The fragment keeps its own bold, italic,
 * underline and size state, and picks the icons and the typeface style from those flags rather
 * than reading them back from the field. Alignment keeps no flag, and only its icons mark the
 * active choice.
 */
package com.belbera.coffee.cup.photo.frame.text;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belbera.coffee.cup.photo.frame.R;

public class TextStyleFragment extends Fragment implements
        View.OnClickListener {
    /**
     * Found in onCreateView and null until then, so onClick and resetAlignmentIcons depend on the
     * view having been created.
     */
    private ImageView boldButton,
            italicButton,
            underlineButton,
            rightAlignButton,
            leftAlignButton,
            centerAlignButton;

    /**
     * onClick reads isBold and isItalic together to pick the combined Typeface style, so each flag
     * must change only along with its matching setTypeface call and icon.
     */
    private boolean isUnderlined = false,
            isBold = false,
            isItalic = false;
    /**
     * Held on the fragment rather than the view, so a recreated view restores the seek bar and
     * preview from it.
     */
    private float fontSize = 45f;
    private SeekBar fontSizeSeekBar;
    private TextActivity textActivity;


    /**
     * Puts all three alignment icons back to their plain drawables, so after a click only the
     * chosen button shows its hover drawable.
     */
    private void resetAlignmentIcons() {
        leftAlignButton.setImageResource(R.drawable.ic_left_align);
        centerAlignButton.setImageResource(R.drawable.ic_center_align);
        rightAlignButton.setImageResource(R.drawable.ic_right_align);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast requires a TextActivity host, and any other host throws ClassCastException
        // here. Caching it in onCreate makes it available before the listeners set up in
        // onCreateView can run.
        textActivity = (TextActivity) getActivity();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle bundle) {
        // attachToRoot is false because the container only supplies layout params and the returned
        // view is attached by the fragment system.
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_text_style, container, false);

        boldButton = (ImageView) rootView.findViewById(R.id.btn_bold);
        boldButton.setOnClickListener(this);

        italicButton = (ImageView) rootView.findViewById(R.id.btn_italic);
        italicButton.setOnClickListener(this);

        underlineButton = (ImageView) rootView.findViewById(R.id.btn_underline);
        underlineButton.setOnClickListener(this);

        rightAlignButton = (ImageView) rootView
                .findViewById(R.id.btn_right_align);
        rightAlignButton.setOnClickListener(this);

        leftAlignButton = (ImageView) rootView.findViewById(R.id.btn_left_align);
        leftAlignButton.setOnClickListener(this);

        centerAlignButton = (ImageView) rootView
                .findViewById(R.id.btn_center_align);
        centerAlignButton.setOnClickListener(this);

        final TextView sizePreview = (TextView) rootView
                .findViewById(R.id.textSizePreview);

        // Concatenating a float gives text such as "45.0".
        sizePreview.setText(fontSize + "");

        fontSizeSeekBar = (SeekBar) rootView.findViewById(R.id.fontSizeSeekBar);
        // The float is truncated to an int, and the bar's range comes from the layout.
        fontSizeSeekBar.setProgress((int) fontSize);
        fontSizeSeekBar
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress,
                                                  boolean fromUser) {

                        // Reads the bar itself, which holds the same value as the progress
                        // argument. Sizes are floored at 12, so progress 5 gives 12f with preview
                        // "12.0", while progress 30 gives 30f.
                        int prog = fontSizeSeekBar.getProgress();
                        fontSize = prog;
                        if (fontSize <= 12)
                            fontSize = 12f;

                        sizePreview.setText(fontSize + "");
                        // setTextSize(float) takes the value in scaled pixels.
                        textActivity.editText.setTextSize(fontSize);
                    }
                });


        return rootView;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            // The branches are chosen by (isBold, isItalic): (off, on) gives BOLD_ITALIC, (off,
            // off) gives BOLD, (on, on) drops back to ITALIC and (on, off) goes plain. For
            // example, with italic on and bold off, a click applies BOLD_ITALIC and sets isBold.
            case R.id.btn_bold:
                if (isItalic && !isBold) {
                    textActivity.editText
                            .setTypeface(textActivity.editText.getTypeface(),
                                    Typeface.BOLD_ITALIC);
                    boldButton.setImageResource(R.drawable.ic_bold_press);
                    isBold = true;
                } else if (!isBold) {
                    textActivity.editText
                            .setTypeface(textActivity.editText.getTypeface(),
                                    Typeface.BOLD);
                    boldButton.setImageResource(R.drawable.ic_bold_press);
                    isBold = true;
                } else if (isItalic) {
                    isBold = false;
                    textActivity.editText
                            .setTypeface(textActivity.editText.getTypeface(),
                                    Typeface.ITALIC);
                    boldButton.setImageResource(R.drawable.ic_bold);
                } else {
                    // Typeface.create with NORMAL first derives a plain face from the current one,
                    // and the NORMAL style argument then clears any synthetic bold or slant, so no
                    // earlier style carries over.
                    isBold = false;
                    textActivity.editText
                            .setTypeface(Typeface.create(textActivity.editText.getTypeface(), Typeface.NORMAL),
                                    Typeface.NORMAL);
                    boldButton.setImageResource(R.drawable.ic_bold);
                }
                break;

            // Mirrors the bold case with the roles swapped, so bold off with italic on ends plain
            // and bold on with italic off ends BOLD.
            case R.id.btn_italic:
                if (isBold && !isItalic) {
                    isItalic = true;
                    textActivity.editText
                            .setTypeface(textActivity.editText.getTypeface(),
                                    Typeface.BOLD_ITALIC);
                    italicButton.setImageResource(R.drawable.ic_italic_hover);
                } else if (!isItalic) {
                    isItalic = true;
                    textActivity.editText
                            .setTypeface(textActivity.editText.getTypeface(),
                                    Typeface.ITALIC);
                    italicButton.setImageResource(R.drawable.ic_italic_hover);
                } else if (isBold) {
                    isItalic = false;
                    textActivity.editText
                            .setTypeface(textActivity.editText.getTypeface(),
                                    Typeface.BOLD);
                    italicButton.setImageResource(R.drawable.ic_italic);
                } else {
                    isItalic = false;
                    textActivity.editText
                            .setTypeface(Typeface.create(textActivity.editText.getTypeface(), Typeface.NORMAL),
                                    Typeface.NORMAL);
                    italicButton.setImageResource(R.drawable.ic_italic);
                }
                break;
            case R.id.btn_underline:
                // OR sets the underline bit and AND with its complement clears it, leaving every
                // other paint flag on the field unchanged.
                if (!isUnderlined) {
                    isUnderlined = true;
                    underlineButton.setImageResource(R.drawable.ic_underline_hover);
                    textActivity.editText.setPaintFlags(textActivity.editText.getPaintFlags()
                            | Paint.UNDERLINE_TEXT_FLAG);
                } else {
                    isUnderlined = false;
                    underlineButton.setImageResource(R.drawable.ic_underline);
                    textActivity.editText.setPaintFlags(textActivity.editText.getPaintFlags()
                            & ~Paint.UNDERLINE_TEXT_FLAG);
                }
                break;
            // The three alignment cases are exclusive: each resets every icon, highlights its own
            // and sets gravity. END and START follow the layout direction rather than fixed right
            // and left.
            case R.id.btn_right_align:
                resetAlignmentIcons();
                rightAlignButton.setImageResource(R.drawable.ic_right_align_hover);
                textActivity.editText.setGravity(Gravity.END);
                break;
            case R.id.btn_center_align:
                resetAlignmentIcons();
                centerAlignButton.setImageResource(R.drawable.ic_center_align_hover);
                textActivity.editText.setGravity(Gravity.CENTER);
                break;
            case R.id.btn_left_align:
                resetAlignmentIcons();
                leftAlignButton.setImageResource(R.drawable.ic_left_align_hover);
                textActivity.editText.setGravity(Gravity.START);
                break;


        }
    }
}
