package com.draletia.ditel;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The app's start under Robolectric, its host here (README: the start command runs this class):
 * the backend replacement on loopback, the user's registration of the own number, then
 * SplashScreen as the launcher opens it, followed into the screen it opens; prints that screen's
 * name and the texts it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        TestSupport.backend();
        // the phone-state permission, as the user grants it at MainActivity's request
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // a phone has an ANDROID_ID; Robolectric's device has none until one is set
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5f2c9a7e1b3d4c60");
        // the user registers the own number: typed in RegisterActivity, with the code the backend sends
        RegisterActivity register = Robolectric.setupActivity(RegisterActivity.class);
        ((EditText) register.findViewById(R.id.register_self_number)).setText("0912345678");
        register.findViewById(R.id.register_verification).performClick();
        TestSupport.waitUntil("the verification code", () -> backend.BackendServer.lastCode("886912345678") != null);
        ((EditText) register.findViewById(R.id.login_input_verification_edit))
                .setText(backend.BackendServer.lastCode("886912345678"));
        register.findViewById(R.id.login_btn_Login).performClick();
        TestSupport.waitUntil("the registration", register::isFinishing);
        System.out.println("Registered: 0912345678 as " + register.getSharedPreferences("Account_Data", 0)
                .getString("mobile_Number", ""));
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        Class<? extends Activity> opened = next.getComponent().getClassName().endsWith("MainActivity")
                ? MainActivity.class : RegisterActivity.class;
        Activity screen = Robolectric.buildActivity(opened, next).setup().get();
        TestSupport.waitUntil("the device registration", () ->
                !"".equals(screen.getSharedPreferences("Account_Data", 0).getString("udid", "")));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        printTexts(screen.getWindow().getDecorView());
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
