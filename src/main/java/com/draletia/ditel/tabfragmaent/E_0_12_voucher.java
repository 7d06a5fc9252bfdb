/*
 * Shows a banner carousel of info items above three coupon tabs for the stored mobile number.
 * initView opens a loading dialog and fires four independent GET requests: the banner infos, and
 * the unused, used and expired coupon lists, the last being the unused list filtered by status.
 * Each reply is parsed on an OkHttp thread into a shared singleton, InfoListData or CouponList,
 * and then its flag is set. checkResponseStatus closes the dialog once all four flags are set,
 * while a separate counter in getResponseData builds the tabs after the third parsed coupon reply.
 * The banner then advances on a Timer that onDestroy cancels.
 */
package com.draletia.ditel.tabfragmaent;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.draletia.ditel.Adapter.BannerViewAdapter;
import com.draletia.ditel.Adapter.MyFragmentAdapter;
import com.draletia.ditel.Conf.Conf;
import com.draletia.ditel.Conf.DeviceConf;
import com.draletia.ditel.Coupon.CouponList;
import com.draletia.ditel.Coupon.CouponPOJO;
import com.draletia.ditel.InfoList.InfoListData;
import com.draletia.ditel.InfoList.InfoListPOJO;
import com.draletia.ditel.R;
import com.rd.PageIndicatorView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class E_0_12_voucher extends AppCompatActivity {

    /**
     * Number of coupon-list replies (unused, used and expired) that must be parsed before
     * updateUIView builds the tabs.
     */
    private static final int GET_ALLDATA_SUCCESS = 3;
    private static final String TAG = E_0_12_voucher.class.getCanonicalName();
    /**
     * Values sent as the used query parameter; the expired list reuses UNUSED.
     */
    private static final String UNUSED = "false";
    private static final String USED = "true";
    /**
     * Passed to getResponseData to pick the used or the unused target list.
     */
    private static final boolean BOOLEAN_UNUSED = false;
    private static final boolean BOOLEAN_USED = true;
    /**
     * Only a coupon whose coupon_status equals this value is kept in the expired list.
     */
    private static final String EXPIRED_STATUS = "expired";
    /**
     * Sent as the typing query parameter when fetching the banner infos.
     */
    private static final String TYPING_TYPE = "info";
    private Toolbar mtoolbar;
    private ViewPager viewPager ;
    private ViewPager adImgViewPager;
    private PageIndicatorView adDotView;
    private MyFragmentAdapter fragmentAdapter;
    private BannerViewAdapter bannerViewAdapter;
    private ArrayList<String> titleList ;
    private TabLayout tabLayout ;

    /**
     * The three tab fragments, listed in the same order as the titles built in updateUIView.
     */
    private ArrayList<Fragment> fragmentList = new ArrayList<Fragment>(){{
           add(new E_0_12_voucher_firstpage());
           add(new E_0_12_voucher_secondpage());
           add(new E_0_12_voucher_thirdpage());
    }};

    private ProgressDialog progressDialog;
    private Menu menu;
    /**
     * Counts coupon replies parsed since the last tab build; getResponseData compares it with
     * GET_ALLDATA_SUCCESS.
     */
    private int checkStatus = 0 ;
    /**
     * Banner rotation period in seconds; pageSwitcher multiplies it by 1000, giving 5000 ms.
     */
    private int seconds = 5;
    /**
     * currentPage is the next banner index RemindTask will show, and totalPage is the banner count
     * from the last showBannerData; onPageSelected also writes currentPage, so manual swipes move
     * the rotation.
     */
    private int currentPage = 0;
    private int totalPage = 0;
    private Timer timer;
    /**
     * Each flag is set when its request either answers or fails, or at once when no request is
     * sent. The loading dialog closes only once all four are set.
     */
    private boolean infolistChecked = false;
    private boolean unusedlistChecked = false;
    private boolean usedlistChecked = false;
    private boolean expiredlistChecked = false;

    private SharedPreferences settings;
    private List<CouponPOJO> unUsedCouponList;
    private List<CouponPOJO> usedCouponList ;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.e_0_12_voucher_main);
        initView();

    }

    private void initView(){
        settings = getSharedPreferences("Account_Data", Context.MODE_PRIVATE);
        mtoolbar =  findViewById(R.id.e_0_12_voucher_toolbar);
        adImgViewPager = findViewById(R.id.e_0_12_voucher_ad_viewpager);
        adDotView = findViewById(R.id.e_0_12_voucher_pageIndicatorView);
        tabLayout = findViewById(R.id.e_0_12_voucher_main_tabLayout);
        viewPager = findViewById(R.id.e_0_12_voucher_viewpager);
        mtoolbar.setTitle("");
        setSupportActionBar(mtoolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);

        // The no-number branches below call checkResponseStatus synchronously, so the dialog must
        // exist before any request method runs.
        progressDialog = ProgressDialog.show(E_0_12_voucher.this,
                "", getString(R.string.e_0_12_voucher_getdata_loading),
                true);

        // The four requests run concurrently and may finish in any order; both the flags and the
        // coupon counter work the same whichever reply comes first.
        getAdInfoList();

        getUnUsedCouponList();

        getUsedCouponList();

        getExpiredCouponList();

    }

    private void getAdInfoList(){
        String appName = getResources().getString(R.string.app_name);
        OkHttpClient client = new OkHttpClient();
        HttpUrl httpUrl = new HttpUrl.Builder()
                .scheme(Conf.api_scheme)
                .host(Conf.api_host)
                .port(Conf.api_port)
                .addPathSegments("v2/infos")
                .addQueryParameter("typing", TYPING_TYPE)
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
                .get()
                .build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // Parsing comes before the flag is set, so the dialog cannot close before the
                // banner list is stored.
                getInfoListResponseData(response.body().string());
                infolistChecked = true;
                checkResponseStatus();
            }

            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                infolistChecked = true;
                checkResponseStatus();
                e.printStackTrace();
            }
        });
    }

    private void getUnUsedCouponList(){
        String mobileNumber = settings.getString("mobile_Number", "");
        // With no stored mobile number, no request is sent: unusedlistChecked is set at once and
        // unUsedCouponList is left as it was.
        if(!"".equals(mobileNumber)){
            // Parsed with usedStatus false and expiredOnly false, so this reply replaces the
            // unused list.
            couponListCall(mobileNumber, UNUSED).enqueue(new Callback() {
                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                    getResponseData(response.body().string(), BOOLEAN_UNUSED, false);
                    unusedlistChecked = true;
                    checkResponseStatus();
                }

                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    unusedlistChecked = true;
                    checkResponseStatus();
                    e.printStackTrace();
                }
            });
        }else{
            unusedlistChecked = true;
            checkResponseStatus();
        }
    }

    private void getUsedCouponList(){
        String mobileNumber = settings.getString("mobile_Number", "");
        if(!"".equals(mobileNumber)){
            // With no stored number, the used list is left as it was and only the flag is set.
            couponListCall(mobileNumber, USED).enqueue(new Callback() {
                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                    getResponseData(response.body().string(), BOOLEAN_USED, false);
                    usedlistChecked = true;
                    checkResponseStatus();
                }

                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    usedlistChecked = true;
                    checkResponseStatus();
                    e.printStackTrace();
                }
            });
        }else{
            usedlistChecked = true;
            checkResponseStatus();
        }
    }

    private void getExpiredCouponList(){
        String mobileNumber = settings.getString("mobile_Number", "");
        if(!"".equals(mobileNumber)){
            // Expired coupons were never used, so they come with the unused list.
            couponListCall(mobileNumber, UNUSED).enqueue(new Callback() {
                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                    // expiredOnly true makes getResponseData keep only coupons whose status is
                    // expired and store them as the expired list; usedStatus is then not
                    // consulted.
                    getResponseData(response.body().string(), BOOLEAN_UNUSED, true);
                    expiredlistChecked = true;
                    checkResponseStatus();
                }

                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    expiredlistChecked = true;
                    checkResponseStatus();
                    e.printStackTrace();
                }
            });
        }else{
            expiredlistChecked = true;
            checkResponseStatus();
        }
    }

    /** The request for the number's coupon list; used is UNUSED or USED. */
    private Call couponListCall(String mobileNumber, String used){
        // A new OkHttpClient is built per call. The path comes from Conf.GET_COUPON_LIST for the
        // number, and the query also carries the device's Android udid and the number itself.
        String appName = getResources().getString(R.string.app_name);
        OkHttpClient client = new OkHttpClient();
        HttpUrl httpUrl = new HttpUrl.Builder()
                .scheme(Conf.api_scheme)
                .host(Conf.api_host)
                .port(Conf.api_port)
                .addPathSegments(Conf.GET_COUPON_LIST(mobileNumber))
                .addQueryParameter("udid", DeviceConf.getInstance().getAndroid_udid())
                .addQueryParameter("used", used)
                .addQueryParameter("phone_number", mobileNumber)
                .build();
        Headers.Builder hb = new Headers.Builder();
        // Same header rules as getAdInfoList: apn_sandbox for a staging API URL, and org=tiwe for
        // any app_name other than Ditel.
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
                .get()
                .build();
        // Returned unstarted; each caller enqueues it with its own callback.
        return client.newCall(request);
    }


    /*** start get api data method ***/

    private void getInfoListResponseData(String responseBody){
        // An unparsable body leaves an empty array, so an empty list is stored and showBannerData
        // still runs with zero pages.
        JSONArray jsonA = new JSONArray();
        try {
            jsonA = new JSONArray(responseBody);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        int length = jsonA.length() ;
        List<InfoListPOJO> infoList = new ArrayList<>();
        if(length>0){
            for(int i = 0 ; i<length ; i++){
                JSONObject jsonO = jsonA.optJSONObject(i);
                InfoListPOJO info = new InfoListPOJO();
                info.setId(jsonO.optString("id", ""));
                // The image URL is read from image.url and the thumbnail from image.thumb.url; a
                // missing image or thumb object gives an empty string rather than skipping the
                // item.
                JSONObject imageO = jsonO.optJSONObject("image");
                info.setImageURL(imageO == null ? "" : imageO.optString("url",""));
                JSONObject thumbO = imageO == null ? null : imageO.optJSONObject("thumb");
                info.setImageThumbURL(thumbO == null ? "" : thumbO.optString("url", ""));
                info.setContent(jsonO.optString("content", ""));
                info.setCreated_at(jsonO.optString("created_at",""));
                info.setUpdated_at(jsonO.optString("updated_at",""));
                info.setTyping(jsonO.optString("typing", ""));
                info.setLinkUrl(jsonO.optString("link", ""));
                infoList.add(info);
            }
        }

        // Stored in the singleton before showBannerData runs, and showBannerData reads the list
        // back from there, not from infoList.
        InfoListData.getInstance().setInfoList(infoList);
        showBannerData();
    }


    /**
     * synchronized because the three coupon callbacks can run on different OkHttp threads at once;
     * it keeps checkStatus updates and list assignments in this activity from interleaving.
     */
    private synchronized void getResponseData(String responseBody, boolean usedStatus, boolean expiredOnly){
        JSONArray jsonA = new JSONArray();
        try {
            jsonA = new JSONArray(responseBody);
        } catch (Exception e) {
            e.printStackTrace();
        }

        int length = jsonA.length() ;
        List<CouponPOJO> couponList = new ArrayList<>();
        if(length>0){
            for(int i = 0; i< length; i++){
                JSONObject jsonO = jsonA.optJSONObject(i);
                CouponPOJO coupon = new CouponPOJO();
                coupon.setId(jsonO.optString("id", ""));
                coupon.setDeviceId(jsonO.optString("device_id", ""));
                coupon.setStartAt(jsonO.optString("start_at", ""));
                coupon.setEndAt(jsonO.optString("end_at", ""));
                coupon.setUsedAt(jsonO.optString("used_at",""));
                coupon.setCouponCode(jsonO.optString("coupon_code", ""));
                coupon.setCreatedAt(jsonO.optString("created_at", ""));
                coupon.setUpdateAt(jsonO.optString("updated_at", ""));
                coupon.setDiscount(jsonO.optString("discount", ""));
                coupon.setUsed(jsonO.optString("used", ""));
                coupon.setDescription(jsonO.optString("description", ""));
                coupon.setCouponTyping(jsonO.optString("coupon_typing", ""));
                coupon.setExpiryDate(jsonO.optString("expiry_date", ""));
                coupon.setNote(jsonO.optString("note", ""));
                coupon.setCouponStatus(jsonO.optString("coupon_status", ""));
                // Example: a reply with three coupons whose statuses are expired, some other
                // value, and expired puts all three in a normal list but only the first and third
                // in the expired list.
                if(!expiredOnly || EXPIRED_STATUS.equals(coupon.getCouponStatus())){
                    couponList.add(coupon);
                }
            }
        }else{
            couponList = new ArrayList<>();
        }

        // expiredOnly stores into the expired list. Otherwise usedStatus selects the target list:
        // true stores into the used list, false into the unused list.
        if(expiredOnly){
            CouponList.getInstance().setExpiredCouponList(couponList);
        }else if(usedStatus){
            usedCouponList = couponList;
            CouponList.getInstance().setUsedCouponList(usedCouponList);
        }else{
            unUsedCouponList = couponList;
            CouponList.getInstance().setUnUsedCouponList(unUsedCouponList);
        }


        // Only onResponse leads here, so a failed request is never counted. Tabs are built only
        // when exactly GET_ALLDATA_SUCCESS replies (used, unused and expired) have been parsed,
        // and the counter is then reset for the next round.
        checkStatus++;
        if(checkStatus == GET_ALLDATA_SUCCESS){
           updateUIView();
           checkStatus = 0 ;
        }
    }

    /*** end get api data method ***/

    /*** update Ui view***/
    private void updateUIView(){
        // Posted to the UI thread because getResponseData runs on an OkHttp thread; each time
        // three replies are counted, a new adapter replaces any previous one.
        runOnUiThread(()->{
            titleList = new ArrayList<>();
            titleList.add(getString(R.string.e_0_12_voucher_firstpage));
            titleList.add(getString(R.string.e_0_12_voucher_secondpage));
            titleList.add(getString(R.string.e_0_12_voucher_thirdpage));
            fragmentAdapter = new MyFragmentAdapter(getSupportFragmentManager(), titleList, fragmentList);
            viewPager.setAdapter(fragmentAdapter);
            tabLayout.setupWithViewPager(viewPager, true);
        });
    }

    /**
     * Only the four request flags gate the dialog. Coupon counting in getResponseData is
     * separate.
     */
    private void checkResponseStatus() {
        if(infolistChecked && unusedlistChecked && usedlistChecked && expiredlistChecked){
            backgroundThreadShortToast(E_0_12_voucher.this, "", progressDialog);
        }
    }

    /**
     * Posts to the main looper, so callbacks on any thread can use it; an empty msg only dismisses
     * the dialog, while a null context or msg posts nothing at all.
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

    /*** show banner data ***/
    private void showBannerData(){
        runOnUiThread(()->{
            adDotView.setVisibility(View.VISIBLE);
            // totalPage is set from the stored list before the adapter and the dot count use it,
            // so RemindTask wraps at the current banner count.
            totalPage = InfoListData.getInstance().getInfoList().size();
            bannerViewAdapter = new BannerViewAdapter(this, Glide.with(this),InfoListData.getInstance().getInfoList());
            adImgViewPager.setAdapter(bannerViewAdapter);
            adDotView.setViewPager(adImgViewPager);
            adDotView.setCount(totalPage);
            adDotView.setRadius(3);
            adDotView.setPadding(6);
            adDotView.setStrokeWidth(1);
            // Only onPageSelected acts: it syncs currentPage to a page the user swiped to, so the
            // next tick shows that page and then continues from it.
            adImgViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }

                @Override
                public void onPageSelected(int position) {
                    currentPage = position;
                }
            });
            // Starts a new Timer each time the banner list is shown.
            pageSwitcher();
        });
    }
    class RemindTask extends TimerTask {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                      // Example with 3 banners: ticks show pages 0, 1 and 2; currentPage then
                      // reaches 3, which exceeds totalPage-1, so it is reset, page 0 is shown and
                      // currentPage becomes 1. With no banners the check is 0 > -1, so page 0 is
                      // requested on every tick.
                      if(currentPage > totalPage-1){
                          currentPage = 0;
                          adImgViewPager.setCurrentItem(currentPage);
                          currentPage++;
                      }else{
                          adImgViewPager.setCurrentItem(currentPage);
                          currentPage++;
                      }
                }
            });
        }
    }


    private void pageSwitcher() {
        timer = new Timer();
        // The first tick runs at once (delay 0) and then every seconds*1000 ms; fixed-rate
        // scheduling keeps the period even when a tick runs late.
        timer.scheduleAtFixedRate(new RemindTask(), 0, seconds * 1000);
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops RemindTask from posting page changes after the activity is gone; timer
        // is null if the banner was never shown.
        if(timer != null){
            timer.cancel();
        }
        super.onDestroy();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.e_0_12_voucher, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The close item finishes the activity; other items go to the default handling.
        if(R.id.e_0_12_vouncher_close_item == item.getItemId()){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


}
