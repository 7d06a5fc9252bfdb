/*
 * Shows and registers the membership number linked to the phone number saved under "mobile_Number"
 * in the "Account_Data" preferences. On creation it shows a progress dialog and sends a GET to
 * v2/tiweMemberships/list. When the reply's message is "Ok", the returned number is saved under
 * "member_number_tiwe" and the form switches to read-only display. Confirm checks the typed value
 * and then POSTs the phone and membership numbers to v2/tiweMemberships. Both requests finish on
 * OkHttp background threads and pass the raw reply to getResponseData with a type code. The
 * progressDialog field, shared between the code that starts a request and its callbacks, is
 * dismissed on the main thread through backgroundThreadShortToast, and changeView updates the UI
 * there too.
 */
package com.draletia.ditel.tabfragmaent;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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
import com.draletia.ditel.R;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class E_0_10_Member extends AppCompatActivity
{
	private static final String TAG = E_0_10_Member.class.getName();
	//view
	private Toolbar mtoolbar;
	private EditText memberNumberEdit;
	private TextView statusTxw;
	private Button confirmBtn;

	/**
	 * Static and reassigned on each initView; the member number read back here is written under
	 * "member_number_tiwe".
	 */
	private static SharedPreferences settings;

	private String memberNumber;

	private ProgressDialog progressDialog;
	//other
	private static final int CHECK_MEMBER_NUMBER = 0;
	private static final int INPUT_MEMBER_NUMBER = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.e_0_10_member);
		initView();
	}

	private void initView()
	{
		settings = getSharedPreferences("Account_Data", Context.MODE_PRIVATE);
		//view initilize
		mtoolbar = findViewById(R.id.e_0_10_dealer_toolbar);
		memberNumberEdit = findViewById(R.id.e_0_10_membernumber_edit);
		statusTxw = findViewById(R.id.e_0_10_member_status_txw);
		confirmBtn = findViewById(R.id.btn_e_0_10_confirm);

		//view
		mtoolbar.setTitle("");
		setSupportActionBar(mtoolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		confirmBtn.setOnClickListener(view -> checkMemberNumber());
		checkIfIsMemberNumberAdded();
	}

	private void checkIfIsMemberNumberAdded()
	{
		progressDialog = ProgressDialog.show(this,"",getString(R.string.e_0_10_dealer_check_membernumber_loading),true);
		checkMemberNumberFromApi();
	}

	private void checkMemberNumberFromApi()
	{
		String appName = getResources().getString(R.string.app_name);
		String phoneNumber = settings.getString("mobile_Number", "");

		OkHttpClient client = new OkHttpClient();

		HttpUrl url = new HttpUrl.Builder()
			.scheme(Conf.api_scheme)
			.host(Conf.api_host)
			.port(Conf.api_port)
			.addPathSegments("v2/tiweMemberships/list")
			.addQueryParameter("phone_number", phoneNumber)
			.build();

		Headers.Builder builder = new Headers.Builder();
		// The sandbox header is sent only when Conf.api_url contains "staging", and the "org"
		// header is added for every app_name except "Ditel"; inputMemberNumber builds the same
		// headers.
		if(Conf.api_url.contains("staging"))
		{
			builder.add("apn_sandbox", "mobile");
		}

		if(appName.equals("Ditel")){

		}else {
			builder.add("org", "tiwe");
		}

		Headers headers = builder.build();

		Request request = new Request.Builder()
			.headers(headers)
			.url(url)
			.get()
			.build();

		client.newCall(request).enqueue(new okhttp3.Callback()
		{
			@Override
			public void onResponse(Call call, Response response) throws IOException
			{
				// Reading the body runs on OkHttp's callback thread; the empty message means the
				// dialog is only dismissed and no toast appears.
				getResponseData(response.body().string(), CHECK_MEMBER_NUMBER);
				//結束載入
				backgroundThreadShortToast(E_0_10_Member.this, "", progressDialog);
			}

			@Override
			public void onFailure(Call call, IOException e)
			{
				//結束載入
				backgroundThreadShortToast(E_0_10_Member.this, "", progressDialog);
				Log.i(TAG, "request failed", e);
			}
		});
	}

	private void checkMemberNumber()
	{
		String phoneNumber = settings.getString("mobile_Number","");
		memberNumber = memberNumberEdit.getText().toString();
		if("".equals(memberNumber))
		{
			Toast.makeText(this,getString(R.string.e_0_10_dealer_no_membernumber),Toast.LENGTH_SHORT).show();
		}
		else if(memberNumber.length()!=8)
		{
			Toast.makeText(this,getString(R.string.e_0_10_dealer_input_onlyenglishandnumber_in8digits),Toast.LENGTH_SHORT).show();
		}
		else if("".equals(phoneNumber))
		{
			Toast.makeText(this,getString(R.string.e_0_10_dealer_no_phonenumber),Toast.LENGTH_SHORT).show();
		}
		else
		{
			// Shown before the request is enqueued: callbacks read the progressDialog field when
			// they run, so they dismiss this dialog.
			progressDialog = ProgressDialog.show(this, "", getString(R.string.e_0_10_dealer_upload_loading), true);
			inputMemberNumber(phoneNumber, memberNumber);
		}
	}

	private void inputMemberNumber(String phoneNum,String memberNum)
	{
		String appName = getResources().getString(R.string.app_name);
		OkHttpClient client = new OkHttpClient();
		// Unlike the lookup, the phone number goes in the form body rather than in the query
		// string.
		HttpUrl url = new HttpUrl.Builder()
			.scheme(Conf.api_scheme)
			.host(Conf.api_host)
			.port(Conf.api_port)
			.addPathSegments("v2/tiweMemberships")
			.build();
		FormBody body = new FormBody.Builder()
			.add("phone_number", phoneNum)
			.add("membership_number", memberNum)
			.build();

		Headers.Builder builder = new Headers.Builder();
		if(Conf.api_url.contains("staging"))
		{
			builder.add("apn_sandbox", "mobile");
		}

		if(appName.equals("Ditel")){

		}else {
			builder.add("org", "tiwe");
		}

		Headers headers = builder.build();
		Request request = new Request.Builder()
			.headers(headers)
			.url(url)
			.post(body)
			.build();

		client.newCall(request).enqueue(new okhttp3.Callback()
		{
			@Override
			public void onResponse(Call call, Response response) throws IOException
			{
				// The dialog is dismissed after the reply has been handled, whatever it holds.
				getResponseData(response.body().string(), INPUT_MEMBER_NUMBER);
				backgroundThreadShortToast(E_0_10_Member.this, "", progressDialog);
			}

			@Override
			public void onFailure(Call call, IOException e)
			{
				//結束載入
				backgroundThreadShortToast(E_0_10_Member.this, e.getMessage() == null ? "" : e.getMessage(), progressDialog);
				Log.i(TAG, "request failed", e);
			}
		});
	}

	private void getResponseData(String data, int type)
	{
		// Starts as an empty object, so a reply that is not JSON matches neither has() check below
		// and nothing is shown.
		JSONObject jsonObject = new JSONObject();
		try
		{
			jsonObject = new JSONObject(data);
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}

		switch(type)
		{
			case CHECK_MEMBER_NUMBER:
				if(jsonObject.has("message"))
				{
					// Compared case-sensitively with "Ok"; a missing tiwe_membership becomes "",
					// which puts changeView in input mode.
					if("Ok".equals(jsonObject.optString("message","")))
					{
						memberNumber = jsonObject.optString("tiwe_membership","");
						settings.edit().putString("member_number_tiwe",memberNumber).apply();
						changeView(memberNumber);
					}

				}
				else if(jsonObject.has("error"))
				{
					backgroundThreadShortToast(E_0_10_Member.this, jsonObject.optString("error"), progressDialog);
				}
				break;
			case INPUT_MEMBER_NUMBER:
				if(jsonObject.has("message"))
				{
					// Every message is shown as a toast, but the number is stored only when the
					// message is lower-case "ok".
					backgroundThreadShortToast(E_0_10_Member.this, jsonObject.optString("message"), progressDialog);
					if("ok".equals(jsonObject.optString("message")))
					{
						// memberNumber still holds the text that checkMemberNumber read from the
						// field, not a value from the reply.
						settings.edit().putString("member_number_tiwe",memberNumber).apply();
						changeView(memberNumber);
					}

				}
				else if(jsonObject.has("error"))
				{
					backgroundThreadShortToast(E_0_10_Member.this, jsonObject.optString("error"), progressDialog);
				}
				break;

		}
	}

	/**
	 * Static so it can be called from the OkHttp callbacks; it posts to the main looper because
	 * toasts and dialogs must be touched on the UI thread. A null context or null msg skips
	 * everything, including the dismiss, and "" dismisses the dialog without a toast.
	 */
	public static void backgroundThreadShortToast(
		final Context context,
		final String msg,
		final ProgressDialog progressDialog)
	{
		if(context != null && msg != null)
		{
			new Handler(Looper.getMainLooper()).post(new Runnable()
			{
				@Override
				public void run()
				{
					if(!"".equals(msg))
					{
						Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
					}
					if(progressDialog != null)
					{
						progressDialog.dismiss();
						progressDialog.cancel();
					}
				}
			});
		}
	}

	private void changeView(String memberNumber)
	{
		// Posted to the UI thread because getResponseData runs on OkHttp's callback thread; a
		// non-empty number fills the field and hides confirm, and "" shows confirm instead.
		runOnUiThread(() -> {
			if(!"".equals(memberNumber))
			{
				memberNumberEdit.setText(memberNumber);
				statusTxw.setVisibility(View.VISIBLE);
				confirmBtn.setVisibility(View.GONE);
			}
			else
			{
				statusTxw.setVisibility(View.GONE);
				confirmBtn.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.e_0_10_dealer,menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		/**
		 * Prepare Options Menu is called each time the menu is about to be shown.
		 * This is where you can change the contents of your menu at runtime.
		 **/
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// The close item ends the screen with no result set, and the item is still passed on to
		// super.
		if(R.id.e_0_10_recommender_close_item == item.getItemId())
		{
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
