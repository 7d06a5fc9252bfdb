/*
 * Robolectric tests of the personal info screen that the My data tab opens. They cover choosing a
 * profile photo from the album or the camera, uploading it, and keeping the member number in the
 * Account_Data preferences. Each test begins at MyDataStart.main with its own phone number, which
 * opens the fourth tab of MainActivity. The test then taps the photo, picks an item in the chooser
 * dialog and answers the started activity with a result of its own. Because the upload finishes
 * asynchronously, the test polls with TestSupport.waitUntil before asserting what was stored and
 * shown.
 */
package com.draletia.ditel.tabfragmaent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.system.Os;
import android.widget.EditText;
import android.widget.ImageView;

import com.draletia.ditel.MainActivity;
import com.draletia.ditel.R;
import com.draletia.ditel.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Registers DupOs for every test in the class, including the album test, which has no camera file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = E_7_PersonalInfoTest.DupOs.class)
public class E_7_PersonalInfoTest {

    /**
     * The host has no native Os.dup, which ExifInterface(FileDescriptor) calls on a camera
     * picture; the descriptor itself serves here.
     */
    @Implements(Os.class)
    public static class DupOs {
        @Implementation
        protected static FileDescriptor dup(FileDescriptor fd) {
            return fd;
        }
    }

    @Before
    public void setUp() {
        TestSupport.backend();
    }

    @Test
    public void albumPhotoIsShownUploadedAndKeptForTheTab() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // The controller is kept, not only the activity, because the test later pauses and resumes
        // MainActivity to check the tab again.
        ActivityController<MainActivity> controller = MyDataStart.main("886911110071");
        MainActivity main = controller.get();
        // open taps the tab's user image, asserts that the started intent targets E_7_PersonalInfo
        // and builds that screen from the intent.
        E_7_PersonalInfo screen = MyDataStart.open(main, R.id.e_0_mydata_user_img, E_7_PersonalInfo.class);
        ((EditText) screen.findViewById(R.id.e_7_personalinfo_member_number_edt)).setText("TW110071");

        screen.findViewById(R.id.e_7_personalinfo_profile_img).performClick();
        // Item 1 of the chooser leads to the album pick, as the ACTION_PICK assertion below
        // confirms. The camera test uses item 0.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        // The started intent is a wrapper that carries the real request in EXTRA_INTENT, so the
        // action is read from the inner intent.
        assertEquals(Intent.ACTION_PICK, ((Intent) pick.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        Uri photo = Uri.parse("content://com.google.android.apps.photos.contentprovider/0/1/photo71.jpg");
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A 400×300 JPEG is encoded in memory and registered as the content behind the URI, so the
        // screen reads decodable image bytes when it opens that URI.
        Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        shadowOf(screen.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(jpeg.toByteArray()));
        // The result carries the photo URI as its data, the form an album pick returns.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));

        SharedPreferences prefs = main.getSharedPreferences("Account_Data", 0);
        // profileImg stays empty until the upload has answered, so a non-empty value marks the end
        // of the upload.
        TestSupport.waitUntil("the upload", () -> !"".equals(prefs.getString("profileImg", "")));
        assertTrue(prefs.getString("profileImg", "").endsWith("profile.jpg"));
        // The member number typed before the pick is saved together with the photo.
        assertEquals("TW110071", prefs.getString("member_number", ""));
        // The drawable must no longer come from the placeholder resource, which shows the picked
        // photo replaced it.
        assertNotEquals(R.mipmap.placeholder_avatar, shadowOf(((ImageView) screen.findViewById(
                R.id.e_7_personalinfo_profile_img)).getDrawable()).getCreatedFromResId());
        // Asks the backend directly for this number's device, bypassing the app. The device JSON
        // must hold a URL under /files/, where uploaded avatars are served.
        okhttp3.Response device = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder()
                .url(System.getProperty("ditel.backend") + "/v2/devices/886911110071").build()).execute();
        assertTrue(device.body().string().contains("/files/"));

        // back on the tab, the kept photo replaces the placeholder
        screen.finish();
        // Pausing and resuming MainActivity is what makes the tab show the kept photo, as the
        // assertion after it checks.
        controller.pause().resume();
        ImageView tabPhoto = main.findViewById(R.id.e_0_mydata_user_img);
        assertNotEquals(R.mipmap.placeholder_avatar, shadowOf(tabPhoto.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void memberNumberIsKeptWhenLeavingWithoutAPhoto() {
        MainActivity main = MyDataStart.main("886911110073").get();
        main.findViewById(R.id.e_0_mydata_user_img).performClick();
        // The screen is built by hand here, not through MyDataStart.open, because open returns
        // only the activity. This test needs the controller to drive pause, stop and destroy.
        ActivityController<E_7_PersonalInfo> screen = Robolectric.buildActivity(E_7_PersonalInfo.class,
                shadowOf(main).getNextStartedActivity()).setup();
        ((EditText) screen.get().findViewById(R.id.e_7_personalinfo_member_number_edt)).setText("TW110073");
        screen.get().onBackPressed();
        // After the back press, the rest of the lifecycle runs, so the member number must be saved
        // by the time the screen is destroyed, with no photo involved.
        screen.pause().stop().destroy();
        assertEquals("TW110073", main.getSharedPreferences("Account_Data", 0).getString("member_number", ""));
    }

    @Test
    public void cameraPhotoIsShownAndUploaded() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        TestSupport.phoneStorage();
        MainActivity main = MyDataStart.main("886911110072").get();
        E_7_PersonalInfo screen = MyDataStart.open(main, R.id.e_0_mydata_user_img, E_7_PersonalInfo.class);

        screen.findViewById(R.id.e_7_personalinfo_profile_img).performClick();
        // Item 0 of the chooser starts the camera.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The JPEG is written into public DCIM under the last path segment of EXTRA_OUTPUT, the
        // place the screen expects the camera to have written it.
        File shot = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), output.getLastPathSegment());
        try (OutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The camera result carries no data intent, so the screen has to read the file it named in
        // EXTRA_OUTPUT.
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null);

        // The latest dialog right after the result is taken as the upload's progress dialog. Its
        // closing marks the end of the upload.
        Dialog uploading = ShadowDialog.getLatestDialog();
        TestSupport.waitUntil("the upload", () -> !uploading.isShowing());
        assertTrue(main.getSharedPreferences("Account_Data", 0).getString("profileImg", "").endsWith("profile.jpg"));
        assertNotEquals(R.mipmap.placeholder_avatar, shadowOf(((ImageView) screen.findViewById(
                R.id.e_7_personalinfo_profile_img)).getDrawable()).getCreatedFromResId());
    }
}
