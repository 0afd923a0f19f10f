/*
 * Lets the user fit a photo into a shaped frame and save the framed view. onCreate reads the
 * screen size, picks a temp file and starts LoadImageTask. That task decodes the intent's image
 * path off the UI thread into sourceBitmap, downsampled, scaled against the screen and turned
 * upright from EXIF, then shows it in a square capture layout. ImageTouchListener drags, zooms and
 * rotates the image through currentMatrix, six shape buttons change the mask on the MFLayout, and
 * a RESULT_OK crop result is loaded again the same way. Done snapshots the capture layout, writes
 * it to the temp file and to the private file editImage, sets the result and finishes.
 */
package com.belbera.coffee.cup.photo.frame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.media.ExifInterface;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Activity for editing image
 */
public class ShapeActivity extends Activity implements View.OnClickListener {

    ImageView mainImage;
    RelativeLayout captureLayout;
    private int screenWidth, screenHeight;
    private MFLayout imageLayout;
    /**
     * Set by initTempFile in onCreate; captureBitmap writes the PNG snapshot here.
     */
    private File tempFile;
    Uri imageUri;
    private InterstitialAdManager adHelper = null;
    String imagePath;
    /**
     * sourceBitmap is written by LoadImageTask.doInBackground and read in its onPostExecute.
     * resultBitmap starts as a mutable copy of it and is replaced by the captured snapshot when a
     * SaveImageTask is built.
     */
    Bitmap sourceBitmap, resultBitmap;
    /**
     * savedMatrix holds the image transform at the start of the current gesture. currentMatrix is
     * the transform shown, rebuilt from savedMatrix on each move so changes within one gesture
     * don't compound event by event.
     */
    private Matrix savedMatrix = new Matrix();
    private Matrix currentMatrix = new Matrix();
    private static final int CROP_REQUEST_CODE = 203;

