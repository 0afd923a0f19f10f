/*
 * Resizes a bitmap to a requested size in one of two ways. computeCropRect picks the source region
 * to read and computeFitRect the destination size, and scaleBitmap draws the one into the other on
 * a new ARGB_8888 bitmap. With CROP the source is trimmed around its center to the wanted aspect
 * ratio, then stretched to exactly wanted width by height. With FIT the whole source is kept, and
 * one side of the output shrinks so the source's aspect ratio is preserved.
 */
package com.belbera.coffee.cup.photo.frame;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class BitmapScaler {

    public enum ScaleType {
        CROP,
        FIT
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int wantedWidth, int wantedHeight, ScaleType scaleType) {
        Rect srcRect = computeCropRect(bitmap.getWidth(), bitmap.getHeight(), wantedWidth, wantedHeight, scaleType);
        Rect dstRect = computeFitRect(bitmap.getWidth(), bitmap.getHeight(), wantedWidth, wantedHeight, scaleType);

        // The output takes its size from dstRect alone, so a FIT result is not padded: a 400x300
        // source asked for at 200x200 gives a 200x150 bitmap.
        Bitmap output = Bitmap.createBitmap(dstRect.width(), dstRect.height(),Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(output);
        // FILTER_BITMAP_FLAG smooths the pixels when drawBitmap scales the source rect to the
        // destination rect.
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

        canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
        return output;
    }

    public static Rect computeCropRect(int srcWidth, int srcHeight, int wantedWidth, int wantedHeight, ScaleType scaleType) {
        int left, top, right, bottom;
        Rect result;
        if (scaleType == ScaleType.CROP) {
            final float wantedAspect = (float)wantedWidth / wantedHeight;
            final float srcAspect = (float)srcWidth / srcHeight;

            // Example: a 400x300 source with a wanted size of 100x100 has srcAspect 1.33 against
            // 1.0, so it takes this branch. That gives left = (400 - 300) / 2 = 50, right = 350,
            // and the rect 50,0,350,300.
            if (srcAspect > wantedAspect) {
                // Crop horizontally
                left = (srcWidth - (int)(srcHeight * wantedAspect))/2;
                top = 0;
                right = left + (int)(srcHeight * wantedAspect);
                bottom = srcHeight;
                result = new Rect(left, top, right, bottom);
            } else {
                // Crop vertically
                left = 0;
                top = (srcHeight - (int)(srcWidth / wantedAspect)) / 2;
                right = srcWidth;
                bottom = top + (int)(srcWidth / wantedAspect);
                result = new Rect(left, top, right, bottom);
            }
        } else {
            // FIT reads the whole source.
            result = new Rect(0, 0, srcWidth, srcHeight);
        }
        return result;
    }

    public static Rect computeFitRect(int srcWidth, int srcHeight, int wantedWidth, int wantedHeight, ScaleType scaleType) {
        Rect result;
        if (scaleType == ScaleType.FIT) {

            final float srcAspect = (float)srcWidth / srcHeight;
            final float dstAspect = (float)wantedWidth / wantedHeight;

            if (srcAspect > dstAspect) {
                // Example: 400x300 into 200x200 has srcAspect 1.33 > 1.0, so the width stays 200
                // and the height is (int)(200 / 1.33) = 150.
                result = new Rect(0, 0, wantedWidth, (int)(wantedWidth / srcAspect));
            } else {
                result = new Rect(0, 0, (int)(srcAspect * wantedHeight), wantedHeight);
            }
        } else {
            // With CROP the destination is the full wanted size, because the crop already matches
            // its aspect ratio.
            result = new Rect(0, 0, wantedWidth, wantedHeight);
        }
        return result;
    }

}
