/*
 * Shows the user's six-digit number and lets the user replace it with a new random one. On first
 * open with no stored "User_PhoneNumber", a number is drawn and saved locally only. A renewal goes
 * through a confirm dialog and then a PATCH to the device API carrying the new number and device
 * identifiers. Only when the reply succeeds is the number shown, saved and written to Firebase
 * under the "UsersChat" reference. The activity also reports its visibility to
 * AppForegroundStateManager from onStart and onStop.
 */
package com.draletia.ditel.tabfragmaent;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.draletia.ditel.Conf.AppForegroundStateManager;
import com.draletia.ditel.Conf.Conf;
import com.draletia.ditel.Conf.DeviceConf;
import com.draletia.ditel.R;
import com.draletia.ditel.util.DateUtil;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.security.SecureRandom;
import java.util.HashMap;

import org.json.JSONObject;

public class E_1_NumberSetting extends AppCompatActivity {
    public static final String TAG = E_1_NumberSetting.class.getName();
    private Toolbar         mtoolbar;
    private TextView        numberTxw;
    private Button          renewDitelNumberBtn;
    private Context         context;
    private SharedPreferences settings, deviceInfoPref;

    private DatabaseReference mDatabase;
    /**
     * Holds the number from the last confirmed dialog; the success handler reads it when the reply
     * arrives, so this value is the one shown and saved.
     */
    private String requestNewNumber;
    private final SecureRandom secureRandom = new SecureRandom();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.e_1_numbersetting);
        initialView();
    }

    private void initialView(){
        context = getApplicationContext();

        settings = context.getSharedPreferences("Account_Data", Context.MODE_PRIVATE);
        deviceInfoPref = context.getSharedPreferences(getString(R.string.FCM_PREF),
                Context.MODE_PRIVATE);
        mDatabase = FirebaseDatabase.getInstance().getReference("UsersChat");

        mtoolbar = findViewById(R.id.e_1_numbersetting_toolbar);
        numberTxw = findViewById(R.id.e_1_numbersetting_numbertxw);
        renewDitelNumberBtn = findViewById(R.id.e_1_numbersetting_renewnumbtn);
        mtoolbar.setTitle(getString(R.string.e_1_numbersetting_title));
        setSupportActionBar(mtoolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        //check if ditel number is still empty, renew one.
        if("".equals(settings.getString("User_PhoneNumber", ""))){
            // The drawn number is stored without any request to the server; only the renew button
            // sends one.
            numberTxw.setText(Integer.toString(randomNumber()));
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("User_PhoneNumber", numberTxw.getText().toString());
            editor.apply();
        }else{
            numberTxw.setText(settings.getString("User_PhoneNumber", ""));
        }

        mtoolbar.setNavigationIcon(R.drawable.ic_left_arrow);
        mtoolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        renewDitelNumberBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAlertDialog();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with onStop so the manager sees each visible period; onStop reports before
        // calling super.
        AppForegroundStateManager.getInstance().onActivityVisible(this);
    }

    @Override
    protected void onStop() {
        AppForegroundStateManager.getInstance().onActivityNotVisible(this);
        super.onStop();
    }

    private void showAlertDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(E_1_NumberSetting.this);
        builder.setTitle(getString(R.string.change_number));
        builder.setMessage("")
                .setPositiveButton(getString(R.string.e_1_numbersettingsetting_changenum_yes),
                        new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        //reset String type random 6 series number
                        requestNewNumber = Integer.toString(randomNumber());
                        changeNumber(requestNewNumber);
                        dialog.dismiss();
                    }
                }).setNegativeButton(getString(R.string.e_1_numbersettingsetting_changenum_no),
                        new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    /**
     * nextInt(899999) yields 0 to 899998, so the result lies in 100000 to 999998 and always has
     * six digits; for example, 0 gives 100000.
     */
    private Integer randomNumber(){
        return (secureRandom.nextInt(899999) + 100000);
    }

    private void changeNumber(String newNumber)
    {
        RequestParams rParams = genRequestParams(newNumber);
        Log.i(TAG, "changeNumber: rParams: " + rParams.toString());
        Log.i(TAG, "changeNewNumber: " + Conf.api_url + "/devices/update_phone_number" + "?" + rParams.toString());
        AsyncHttpClient httpclient = Conf.asyncHttpClientfactory();
        // A staging API URL adds the "apn_sandbox" header, and any build whose app_name is not
        // "Ditel" adds the "org" header.
        if(Conf.api_url.contains("staging")) {
            httpclient.addHeader("apn_sandbox","mobile");
        }

        if(!"Ditel".equals(getString(R.string.app_name))) {
            httpclient.addHeader("org", "tiwe");
        }

        // Allows up to 20 retries with a 10000 ms timeout; the call is asynchronous, and
        // changeNumberResponseHandler runs when it finishes.
        httpclient.setMaxRetriesAndTimeout(20, 10000);
        httpclient.patch(Conf.api_url + "/devices/update_phone_number", rParams, changeNumberResponseHandler);
    }

    private RequestParams genRequestParams(String newNumber)
    {
        RequestParams rParams = new RequestParams();
        rParams.put("phone_number", newNumber);
        // The device_token is the "uuid" saved in Account_Data, or an empty string if none was
        // saved.
        rParams.put("device_token", settings.getString("uuid", ""));
        // The UDID comes from DeviceConf when it is set and from the system ANDROID_ID otherwise,
        // so the "udid" parameter is never left out.
        if(!"".equals(DeviceConf.getInstance().getAndroid_udid()))
            rParams.put("udid", DeviceConf.getInstance().getAndroid_udid());
        else
            rParams.put("udid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
        rParams.put("device_type", "Android");
        return rParams;
    }

    JsonHttpResponseHandler changeNumberResponseHandler = new JsonHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, final JSONObject response) {
            Log.d(TAG, "changeNumber: onSuccess: " + response.toString());
            // The new number is shown and saved only here, after the server accepts it; a failed
            // request leaves the old number in place.
            numberTxw.setText(requestNewNumber);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("User_PhoneNumber", numberTxw.getText().toString());
            editor.apply();

            String myPhoneNumber = numberTxw.getText().toString();
            // The chat node name repeats the number twice, so 123456 gives "chat_123456_123456";
            // push() creates a unique child key for the message.
            String SenderID = "chat" + "_" + myPhoneNumber + "_" + numberTxw.getText().toString();
            String newKey = mDatabase.child(SenderID).child("Messages").push().getKey();
            HashMap<String, Object> hMapMessage = new HashMap<>();
            String messagesText = "";

            hMapMessage.put("SenderID", SenderID);
            hMapMessage.put("SenderName", SenderID);
            hMapMessage.put("Date", DateUtil.genUnixTime());
            hMapMessage.put("Text", messagesText);
            mDatabase.child(SenderID).child("Messages").child(newKey).setValue(hMapMessage);

            // Removing the whole SenderID node also deletes the message written just above; both
            // writes are issued in this order on the same reference.
            mDatabase.child(SenderID).removeValue();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            Log.d(TAG, "changeNumber: onFailure: " + statusCode + " " + errorResponse);
            // The status code is appended to the localized network error text in the toast.
            Toast.makeText(getApplicationContext(), getString(R.string.error_internet) + Integer.toString(statusCode),
                    Toast.LENGTH_SHORT).show();
        }
    };
}
