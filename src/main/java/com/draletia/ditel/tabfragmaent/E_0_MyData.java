package com.draletia.ditel.tabfragmaent;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.draletia.ditel.Conf.Conf;
import com.draletia.ditel.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class E_0_MyData extends Fragment{
    private static final String TAG = E_0_MyData.class.getName();

    private View                        view;
    private TextView                    currentCoinTxw;
    private ConstraintLayout            userImgClayout;
    private SharedPreferences           settings;
    private ConstraintLayout            settingClayout;
    private CircleImageView             userImg;
    private ImageView                   settingImg;
    private ConstraintLayout            myData01IEHealthClayout;
    private ConstraintLayout            myData02GeteeClayout;
    private ConstraintLayout            myData03GodShopClayout;
    private ConstraintLayout            myData04HBSpaClayout;
    private ConstraintLayout            myData05StoreClayout;
    private ConstraintLayout            myData06StoreClayout;
    private ConstraintLayout            myData07InputRecommenderClayout;
    private ConstraintLayout            myData08BonusTicketClayout;
    private ConstraintLayout            myData09AccountNumberClayout;
    private ConstraintLayout            myData10MeetTiweClayout;
    private ConstraintLayout            myData11LatestNewsClayout;
    private TextView                    copyRightVersionTxw;
    private String                      localImagePath;
    private boolean                     isChinese = false;
    private TextView coinTypeTxw;
    /**
     * Main-thread handler that drives the point polling; onResume starts it and onPause removes
     * the pending run, so no lookups are scheduled while the fragment is not resumed.
     */
    private Handler refreshPointsHandler = new Handler();
    /**
     * Fetches points and then reposts itself, so after onResume the first lookup runs at once and
     * later ones follow every 5000 ms until the callback is removed.
     */
    private Runnable refreshPointsRun = new Runnable(){
        public void run(){
            getCurrentPoints();
            refreshPointsHandler.postDelayed(this, 5000);//设置循环时间，此处是5秒
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.e_0_my_data, container, false);
        initialView();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        //get profile photo path from SharedPreference
        getPhotoFromSharedPreference();
        // post rather than postDelayed makes the first refresh run right away on each resume.
        refreshPointsHandler.post(refreshPointsRun); //开始Timer
    }

    @Override
    public void onPause() {
        super.onPause();
        refreshPointsHandler.removeCallbacks(refreshPointsRun); //停止Timer
    }

    private void initialView()
    {

        // Must be assigned before getPhotoFromSharedPreference and getCurrentPoints, which both
        // read it; onResume runs after onCreateView, so this order holds.
        settings = getContext().getSharedPreferences("Account_Data", Context.MODE_PRIVATE);
        userImgClayout = view.findViewById(R.id.e_0_mydata_user_clayout);
        userImg = view.findViewById(R.id.e_0_mydata_user_img);
        currentCoinTxw = view.findViewById(R.id.e_0_mydata_coin_number_txw);
        // Shows the last saved balance, or "0" if none is saved, until the first network reply
        // replaces it.
        currentCoinTxw.setText(settings.getString("reward_points", "0"));
        settingClayout = view.findViewById(R.id.e_0_mydata_setting_clayout);
        settingImg = view.findViewById(R.id.e_0_mydata_setting_img);

        myData01IEHealthClayout = view.findViewById(R.id.e_0_mydata_IE_health_care_clayout);
        myData02GeteeClayout = view.findViewById(R.id.e_0_mydata_getee_group_clayout);
        myData03GodShopClayout = view.findViewById(R.id.e_0_mydata_god_shop_clayout);
        myData04HBSpaClayout = view.findViewById(R.id.e_0_mydata_HB_spa_clayout);
        myData05StoreClayout = view.findViewById(R.id.e_0_mydata_meet_tiwe_clayout);
        myData06StoreClayout = view.findViewById(R.id.e_0_mydata_latest_news_clayout);
        myData07InputRecommenderClayout = view.findViewById(R.id.e_0_mydata_input_recommend_clayout);
        myData08BonusTicketClayout = view.findViewById(R.id.e_0_mydata_bonus_ticket_clayout);
        myData09AccountNumberClayout = view.findViewById(R.id.e_0_mydata_dealer_number_clayout);
        myData10MeetTiweClayout = view.findViewById(R.id.e_0_mydata_change_language_clayout);
        myData11LatestNewsClayout = view.findViewById(R.id.e_0_mydata_tiwe_version_clayout);
        copyRightVersionTxw = view.findViewById(R.id.e_0_mydata_tiwe_copyright_version_txw);

        setOnClickListener();
        //get profile photo path from SharedPreference
        getPhotoFromSharedPreference();
        copyRightVersionTxw.setText(getActivity().getResources().getString(R.string.e_0_mydata_tiwe_copyright_version) + "1.2.0.6");
    }

    /**
     * Wires each row to its target: six rows open a web page through openWebPage with a fixed URL
     * and a localized title, while the other rows and the profile photo start activities directly.
     */
    private void setOnClickListener()
    {
        settingClayout.setOnClickListener(view -> {
            Intent intent = new Intent();
            intent.setClass(getContext(), E_1_Setting_Tiwe.class);
            startActivity(intent);
        });
        myData01IEHealthClayout.setOnClickListener(view -> {
            openWebPage("https://store01.example/", getString(R.string.e_0_mydata_store01));
        });
        myData02GeteeClayout.setOnClickListener(view -> {
            openWebPage("https://store02.example/", getString(R.string.e_0_mydata_store02));
        });
        myData03GodShopClayout.setOnClickListener(view -> {
            openWebPage("https://store03.example/", getString(R.string.e_0_mydata_store03));
        });
        myData04HBSpaClayout.setOnClickListener(view -> {
            openWebPage("https://store04.example/", getString(R.string.e_0_mydata_store04));
        });
        myData05StoreClayout.setOnClickListener(view -> {
            openWebPage("https://store05.example/", getString(R.string.e_0_mydata_store05));
        });
        myData06StoreClayout.setOnClickListener(view -> {
            openWebPage("https://store06.example/", getString(R.string.e_0_mydata_store06));
        });
        myData07InputRecommenderClayout.setOnClickListener(view ->{
            Intent intent = new Intent();
            intent.setClass(getActivity(), E_0_11_Recommender.class);
            startActivity(intent);
        });
        myData08BonusTicketClayout.setOnClickListener(view -> {
            Intent intent = new Intent();
            intent.setClass(getActivity(), E_0_12_voucher.class);
            startActivity(intent);
        });
        myData09AccountNumberClayout.setOnClickListener(view -> {
            Intent intent = new Intent();
            intent.setClass(getActivity(), E_0_10_Member.class);
            startActivity(intent);
        });
        myData10MeetTiweClayout.setOnClickListener(view -> {
            Intent intent = new Intent();
            intent.setClass(getActivity(), E_0_13_Meet_Tiwe.class);
            startActivity(intent);
        });
        myData11LatestNewsClayout.setOnClickListener(view -> {
            Intent intent = new Intent();
            intent.setClass(getActivity(), E_0_6_LatestNews.class);
            startActivity(intent);
        });
        userImg.setOnClickListener(view -> {
            Intent intent = new Intent();
            intent.setClass(getActivity(), E_7_PersonalInfo.class);
            startActivity(intent);
        });
    }

    private void getPhotoFromSharedPreference()
    {
        localImagePath = settings.getString("profileImg", "");

        if(!"".equals(localImagePath)){
            if(localImagePath.contains("http://") || localImagePath.contains("https://")) {
                Glide.with(E_0_MyData.this).load(localImagePath).into(userImg);
            }
            else{
                // BitmapFactory.decodeFile returns null when the file is missing or is not an
                // image, which leaves the view with no bitmap rather than the placeholder.
                userImg.setImageBitmap(BitmapFactory.decodeFile(localImagePath));

            }
        }else{
            userImg.setImageResource(R.mipmap.placeholder_avatar);
        }
    }

    /**
     * Hands the URL and title to E_0_WebViewActivity as the "url" and "title" extras, which are
     * the keys that activity reads.
     */
    public void openWebPage(String url, String title){
        Intent storeInfo = new Intent();
        storeInfo.putExtra("url",url);
        storeInfo.putExtra("title", title);
        storeInfo.setClass(getActivity(), E_0_WebViewActivity.class);
        startActivity(storeInfo);
    }

    /**
     * Builds the lookup path from the stored phone number by splitting off a known calling code.
     * For example, "886912345678" gives code "886" and "/api/points/886/912345678". A number with
     * neither prefix keeps an empty code, giving "/api/points//<number>".
     */
    private void getCurrentPoints(){
        String phone = settings.getString("User_PhoneNumber", "");
        String countryCallingCode = "";
        if (phone.startsWith("84")) {
            phone = phone.substring(2);
            countryCallingCode = "84";
        } else if (phone.startsWith("886")) {
            phone = phone.substring(3);
            countryCallingCode = "886";
        }

        final String url = Conf.points_base + "/api/points/" + countryCallingCode + "/" + phone;

        Log.i("OKHTTP", "getCurrentPoints url: " + url);

        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(url).get().build();
        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Runs on an OkHttp worker thread; the body can be read only once, so its text is
                // kept in json for the UI step.
                final String json = response.body().string();
                Log.i("OKHTTP", "getCurrentPoints onResponse: " + json);
                // the fragment may have been detached while the request was running
                if (getActivity() == null) {
                    return;
                }
                // Views may only be changed on the main thread, so the parse and display are
                // posted there.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateUI(json);
                    }
                });
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // On failure nothing is shown; the text keeps its previous value, and the next
                // timer tick tries again.
                Log.i("OKHTTP", "getCurrentPoints onFailure: " + e.toString());
            }
        });
    }

    /**
     * Expects {"data":{"reward_points":{"total":...}}}. If "data" or "reward_points" is missing,
     * optJSONObject returns null and the next call throws, so the catch leaves pointSum at the
     * cached value. If only "total" is missing, "0" is saved and shown.
     */
    private void updateUI(String json) {
        String pointSum = settings.getString("reward_points", "0");
        try {
            JSONObject jsonObject = new JSONObject(json);
            jsonObject = jsonObject.optJSONObject("data");
            jsonObject = jsonObject.optJSONObject("reward_points");
            pointSum = jsonObject.optString("total", "0");

            // The new total is saved so that the next onCreateView shows it before any request
            // completes.
            settings.edit().putString("reward_points", pointSum).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }

        currentCoinTxw.setText(pointSum);
    }
}
