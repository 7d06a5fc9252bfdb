/*
 * Hosts the app's four-tab main screen: a TabHost whose tabs swap fragments into the tab content
 * area, a no-internet banner, and dialogs for updates, blacklisting and server notices. The
 * lifecycle drives the work. onCreate builds the tabs and fragment list and routes launch extras
 * to the call or message screen. onStart loads the Account_Data preferences into the static
 * settings field that later steps read, and onResume restores the missed-call badge and starts
 * device registration. Once READ_PHONE_STATE is granted, registration stores the phone number and
 * starts three independent server checks: a device lookup that chains into a PATCH or POST and a
 * user-data fetch, a blacklist lookup, and a one-time notice lookup.
 */
package com.draletia.ditel;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.draletia.ditel.API.GetUserDataAPI;
import com.draletia.ditel.API.TextRoom;
import com.draletia.ditel.Conf.AppForegroundStateManager;
import com.draletia.ditel.Conf.Conf;
import com.draletia.ditel.Conf.DeviceConf;
import com.draletia.ditel.Dialog.CAlertDialog;
import com.draletia.ditel.Version.CheckVersion;
import com.draletia.ditel.tabfragmaent.A_0_Call;
import com.draletia.ditel.tabfragmaent.A_1_VideoConnect;
import com.draletia.ditel.tabfragmaent.B_0_Textdialog;
import com.draletia.ditel.tabfragmaent.B_1_MessageVIew;
import com.draletia.ditel.tabfragmaent.D_0_Contacts;
import com.draletia.ditel.tabfragmaent.E_0_MyData;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Vector;

import me.leolin.shortcutbadger.ShortcutBadger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Implements both tab and page listeners so that a tab change and a page selection each end in the
 * same fragment swap through onTabChanged.
 */
public class MainActivity extends AppCompatActivity implements TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener {
    public static final String TAG = MainActivity.class.getCanonicalName();

    private static final int INTENT_CALL = 1;
    private static final int INTENT_TEXT = 2;

    /**
     * Broadcast action names; mainBroadcastReceiverFilter registers all four and onReceive
     * compares the intent action against each one.
     */
    private static final String NEED_UPDATE = "need_update";
    private static final String HAS_INTERNET = "has_internet";
    private static final String NO_INTERNET = "no_internet";
    private static final String NEW_MSG = "newMessage";

    //dialogSetTag
    private static String BLACKLIST_END_APP = "4444";
    /**
     * Identifier strings passed as the last CAlertDialog argument, so the dialog can tell which
     * case opened it.
     */
    private static String BIG_NOTIFY = "6006";
    private static String FIRST_LOGIN_REWARD = "1000";
    private static final String TYPING_TYPE = "notification";

    /**
     * Filled from launch extras or ANDROID_ID, and sent as the udid parameter in every device
     * request.
     */
    private String deviceUdid = "";
    private boolean isFirstLogin = true;
    private Context context;
    /**
     * Static, so it is shared by every instance of this activity. It is assigned in
     * checkMyRoomNumber during onStart, and onResume, the permission callback and the response
     * handlers all read it, so those paths rely on onStart having run first.
     */
    private static SharedPreferences settings;
    /**
     * Holds the isFirstLogin flag that both device-registration success handlers set to false.
     */
    private SharedPreferences isFirstUpdateDeviceInfoPref;
    /**
     * Preference file holding the FCM token; it is read into DeviceConf before any device request
     * is built.
     */
    private SharedPreferences fireBasePref;//FirebaseInstanceID
    private ConstraintLayout noInternetClayout;
    private ImageView closeNoInternetImg;
    private CAlertDialog cAlertDialog;
    private FirebaseAuth mAuth;


    private TabHost tabHost;
    /**
     * Phone number sent to every server check; it is filled from stored preferences in
     * checkMyRoomNumber and storePhoneNumberAndRefreshUI.
     */
    private String myLocalPhoneNum;
    /**
     * Parallel to icon: initializeTabHost reads tabNames[i] and icon[i] together, so both arrays
     * must keep the same length and order.
     */
    private String[] tabNames;
    private int[] icon = {
            R.drawable.mainfragment_tab01_selector,
            R.drawable.mainfragment_tab02_selector,
            R.drawable.mainfragment_tab04_selector,
            R.drawable.mainfragment_tab05_selector
    };

