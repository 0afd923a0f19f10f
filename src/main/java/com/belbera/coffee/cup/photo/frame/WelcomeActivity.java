/*
 * Start screen that gets a picture into a temporary JPEG file and hands that file's path to
 * MasterActivity. A tap on the camera or gallery button records the choice in cameraChosen and
 * checks the storage permissions, requesting them on API 23 and up if missing. pickImageSource
 * then recreates imageFile and launches either the camera, told to write into that file, or the
 * image picker. onActivityResult copies a picked image into imageFile or relies on the camera
 * having written it, then openEditor passes the path on and may show the interstitial. The temp
 * file is deleted in onDestroy.
 */
package com.belbera.coffee.cup.photo.frame;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class WelcomeActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback, View.OnClickListener {

    /**
     * Both storage permissions are requested together, and the results are judged with
     * PermissionUtils.allGranted, so both must be granted.
     */
    private final String[] permissions = {
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * The request codes tell the permission and activity results apart. galleryRequestCode and
     * cameraRequestCode serve as case labels in onActivityResult, so they must stay final with
     * constant initializers to compile.
     */
    private final int permissionRequestCode = 113;
    private final int galleryRequestCode = 1;
    private final int cameraRequestCode = 2;
    //If cameraChosen = true : Camera Is Chosen else Gallery
    private boolean cameraChosen;
    private RelativeLayout parentLayout;
    private AdView adView;

    /**
     * This path is shared by the camera output, the gallery copy and the editor extra. It is set
     * by createImageFile and deleted in onDestroy.
     */
    File imageFile;
    private InterstitialAdManager interstitial = null;
    public WelcomeActivity() {
        super();
        cameraChosen = false;
    }

    /**
     * Uses app_name/temp/img_temp.jpg on external storage when it is mounted, otherwise
     * img_temp.jpg in the app's private files directory, and creates an empty file if none exists.
     * The name is the same every time, so each new picture overwrites the previous one. A creation
     * failure is only logged, and imageFile still points at the path.
     */
    private void createImageFile() {
        File tempImage = null;
        String downloadPath = Environment.getExternalStorageDirectory().toString();
        File file = new File(downloadPath + "/" + this.getString(R.string.app_name) + "/temp");
        file.mkdirs();

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            tempImage = new File(downloadPath + "/" + this.getString(R.string.app_name) + "/temp/", "img_temp.jpg");
        } else {
            tempImage = new File(this.getFilesDir(), "img_temp.jpg");
        }

        if (!tempImage.exists()) {
            try {
                tempImage.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        imageFile = tempImage;
    }

    /**
     * Copies until read returns -1, writing only the bytesRead counted in each pass so the last
     * partial chunk is not padded. Neither stream is closed here; the caller closes them.
     */
    private static void copyStream(InputStream input, OutputStream output)
            throws IOException {
        byte[] buffer = new byte[1024]; // Adjust if you want
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

    private boolean hasCamera(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    private void openGallery() {
        Intent pickIntent = new Intent(Intent.ACTION_PICK);
        pickIntent.setType("image/*");
        // The picker returns the chosen image as a content Uri in data.getData(), which
        // onActivityResult reads.
        startActivityForResult(pickIntent, galleryRequestCode);
    }

    /**
     * Passes imageFile as EXTRA_OUTPUT so the camera writes the photo there instead of returning
     * it in the result. Below API 24 the Uri built just above is used, which is a file Uri when
     * storage is mounted. From API 24 on a FileProvider content Uri is always used, since the
     * platform refuses to hand file Uris to other apps there.
     */
    private void openCamera() {
        try {
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            Uri image;
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                image = Uri.fromFile(imageFile);
            } else {
                image = FileProvider.getUriForFile(this,
                        "com.belbera.coffee.cup.photo.frame.provider", imageFile);
            }
            if (Build.VERSION.SDK_INT < 24)
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, image);
            else {
                Uri contentUri = FileProvider.getUriForFile(getApplicationContext(),
                        getApplicationContext().getPackageName() + ".provider", imageFile);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
            }
            cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // If no app can handle the capture intent, nothing is launched and the user gets no
            // message.
            if (cameraIntent.resolveActivity(getApplicationContext().getPackageManager()) != null) {
                startActivityForResult(cameraIntent, cameraRequestCode);
            }
        } catch (ActivityNotFoundException anfe) {
            anfe.printStackTrace();
        }
    }

    private void checkStoragePermissions() {
        // On API 23 and up, the picture source opens at once only when both permissions are
        // already granted. Otherwise it opens later, from onRequestPermissionsResult. Older
        // versions grant permissions at install time.
        if (Build.VERSION.SDK_INT >= 23) {
            int readPermissionState = ActivityCompat.checkSelfPermission(
                    this, android.Manifest.permission.READ_EXTERNAL_STORAGE);
            int writePermissionState = ActivityCompat.checkSelfPermission(
                    this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (readPermissionState != PackageManager.PERMISSION_GRANTED ||
                    writePermissionState != PackageManager.PERMISSION_GRANTED) {
                requestStoragePermissions();
            } else {
                pickImageSource();
            }
        } else
            pickImageSource();
    }

    /**
     * Recreating imageFile before each launch makes sure the file exists for the camera to write
     * into or for the gallery copy.
     */
    private void pickImageSource() {
        if (cameraChosen) {
            createImageFile();
            openCamera();
        } else {
            createImageFile();
            openGallery();
        }
    }

    private void requestStoragePermissions() {
        // When the system says no rationale is needed for either permission, the request is made
        // at once. Otherwise a Snackbar that stays until dismissed explains why, and its OK action
        // repeats the request.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) &&
                !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(this, permissions, permissionRequestCode);
        } else {
            Snackbar.make(parentLayout, R.string.permission_storage_rationale, Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ActivityCompat.requestPermissions(WelcomeActivity.this,
                                    permissions, permissionRequestCode);
                        }
                    })
                    .show();
        }
    }

    private void openEditor() {
        Intent mIntent = new Intent(WelcomeActivity.this, MasterActivity.class);
        // The editor receives a plain file path under the "imageUri" extra, not a Uri.
        mIntent.putExtra("imageUri", imageFile.getPath());
        startActivity(mIntent);
        // The interstitial is shown only if it has loaded, and only after the editor has been
        // started.
        if (this.interstitial.isLoaded()) {
            this.interstitial.showAd();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, which leaves the user on this screen.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case galleryRequestCode:
                    try {
                        // The picked image's bytes are copied into imageFile so the editor always
                        // reads a local path. The finally block closes both streams even if
                        // copying fails. A failure skips openEditor and is only logged.
                        InputStream inputStream = getContentResolver().openInputStream(data.getData());
                        FileOutputStream fileOutputStream = new FileOutputStream(imageFile);
                        try {
                            copyStream(inputStream, fileOutputStream);
                        } finally {
                            fileOutputStream.close();
                            if (inputStream != null) {
                                inputStream.close();
                            }
                        }
                        openEditor();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case cameraRequestCode:
                    // The camera wrote straight into imageFile through EXTRA_OUTPUT, so no result
                    // data is read.
                    openEditor();
                    break;

            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cameraBtn:
                // cameraChosen is set before the permission check because pickImageSource may run
                // later, from onRequestPermissionsResult, and reads it at that point.
                cameraChosen = true;
                if (this.hasCamera(WelcomeActivity.this))
                    checkStoragePermissions();
                else
                    Toast.makeText(this, "No Camera Hardware available in your device!", Toast.LENGTH_SHORT).show();
                break;
            case R.id.galleryBtn:
                cameraChosen = false;
                checkStoragePermissions();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        this.adView = (AdView) this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        this.interstitial = new InterstitialAdManager(this);
        parentLayout = ((RelativeLayout) this.findViewById(R.id.parentLayout));
        // Creating the file here means imageFile is non-null for onDestroy and for openEditor even
        // before any picture is picked.
        createImageFile();

        this.findViewById(R.id.cameraBtn).setOnClickListener(this);
        this.findViewById(R.id.galleryBtn).setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        if (adView != null)
            adView.destroy();
        // Deleting the shared temp picture here removes it once this screen is gone.
        if (imageFile.exists())
            imageFile.delete();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (adView != null)
            adView.pause();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only this screen's request code is handled here; any other code goes to the superclass.
        // A partial grant counts as a refusal and only shows a Snackbar.
        if (requestCode == permissionRequestCode) {
            if (PermissionUtils.allGranted(grantResults)) {
                pickImageSource();
            } else {
                Snackbar.make(parentLayout,
                        R.string.permissions_not_granted,
                        Snackbar.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (interstitial != null) {
            // Each resume requests another interstitial, on top of the loads from the constructor
            // and from each showAd, so openEditor may find one ready.
            interstitial.loadAd();
        }
        if (this.adView != null) {
            this.adView.resume();
        }
    }
}
