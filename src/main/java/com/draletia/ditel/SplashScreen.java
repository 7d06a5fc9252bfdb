/*
 * Splash screen that waits briefly and then forwards to another screen, but only if a network is
 * active when it is created. A "diwork" extra hands off to another installed app along with the
 * saved phone number. Otherwise it opens MainActivity, passing any caller extras on, or
 * RegisterActivity when one app name has no saved number. The device's ANDROID_ID is stored in
 * DeviceConf and sent along as "deviceUDID". Visibility changes are reported to
 * AppForegroundStateManager.
 */
package com.draletia.ditel;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.draletia.ditel.Conf.AppForegroundStateManager;
import com.draletia.ditel.Conf.DeviceConf;

import io.fabric.sdk.android.Fabric;

public class SplashScreen extends AppCompatActivity {
    private SharedPreferences settings;
    private String device_UDID = "";
    private String mobileNumberStr = "";
    /**
     * Delay in ms before forwarding. Because the field is static, the 0 assigned for a "diwork"
     * launch also applies to later instances in the same process.
     */
    private static long SPLASH_MILLIS = 1550;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        if(getIntent().hasExtra("diwork"))
            SPLASH_MILLIS = 0;
        setContentView(R.layout.activity_splash_screen);
        checkInternet();
    }

    private void initialContent(){
        settings = this.getApplicationContext().getSharedPreferences("Account_Data", Context.MODE_PRIVATE);
        mobileNumberStr = settings.getString("mobile_Number", "");
        // The Handler is bound to the main thread's looper, so the runnable can start activities
        // and show toasts directly.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(getIntent().hasExtra("diwork")){
                    // Reads the "User_PhoneNumber" key, not the "mobile_Number" key that
                    // RegisterActivity writes; it defaults to "".
                    String phone = getApplicationContext().getSharedPreferences("Account_Data", Context.MODE_PRIVATE).getString("User_PhoneNumber", "");
                    Intent intent = getPackageManager().getLaunchIntentForPackage("com.draletia.diwork");
                    Bundle extras = new Bundle();
                    extras.putString("ditel", phone);
                    // getLaunchIntentForPackage returns null when the target package is not
                    // installed; then only a toast appears and the splash screen stays open.
                    if (intent != null) {
                        intent.putExtras(extras);
                        startActivity(intent);
                        finish();
                    }else{
                        Toast.makeText(getApplicationContext(), "null", Toast.LENGTH_LONG).show();
                    }
                }else{
                    Intent intent = new Intent();
                    intent.setClass(SplashScreen.this, MainActivity.class);
                    // Caller extras are checked in this order and forwarded under the same key, so
                    // a "callFromDiwork" extra wins over "callFromCornSoup".
                    if(getIntent().hasExtra("callFromDiwork")){
                        String callUserData = getIntent().getExtras().getString("callFromDiwork");
                        intent.setClass(SplashScreen.this, MainActivity.class);
                        intent.putExtra("callFromDiwork", callUserData);
                    }else if(getIntent().hasExtra("callFromCornSoup")){
                        String callUserData = getIntent().getExtras().getString("callFromCornSoup");
                        intent.setClass(SplashScreen.this, MainActivity.class);
                        intent.putExtra("callFromCornSoup", callUserData);
                    }else if(("digo").equals(getString(R.string.app_name))){
                        if(!"".equals(mobileNumberStr)){
                            intent.setClass(SplashScreen.this, MainActivity.class);
                        }else{
                            intent.setClass(SplashScreen.this, RegisterActivity.class);
                        }
                    }
                    intent.putExtra("deviceUDID", device_UDID);
                    SplashScreen.this.startActivity(intent);
                    SplashScreen.this.finish();
                }


            }
        }, SplashScreen.SPLASH_MILLIS);
    }

    private void checkInternet(){
        ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // Only a null active network counts as offline; the toast is then shown and no navigation
        // is ever scheduled.
        boolean isConnected = activeNetwork != null;
        if(isConnected){
            updateUUID();
            initialContent();
        }else{
            Toast.makeText(this, getString(R.string.error_internet_reconnect), Toast.LENGTH_LONG).show();
        }
    }

    private void updateUUID(){
        // ANDROID_ID from the secure settings provider, also logged and forwarded as the
        // "deviceUDID" extra.
        device_UDID = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
        DeviceConf.getInstance().setAndroid_udid(device_UDID);
        Log.i("Device UUID : ", device_UDID);
    }

    @Override
    protected void onStart() {
        super.onStart();
        AppForegroundStateManager.getInstance().onActivityVisible(this);
    }

    @Override
    protected void onStop() {
        AppForegroundStateManager.getInstance().onActivityNotVisible(this);
        super.onStop();
    }
}
