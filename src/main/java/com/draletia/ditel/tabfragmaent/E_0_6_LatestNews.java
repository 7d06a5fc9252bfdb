/*
 * Loads news items from the server and shows them in a vertical list with dividers. onCreate sets
 * up the toolbar, opens a progress dialog and starts getInfoListData, which sends a GET request
 * asynchronously with OkHttp. getResponseData parses the body on OkHttp's worker thread into
 * InfoListPOJO objects and stores them in the InfoListData singleton. showInfoListData builds the
 * adapter from that singleton and attaches it on the UI thread. Both the failure path and the
 * parse path end in backgroundThreadShortToast, which closes the dialog on the main thread.
 */
package com.draletia.ditel.tabfragmaent;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.draletia.ditel.Conf.Conf;
import com.draletia.ditel.InfoList.InfoListData;
import com.draletia.ditel.InfoList.InfoListPOJO;
import com.draletia.ditel.R;
import com.draletia.ditel.RecycleViewAdapter.E_0_6_LatestnewsRecycleAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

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

public class E_0_6_LatestNews extends AppCompatActivity {
    private static final String TAG = E_0_6_LatestNews.class.getName();
    /**
     * Sent as the typing query parameter, so only items of this type are requested.
     */
    private final static String TYPING_TYPE = "info";

    //Toolbar
    private Toolbar mtoolbar;
    //RecycleView
    private RecyclerView infoListRecycleView;
    private E_0_6_LatestnewsRecycleAdapter latestNewsRecycleAdapter;

    //progress dialog
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.e_0_6_latest_news);
        initialView();
    }
    private void initialView(){
        //ToolbarBinding
        mtoolbar = findViewById(R.id.e_0_6_latestnews_toolbar);
        infoListRecycleView = findViewById(R.id.e_0_6_latestnews_news_recycleview);
        mtoolbar.setTitle("");
        //toolbar as actionbar
        setSupportActionBar(mtoolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        //params
        progressDialog = ProgressDialog.show(E_0_6_LatestNews.this, "", getString(R.string.e_0_6_latestnews_getdata_loading), true);
        getInfoListData();
    }

    private void getInfoListData(){
        String appName = getResources().getString(R.string.app_name);
        OkHttpClient okHttpClient = new OkHttpClient();
        HttpUrl httpUrl = new HttpUrl.Builder()
                .scheme(Conf.api_scheme)
                .host(Conf.api_host)
                .port(Conf.api_port)
                .addPathSegments("v2/infos")
                .addQueryParameter("typing", TYPING_TYPE)
                .build();
        Headers.Builder builder = new Headers.Builder();
        // The apn_sandbox header is sent only when the configured API URL contains staging.
        if(Conf.api_url.contains("staging")) {
            builder.add("apn_sandbox", "mobile");
        }
        // The org header is added only when the app_name resource differs from this literal.
        if(!"Ditel".equals(appName)){
            builder.add("org", "tiwe");
        }
        Headers headers = builder.build();
        Request finalPostData = new Request.Builder().headers(headers).url(httpUrl).get().build();
        // enqueue returns at once. Both callbacks run on an OkHttp background thread, so they must
        // not touch views directly.
        okHttpClient.newCall(finalPostData).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseData = response.body().string();
                getResponseData(responseData);
            }
            @Override
            public void onFailure(Call call, IOException e) {
                // On network failure, the error toast is shown and the progress dialog is closed.
                // The list is neither stored nor attached.
                backgroundThreadShortToast(E_0_6_LatestNews.this, getString(R.string.e_0_6_latestnews_getdata_error), progressDialog);
            }
        });
    }

    /**
     * Runs on the OkHttp thread. It expects a top-level JSON array of objects, and any missing
     * field becomes an empty string through optString.
     */
    private void getResponseData(String responseData){
        JSONArray responseArray = new JSONArray();
        try {
            responseArray = new JSONArray(responseData);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        int responseArrayLength = responseArray.length();
        List<InfoListPOJO> infos = new ArrayList<>();
        if(responseArrayLength > 0) {
            for(int i = 0; i < responseArrayLength; i++){
                JSONObject response = responseArray.optJSONObject(i);
                InfoListPOJO temp = new InfoListPOJO();
                temp.setId(response.optString("id", ""));
                JSONObject image = response.optJSONObject("image");
                // The URLs are nested as image.url and image.thumb.url. A missing image or thumb
                // object yields empty strings instead of a lookup on null.
                temp.setImageURL(image == null ? "" : image.optString("url", ""));
                JSONObject thumb = image == null ? null : image.optJSONObject("thumb");
                temp.setImageThumbURL(thumb == null ? "" : thumb.optString("url", ""));
                temp.setContent(response.optString("content", ""));
                temp.setCreated_at(response.optString("created_at", ""));
                temp.setUpdated_at(response.optString("updated_at", ""));
                temp.setTyping(response.optString("typing", ""));
                temp.setLinkUrl(response.optString("link", ""));
                infos.add(temp);
            }
        }else{
            // With zero items, the toast closes the dialog. The empty list is still stored and
            // shown below, replacing any earlier list in the singleton.
            backgroundThreadShortToast(E_0_6_LatestNews.this, "No Data", progressDialog);
        }
        // showInfoListData reads the list back from the singleton, not from infos, so this store
        // must happen first.
        InfoListData.getInstance().setInfoList(infos);
        showInfoListData();
    }
    /**
     * Called on the OkHttp thread. Only constructing the adapter happens here; all view changes
     * are deferred to the UI thread.
     */
    private void showInfoListData(){
        latestNewsRecycleAdapter = new E_0_6_LatestnewsRecycleAdapter(this, Glide.with(this), InfoListData.getInstance().getInfoList());
        // An empty message shows no toast and only closes the progress dialog on the main looper.
        backgroundThreadShortToast(E_0_6_LatestNews.this, "", progressDialog);
        // RecyclerView changes must run on the UI thread. Each call also adds one more divider
        // decoration to the list.
        runOnUiThread(() -> {
            infoListRecycleView.setAdapter(latestNewsRecycleAdapter);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            infoListRecycleView.setLayoutManager(linearLayoutManager);
            DividerItemDecoration divider = new DividerItemDecoration(infoListRecycleView.getContext(), linearLayoutManager.getOrientation());
            infoListRecycleView.addItemDecoration(divider);
        });
    }

    /**
     * Callable from any thread because its work is posted to the main looper. If context or msg is
     * null nothing is posted, so the dialog then stays open.
     */
    public static void backgroundThreadShortToast(final Context context, final String msg, final ProgressDialog progressDialog) {
        if (context != null && msg != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // An empty msg means close the dialog without showing a toast.
                    if (!"".equals(msg)) {
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                    }
                    if(progressDialog!=null){
                        progressDialog.dismiss();
                        progressDialog.cancel();
                    }
                }
            });
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.e_0_6_latestnews, menu);
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The close item in the toolbar menu finishes the activity. Every item still reaches the
        // superclass handler.
        if(R.id.e_0_6_latestnews_close_item == item.getItemId()){
            E_0_6_LatestNews.this.finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
