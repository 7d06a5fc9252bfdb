/*
 * Lets the user keep a member number and pick a profile photo, then posts the photo with device
 * details to the server's devices endpoint. PhotoFunction hands a picked image to setImgView,
 * which writes it to a private JPEG file. That path drives checkImgAndMemberNum, which saves the
 * number and starts an OkHttp multipart upload behind a progress dialog. The reply arrives off the
 * main thread, so toasts and closing the dialog go through backgroundThreadShortToast. The path is
 * stored under "profileImg" only when the reply has a "message" field, and that key is read back
 * at start to show the last photo.
 */
package com.draletia.ditel.tabfragmaent;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.draletia.ditel.Conf.Conf;
import com.draletia.ditel.Photo.PhotoFunction;
import com.draletia.ditel.Photo.PhotoFunctionCallback;
import com.draletia.ditel.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class E_7_PersonalInfo extends AppCompatActivity implements View.OnClickListener, PhotoFunctionCallback {

    public final static String TAG = E_7_PersonalInfo.class.getName();
    private Toolbar mToolbar;
    private EditText memberNumEdt;
    private CircleImageView picImg;
    private SharedPreferences deviceInfoPref;//device info
    private SharedPreferences settings; // account Info
    private Bitmap profileBitmap;
    /**
     * Opened in checkImgAndMemberNum and closed from the network callbacks, so it is shared across
     * threads.
     */
    private ProgressDialog progressDialog;
    /**
     * Holds whatever "profileImg" held at start: a local file path, a URL or empty.
     */
    private String localImagePath = "";
    /**
     * Stays empty until a photo is picked, and that emptiness is what keeps checkImgAndMemberNum
     * from uploading.
     */
    private String selectedImagePath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.e_7_personalinfo);
        // initial view
        initialView();
        // PhotoFunction is reached through getInstance, so this listener and the activity and
        // context set in initialView all sit on one shared object.
        PhotoFunction.getInstance().setListener(this);
    }

    private void initialView() {
        settings = getSharedPreferences("Account_Data", Context.MODE_PRIVATE);
        deviceInfoPref = getSharedPreferences(getString(R.string.FCM_PREF), Context.MODE_PRIVATE);
        // init mToolbar
        mToolbar = findViewById(R.id.e_7_personalinfo_toolbar);
        // init Img
        picImg = findViewById(R.id.e_7_personalinfo_profile_img);
        memberNumEdt = findViewById(R.id.e_7_personalinfo_member_number_edt);
        // Shows an empty field when no number was ever saved.
        memberNumEdt.setText(settings.getString("member_number", ""));
        picImg.setOnClickListener(this);
        // set PersonalInfo Toolbar title
        mToolbar.setTitle(getString(R.string.e_7_personalinfo_toolbar_title));
        //toolbar increase left arrow
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        //left arrow navigation icon
        mToolbar.setNavigationIcon(R.drawable.ic_left_arrow);
        // onclick listen
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // localPhoto function initial
        PhotoFunction.getInstance().setActivity(E_7_PersonalInfo.this);
        // Both are set before the image can be clicked, so the chooser opened in onClick already
        // has this screen.
        PhotoFunction.getInstance().setContext(E_7_PersonalInfo.this);
        // get previous saved photo
        getPhotoFromSharedPreference();
    }

    /**
     * An empty field is never saved (here or in onPause), so clearing it keeps the previous member
     * number. The upload starts only after setImgView has set a path. The progress dialog opened
     * here is closed by backgroundThreadShortToast.
     */
    private void checkImgAndMemberNum(){
        if(!"".equals(memberNumEdt.getText().toString())){
            SharedPreferences.Editor localEdi = settings.edit();
            localEdi.putString("member_number", memberNumEdt.getText().toString());
            localEdi.apply();
        }
        if(!"".equals(selectedImagePath)){
            progressDialog = ProgressDialog.show(this, "", getString(R.string.data_processing), true);
            uploadPersonalProfileUsingOkhttp();
        }
    }

    private void  uploadPersonalProfileUsingOkhttp(){
        OkHttpClient client = new OkHttpClient();
        // Built from the separate scheme, host and port in Conf with path "v2/devices", unlike
        // updatePersonalPic, which appends "/devices" to Conf.api_url.
        HttpUrl url = new HttpUrl.Builder()
                .scheme(Conf.api_scheme)
                .host(Conf.api_host)
                .port(Conf.api_port)
                .addPathSegments("v2/devices")
                .build();
        // A missing phone number or FCM token is sent as an empty field rather than left out; udid
        // is the device's ANDROID_ID.
        MultipartBody.Builder form =  new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("phone_number", settings.getString("User_PhoneNumber", ""))
                .addFormDataPart("device_token", deviceInfoPref.getString(getString(R.string.FCM_TOKEN),""))
                .addFormDataPart("udid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID))
                .addFormDataPart("device_type", "Android");
        //can add picture
        if (selectedImagePath != null) {
            // Here the path is the one returned by saveToInternalStorage, so the part's file name
            // is "profile.jpg".
            File file = new File(selectedImagePath);
            form.addFormDataPart("avatar", file.getName(), RequestBody.create(MediaType.parse("image/jpg"), file));
        }
        MultipartBody multipartBody = form.build();
        Headers.Builder headerbuilder = new Headers.Builder();
        // A staging API URL adds the sandbox header, and any app name other than "Ditel" adds the
        // org header.
        if (Conf.api_url.contains("staging")) {
            headerbuilder.add("apn_sandbox", "mobile");
        }
        if (!"Ditel".equals(getString(R.string.app_name))) {
            headerbuilder.add("org", "tiwe");
        }
        Headers requestHeaders = headerbuilder.build();
        Request request = new Request.Builder()
                .headers(requestHeaders)
                .url(url)
                .post(multipartBody)
                .build();
        // enqueue returns at once and runs the callbacks on an OkHttp worker thread, which is why
        // no view or toast is touched directly in them.
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String strResponse = response.body().string();
                getResponseData(strResponse);
            }
            @Override
            public void onFailure(Call call, IOException e) {
                try {
                    backgroundThreadShortToast(E_7_PersonalInfo.this, e.getMessage(), progressDialog);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // If e.getMessage() is null, the first call returns before posting anything. This
                // call with an empty message shows no toast and only closes the dialog, so the
                // dialog closes in both cases.
                backgroundThreadShortToast(E_7_PersonalInfo.this, "", progressDialog);
            }
        });
    }

    private void getResponseData(String response){
        // Starts empty so that a body that is not JSON, such as "OK", throws, keeps this empty
        // object, misses "message", and only closes the dialog without saving the path.
        JSONObject respJSonObject = new JSONObject();
        try {
            respJSonObject = new JSONObject(response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (respJSonObject.has("message")){
            backgroundThreadShortToast(E_7_PersonalInfo.this, respJSonObject.optString("message"), progressDialog);
            // save photo
            savePhotoInSharedPreference();
        }
        else {
            backgroundThreadShortToast(E_7_PersonalInfo.this, "", progressDialog);
        }
    }

    /**
     * Callable from any thread, because all UI work is posted to the main looper. A null context
     * or message returns before posting, so the dialog then stays open. An empty message skips the
     * toast and log but still closes the dialog.
     */
    public static void backgroundThreadShortToast(final Context context, final String msg, final ProgressDialog progressDialog) {
        if ((context == null)||(msg == null))return;
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            if(!"".equals(msg)) {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                Log.d(TAG, "Okhttp: " + msg);
            }
            if (progressDialog != null){
                progressDialog.dismiss();
                progressDialog.cancel();
            }
        });
    }

    /**
     * Sends the same form fields through Conf's AsyncHttpClient instead of OkHttp, and its
     * callbacks show toasts directly.
     */
    private void updatePersonalPic(){
        RequestParams params = new RequestParams();
        AsyncHttpClient client = Conf.asyncHttpClientfactory();
        int retry = 20;
        int timeOut = 40000; // 40 seconds
        // Allows up to 20 retries, each with a 40,000 ms timeout.
        client.setMaxRetriesAndTimeout(retry,timeOut);
        if (Conf.api_url.contains("staging")) {
            client.addHeader("apn_sandbox", "mobile");
        }
        if (!"Ditel".equals(getString(R.string.app_name)))
            client.addHeader("org", "tiwe");
        params.put("phone_number", settings.getString("User_PhoneNumber", ""));
        params.put("device_token", deviceInfoPref.getString(getString(R.string.FCM_TOKEN),""));
        params.put("udid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
        params.put("device_type", "Android");
        if (selectedImagePath != null) {
            try {
                // If the file cannot be opened, the avatar part is left out and the form is still
                // posted.
                params.put("avatar", new File(selectedImagePath), "image/jpg");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        client.post(Conf.api_url + "/devices", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.d(TAG, "updatePersonalPic: onSuccess: "+response.toString());
                // The toast, the saved path and closing the dialog all depend on the reply having
                // a "message" field.
                if(response.has("message")){
                    Toast.makeText(getApplicationContext(), response.optString("message"), Toast.LENGTH_SHORT).show();
                    // save photo
                    savePhotoInSharedPreference();
                    if(progressDialog != null) progressDialog.dismiss();
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Log.d(TAG, "updatePersonalPic: onFailure: "+Integer.toString(statusCode)+"\n"+errorResponse);
                // The error toast needs a JSON error body, but the dialog is closed either way.
                if (errorResponse != null)
                    Toast.makeText(getApplicationContext(), Integer.toString(statusCode)+"\n"+errorResponse.toString(), Toast.LENGTH_SHORT).show();
                if(progressDialog != null) progressDialog.dismiss();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.e_7_personalinfo_profile_img:
                PhotoFunction.getInstance().setImgWidthHeight(picImg.getWidth(), picImg.getHeight());
                PhotoFunction.getInstance().chooseImgResourceDialog();
                break;
        }
    }

    @Override
    public void setImgView(Bitmap img, String imgPath) {
        // The picked image is shown at once, before the upload has any result.
        picImg.setImageBitmap(img);
        profileBitmap = img;
        // Every pick rewrites the same file, so selectedImagePath holds the same path after each
        // pick.
        selectedImagePath = saveToInternalStorage(img);
        checkImgAndMemberNum();
    }

    @Override
    public void setVideoView(String videoString) {/* this profile doesn't need video function */}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Camera or gallery results reach PhotoFunction only through this forward, and without it
        // setImgView is never called.
        PhotoFunction.getInstance().onActivityResult(requestCode, resultCode, data);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission answers are passed on the same way, so PhotoFunction can continue after the
        // user grants access.
        PhotoFunction.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    // an edited member number is kept when the screen is left without picking a photo
    @Override
    protected void onPause() {
        super.onPause();
        if(!"".equals(memberNumEdt.getText().toString())){
            settings.edit().putString("member_number", memberNumEdt.getText().toString()).apply();
        }
    }

    // back icn & back from mobile back botton
    @Override
    public void onBackPressed(){
        finish();
        super.onBackPressed();
    }
    //save the selected image path
    private void savePhotoInSharedPreference() {
        // Called only after an upload that needed a non-empty path, so the saved value is the
        // internal file path.
        if (selectedImagePath != null) {
            SharedPreferences.Editor edi = settings.edit();
            edi.putString("profileImg", selectedImagePath);
            edi.apply();
        }
    }

    private String saveToInternalStorage(Bitmap bitmapImage){
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        // getDir creates this private directory if it does not exist yet.
        File directory = cw.getDir("personalProfile", Context.MODE_PRIVATE);
        // Create imageDir
        File profileImgPath = new File(directory, "profile.jpg");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(profileImgPath);
            // Use the compress method on the BitMap object to write image to the OutputStream
            bitmapImage.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The path is returned in every case, including when writing threw and was caught above.
        return profileImgPath.getAbsolutePath();
    }
    // Get picture from sharedPreference
    private void getPhotoFromSharedPreference() {
        localImagePath = settings.getString("profileImg", "");
        if(!"".equals(localImagePath)){
            if (localImagePath.contains("http://") || localImagePath.contains("https://")) {
                Glide.with(E_7_PersonalInfo.this).load(localImagePath).into(picImg);
            } else {
                // decodeFile returns null for an unreadable file, which leaves the view without an
                // image.
                picImg.setImageBitmap(BitmapFactory.decodeFile(localImagePath));
            }
        }
        else {
            // Nothing has been stored yet, so the placeholder avatar is shown.
            picImg.setImageResource(R.mipmap.placeholder_avatar);
        }
    }


}