    /**
     * Returns a bitmap turned upright for an EXIF orientation value. A value with no case, such as
     * normal or undefined, returns the input itself. Otherwise the input is drawn through the
     * matrix into a new filtered bitmap and then recycled, so callers must use only the returned
     * bitmap. On OutOfMemoryError the result is null and the input is left intact. Example:
     * ORIENTATION_ROTATE_90 on a 400x300 bitmap gives 300x400.
     */
    public static Bitmap applyExifOrientation(Bitmap bitmap, int exifOrientation) {
        final Matrix matrix = new Matrix();

        //rotate and/or mirror according to the EXIF orientation value
        switch (exifOrientation) {
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.setScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.setRotate(180);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.setRotate(180);
                matrix.postScale(-1, 1);
                break;
            // Transpose is a 90° turn followed by a horizontal mirror; transverse below is the
            // same with -90°.
            case ExifInterface.ORIENTATION_TRANSPOSE:
                matrix.setRotate(90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.setRotate(90);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.setRotate(-90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.setRotate(-90);
                break;
            default:
                return bitmap;
        }

        //create the new bitmap
        try {
            Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            bitmap.recycle();
            return rotatedBitmap;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Load image and resize it to max size to prevent memory exceptions
     */

    private Bitmap loadBitmap(String imagePath) {

        // i is the power-of-two sample size. Trace: a 4000x3000 file halves to 2000x1500, then
        // 1000x750, then 500x375, so i ends at 8 with both sides at most 900.
        int i = 1;

        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the dimensions, so no pixel memory is allocated for the
        // full-size image.
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(imagePath, options);
        int width = options.outWidth;
        int height = options.outHeight;
        while (width > 900 || height > 900) {
            width /= 2;
            height /= 2;
            i *= 2;
        }
        final BitmapFactory.Options options2 = new BitmapFactory.Options();
        options2.inSampleSize = i;
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options2);
        ExifInterface exif = null;
        // Stays 0 if the EXIF read fails; 0 matches no case in applyExifOrientation, so the bitmap
        // is kept as decoded.
        int exifOrientation = 0;

        try {
            exif = new ExifInterface(imagePath);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (exif != null) {
            exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
        }
        width = screenWidth;
        height = screenHeight;
        // Depends on readScreenMetrics having run. Example: a 1080x1920 screen gives 1080 / 0.65,
        // truncated to 1661, as both bounds passed to BitmapScaler.
        final int maxSize = (int) (Math.min(width, height) / 0.65);

        bitmap = BitmapScaler.scaleBitmap(bitmap, maxSize, maxSize, BitmapScaler.ScaleType.FIT);
        // Orientation is applied after scaling, so the rotation works on the smaller bitmap.
        bitmap = applyExifOrientation(bitmap, exifOrientation);
        return bitmap;
    }

    /**
     * Save image to local storage on the device
     */

    private boolean saveImage(Bitmap bitmap) {

        // Encodes to PNG in memory first, then writes the bytes to the app-private file editImage,
        // replacing any earlier copy. The stream is closed even if the write throws. Any
        // exception, including one from a null bitmap, yields false.
        try {

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
            byte[] bitmapdata = bos.toByteArray();
            FileOutputStream fos = openFileOutput("editImage",
                    Context.MODE_PRIVATE
            );
            try {
                fos.write(bitmapdata);
            } finally {
                fos.close();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Fills screenWidth and screenHeight in pixels from the default display. loadBitmap and
     * LoadImageTask read them, so this must run before the load task starts.
     */
    private void readScreenMetrics() {

        final DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        try {
            screenWidth = metrics.widthPixels;
            screenHeight = metrics.heightPixels;
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set temporary file to save image preview
     */

    private void initTempFile() {

        // mkdirs is attempted under external storage whatever the state. The temp file goes there
        // only when storage is mounted, and otherwise into the internal files directory.
        final String state = Environment.getExternalStorageState();
        String FOLDER = Environment.getExternalStorageDirectory().toString() + "/" + getString(R.string.app_name)
                + "/temp";
        new File(FOLDER).mkdirs();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            tempFile = new File(FOLDER, "img_temp.jpg");
        } else {
            tempFile = new File(getFilesDir(), "img_temp.jpg");
        }
    }

    /**
     * Start crop activity from library
     */

    private void startCrop() {
        com.theartofdev.edmodo.cropper.d.a(imageUri).a(this);
    }

    protected Bitmap captureBitmap() {
        // The drawing cache holds the layout as currently drawn, with its children, so the
        // snapshot includes the moved image. The bitmap is returned even when writing the temp
        // file fails.
        captureLayout.setDrawingCacheEnabled(true);
        Bitmap screen = captureLayout.getDrawingCache(true);

        try {
            FileOutputStream fos = new FileOutputStream(tempFile);

            screen.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.close();
        } catch (IOException exception) {

            exception.printStackTrace();

        }
        return screen;
    }

    /**
     * Drags, zooms and rotates the image with one or two fingers
     */
    class ImageTouchListener implements View.OnTouchListener {
        // We can be in one of these 3 states
        private static final int NONE = 0;
        private static final int DRAG = 1;
        private static final int ZOOM = 2;
        /**
         * mode moves from NONE to DRAG on the first finger and to ZOOM when a second finger lands.
         * It goes back to NONE when any finger lifts, after which moves are ignored until a new
         * first touch.
         */
        int mode = NONE;
        // Remember some things for zooming
        PointF startPoint = new PointF();
        PointF midPoint = new PointF();
        /**
         * Finger spacing recorded at ACTION_POINTER_DOWN; it is the denominator of the zoom scale.
         */
        float oldDist = 1f;
        private float startAngle;
        ImageView touchedView;
        float startX;
        float startY;
        float lastX;
        float lastY;

        /**
         * Determine the space between the first two fingers
         */
        private float spacing(MotionEvent event) {
            // Uses only the first two pointers; callers use it only once a second pointer is down.
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            return (float) Math.sqrt(x * x + y * y);
        }

        /**
         * Calculate the mid point of the first two fingers
         */
        private void computeMidPoint(PointF point, MotionEvent event) {
            float x = event.getX(0) + event.getX(1);
            float y = event.getY(0) + event.getY(1);
            point.set(x / 2, y / 2);
        }

        private float rotation(MotionEvent event) {
            double delta_x = (event.getX(0) - event.getX(1));
            double delta_y = (event.getY(0) - event.getY(1));
            // Angle of the vector from pointer 1 to pointer 0, in degrees from -180 to 180; only
            // its change from startAngle is used.
            double radians = Math.atan2(delta_y, delta_x);
            return (float) Math.toDegrees(radians);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            touchedView = (ImageView) v;
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    // Each gesture starts from a snapshot of the current transform, and later
                    // moves are computed relative to it.
                    savedMatrix.set(currentMatrix);
                    startPoint.set(event.getX(), event.getY());
                    startX = event.getX();
                    startY = event.getY();
                    mode = DRAG;
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    // Angle, spacing and midpoint are fixed here, and every later move in ZOOM
                    // mode is measured against them.
                    startAngle = rotation(event);
                    oldDist = spacing(event);
                    savedMatrix.set(currentMatrix);
                    computeMidPoint(midPoint, event);
                    mode = ZOOM;
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_UP:
                    mode = NONE;
                    break;
                case MotionEvent.ACTION_MOVE:
                    lastX = event.getX();
                    lastY = event.getY();
                    if ((Math.abs(Math.abs(startX) - Math.abs(lastX))) > 10.0f) {
                    } else if ((Math.abs(Math.abs(startY) - Math.abs(lastY))) > 10.0f) {
                    }

                    if (mode == DRAG) {
                        currentMatrix.set(savedMatrix);
                        // The translation is the total finger offset since ACTION_DOWN, applied to
                        // the saved matrix. For example, moving from (100,100) to (130,80) shifts
                        // the image by (30,-20).
                        currentMatrix.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y);
                    } else if (mode == ZOOM) {
                        float newDist = spacing(event);
                        currentMatrix.set(savedMatrix);
                        // A spacing of 10 px or less skips scaling, so the scale cannot shrink
                        // toward zero when the fingers nearly meet. Example: spacing going from
                        // 200 to 300 gives scale 1.5 around the starting midpoint.
                        if (newDist > 10f) {
                            float scale = newDist / oldDist;
                            currentMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
                        }
                        float rotation = rotation(event) - startAngle;
                        // Rotation pivots on the view's centre, not on the finger midpoint; the
                        // integer division truncates odd sizes.
                        currentMatrix.postRotate(rotation, touchedView.getMeasuredWidth() / 2, touchedView.getMeasuredHeight() / 2);
                    }
                    break;
            }
            // Applied on every event, including down and up, so the view always shows
            // currentMatrix.
            touchedView.setImageMatrix(currentMatrix);
            return true; // indicate event was handled
        }
    }

    /**
     * Handle activity result from crop activity
     */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a CROP_REQUEST_CODE request with RESULT_OK is handled; anything else leaves the
        // current image.
        if (resultCode == RESULT_OK) {

            switch (requestCode) {

                case CROP_REQUEST_CODE:
                    // resultUri's path is decoded through LoadImageTask in the same way as the
                    // original. The interstitial is shown right away while that decode runs.
                    final Uri resultUri = com.theartofdev.edmodo.cropper.d.a(data).b();
                    final LoadImageTask task = new LoadImageTask(this, resultUri.getPath());
                    task.execute();
                    adHelper.showAd();
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each shape button replaces the mask on imageLayout with one drawable; the image and
            // its transform are left as they are.
            case R.id.btn1:
                imageLayout.setMask(R.drawable.shape1);
                break;
            case R.id.btn2:
                imageLayout.setMask(R.drawable.shape2);
                break;
            case R.id.btn3:
                imageLayout.setMask(R.drawable.shape3);
                break;
            case R.id.btn4:
                imageLayout.setMask(R.drawable.shape4);
                break;
            case R.id.btn5:
                imageLayout.setMask(R.drawable.shape5);
                break;
            case R.id.btn6:
                imageLayout.setMask(R.drawable.shape6);
                break;
            case R.id.btn_done: {
                // Building the task captures the snapshot on the UI thread; the save happens in
                // its onPostExecute.
                final SaveImageTask saveImageTask = new SaveImageTask();
                saveImageTask.execute();
                break;
            }
            case R.id.btn_cancel:
                // Leaves without calling setResult, so the caller gets the default canceled
                // result.
                finish();

                break;
            case R.id.btn_crop:
                // Hands imageUri, the intent data, to the crop library rather than imagePath.
                startCrop();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shape);

        // The banner loads separately from the interstitial manager created below.
        AdView adView = (AdView) findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // Screen metrics and the temp file are set up here, before LoadImageTask and any capture
        // use them.
        readScreenMetrics();
        initTempFile();
        adHelper = new InterstitialAdManager(this);
        captureLayout = (RelativeLayout) findViewById(R.id.captureLyt);
        mainImage = (ImageView) findViewById(R.id.mainImage);
        mainImage.setOnTouchListener(new ImageTouchListener());
        imageLayout = (MFLayout) findViewById(R.id.imageLayout);
        findViewById(R.id.btn1).setOnClickListener(this);
        findViewById(R.id.btn2).setOnClickListener(this);
        findViewById(R.id.btn3).setOnClickListener(this);
        findViewById(R.id.btn4).setOnClickListener(this);
        findViewById(R.id.btn5).setOnClickListener(this);
        findViewById(R.id.btn6).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_done).setOnClickListener(this);
        findViewById(R.id.btn_crop).setOnClickListener(this);

        // The crop source comes from the intent data, and the decode source comes from the
        // mImageUri extra.
        imageUri = getIntent().getData();
        imagePath = getIntent().getStringExtra("mImageUri");
        LoadImageTask task = new LoadImageTask(this, imagePath);
        task.execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adHelper != null) {
            // Requests a new interstitial each time the activity returns to the foreground.
            adHelper.loadAd();
        }
    }

    /**
     * Decodes a file path in the background and shows the result; the constructor keeps only the
     * path.
     */
    class LoadImageTask extends AsyncTask<Void, Integer, Void> {
        String path;
        public LoadImageTask(ShapeActivity shapeActivity, String imagePath) {
            path = imagePath;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            getResources().getDisplayMetrics();

        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // The view shows sourceBitmap, while resultBitmap holds a separate mutable copy. The
            // capture layout becomes a centred square as wide as the screen, for example 1080x1080
            // on a display 1080 pixels wide.
            resultBitmap = sourceBitmap.copy(sourceBitmap.getConfig(), true);
            mainImage.setImageBitmap(sourceBitmap);

            final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(screenWidth, screenWidth);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            captureLayout.setLayoutParams(layoutParams);
        }

        @Override
        protected Void doInBackground(Void... params) {

            // Runs off the UI thread; the bitmap reaches onPostExecute only through the
            // sourceBitmap field.
            sourceBitmap = loadBitmap(path);
            return null;
        }
    }

    /**
     * The background step does nothing. Capture happens in the constructor and saving in
     * onPostExecute, both on the UI thread.
     */
    public class SaveImageTask extends AsyncTask<Void, Integer, Void> {

        SaveImageTask() {
            // Runs when onClick builds the task, on the UI thread, where view drawing-cache access
            // belongs.
            resultBitmap = captureBitmap();
        }

        @Override
        protected Void doInBackground(Void... params) {
            return processInBackground(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            onSaveComplete(result);
        }

        protected Void processInBackground(Void... params) {
            return null;
        }

        /**
         * Saves, returns RESULT_OK with an empty intent (RESULT_CANCELED when the write failed),
         * shows the ad and finishes; the image itself is only in the editImage file.
         */
        protected void onSaveComplete(Void result) {
            super.onPostExecute(result);
            // resultBitmap here is the snapshot captured in the constructor, not the copy made at
            // load time.
            final boolean saved = saveImage(resultBitmap);
            final Intent output = new Intent();
            setResult(saved ? RESULT_OK : RESULT_CANCELED, output);
            adHelper.showAd();
            finish();
        }
    }
}
