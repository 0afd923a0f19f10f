/*
 * Takes the photo path from the launching intent's "imageUri" extra and at once asks ShapeActivity
 * to shape it. Each OK result reads a bitmap from an app-private file whose name depends on the
 * request code: "editImage" for the shape result, "myImage" for a text. It adds that bitmap as a
 * TouchablePhoto centred on the PhotoSortrView. A grid click swaps the frame drawable, and Save
 * renders captureLayout into a bitmap.
 */
package com.belbera.coffee.cup.photo.frame;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.belbera.coffee.cup.photo.frame.multitouch.controller.PhotoItem;
import com.belbera.coffee.cup.photo.frame.multitouch.controller.TouchablePhoto;
import com.belbera.coffee.cup.photo.frame.multitouch.photosortr.PhotoSortrView;
import com.belbera.coffee.cup.photo.frame.text.TextActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Editor screen. The photo, shaped in ShapeActivity, and each text from TextActivity become items
 * on the PhotoSortrView over the chosen frame; Save writes the capture area to a PNG and opens
 * ShareActivity with its path.
 */
public class MasterActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Request codes that tell the two result sources apart; results for any other code are
     * ignored.
     */
    private static final int shapeRequestCode = 1;
    private static final int textRequestCode = 2;
    /**
     * The index equals the frame grid position, so cell 2 shows frame3.
     */
    private final int[] frameIds = {R.drawable.frame1, R.drawable.frame2, R.drawable.frame3};
    private String imagePath;
    private View captureLayout;
    private ImageView frameImage;
    private PhotoSortrView photoSorter;

    /**
     * ShapeActivity crops the intent's data and decodes the path under "mImageUri".
     */
    private void openShapeEditor() {
        Intent intent = new Intent(this, ShapeActivity.class);
        // The same path goes both as the data URI and as a plain extra.
        intent.setData(Uri.fromFile(new File(imagePath)));
        intent.putExtra("mImageUri", imagePath);
        startActivityForResult(intent, shapeRequestCode);
    }

    /**
     * Decodes the private file now, since the next result of the same screen overwrites it.
     */
    private void addPhoto(String fileName) {
        // getFileStreamPath points into the app's private files directory, the one openFileOutput
        // writes to.
        Bitmap bitmap = BitmapFactory.decodeFile(getFileStreamPath(fileName).getPath());
        PhotoItem photo = new TouchablePhoto(bitmap);
        // Placed at the sorter's centre by its current size, e.g. (360, 480) in a 720 by 960 view.
        photo.load(this, photoSorter.getWidth() / 2f, photoSorter.getHeight() / 2f);
        photoSorter.photos.add(photo);
        photoSorter.invalidate();
    }

    private void saveImage() {
        Bitmap bitmap = Bitmap.createBitmap(captureLayout.getWidth(), captureLayout.getHeight(),
                Bitmap.Config.ARGB_8888);
        // Draws the layout with its frame and photos into a new ARGB bitmap of the same size, so
        // parts where nothing is drawn stay transparent.
        captureLayout.draw(new Canvas(bitmap));
        File folder = new File(Environment.getExternalStorageDirectory(), getString(R.string.app_name));
        folder.mkdirs();
        // A millisecond timestamp in the name gives each save its own file.
        File file = new File(folder, "frame_" + System.currentTimeMillis() + ".png");
        try {
            FileOutputStream output = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
            output.close();
            Intent intent = new Intent(this, ShareActivity.class);
            intent.putExtra("mImageUri", file.getPath());
            startActivity(intent);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed result adds nothing and reads no file.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case shapeRequestCode:
                    addPhoto("editImage");
                    break;
                case textRequestCode:
                    addPhoto("myImage");
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_photo:
                openShapeEditor();
                break;
            case R.id.btn_text:
                startActivityForResult(new Intent(this, TextActivity.class), textRequestCode);
                break;
            case R.id.btn_save:
                saveImage();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        frameImage.setImageResource(frameIds[position]);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_master);
        captureLayout = findViewById(R.id.captureLyt);
        frameImage = (ImageView) findViewById(R.id.frameImage);
        photoSorter = (PhotoSortrView) findViewById(R.id.photoSorter);
        GridView frameGrid = (GridView) findViewById(R.id.frameGrid);
        frameGrid.setAdapter(new DrawableGridAdapter(this, frameIds));
        frameGrid.setOnItemClickListener(this);
        findViewById(R.id.btn_photo).setOnClickListener(this);
        findViewById(R.id.btn_text).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);

        imagePath = getIntent().getStringExtra("imageUri");
        openShapeEditor();
    }
}