    private ProgressDialog progressDialog;
    /**
     * Indexed by tab position: tab i shows fragments.get(i), so this list must stay in the same
     * order as tabNames.
     */
    List<Fragment> fragments;

    //phone state permission
    private static final int PERMISSION_REQUEST_CODE = 1;

    //initially displayed tab
    int displayTabIndex = 10;
    private String ditelNumberFromDiwork = "";

    // get diwork call string
    public void setDitelNumberFromDiwork(String ditelNumberFromDiwork){
        // Stores the number from the callFromDiwork launch extra so a fragment can read it later
        // through the getter.
        this.ditelNumberFromDiwork = ditelNumberFromDiwork;
    }
    public String getDitelNumberFromDiwork(){
        return this.ditelNumberFromDiwork;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain the tabhost, tabcontent, hScrollView and no-internet views that
        // the init methods below look up.
        setContentView(R.layout.activity_main);

        // Built before initializeTabHost runs, because the tab loop iterates over this array.
        tabNames = new String[] {
                getString(R.string.activity_main_tab01),
                getString(R.string.activity_main_tab02),
                getString(R.string.activity_main_tab04),
                getString(R.string.activity_main_tab05)
        };
        // save diwork call string
        if(getIntent().hasExtra("callFromDiwork")){
            // Read only from the launching intent; an intent that arrives later through
            // onNewIntent does not update this value.
            setDitelNumberFromDiwork(getIntent().getExtras().getString("callFromDiwork"));
        }

        mAuth = FirebaseAuth.getInstance();

        // The order matters: views and tabs must exist before onChangedSpecifiedScreen selects a
        // tab and replaces the fragment. An out-of-range index such as 10 leaves TabHost on its
        // current tab, so the fragment shown is the one at getCurrentTab().
        initialView();
        initializeTabHost();
        initializeViewPager();
        onChangedSpecifiedScreen(displayTabIndex);

        // Routes call or chat extras to their own screens after the main screen is set up.
        getIntentData(getIntent());

        new CheckVersion(getApplicationContext()).execute();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Signs in to Firebase with fixed credentials; the callback logs and does not inspect the
        // task result.
        mAuth.signInWithEmailAndPassword("user@app.example","PASSWORD_PLACEHOLDER").addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                mAuth.getCurrentUser();
                Log.i("FirebaseUser", "Login Success");
            }
        });

        //to check within Ditel that if this my room number
        checkMyRoomNumber();
        // Paired with onActivityNotVisible in onStop, so the foreground state follows this
        // activity's visibility.
        AppForegroundStateManager.getInstance().onActivityVisible( this );
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-read on every resume, so it replaces any udid taken from launch extras in
        // getIntentData, which runs earlier in onCreate or onNewIntent.
        deviceUdid = Settings.Secure.getString(this.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        // After this, the stored missedCallAmount string is parsed into the badge; a missing key
        // falls back to "0", which clears the badge.
        updateDeviceInfo();

        //register broadcastReceiver
        registerReceiver(mainBroadcastReceiver, mainBroadcastReceiverFilter());

        //set missed call amount in unread icon
        setCallRecordMissedCall(Integer.parseInt(settings.getString("missedCallAmount", "0")));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregisters the receiver registered in onResume; keeping the two calls paired avoids
        // unregistering a receiver that is not registered.
        unregisterReceiver(mainBroadcastReceiver);
    }

    @Override
    protected void onStop() {
        AppForegroundStateManager.getInstance().onActivityNotVisible( this );
        super.onStop();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // For an activity that is already running, the new intent's call or chat extras are routed
        // the same way as at launch.
        getIntentData(intent);
    }

    /**
     * Back shows a confirm dialog; only the positive button finishes the activity, and the key
     * event is still passed to the superclass.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //Leave app confirm dialog(Start)
        if( keyCode == KeyEvent.KEYCODE_BACK ){
            new AlertDialog.Builder(this)
                    .setMessage(R.string.app_leave)
                    .setNegativeButton( getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick( DialogInterface dialog, int id ){
                        }
                    })
                    .setPositiveButton( getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        public void onClick( DialogInterface dialog, int id ){
                            MainActivity.this.finish();
                        }
                    })
                    .show();
        }
        //Leave app confirm dialog(End)

        return super.onKeyDown(keyCode, event);
    }

    /*

    Fragment Refresh Interface - START

     */
    public interface FragmentRefreshListener{
        void onRefresh();
    }

    /**
     * Set by a fragment so the activity can ask it to reload; every caller checks for null,
     * because no fragment may have registered.
     */
    private FragmentRefreshListener fragmentRefreshListener;

    public FragmentRefreshListener getFragmentRefreshListener() {
        return fragmentRefreshListener;
    }

    public void setFragmentRefreshListener(FragmentRefreshListener fragmentRefreshListener) {
        this.fragmentRefreshListener = fragmentRefreshListener;
    }
    /*

    Fragment Refresh Interface - END

     */


    /*

    Broadcast Receiver - START

     */

    //Broadcast set filter
    private IntentFilter mainBroadcastReceiverFilter(){
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(NO_INTERNET);
        intentFilter.addAction(HAS_INTERNET);
        intentFilter.addAction(NEED_UPDATE);
        intentFilter.addAction(NEW_MSG);
        return intentFilter;
    }


    //Broadcast handle
    private BroadcastReceiver mainBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs on the main thread, so the banner views can be changed directly.
            String action = intent.getAction();
            if(NO_INTERNET.equals(action)){
                noInternetClayout.setVisibility(View.VISIBLE);
            }else if(HAS_INTERNET.equals(action)){
                noInternetClayout.setVisibility(View.GONE);
            }else if(NEED_UPDATE.equals(action)){
                Bundle bundle = intent.getExtras();
                // The version string is placed between two message resources, and the dialog built
                // from it cannot be dismissed without leaving for the store.
                String onlineVersion = bundle.getString("onlineVersion");
                showUserDialog( getString(R.string.activity_main_newversion_notify), getString(R.string.activity_main_newversion_notify_msg1) + onlineVersion + getString(R.string.activity_main_newversion_notify_msg2) );

            }else if(NEW_MSG.equals(action)){
                // Requests room names, then triggers the fragment refresh three seconds later on
                // the main thread, whether or not that request has finished.
                TextRoom.getRoomNameFromAPI(null,context);

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // update text main fragment
                            if (getFragmentRefreshListener() != null) {
                                getFragmentRefreshListener().onRefresh();
                            }
                        }
                    }, 3000L);
            }
        }
    };

    /*

    Broadcast Receiver - END

     */

    public void initialView(){
        // The banner is shown and hidden by the receiver, and this close icon hides it until the
        // next NO_INTERNET broadcast.
        noInternetClayout = findViewById(R.id.main_nointernet_clayout);
        closeNoInternetImg = findViewById(R.id.main_nointernet_close_img);

        closeNoInternetImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noInternetClayout.setVisibility(View.GONE);
            }
        });
    }

    public void initializeTabHost() {
        tabHost = this.findViewById(android.R.id.tabhost);
        tabHost.setup();

        System.out.print("TabName:: " + tabNames.length);

        TabHost.TabSpec spec;
        // Adds one tab per name. Each tab gets an empty FakeContent view, because the real content
        // is a fragment placed into tabcontent.
        for (int i = 0; i < tabNames.length; ++i) {
            spec = tabHost.newTabSpec(tabNames[i]);
            spec.setIndicator(createCustomTab(tabNames[i], icon[i]));
            spec.setContent(new FakeContent(getApplicationContext()));
            tabHost.addTab(spec);
        }
        tabHost.setOnTabChangedListener(this);

        // Replaces each tab's click handling. Clicking the tab at index 2, which carries the
        // missed-call badge, also resets the badge and stores "0".
        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
            final int index = i;
            tabHost.getTabWidget().getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tabHost.setCurrentTab(index);

                    if (index == 2) {
                        setCallRecordMissedCall(0);
                    }
                }
            });
        }
    }

    /**
     * Inflates the indicator layout; setCallRecordMissedCall later finds the unread text and
     * background views inside this view.
     */
    private View createCustomTab(String tabName, int iconID) {
        LayoutInflater inflater = (LayoutInflater) getApplicationContext().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.fragment_tab_custom, null);

        TextView text = view
                .findViewById(R.id.custom_tab_text_id);
        text.setText(tabName);

        ImageView imageView = view.findViewById(R.id.custom_tab_icon_id);
        imageView.setImageResource(iconID);

        return view;
    }

    public void initializeViewPager() {
        // One fragment per tab in tab order: position 0 is A_0_Call and position 3 is E_0_MyData.
        fragments = new Vector<>();

        fragments.add( new A_0_Call() );
        fragments.add( new B_0_Textdialog() );
        fragments.add( new D_0_Contacts() );
        fragments.add( new E_0_MyData() );
    }

    /**
     * Selects a tab, shows the fragment for whichever tab is actually current, and scrolls the tab
     * strip to center it.
     */
    public void onChangedSpecifiedScreen(int tabIndex) {
        tabHost.setCurrentTab(tabIndex);

        int position = tabHost.getCurrentTab();

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction trans = manager.beginTransaction();
        trans.replace(android.R.id.tabcontent, fragments.get(position));
        // Each swap is added to the back stack, so every tab change leaves an entry there.
        trans.addToBackStack(null);
        trans.commit();

        final HorizontalScrollView mHorizontalScrollView = findViewById(R.id.hScrollView);
        final View currentTabView = tabHost.getCurrentTabView();

        // Centers the tab in the strip: left minus half the spare width. For example, a tab at
        // left 300 with width 100 in a strip 400 wide scrolls to 300 - (400 - 100) / 2 = 150.
        mHorizontalScrollView.smoothScrollTo(currentTabView.getLeft() - (mHorizontalScrollView.getWidth() - currentTabView.getWidth()) / 2, 0);
    }

    @Override
    public void onTabChanged(String s) {
        // Called by TabHost after the current tab changes; it repeats the fragment swap and
        // centering from onChangedSpecifiedScreen for the new position.
        int position = tabHost.getCurrentTab();

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction trans = manager.beginTransaction();
        trans.replace(android.R.id.tabcontent, fragments.get(position));
        trans.addToBackStack(null);
        trans.commit();

        final HorizontalScrollView mHorizontalScrollView = findViewById(R.id.hScrollView);
        final View currentTabView = tabHost.getCurrentTabView();

        mHorizontalScrollView.smoothScrollTo(currentTabView.getLeft() - (mHorizontalScrollView.getWidth() - currentTabView.getWidth()) / 2, 0);
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        // Keeps the tab selection in step with the page index, which in turn triggers
        // onTabChanged.
        tabHost.setCurrentTab(i);
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    private void getIntentData(Intent getDataIntent) {
        //handle data passed in with the launching intent
        Bundle bundle = getDataIntent.getExtras();
        Log.i(TAG, "getIntentData: "+bundle);
        if(bundle != null){
            Log.i(TAG, "getIntentData: test2");
            // An empty or missing deviceUDID extra falls back to ANDROID_ID.
            deviceUdid = bundle.getString("deviceUDID","");
            if("".equals(deviceUdid)) {
                deviceUdid = Settings.Secure.getString(this.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            }
            String callingDetail = bundle.getString("calling_detail","");
            String callRoomName = bundle.getString("roomName","");
            String chatRoomName = bundle.getString("chatRoomName","");
            String contactName = bundle.getString("contactName","");
            Log.i(TAG, "getIntentData callDetail:"+callingDetail);
            int intentType = 0;

            // Call extras win when both sets are present. For example, {chatRoomName:"r1",
            // contactName:"Ann"} with no calling_detail resolves to INTENT_TEXT, and a bundle with
            // neither set stays 0 and opens nothing.
            if(!"".equals(callingDetail) && !"".equals(callRoomName)) {
                intentType = INTENT_CALL;
            }else if(!"".equals(chatRoomName) && !"".equals(contactName)){
                intentType = INTENT_TEXT;
            }

            Intent intent = new Intent();

            switch (intentType){
                case INTENT_CALL:
                    intent.setClass(getApplicationContext(), A_1_VideoConnect.class);
                    intent.putExtra("calling_detail", callingDetail);
                    intent.putExtra("roomName", callRoomName);
                    startActivity(intent);
                    break;
                case INTENT_TEXT:
                    intent.setClass(getApplicationContext(), B_1_MessageVIew.class);
                    // contactName is needed to choose this branch, but only chatRoomName is
                    // forwarded to the message view.
                    intent.putExtra("chatRoomName", chatRoomName);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The badge lives on the indicator of tab 2. Zero clears the text, makes the background
     * transparent and stores "0"; a count such as 3 shows "3" on the circle but is not written
     * back to preferences.
     */
    private void setCallRecordMissedCall(int missedCallAmount) {

        final TextView amt = tabHost.getTabWidget().getChildAt(2).findViewById(R.id.custom_tab_unread_txw);
        final ConstraintLayout bg = tabHost.getTabWidget().getChildAt(2).findViewById(R.id.custom_tab_unread_bg);
        if (missedCallAmount == 0) {
            amt.setText("");
            bg.setBackgroundColor(Color.TRANSPARENT);
            SharedPreferences.Editor saveModifySettings = settings.edit();
            saveModifySettings.putString("missedCallAmount", "0");
            saveModifySettings.apply();
        } else {
            amt.setText(Integer.toString(missedCallAmount));
            bg.setBackgroundResource(R.drawable.badge_circle);
        }

    }

    // load account settings and the stored phone number
    private void checkMyRoomNumber(){
        // context is kept here and used again by clearBadgeCount.
        context = getApplicationContext();
        settings = context.getSharedPreferences("Account_Data", Context.MODE_PRIVATE);
        // Keeps the previous myLocalPhoneNum when no number has been stored yet.
        if(!"".equals(settings.getString("User_PhoneNumber",""))) {
            myLocalPhoneNum = settings.getString("User_PhoneNumber","");
        }

        checkUserSetting();
    }

    // check if user has settings, if not then create the defaults
    private void checkUserSetting() {
        // If any one of the five keys is missing, all five are rewritten to "ON", including keys
        // that already held "OFF".
        if (!settings.contains("Setting_Notify") || !settings.contains("Setting_Ring") || !settings.contains("Setting_Vibrate") || !settings.contains("Setting_WebhookAlarm") || !settings.contains("Setting_LED")) {
            SharedPreferences.Editor saveSettings = settings.edit();
            saveSettings.putString("Setting_Notify", "ON");
            saveSettings.putString("Setting_Ring", "ON");
            saveSettings.putString("Setting_Vibrate", "ON");
            saveSettings.putString("Setting_WebhookAlarm", "ON");
            saveSettings.putString("Setting_LED", "ON");
            saveSettings.apply();
        }
    }

    // update device info, requesting the phone state permission if needed
    private void updateDeviceInfo(){
        isFirstUpdateDeviceInfoPref = getApplicationContext().getSharedPreferences("isFirstLogin", Context.MODE_PRIVATE);
        fireBasePref = getApplicationContext().getSharedPreferences(getString(R.string.FCM_PREF), Context.MODE_PRIVATE);
        isFirstLogin = isFirstUpdateDeviceInfoPref.getBoolean("isFirstLogin", true);
        // Copies the stored FCM token into DeviceConf so the device requests below can send it as
        // device_token.
        DeviceConf.getInstance().setFcm_token(fireBasePref.getString(getString(R.string.FCM_TOKEN), ""));

        // request read phone permission
        if (checkPermission(Manifest.permission.READ_PHONE_STATE)) {
            storePhoneNumberAndRefreshUI();
            Log.d(TAG,"Phone number: "+settings.getString("mobile_Number", "094552524f52") );
        } else {
            requestPermission(Manifest.permission.READ_PHONE_STATE);
        }
    }

    private void storePhoneNumberAndRefreshUI() {
        // store the phone number
        myLocalPhoneNum = settings.getString("mobile_Number", "094552524f52");
        SharedPreferences.Editor phoneNumEditor = settings.edit();
        phoneNumEditor.putString("User_PhoneNumber", myLocalPhoneNum);
        phoneNumEditor.apply();
        // refresh ui
        if (getFragmentRefreshListener() != null) {
            getFragmentRefreshListener().onRefresh();
        }
        //check if number exists
        checkNumberIfExist();
        //check if number is in blacklist
        checkNumberIfIsInBlackList();
        //check if there is a big notify
        checkIfHasBigNotify();
    }

    private void checkNumberIfIsInBlackList(){
        String orgName = getResources().getString(R.string.app_name);
        OkHttpClient client = new OkHttpClient();

        HttpUrl url = new HttpUrl.Builder()
                .scheme(Conf.api_scheme)
                .host(Conf.api_host)
                .port(Conf.api_port)
                .addPathSegments("v2/tiweBlocks")
                .addQueryParameter("phone_number", myLocalPhoneNum)
                .build();

        Headers.Builder headerBuilder = new Headers.Builder();
        // Both headers depend on build settings: apn_sandbox is added when the API URL contains
        // "staging", and org when the app name resource is not "Ditel".
        if(Conf.api_url.contains("staging")){
            headerBuilder.add("apn_sandbox", "mobile");
        }

        if(!"Ditel".equals(orgName)){
            headerBuilder.add("org", "tiwe");
        }

        Headers headers = headerBuilder.build();

        Request req = new Request.Builder()
                .headers(headers)
                .url(url)
                .get()
                .build();

        // OkHttp runs this callback on a background thread, which is why the dialogs it can lead
        // to are posted with runOnUiThread.
        client.newCall(req).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here in full as a string, then passed to the parser.
                getResponseData(response.body().string());
            }
        });

    }

    private void checkIfHasBigNotify(){
        String orgName = getResources().getString(R.string.app_name);
        OkHttpClient client = new OkHttpClient();

        HttpUrl url = new HttpUrl.Builder()
                .scheme(Conf.api_scheme)
                .host(Conf.api_host)
                .port(Conf.api_port)
                .addPathSegments("v2/infos")
                .addQueryParameter("typing", TYPING_TYPE)
                .build();

        Headers.Builder headerBuilder = new Headers.Builder();
        if(Conf.api_url.contains("staging")){
            headerBuilder.add("apn_sandbox", "mobile");
        }

        if(!"Ditel".equals(orgName)){
            headerBuilder.add("org", "tiwe");
        }

        Headers headers = headerBuilder.build();

        Request req = new Request.Builder()
                .headers(headers)
                .url(url)
                .get()
                .build();

        client.newCall(req).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                getResponseDataAndCheckNotify(response.body().string());
            }
        });

    }

    /**
     * Parsing failure leaves an empty object, so no dialog appears. For example, {"message":"Not
     * blocked"} does nothing, while {"message":"Blocked"} opens the exit dialog.
     */
    private void getResponseData(String response){
        JSONObject responseObject = new JSONObject();

        try {
            responseObject = new JSONObject(response);
        }catch (Exception e){
            e.printStackTrace();
        }

        if(responseObject.has("message")) {
            if (!"Not blocked".equals(responseObject.optString("message"))) {
                showErrorDialogToExitApp();
            }
        }
    }

    /**
     * Shows each notice once: with "7" stored and "8" received, the dialog opens and "8" is
     * stored, so a second reply of "8" shows nothing. An empty or unparsable reply shows nothing.
     */
    private void getResponseDataAndCheckNotify(String response){
        JSONObject responseObject = new JSONObject();
        String storedNotifyID = settings.getString("BIG_NOTIFY_ID", "");
        String notifyTitle = getString(R.string.calertdialog_bignotify_title);

        try {
            responseObject = new JSONObject(response);
        }catch (Exception e){
            e.printStackTrace();
        }
        String notifyID = responseObject.optString("id","");
        String notifyCont = responseObject.optString("content","");
        String notifyLink = responseObject.optString("link","");

        if(!"".equals(notifyID) && !storedNotifyID.equals(notifyID)) {
            showBigNotifyDialog(notifyTitle, notifyCont, notifyLink);
            // Written on the OkHttp thread right after posting the dialog, so the id is recorded
            // even before the dialog appears.
            settings.edit().putString("BIG_NOTIFY_ID", notifyID).apply();
        }
    }

    private void showErrorDialogToExitApp() {
        runOnUiThread(
                () -> {
                    // Not dismissible by tapping outside; the BLACKLIST_END_APP identifier tells
                    // CAlertDialog which action its button takes.
                    cAlertDialog = new CAlertDialog(this, this, getString(R.string.calertdialog_blacklist_title), getString(R.string.acitivty_main_calertdialog_blacklist), "", getString(R.string.dialog_confirm), BLACKLIST_END_APP);
                    cAlertDialog.show();
                    cAlertDialog.setCanceledOnTouchOutside(false);
                }
        );
    }

    private void showBigNotifyDialog(String title, String content, String link) {
        runOnUiThread(() -> {
            // The link from the notice is passed as the dialog's link text, tagged with
            // BIG_NOTIFY.
            cAlertDialog = new CAlertDialog(this, this, title, content, link, getString(R.string.calertdialog_bignotify_confirm_btn), BIG_NOTIFY);
            cAlertDialog.show();
            cAlertDialog.setCanceledOnTouchOutside(false);
        });
    }

    // check number if exist
    private void checkNumberIfExist() {

        RequestParams rParams = new RequestParams();
        rParams.put("phone_number", myLocalPhoneNum);
        rParams.put("udid", deviceUdid);

        Log.d(TAG, "saveDeviceInfo rParams: " + rParams.toString());
        Log.d(TAG, "saveDeviceInfo: " + Conf.api_url + "/devices/" + rParams.toString());

        AsyncHttpClient client = Conf.asyncHttpClientfactory();

        if(Conf.api_url.contains("staging")){
            client.addHeader("apn_sandbox", "mobile");
        }

        if(!"Ditel".equals(getString(R.string.app_name))){
            client.addHeader("org", "tiwe");
        }

        // Set timeout in milliseconds
        client.setTimeout(20000);

        // loopj handlers deliver callbacks to the thread that created them, here the main thread,
        // so the chained calls may touch views.
        client.get(Conf.api_url + "/devices/" + myLocalPhoneNum, rParams, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                //response already exist
                Log.d(TAG, "checkNumberIfExist onSuccess: " + statusCode + response);
                updateDeviceInfoData();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                //response already error
                Log.d(TAG, "checkNumberIfExist onFailure: " + statusCode + errorResponse);
                if (HttpURLConnection.HTTP_BAD_REQUEST == statusCode) {
                    if(null != errorResponse.optString("message")){
                        saveDeviceInfoData();
                    }
                }
            }
        });
    }

    // save device info data
    private void saveDeviceInfoData() {

        // Registers the device with POST /devices, sending the number, FCM token, udid and device
        // type.
        RequestParams rParams = new RequestParams();
        rParams.put("phone_number", myLocalPhoneNum);
        rParams.put("device_token", DeviceConf.getInstance().getFcm_token());
        rParams.put("udid", deviceUdid);
        rParams.put("device_type", "Android");
        Log.d(TAG, "saveDeviceInfo rParams: " + rParams.toString());
        Log.d(TAG, "saveDeviceInfo: " + Conf.api_url + "/devices?" + rParams.toString());
        AsyncHttpClient client = Conf.asyncHttpClientfactory();

        if(Conf.api_url.contains("staging")){
            client.addHeader("apn_sandbox", "mobile");
        }

        if(!"Ditel".equals(getString(R.string.app_name))){
            client.addHeader("org", "tiwe");
        }

        // Set timeout in milliseconds
        client.setTimeout(20000);

        // save new number
        client.post(Conf.api_url + "/devices", rParams, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                //add Get User Data api
                Log.d(TAG, "SaveDeviceInfo onSuccess: " + statusCode + response);
                // After a successful save, stores the number and ids, clears the first-login flag
                // and both badges, then fetches user data.
                saveNewNumberAndDeviceUdid();
                isFirstUpdateDeviceInfoPref.edit().putBoolean("isFirstLogin", false).apply();
                clearBadgeCount();
                getUserData();

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                //response already error
                Log.d(TAG, "SaveDeviceInfo onFailure: " + statusCode + errorResponse);
                //no immediate retry: the registration runs again on the next resume
            }
        });
    }

    // api to update device ID
    private void updateDeviceInfoData() {

        RequestParams rParams = new RequestParams();
        rParams.put("phone_number", myLocalPhoneNum);
        rParams.put("device_token", DeviceConf.getInstance().getFcm_token());
        rParams.put("udid", deviceUdid);
        rParams.put("device_type", "Android");

        AsyncHttpClient client = Conf.asyncHttpClientfactory();

        if(Conf.api_url.contains("staging")){
            client.addHeader("apn_sandbox", "mobile");
        }

        if(!"Ditel".equals(getString(R.string.app_name))){
            client.addHeader("org", "tiwe");
        }

        // Set timeout in milliseconds
        client.setTimeout(20000);

        // save new number
        client.patch(Conf.api_url + "/devices/update_phone_number", rParams, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.d(TAG, "updateDeviceInfo onSuccess: " + statusCode + response);
                saveNewNumberAndDeviceUdid();
                isFirstUpdateDeviceInfoPref.edit().putBoolean("isFirstLogin", false).apply();
                getUserData();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);

                Log.d(TAG, "updateDeviceInfo onFailure: " + statusCode + errorResponse);
                //no retry when the phone number already exists; a failure with no body (no network) retries
                if(null == errorResponse || !"該 Phone Number 已經存在。".equals(errorResponse.optString("message",""))) {
                    retryUpdateNumber();
                }
            }
        });
    }

    private void retryUpdateNumber(){
        saveDeviceInfoData();
    }

    /**
     * ""+ turns a null number into the text "null". The FCM token is stored under "uuid" and
     * ANDROID_ID under "udid", and the token is copied into DeviceConf again.
     */
    private void saveNewNumberAndDeviceUdid() {
        SharedPreferences.Editor phoneNumEditor = settings.edit();
        phoneNumEditor.putString("User_PhoneNumber", ""+myLocalPhoneNum);
        phoneNumEditor.putString("uuid", fireBasePref.getString(getString(R.string.FCM_TOKEN), ""));
        phoneNumEditor.putString("udid", Settings.Secure.getString(this.getContentResolver(),
                Settings.Secure.ANDROID_ID));
        DeviceConf.getInstance().setFcm_token(fireBasePref.getString(getString(R.string.FCM_TOKEN), ""));

        phoneNumEditor.apply();
    }

    private void getUserData() {
        // Falls back to ANDROID_ID when no udid has been set, so the user-data request always
        // carries one.
        if("".equals(deviceUdid)) {
            deviceUdid = Settings.Secure.getString(this.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }
        GetUserDataAPI.getInstance().getUserData(this,myLocalPhoneNum,deviceUdid);
    }

    private void clearBadgeCount() {
        // Clears the launcher icon count and the in-app missed-call badge, which also stores "0".
        ShortcutBadger.applyCount(context,0);
        setCallRecordMissedCall(0);
    }

    // show refresh ui dialog start
    private void showGetNumberProgressDialog() {
        progressDialog = ProgressDialog.show(this, "", getString(R.string.progressdialog_getnumberprocessing), true);
        progressDialog.setCancelable(false);
    }

    // close ui dialog
    private void closeProgressDialog() {
        // Expects showGetNumberProgressDialog to have run first, since progressDialog is null
        // until then.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Returns a zero-size placeholder view for each tab; the visible content comes from fragment
     * transactions into tabcontent.
     */
    class FakeContent implements TabHost.TabContentFactory {
        private final Context mContext;

        public FakeContent(Context context) {
            mContext = context;
        }

        @Override
        public View createTabContent(String tag) {
            View v = new View(mContext);
            v.setMinimumHeight(0);
            v.setMinimumWidth(0);
            return v;
        }
    }

    // version checking functions start
    private void showUserDialog( String title, String msg) {

        // Prepare AlertDialog
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        //set dialog data
        alert.setTitle(title);
        alert.setMessage(msg);

        // Not cancelable, so the only way out is the button, which opens the store and closes this
        // activity.
        alert.setCancelable(false);

        alert.setPositiveButton( getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.i("Uesr Leave","User Leave");
                //open the store and close the app
                openPlayStoreToUpdate();
                finish();
            }
        });

        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }

    // open google play url
    private void openPlayStoreToUpdate() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getPlayStoreUrl()));
        startActivity(intent);
    }

    private String getPlayStoreUrl() {
        // Appends the running package name as the store listing id.
        return "https://play.google.com/store/apps/details?id=" + getPackageName();
    }

    //version checking functions end

    private void requestPermission(String strPermission) {
        // Shows a toast explaining the request when the user has denied it before, then asks again
        // with PERMISSION_REQUEST_CODE.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, strPermission)) {
            Toast.makeText(this, getString(R.string.activity_main_permission_please), Toast.LENGTH_LONG).show();
        }

        ActivityCompat.requestPermissions(this, new String[]{strPermission}, PERMISSION_REQUEST_CODE);
    }

    private boolean checkPermission(String strPermission) {
        // Before API 23, permissions are granted at install, so this returns true without
        // checking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int result = ContextCompat.checkSelfPermission(this, strPermission);
            if (result == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {

            case PERMISSION_REQUEST_CODE:
                // An empty result array, which happens when the request is interrupted, is treated
                // as a denial. A denial closes the activity with a toast, because registration
                // needs the phone state permission.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG,"Phone number: "+settings.getString("mobile_Number", "094552524f52") );
                    storePhoneNumberAndRefreshUI();
                } else {
                    finish();
                    Toast.makeText(MainActivity.this, getString(R.string.activity_main_permission_cant_get_phone), Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    //first login reward dialog

    private void showFirstLoginAndUseRewardDialog() {
        /* title, content, linkText, btnText, dialogIdentify */
        cAlertDialog = new CAlertDialog(MainActivity.this, this, "", getString(R.string.activity_main_firstloginanduse_reward), "", getString(R.string.dialog_confirm), FIRST_LOGIN_REWARD);
        cAlertDialog.show();
        // Gravity is set after show() on the shown window's attributes, to center the reward
        // dialog, which cannot be closed by tapping outside.
        cAlertDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        cAlertDialog.setCanceledOnTouchOutside(false);
    }

}
