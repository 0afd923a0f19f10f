/*
 * Stand-in for the image-cropping library that ShapeActivity calls under the name d; no registry
 * serves it. Only the called members: a(Uri).a(Activity) opens CropActivity on the image for
 * request code 203, and a(Intent).b() gives the Uri of the cropped file from its result.
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class d {

    public static Request a(Uri imageUri) {
        return new Request(imageUri);
    }

    public static Result a(Intent data) {
        // The Uri is read from the intent's data, whereas the library's crop screen returns its
        // result as a parcelable extra.
        return new Result(data.getData());
    }

    public static final class Request {
        private final Uri imageUri;

        Request(Uri imageUri) {
            this.imageUri = imageUri;
        }

        public void a(Activity activity) {
            activity.startActivityForResult(new Intent(activity, CropActivity.class).setData(imageUri), 203);
        }
    }

    public static final class Result {
        private final Uri croppedUri;

        Result(Uri croppedUri) {
            this.croppedUri = croppedUri;
        }

        public Uri b() {
            return croppedUri;
        }
    }
}
