/*
 * Stand-in for the crop library's screen: crops the image in the intent's data to its centred
 * square, writes it to a file in the cache folder and finishes with that file's Uri as data.
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class CropActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            InputStream input = getContentResolver().openInputStream(getIntent().getData());
            Bitmap source = BitmapFactory.decodeStream(input);
            input.close();
            // The crop is fixed here and no screen is shown, unlike the library's crop activity,
            // where the user moves the crop window before confirming.
            int side = Math.min(source.getWidth(), source.getHeight());
            Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - side) / 2,
                    (source.getHeight() - side) / 2, side, side);
            File cropped = new File(getCacheDir(), "cropped.png");
            FileOutputStream output = new FileOutputStream(cropped);
            square.compress(Bitmap.CompressFormat.PNG, 100, output);
            output.close();
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(cropped)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }
}
