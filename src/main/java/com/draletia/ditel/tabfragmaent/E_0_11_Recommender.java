/*
 * Lets the user attach a referral code to the stored mobile number. On start it shows a loading
 * dialog and posts the number to the referral_code_exist endpoint. If the server reports a code
 * already on record, that code is saved under recommender_number_tiwe and shown in place of the
 * confirm button. Otherwise the user types a code, and the confirm button posts it with the number
 * to the tiweReferrals endpoint. Both requests answer on OkHttp threads and reach the UI only
 * through backgroundThreadShortToast and changeView; getResponseData tells the two replies apart
 * by CHECK_RECOMMENDER or INPUT_RECOMMENDER.
 */
package com.draletia.ditel.tabfragmaent;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.draletia.ditel.Conf.Conf;
import com.draletia.ditel.PhoneNumberData.PhoneNumberDataFormat;
import com.draletia.ditel.R;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class E_0_11_Recommender extends AppCompatActivity {

    private static final String TAG = E_0_11_Recommender.class.getCanonicalName();
    /**
     * Passed to getResponseData to say which request a reply belongs to; each value selects one
     * switch case there.
     */
    private static final  int CHECK_RECOMMENDER = 0 ;
    private static final  int INPUT_RECOMMENDER = 1 ;
    /**
     * Static, but reassigned in each instance's initView before any request reads it; it holds the
     * Account_Data preferences that supply mobile_Number and receive recommender_number_tiwe.
     */
    private static SharedPreferences settings;

    private Toolbar mtoolbar;
    private EditText recommenderEdit;
    private Button recommenderBtn;
    private ProgressDialog progressDialog;
    /**
     * Holds the text last typed in the edit box, or the code returned by the check request; the
     * INPUT_RECOMMENDER branch saves this field, so the raw typed text is stored, not the
     * formatted value sent to the server.
     */
    private String recommenderNumber;
    private TextView statusTxw;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.e_0_11_recommender);
        initView();
    }

    private void initView(){
        // Assigned first because the check started at the end of this method reads mobile_Number
        // from it.
        settings = getSharedPreferences("Account_Data", Context.MODE_PRIVATE);
        mtoolbar =  findViewById(R.id.e_0_11_recommender_toolbar);
        recommenderEdit = findViewById(R.id.e_0_11_ptext_input);
        statusTxw = findViewById(R.id.e_0_11_recommender_status_txw);
        recommenderBtn = findViewById(R.id.btn_e_0_11_confirm);
        mtoolbar.setTitle("");
        setSupportActionBar(mtoolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);

        // The button only runs the local checks in checkRecommenderNumber, and the upload starts
        // from there.
        recommenderBtn.setOnClickListener(view ->{
            checkRecommenderNumber();
        });

        checkIfIsRecommenderNumberAdded();
    }


    private void checkIfIsRecommenderNumberAdded(){
        // Kept in progressDialog so the request callbacks can dismiss it; the last argument makes
        // it indeterminate.
        progressDialog = ProgressDialog.show(E_0_11_Recommender.this,
                "", getString(R.string.e_0_11_recommender_check_recommender_loading),
                true);
        checkRecommenderNumberFromApi();
    }

    private void checkRecommenderNumberFromApi(){
        String appName = getResources().getString(R.string.app_name);
        // An empty default still sends the request, with an empty phone_number field.
        String mobileNumber = settings.getString("mobile_Number", "");
        OkHttpClient client = new OkHttpClient();
        HttpUrl httpUrl = new HttpUrl.Builder()
                .scheme(Conf.api_scheme)
                .host(Conf.api_host)
                .port(Conf.api_port)
                .addPathSegments("v2/devices/referral_code_exist")
                .build();
        RequestBody requestBody = new FormBody.Builder().add("phone_number",mobileNumber).build();
        Headers.Builder hb = new Headers.Builder();
        // Requests to a staging API carry an apn_sandbox header, and builds whose app_name is
        // anything but Ditel carry org=tiwe; the upload request builds the same headers.
        if(Conf.api_url.contains("staging")){
            hb.add("apn_sandbox", "mobile");
        }

        if(!"Ditel".equals(appName)) {
            hb.add("org","tiwe");
        }
        Headers headers = hb.build();
        Request request = new Request.Builder()
                .headers(headers)
                .url(httpUrl)
                .post(requestBody)
                .build();

        Call call = client.newCall(request);
        // enqueue runs these callbacks on an OkHttp worker thread, not the UI thread, which is why
        // results go through backgroundThreadShortToast and changeView.
        call.enqueue(new Callback() {
            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                getResponseData(response.body().string(), CHECK_RECOMMENDER);
                // An empty message shows no toast, so this only dismisses the loading dialog once
                // the reply has been handled.
                backgroundThreadShortToast(E_0_11_Recommender.this, "",progressDialog);
            }

            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                backgroundThreadShortToast(E_0_11_Recommender.this, "", progressDialog);
                Log.i(TAG, "referral check request failed", e);
            }
        });
    }


    /**
     * Checks run in order, empty code first and then missing stored number, each showing a toast
     * and sending nothing; only when both are present is a dialog shown and the upload started.
     */
    private void checkRecommenderNumber(){
        String mobileNumber = settings.getString("mobile_Number", "");
        recommenderNumber = recommenderEdit.getText().toString();
        if("".equals(recommenderNumber)){
            Toast.makeText(this,  getString(R.string.e_0_11_recommender_no_recommendernumber), Toast.LENGTH_SHORT).show();
        }else if("".equals(mobileNumber)) {
            Toast.makeText(this,  getString(R.string.e_0_11_recommender_no_phonenumber), Toast.LENGTH_SHORT).show();
        }else if("686868686868".equals(recommenderNumber)){
            progressDialog =ProgressDialog.show(E_0_11_Recommender.this,
                    "", getString(R.string.e_0_11_recommender_upload_loading), true);
            inputRecommenderNumber(mobileNumber, recommenderNumber);
        }else{
            progressDialog =ProgressDialog.show(E_0_11_Recommender.this,
                    "", getString(R.string.e_0_11_recommender_upload_loading), true);
            inputRecommenderNumber(mobileNumber, PhoneNumberDataFormat.checkInputNumber(recommenderNumber));
        }

    }

    private void inputRecommenderNumber(String phoneNumber, String referralCode){
        String appName = getResources().getString(R.string.app_name);
        OkHttpClient client = new OkHttpClient();
        HttpUrl httpUrl = new HttpUrl.Builder()
                .scheme(Conf.api_scheme)
                .host(Conf.api_host)
                .port(Conf.api_port)
                .addPathSegments("v2/tiweReferrals")
                .build();
        RequestBody requestBody = new FormBody.Builder().add("phone_number", phoneNumber )
                .add("referral_code", referralCode)
                .build();
        Headers.Builder hb = new Headers.Builder();
        if(Conf.api_url.contains("staging")){
            hb.add("apn_sandbox", "mobile");
        }

        if(!"Ditel".equals(appName)) {
            hb.add("org","tiwe");
        }
        Headers headers = hb.build();
        Request request = new Request.Builder()
                .headers(headers)
                .url(httpUrl)
                .post(requestBody)
                .build();

        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                getResponseData(response.body().string(), INPUT_RECOMMENDER);
                backgroundThreadShortToast(E_0_11_Recommender.this, "", progressDialog);
            }

            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // The exception message, if any, becomes the toast; a null message is turned into
                // an empty one, so only the dialog is dismissed.
                backgroundThreadShortToast(E_0_11_Recommender.this, e.getMessage() == null ? "" : e.getMessage(),progressDialog);
                Log.i(TAG, "referral upload request failed", e);
            }
        });
    }

    /**
     * If the body is not valid JSON, j stays an empty object, so neither branch runs and nothing
     * is shown or stored; the callbacks still dismiss the dialog.
     */
    private void getResponseData(String responseBody, int typing){
        JSONObject j =  new JSONObject() ;
        try {
            j =  new JSONObject(responseBody);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if(j.has("message")){
            switch (typing){
                case CHECK_RECOMMENDER:
                    // Only this exact server message counts as a code already on record, and any
                    // other message on the check request is ignored. The code comes from
                    // tiwe_referral with an empty default, in which case changeView keeps the
                    // confirm button visible.
                    if("已輸入過推薦碼".equals(j.optString("message"))){
                        recommenderNumber = j.optString("tiwe_referral", "");
                        settings.edit().putString("recommender_number_tiwe",  recommenderNumber ).apply();
                        changeView(recommenderNumber);
                    }
                    break;
                case INPUT_RECOMMENDER:
                    if("ok".equals(j.optString("message"))){
                        // Stores recommenderNumber as set in checkRecommenderNumber and then locks
                        // the view; the toast shows the server's message text as it came.
                        settings.edit().putString("recommender_number_tiwe",  recommenderNumber ).apply();
                        changeView(recommenderNumber);
                        backgroundThreadShortToast(E_0_11_Recommender.this, j.optString("message"), progressDialog);
                    }else if("此號碼為下線".equals(j.optString("message"))){
                        backgroundThreadShortToast(E_0_11_Recommender.this,
                                getString(R.string.error_the_number_is_reference),
                                progressDialog);
                    }
                    else{
                        backgroundThreadShortToast(E_0_11_Recommender.this, j.optString("message"), progressDialog);
                    }
                    break;
            }

        }else if(j.has("error")){
            backgroundThreadShortToast(E_0_11_Recommender.this, j.optString("error"), progressDialog);
        }
    }

    /**
     * Posts to the main looper, so it may be called from any thread. If context or msg is null,
     * nothing is posted and the dialog stays open; an empty msg skips the toast but still
     * dismisses the dialog.
     */
    public static void backgroundThreadShortToast(final Context context, final String msg, final ProgressDialog progressDialog) {
        if (context != null && msg != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if(!"".equals(msg)){
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                    }
                    if(progressDialog  != null){
                        progressDialog.dismiss();
                        progressDialog.cancel();
                    }
                }
            });
        }
    }


    /**
     * Runs on the UI thread because its callers are OkHttp callbacks. A non-empty number is
     * reformatted with checkOutputNumber for display, the status text is shown and the button
     * hidden; an empty number restores the button instead.
     */
    private void changeView(String number){

        runOnUiThread(() -> {
            if(!"".equals(number)){
                String shownNumber = PhoneNumberDataFormat.checkOutputNumber(number);
                recommenderEdit.setText(shownNumber);

                statusTxw.setVisibility(View.VISIBLE);
                recommenderBtn.setVisibility(View.GONE);
            }else{
                statusTxw.setVisibility(View.GONE);
                recommenderBtn.setVisibility(View.VISIBLE);
            }
        });
    }




    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.e_0_11_recommender, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The menu's close item ends the activity; every other item falls through to the default
        // handling.
        if(R.id.e_0_11_recommender_close_item == item.getItemId()){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }



}
