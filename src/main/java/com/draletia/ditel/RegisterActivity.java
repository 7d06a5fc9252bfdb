/*
 * Runs phone-number registration in two steps. The user's mobile number is normalised to an
 * international form and posted to the API's verify_phone endpoint. The code the user then types
 * is posted with that same number to verify_phone_mobile_token. The steps share phoneNumberStr and
 * okHttpClient, so verifying depends on an earlier send. Both replies go through getResponseData
 * on OkHttp's background thread, which is why messages use backgroundThreadShortToast. A
 * successful verification stores the number in the "Account_Data" preferences that SplashScreen
 * reads, then replaces this screen with MainActivity.
 */
package com.draletia.ditel;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.transition.TransitionManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.draletia.ditel.Conf.Conf;
import com.draletia.ditel.Conf.DeviceConf;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class RegisterActivity extends AppCompatActivity {
    private static final String TAG = RegisterActivity.class.getName();
    /**
     * Tags passed to getResponseData so the same parser knows whether a "message" answers a send
     * or a verify request.
     */
    private static final int SEND_VERIFICATION_CODE = 0;
    private static final int VERIFY_VERIFICATION_CODE = 1;

    private ProgressDialog mProgressDialog;
    private SharedPreferences settings;
    private SharedPreferences fireBasePref;

    /**
     * Set by checkSelfNumber, reset to "" whenever input is rejected, and reused by
     * checkVerificationCode and saveMobileNumber, so the verify request posts whatever number was
     * last accepted.
     */
    private String phoneNumberStr = "";

    //Countdown timer function
    private CountDownTimer countDownTimer;
    /**
     * 90,000 ms total with 1,000 ms ticks, used only when building the timer in
     * startCountDownTimer.
     */
    private int countTime = 1000 * 90;
    private int countDownDuration = 1000; //tick interval

    //call ditel apiv2
    private OkHttpClient okHttpClient;

    //Objects
    private ConstraintLayout mainClayout, mobileNumClayout;
    private EditText countryCodeEdit;
    private EditText mobileNumEdit;
    private Button sendVerificationCodeBtn;
    private ConstraintLayout verifyCodeClayout;
    private EditText verificationEdit;
    private Button loginBtn;
    private Button resendVerificationCodeBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initialView();
    }

    private void initialView(){
        // Preference file named by a string resource; sendVerificationCode reads the FCM token
        // from it.
        fireBasePref = getApplicationContext().getSharedPreferences(getString(R.string.FCM_PREF), Context.MODE_PRIVATE);
        // SplashScreen reads the same file.
        settings = this.getApplicationContext().getSharedPreferences("Account_Data", Context.MODE_PRIVATE);
        mainClayout = findViewById(R.id.register_main_clayout);
        mobileNumClayout = findViewById(R.id.register_input_mobilenum_clayout);
        countryCodeEdit = findViewById(R.id.register_country_code);
        mobileNumEdit = findViewById(R.id.register_self_number);
        sendVerificationCodeBtn = findViewById(R.id.register_verification);
        verifyCodeClayout = findViewById(R.id.login_input_verifyCode_clayout);
        verificationEdit = findViewById(R.id.login_input_verification_edit);
        loginBtn = findViewById(R.id.login_btn_Login);
        resendVerificationCodeBtn = findViewById(R.id.login_resend_verification);
        setOnclickListener();
    }

    //取得手機認證碼
    private void setOnclickListener(){
        sendVerificationCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkSelfNumber();
            }
        });
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkVerificationCode();
            }
        });
        // Only swaps the layouts back; a new code is requested when the send button is pressed
        // again.
        resendVerificationCodeBtn.setOnClickListener(new View.OnClickListener() {//resend
            @Override
            public void onClick(View view) {
                changeToInputMobileNumber();
            }
        });
    }

    private void changeToInputMobileNumber(){
        TransitionManager.beginDelayedTransition(mainClayout);
        mobileNumClayout.setVisibility(View.VISIBLE);
        verifyCodeClayout.setVisibility(View.GONE);
    }

    private void changeToInputVerificationCode(){
        TransitionManager.beginDelayedTransition(mainClayout);
        mobileNumClayout.setVisibility(View.GONE);
        verifyCodeClayout.setVisibility(View.VISIBLE);
    }

    /**
     * Builds phoneNumberStr by dropping the leading 0 and prefixing a country code chosen from the
     * device language, then sends it if it is non-empty; any rejected input shows a toast and
     * leaves phoneNumberStr as "".
     */
    private void checkSelfNumber(){
        // the country code field is not read; the prefix follows the device language
        String countryCodeStr = "";
        String mobileNumStr = mobileNumEdit.getText().toString();
        String deviceLanguage = Locale.getDefault().getLanguage(); //check country code

        if(!"".equals(mobileNumStr)){
            // Vietnamese devices accept 10 or 11 digits starting with 0, e.g. "0912345678" becomes
            // "84" + "912345678" = "84912345678".
            if("vi".equals(deviceLanguage)){
                if(mobileNumStr.startsWith("0") &&
                        (mobileNumStr.length() == 10 || mobileNumStr.length() == 11)){
                        countryCodeStr = "84";
                        phoneNumberStr = countryCodeStr + mobileNumStr.substring(1);
                }else{
                    Toast.makeText(this, "Wrong CellPhoneNumber", Toast.LENGTH_SHORT).show();
                    phoneNumberStr = "";
                }
            }else{
                // Every other language needs exactly 10 digits starting with "09", e.g.
                // "0912345678" becomes "886912345678"; "0812345678" or a 9-digit number is
                // rejected.
                if(mobileNumStr.startsWith("09") && mobileNumStr.length() == 10){
                        countryCodeStr = "886";
                        phoneNumberStr = countryCodeStr + mobileNumStr.substring(1);
                }else{
                    Toast.makeText(this, "Wrong CellPhoneNumber", Toast.LENGTH_SHORT).show();
                    phoneNumberStr = "";
                }
            }
        }else{
            Toast.makeText(this, "Null CellPhoneNumber", Toast.LENGTH_SHORT).show();
            phoneNumberStr = "";
        }
        Log.i(TAG, "phoneNumberStr: " + phoneNumberStr + " deviceLanguage: " + deviceLanguage);
        if(!"".equals(phoneNumberStr))
            sendVerificationCode(phoneNumberStr);
    }

    /**
     * Posts the number to verify_phone and switches the screen to code entry before any reply
     * arrives; the reply is handled as SEND_VERIFICATION_CODE.
     */
    private void sendVerificationCode(String phoneNumberStr){
        // A new client replaces the field on every send, and checkVerificationCode reuses
        // whichever client was created last.
        okHttpClient = new OkHttpClient();
        String appName = getString(R.string.app_name);
        // Copies the stored FCM token, or "" if none is saved, into the DeviceConf singleton; the
        // token is not part of this request.
        DeviceConf.getInstance().setFcm_token(fireBasePref.getString(getString(R.string.FCM_TOKEN), ""));
        if(!"".equals(phoneNumberStr)){
            // The layout changes even if the request later fails; the resend button is the way
            // back to the number field.
            changeToInputVerificationCode();

            HttpUrl httpUrl = new HttpUrl.Builder()
                    .scheme(Conf.api_scheme)
                    .host(Conf.api_host)
                    .port(Conf.api_port)
                    .addPathSegments("v2/devices/verify_phone")
                    .build();

            FormBody formBody = new FormBody.Builder()
                    .add("phone_number", phoneNumberStr)
                    .build();

            Headers.Builder hb = new Headers.Builder();
            // Staging API URLs get an extra apn_sandbox header, and an "org" header is sent
            // whenever the app name differs from the literal checked.
            if(Conf.api_url.contains("staging"))
                hb.add("apn_sandbox", "mobile");
            if(!"Ditel".equals(appName))
                hb.add("org", "tiwe");
            Headers headers = hb.build();

            Request request = new Request.Builder()
                    .headers(headers)
                    .url(httpUrl)
                    .post(formBody)
                    .build();
            // enqueue runs asynchronously and calls back on an OkHttp worker thread, so neither
            // callback may touch views directly.
            okHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    getResponseData(response.body().string(), SEND_VERIFICATION_CODE);
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e(TAG, e.getMessage());
                    backgroundThreadShortToast(RegisterActivity.this, "ERROR. Try Again Later.");
                }
            });
        }
    }

    /**
     * Posts the typed code with phoneNumberStr to verify_phone_mobile_token. Headers are built
     * with the same rules as the send step. It relies on okHttpClient and phoneNumberStr having
     * been set by an earlier sendVerificationCode; an empty code only shows a toast.
     */
    private void checkVerificationCode(){
        String appName = getString(R.string.app_name);
        String mobileTokenStr = verificationEdit.getText().toString();
        if("".equals(mobileTokenStr)){
            Toast.makeText(RegisterActivity.this, "Null verification code", Toast.LENGTH_SHORT).show();
        }else{
            //http call verificationcode verify ditelapi
            HttpUrl httpUrl = new HttpUrl.Builder()
                    .scheme(Conf.api_scheme)
                    .host(Conf.api_host)
                    .port(Conf.api_port)
                    .addPathSegments("v2/devices/verify_phone_mobile_token")
                    .build();
            FormBody formBody = new FormBody.Builder()
                    .add("phone_number", phoneNumberStr)
                    .add("mobile_token", mobileTokenStr)
                    .build();

            Headers.Builder hb = new Headers.Builder();
            if(Conf.api_url.contains("staging"))
                hb.add("apn_sandbox", "mobile");
            if(!"Ditel".equals(appName))
                hb.add("org", "tiwe");
            Headers headers = hb.build();

            Request request = new Request.Builder()
                    .headers(headers)
                    .url(httpUrl)
                    .post(formBody)
                    .build();
            okHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    getResponseData(response.body().string(), VERIFY_VERIFICATION_CODE);
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e(TAG, e.getMessage());
                    backgroundThreadShortToast(RegisterActivity.this, "ERROR. Try Again Later.");
                }
            });
        }
    }

    /**
     * A body that fails to parse leaves ob empty, so neither branch runs and only the error toast
     * is shown. A "message" key wins over "error".
     */
    private void getResponseData(String responseStr, int status){
        // The reply is parsed and routed by status.
        JSONObject ob = new JSONObject();
        try {
            ob = new JSONObject(responseStr);
        } catch (Exception e) {
            e.printStackTrace();
            backgroundThreadShortToast(RegisterActivity.this, "ERROR. Try Again Later.");
        }
        if (ob.has("message")) {
            if (ob.optString("message") != null) { //send verification get response
                switch (status){
                    case SEND_VERIFICATION_CODE:
                        Log.i(TAG,"000");
                        Log.i(TAG,"000" + ob.optString("message"));
                        backgroundThreadShortToast(RegisterActivity.this, ob.optString("message", TAG + " onResponse"));
                        break;
                    case VERIFY_VERIFICATION_CODE:
                        // The check is an exact string compare with "False"; any other message
                        // value, including an empty one, counts as success and leads to saving the
                        // number and leaving this screen.
                        if(!"False".equals(ob.optString("message"))){
                            Log.i(TAG,"111");
                            Log.i(TAG,"111" + ob.optString("message"));
                            backgroundThreadShortToast(RegisterActivity.this, ob.optString("message", TAG + " onResponse"));
                            saveMobileNumber(phoneNumberStr);
                            intoMainActivity();
                        }else{
                            backgroundThreadShortToast(RegisterActivity.this, "號碼錯誤");
                        }
                        break;

                }

            }
        }else if(ob.has("error")){
            backgroundThreadShortToast(RegisterActivity.this, "ERROR. Try Again Later.");
        }

    }

    private void saveMobileNumber(String phoneNumberStr){
        String saveStr = phoneNumberStr;
        if(phoneNumberStr.contains("+"))
            saveStr = phoneNumberStr.substring(1, phoneNumberStr.length());
        // SplashScreen reads this key, and for one app name an empty value sends the user back
        // here instead of to MainActivity.
        settings.edit().putString("mobile_Number", saveStr).apply();
    }

    private void intoMainActivity(){
        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        this.startActivity(intent);
        // Finishing removes this screen from the back stack, so Back from MainActivity does not
        // return to registration.
        RegisterActivity.this.finish();
    }

    private void showProgressDialog(String title, String message) {
        mProgressDialog = ProgressDialog.show(this, title, message, true);
        mProgressDialog.setCancelable(false);
    }

    private void closeProgressDialog(){
        if(mProgressDialog.isShowing())
            mProgressDialog.dismiss();
    }

    /**
     * Static so callbacks on any thread can use it. It posts to the main looper because a Toast
     * must be created on a thread with a Looper. If the context or message is null, nothing is
     * shown.
     */
    public static void backgroundThreadShortToast(final Context context, final String msg) {
        if (context != null && msg != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private void startCountDownTimer() {
        // Only builds the timer with empty callbacks; nothing here calls start.
        countDownTimer = new CountDownTimer(countTime,countDownDuration) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
            }
        };
    }
}
