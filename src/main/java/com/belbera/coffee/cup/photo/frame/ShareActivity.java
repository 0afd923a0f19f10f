/*
 * Shows the saved picture after editing and lets the user send it on. onCreate takes a file path
 * from the "mImageUri" extra, turns it into a FileProvider content Uri kept in imageUri for every
 * share intent, and shows a thumbnail that fits within 200x200, produced by decodeScaledBitmap and
 * BitmapScaler. Four buttons send ACTION_SEND image intents, three of them pinned to one app
 * package each. A grid of promo icons from PromoAppAdapter opens a store page for each position. A
 * banner ad follows the activity lifecycle, and an interstitial may be shown when the back button
 * is pressed.
 */
package com.belbera.coffee.cup.photo.frame;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;

public class ShareActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

    //promo apps-------------------------//
    private final String[] packageNames = {"com.belbera.nature.photo.frame",
            "com.belbera.pip.photo.collage", "com.belbera.blend.collage",
            "com.belbera.insta.mirror.reflection.photoeffect",
            "com.fortunetechlab.photo.grid.shape.collage", "com.belbera.magazine.collage.maker"};
    //promo apps-------------------------//

    //-------------share images---------//
    private Uri imageUri;

    //------------ads-------------------//
    private AdView adView;
    /**
     * This is created in onCreate and starts loading at once, so an ad may be ready by the time
     * the back button is pressed.
     */
    private InterstitialAdManager interstitial;

    /**
     * Decodes in two passes. The first reads only the image dimensions; the second decodes at an
     * inSampleSize chosen so the result is at most 900x900. That bitmap is then fitted into
     * 200x200 by BitmapScaler.
     */
    private Bitmap decodeScaledBitmap(String fileName) {
        BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
        bmpFactoryOptions.inJustDecodeBounds = true;
        //First decode with inJustDecodeBounds=true to check dimensions
        BitmapFactory.decodeFile(fileName, bmpFactoryOptions);

        int width = bmpFactoryOptions.outWidth;
        int height = bmpFactoryOptions.outHeight;

        int requiredWidth = 900;
        int requiredHeight = 900;
        // Calculate inSampleSize
        int reqHeight = requiredHeight;
        int reqWidth = requiredWidth;
        //damn inSampleSize is power of 2 value only...try to subsample with the power of 2
        int subsampling = 1;
        // The sample size is doubled while either halved side still exceeds 900. Example:
        // 3000x2000 becomes 1500x1000 and then 750x500, so subsampling is 4. An image of 900x900
        // or smaller keeps 1.
        while (width > reqWidth || height > reqHeight) {
            width /= 2;
            height /= 2;
            subsampling *= 2;
        }
        //now we use subsampling to get the next lowest and closest value from resultant subsample...
        bmpFactoryOptions.inSampleSize = subsampling;
        //decode to scaledBitmap
        bmpFactoryOptions.inJustDecodeBounds = false;
        // With inSampleSize 4, a 3000x2000 file decodes to about 750x500, and the FIT step then
        // shrinks that to 200x133.
        Bitmap scaledBitmap = BitmapFactory.decodeFile(fileName, bmpFactoryOptions);
        //create thumbnailimage from the scaledBitmap
        Bitmap thumbNailImage = BitmapScaler.scaleBitmap(scaledBitmap, 200, 200, BitmapScaler.ScaleType.FIT);
        return thumbNailImage;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_facebook:
                try {
                    Intent facebookIntent = new Intent(android.content.Intent.ACTION_SEND);
                    facebookIntent.setType("image/*");
                    facebookIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                    facebookIntent.setPackage("com.facebook.katana");
                    startActivity(Intent.createChooser(facebookIntent, "Your Awesome Text and Pic..."));
                } catch (Exception e) {
                    Toast.makeText(this, "facebook is not installed in your device !", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.share_whats_app:
                try {
                    Intent whatsappIntent = new Intent(android.content.Intent.ACTION_SEND);
                    whatsappIntent.setType("image/*");
                    // Only this target also gets a text extra alongside the image.
                    whatsappIntent.putExtra(Intent.EXTRA_TEXT, "Your text here");
                    whatsappIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                    whatsappIntent.setPackage("com.whatsapp");
                    startActivity(Intent.createChooser(whatsappIntent, "Your Awesome Text and Pic..."));
                } catch (Exception e) {
                    Toast.makeText(this, "whatsapp is not installed in your device !", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.share_instagram:
                try {
                    Intent instagramIntent = new Intent(android.content.Intent.ACTION_SEND);
                    instagramIntent.setType("image/*");
                    instagramIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                    instagramIntent.setPackage("com.instagram.android");
                    startActivity(Intent.createChooser(instagramIntent, "Your Awesome Text and Pic..."));
                } catch (Exception e) {
                    Toast.makeText(this, "instagram is not installed in your device !", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.share_other:
                // No package is set, so the chooser offers any app that accepts an image stream.
                // This case has no catch.
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, imageUri);
                startActivity(Intent.createChooser(shareIntent, "Share image using"));
                break;
            case R.id.btn_shareBack:
                // showAd shows the ad only if it is already loaded and then starts a new load. The
                // activity finishes in either case.
                interstitial.showAd();
                this.finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_share);
        //Banner Ads
        interstitial = new InterstitialAdManager(this);
        adView = (AdView) this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        //For print name of App on top
        TextView saveMessage = (TextView) this.findViewById(R.id.savedMessageTextView);
        // The label is the save_message string followed directly by the app name, with no
        // separator added here.
        saveMessage.setText(this.getString(R.string.save_message).concat(this.getString(R.string.app_name)));
        ImageView imgShare = (ImageView) this.findViewById(R.id.imgShare);

        GridView gridShareApps = (GridView) this.findViewById(R.id.promoapps);
        gridShareApps.setOnItemClickListener(this);
        // Adapter positions line up with packageNames, and onItemClick relies on that.
        gridShareApps.setAdapter(new PromoAppAdapter(this));

        this.findViewById(R.id.share_facebook).setOnClickListener(this);
        this.findViewById(R.id.share_whats_app).setOnClickListener(this);
        this.findViewById(R.id.share_instagram).setOnClickListener(this);
        this.findViewById(R.id.share_other).setOnClickListener(this);
        this.findViewById(R.id.btn_shareBack).setOnClickListener(this);
        // The extra is a file path: shared through the FileProvider as a content Uri, and decoded
        // as is. When it is absent, imageUri stays null and no thumbnail is set.
        String strUri = this.getIntent().getStringExtra("mImageUri");
        if (strUri != null) {
            // The authority is the package name plus ".provider". getUriForFile throws
            // IllegalArgumentException if no FileProvider with that authority covers the file's
            // directory.
            imageUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(strUri));
            Bitmap finImg = this.decodeScaledBitmap(strUri);
            imgShare.setImageBitmap(finImg);
        }
    }

    @Override
    public void onDestroy() {
        // The banner is destroyed before super.onDestroy so that it releases its resources
        // together with the activity.
        if (adView != null)
            adView.destroy();
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Opens the store details page for the tapped position as a web link through ACTION_VIEW.
        this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                "https://play.google.com/store/apps/details?id=" + packageNames[position])));
    }

    @Override
    public void onPause() {
        // Pausing and resuming pass the activity lifecycle to the banner, which the ads library
        // expects from its host.
        if (adView != null)
            adView.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }
}
