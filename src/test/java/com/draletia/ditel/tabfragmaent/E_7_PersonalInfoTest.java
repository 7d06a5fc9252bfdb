package com.draletia.ditel.tabfragmaent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;

import com.draletia.ditel.MainActivity;
import com.draletia.ditel.R;
import com.draletia.ditel.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
public class E_7_PersonalInfoTest {

    @Before
    public void setUp() {
        TestSupport.backend();
    }

    @Test
    public void albumPhotoIsShownUploadedAndKeptForTheTab() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        ActivityController<MainActivity> controller = MyDataStart.main("886911110071");
        MainActivity main = controller.get();
        E_7_PersonalInfo screen = MyDataStart.open(main, R.id.e_0_mydata_user_img, E_7_PersonalInfo.class);
        ((EditText) screen.findViewById(R.id.e_7_personalinfo_member_number_edt)).setText("TW110071");

        screen.findViewById(R.id.e_7_personalinfo_profile_img).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, ((Intent) pick.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        Uri photo = Uri.parse("content://com.google.android.apps.photos.contentprovider/0/1/photo71.jpg");
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        shadowOf(screen.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(jpeg.toByteArray()));
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));

        SharedPreferences prefs = main.getSharedPreferences("Account_Data", 0);
        TestSupport.waitUntil("the upload", () -> !"".equals(prefs.getString("profileImg", "")));
        assertTrue(prefs.getString("profileImg", "").endsWith("profile.jpg"));
        assertEquals("TW110071", prefs.getString("member_number", ""));
        assertNotEquals(R.mipmap.placeholder_avatar, shadowOf(((ImageView) screen.findViewById(
                R.id.e_7_personalinfo_profile_img)).getDrawable()).getCreatedFromResId());
        okhttp3.Response device = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder()
                .url(System.getProperty("ditel.backend") + "/v2/devices/886911110071").build()).execute();
        assertTrue(device.body().string().contains("/files/"));

        // back on the tab, the kept photo replaces the placeholder
        screen.finish();
        controller.pause().resume();
        ImageView tabPhoto = main.findViewById(R.id.e_0_mydata_user_img);
        assertNotEquals(R.mipmap.placeholder_avatar, shadowOf(tabPhoto.getDrawable()).getCreatedFromResId());
    }
}
