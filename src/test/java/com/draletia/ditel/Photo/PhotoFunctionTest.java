/*
 * Drives the profile-picture chooser on E_7_PersonalInfo under Robolectric. Picking the album item
 * asks for storage and camera with request code 1. Granting both starts an activity wrapping an
 * ACTION_PICK for images. Returning a content: URI served by Gallery leads the screen to read the
 * file path, show a scaled bitmap and start an upload. The camera item uses request code 0 and
 * must start nothing when the camera is denied. The static galleryPath is how the test hands the
 * picked file to the provider.
 */
package com.draletia.ditel.Photo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.ImageView;

import com.draletia.ditel.R;
import com.draletia.ditel.TestSupport;
import com.draletia.ditel.tabfragmaent.E_7_PersonalInfo;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class PhotoFunctionTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Static, because Robolectric builds the provider itself, so the path can only reach it
     * through shared state; it must be set before the screen queries.
     */
    private static String galleryPath;

    /** The media store as the gallery answers it: the picked photo's file path in _data. */
    public static class Gallery extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // A single _data column holds the picked file's path for the screen to read.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{galleryPath});
            // Every URI gets the same single row, whatever the projection or selection; insert,
            // delete and update do nothing here.
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() {
        TestSupport.backend();
    }

    @Test
    public void albumPickAsksPermissionsThenScalesPhotoIntoCallback() throws Exception {
        File photo = folder.newFile("pick.jpg");
        // An 800x600 JPEG gives a 4:3 source, so the result's aspect ratio can be checked.
        ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        galleryPath = photo.getPath();
        // Registers Gallery for "i12.gallery", the authority of the URI returned as the pick
        // result below.
        Robolectric.setupContentProvider(Gallery.class, "i12.gallery");
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "i12-photo");

        E_7_PersonalInfo screen = Robolectric.setupActivity(E_7_PersonalInfo.class);
        ImageView picture = screen.findViewById(R.id.e_7_personalinfo_profile_img);
        picture.performClick();
        // Item 1 of the chooser list is the album; the second test uses item 0 for the camera.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);

        // no permission yet: it asks for storage and camera with the album's request code
        ShadowActivity shadow = shadowOf((Activity) screen);
        ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
        assertEquals(1, asked.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                asked.requestedPermissions);
        // Clearing started activities makes the next one read the activity started after the
        // grant.
        shadow.clearNextStartedActivities();

        // Granting in the application shadow first lets the screen's permission checks pass; the
        // result is then delivered as the system would deliver it.
        shadowOf(screen.getApplication()).grantPermissions(asked.requestedPermissions);
        screen.onRequestPermissionsResult(1, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult gallery = shadow.getNextStartedActivityForResult();
        assertEquals(1, gallery.requestCode);
        // The started intent carries the actual pick in EXTRA_INTENT.
        Intent pick = gallery.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());

        // receiveResult delivers RESULT_OK with the gallery URI for the request that started that
        // intent.
        shadow.receiveResult(gallery.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://i12.gallery/images/1")));
        Bitmap shown = ((BitmapDrawable) picture.getDrawable()).getBitmap();
        // 800x600 into a 96 px view: ratio 6 is the sample size, so the photo comes out smaller
        assertTrue(shown.getWidth() + "x" + shown.getHeight(), shown.getWidth() < 800 && shown.getWidth() >= 100);
        // Width to height must stay 4:3 within 4: 3w - 4h is 0 for an exact 4:3 image, and 133x100
        // gives 399 - 400 = -1.
        assertTrue(Math.abs(3 * shown.getWidth() - 4 * shown.getHeight()) <= 4);
        // the upload that follows ends here, not in a later test's main looper
        TestSupport.waitUntil("the upload", () -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void cameraStaysClosedWhenOnlyStorageIsGranted() {
        TestSupport.phoneStorage();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "i12-photo");
        E_7_PersonalInfo screen = Robolectric.setupActivity(E_7_PersonalInfo.class);
        screen.findViewById(R.id.e_7_personalinfo_profile_img).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        ShadowActivity shadow = shadowOf((Activity) screen);
        ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
        // Request code 0 is the camera item's permission request.
        assertEquals(0, asked.requestCode);
        shadow.clearNextStartedActivities();

        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Storage granted and camera denied: the screen must not start any activity for a result.
        screen.onRequestPermissionsResult(0, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        // null, because nothing was started after the earlier clear.
        assertNull(shadow.getNextStartedActivityForResult());
    }
}
