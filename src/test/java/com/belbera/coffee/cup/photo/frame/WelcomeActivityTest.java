/*
 * These tests cover the start screen's gallery and camera buttons. Each click asks for read and
 * write storage permission through an activity started for result with code 113, and
 * answerPermissions fakes the reply. After a grant, the picked gallery image is copied to a file
 * whose path reaches MasterActivity as "imageUri". The camera instead gets a FileProvider URI for
 * the activity's imageFile. A denial or a pending rationale shows a snackbar. Before each new
 * activity is built, setUp clears the provider roots and mounts external storage.
 */
package com.belbera.coffee.cup.photo.frame;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
    private static final String READ = Manifest.permission.READ_EXTERNAL_STORAGE;
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private WelcomeActivity activity;
    private ShadowActivity shadow;

    /** FileProvider caches its roots statically, across the tests' data folders. */
    static void clearProviderRoots() throws Exception {
        // Reads the private static field by name. If it is ever renamed, getDeclaredField throws,
        // and every test that calls this helper fails.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Before
    public void setUp() throws Exception {
        clearProviderRoots();
        // Storage is mounted before the activity is built. The camera test later unmounts it to
        // reach the internal-folder path.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        shadow = shadowOf(activity);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * Consumes the pending permission request and grants or denies both permissions alike, passing
     * the names and results in matching order. Calling it when no request is pending fails on the
     * null request.
     */
    private void answerPermissions(int result) {
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        assertEquals(113, request.requestCode);
        shadow.receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{READ, WRITE})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result, result}));
    }

    private String snackbarText() {
        // The snackbar is posted to the main looper, so the looper is idled before the text view
        // is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        TextView text = activity.findViewById(android.support.design.R.id.snackbar_text);
        return text.getText().toString();
    }

    /**
     * Consumes the next started activity, requires it to be MasterActivity, and returns its
     * "imageUri" extra.
     */
    private String editorPath() {
        Intent editor = shadow.getNextStartedActivity();
        assertEquals(MasterActivity.class.getName(), editor.getComponent().getClassName());
        return editor.getStringExtra("imageUri");
    }

    @Test
    public void galleryCopiesThePickedImageForTheEditor() throws Exception {
        click(R.id.galleryBtn);
        answerPermissions(PackageManager.PERMISSION_GRANTED);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());

        // Clearing first makes the following null check prove that a cancelled pick starts nothing
        // new.
        shadow.clearNextStartedActivities();
        shadow.receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertNull(shadow.getNextStartedActivity());

        byte[] picked = {1, 2, 3, 4, 5};
        Uri uri = Uri.parse("content://media/external/images/1");
        // The content resolver will hand out exactly these five bytes for the picked URI. The file
        // given to the editor must contain them unchanged.
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(picked));
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        assertArrayEquals(picked, Files.readAllBytes(Paths.get(editorPath())));
    }

    @Test
    public void cameraWritesIntoTheProvidersTempFile() {
        // Without the camera feature, the click only shows a toast, so no permission request is
        // answered here.
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
        click(R.id.cameraBtn);
        assertEquals("No Camera Hardware available in your device!", ShadowToast.getTextOfLatestToast());

        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        // Registers a fake activity with an ACTION_IMAGE_CAPTURE filter in the default category,
        // so the capture intent resolves and the camera path proceeds.
        ComponentName camera = new ComponentName("camera.app", "camera.app.Capture");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(camera, filter);
        click(R.id.cameraBtn);
        answerPermissions(PackageManager.PERMISSION_GRANTED);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
        Uri output = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.belbera.coffee.cup.photo.frame.provider", output.getAuthority());

        shadow.clearNextStartedActivities();
        shadow.receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadow.getNextStartedActivity());
        // An OK result with no data is enough. The editor path must equal imageFile, and the
        // EXTRA_OUTPUT URI must map back to that same file.
        shadow.receiveResult(started.intent, Activity.RESULT_OK, null);
        String path = editorPath();
        assertEquals(path, activity.imageFile.getPath());
        assertEquals(output, FileProvider.getUriForFile(activity, output.getAuthority(), activity.imageFile));

        // With storage unmounted, the output URI falls back to img_temp.jpg under the provider's
        // files root.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        click(R.id.cameraBtn);
        answerPermissions(PackageManager.PERMISSION_GRANTED);
        output = shadow.getNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content://com.belbera.coffee.cup.photo.frame.provider/files/img_temp.jpg", output.toString());
    }

    @Test
    public void refusedPermissionsOpenNothing() {
        click(R.id.galleryBtn);
        // After a denial, the permissions_not_granted snackbar appears and no picker is started.
        answerPermissions(PackageManager.PERMISSION_DENIED);
        assertEquals(activity.getString(R.string.permissions_not_granted), snackbarText());
        assertNull(shadow.getNextStartedActivityForResult());

        // Once a rationale is due for READ, the click shows the rationale snackbar instead of
        // requesting. Its action button then sends the request, and a grant leads on to the pick.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(READ, true);
        click(R.id.galleryBtn);
        assertNull(shadow.getNextStartedActivityForResult());
        assertEquals(activity.getString(R.string.permission_storage_rationale), snackbarText());
        activity.findViewById(android.support.design.R.id.snackbar_action).performClick();
        answerPermissions(PackageManager.PERMISSION_GRANTED);
        assertEquals(Intent.ACTION_PICK, shadow.getNextStartedActivityForResult().intent.getAction());
    }
}
