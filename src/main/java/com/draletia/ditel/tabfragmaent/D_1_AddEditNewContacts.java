/*
 * Shows a form for adding a new contact or editing an existing one, and reports the outcome to the
 * calling screen through setResult with one of the CONTACT_* codes. onCreate calls initialView,
 * which wires the toolbar and then calls getIntentData to fill the former* fields, either from the
 * Realm contact named by the "id" extra or with empty defaults in add mode. The confirm button
 * runs checkEditData, which reads the form into the after* fields and picks a result code by
 * comparing the two sets. For an existing contact a changed favorite flag is written to Realm at
 * once through changeFavorite. For a new contact the favorite choice travels only in the result
 * code.
 */
package com.draletia.ditel.tabfragmaent;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.draletia.ditel.PhoneNumberData.PhoneNumberDataFormat;
import com.draletia.ditel.R;
import com.draletia.ditel.RealmObject.ContactRealmObject;

import io.realm.Realm;

/**
 * 新增或編輯聯絡人
 * 將編輯後的聯絡人資料透過intent回傳給呼叫端
 */

public class D_1_AddEditNewContacts extends AppCompatActivity
{
	public static final String TAG = D_1_AddEditNewContacts.class.getName();
	//新增編輯聯絡人資訊
	private Toolbar mToolbar;
	private TextView subTitleTxw;
	private EditText contactNameEdit;
	private EditText contactNumberEdit;
	private Switch addFavoriteSwitch;
	private Button confirmBtn;
	private static SharedPreferences preferences;
	/**
	 * Baseline values that checkEditData compares the form against; getIntentData sets them to ""
	 * and false in add mode.
	 */
	private String formerContactName;
	private String formerContactNumber;
	private boolean formerIsFavorite;
	private String afterContactName;
	private String afterContactNumber;
	private boolean afterIsFavorite;
	/**
	 * An empty string marks add mode; checkEditData writes to Realm and returns CONTACT_EDIT only
	 * when this is non-empty.
	 */
	private String id;
	private String phoneNumber;
	private ProgressDialog progressDialog;
	//其他定義
	public static final int CONTACT_EDIT = 0;
	public static final int CONTACT_ADD_WITHOUT_FAVORITE = 1;
	public static final int CONTACT_NOCHANGE = 2;
	public static final int CONTACT_ADD_WITH_FAVORITE = 4;
	private Realm myRealm;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.d_1_addeditnewcontacts);
		initialView();
	}

	private void initialView()
	{
		//取得Realm
		myRealm = Realm.getDefaultInstance();
		preferences = getApplicationContext().getSharedPreferences("Account_Data", Context.MODE_PRIVATE);
		//初始化
		mToolbar = findViewById(R.id.d_1_addeditnewcontacts_toolbar);
		subTitleTxw = findViewById(R.id.d_1_addeditnewcontacts_toolbar_txw);
		contactNameEdit = findViewById(R.id.d_1_addeditnewcontacts_contactname_edit);
		contactNumberEdit = findViewById(R.id.d_1_addeditnewcontacts_contactnumber_edit);
		addFavoriteSwitch = findViewById(R.id.d_1_addeditnewcontacts_addfavorite_siwtch);
		confirmBtn = findViewById(R.id.d_1_addeditnewcontacts_confirm_btn);
		//顯示
		mToolbar.setTitle("");
		subTitleTxw.setText(getString(R.string.d_1_addeditnewcontacts_title));
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		mToolbar.setNavigationIcon(R.drawable.ic_left_arrow);
		mToolbar.setNavigationOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				//回傳結果
				setResult(CONTACT_NOCHANGE,getIntent());
				finish();
			}
		});
		//取得intent內contact資料
		getIntentData();
		setClickListener();
	}

	private void setClickListener()
	{
		confirmBtn.setOnClickListener(view -> {
			checkEditData();
		});
	}

	@Override
	public void onBackPressed()
	{
		//回傳結果
		setResult(CONTACT_NOCHANGE,getIntent());
		finish();
		super.onBackPressed();
	}

	private void getIntentData()
	{
		//取得intent內資料
		Bundle bundle = getIntent().getExtras();
		//編輯既有聯絡人時不可修改號碼
		if(bundle!=null)
		{
			if(bundle.containsKey("id"))
			{
				// TYPE_NULL stops the keyboard from editing the number field, so an existing
				// contact keeps its number.
				contactNumberEdit.setInputType(InputType.TYPE_NULL);
			}
			else
			{
				//no parameter
			}
		}
		else
		{
			//no parameter
		}
		if(bundle!=null)
		{
			if(bundle.containsKey("id"))
			{
				id = bundle.getString("id");
				// Defaults to "" and is used only as the shown number when no Realm contact has
				// this id.
				phoneNumber = bundle.getString("phoneNumber", "");
				ContactRealmObject contactRealmObject = myRealm.where(ContactRealmObject.class).equalTo("id",id).findFirst();
				if(contactRealmObject!=null)
				{
					formerContactName = contactRealmObject.getContactName();
					formerContactNumber = contactRealmObject.getPhoneNum();
					formerIsFavorite = contactRealmObject.isFavorite();
				}
				else
				{
					formerContactName = "";
					formerContactNumber = phoneNumber;
					formerIsFavorite = false;
				}
				contactNameEdit.setText(formerContactName);
				// The stored number passes through checkOutputNumber for display, while
				// checkEditData passes the typed text through checkInputNumber before comparing it
				// with formerContactNumber.
				contactNumberEdit.setText(PhoneNumberDataFormat.checkOutputNumber(formerContactNumber));
				addFavoriteSwitch.setChecked(formerIsFavorite);
			}
			else
			{
				//no parameter
				id = "";
				formerContactName = "";
				formerContactNumber = "";
				formerIsFavorite = false;
			}
		}
		else
		{
			//no parameter
			id = "";
			formerContactName = "";
			formerContactNumber = "";
			formerIsFavorite = false;
		}
	}

	private void checkEditData()
	{
		afterContactName = contactNameEdit.getText().toString();
		afterContactNumber = contactNumberEdit.getText().toString();
		afterContactNumber = PhoneNumberDataFormat.checkInputNumber(afterContactNumber);
		afterIsFavorite = addFavoriteSwitch.isChecked();

		if("".equals(afterContactName) && "".equals(afterContactNumber))
		{
			//不做任何相異
			setResult(CONTACT_NOCHANGE,getIntent());
			finish();
		}
		// Worked cases: editing id "5" with only the switch flipped takes the next branch, toggles
		// Realm and returns CONTACT_NOCHANGE; a changed name with id "5" returns CONTACT_EDIT; add
		// mode returns CONTACT_ADD_WITH_FAVORITE when the switch is on and
		// CONTACT_ADD_WITHOUT_FAVORITE when it is off.
		if(formerContactName.equals(afterContactName) &&
			formerContactNumber.equals(afterContactNumber)&&
			formerIsFavorite == afterIsFavorite)
		{
			//不做任何相異
			setResult(CONTACT_NOCHANGE,getIntent());
			finish();
		}
		else if(formerContactName.equals(afterContactName) && formerContactNumber.equals(afterContactNumber))
		{
			if(formerContactName.equals(afterContactName) &&
				formerContactNumber.equals(afterContactNumber) &&
				formerIsFavorite != afterIsFavorite &&
				!"".equals(id) && id!=null)
			{
				//有更改最愛
				changeFavorite();
				setResult(CONTACT_NOCHANGE,getIntent());
				finish();
			}
		}
		else if(!"".equals(id) && id!=null)
		{
			// Same as formerIsFavorite != afterIsFavorite; the flag is saved to Realm before the
			// name and number are handed back.
			if(!formerIsFavorite == afterIsFavorite)
			{
				//更改最愛
				changeFavorite();
			}
			//在原有的intent上回傳資料
			Intent intent = getIntent();
			// The new extras are merged into the intent that started this screen, so extras the
			// caller passed in stay beside id, afterContactName and afterContactNumber.
			Bundle bundle = new Bundle();
			bundle.putString("id",id);
			bundle.putString("afterContactName",afterContactName);
			bundle.putString("afterContactNumber",afterContactNumber);
			intent.putExtras(bundle);
			setResult(CONTACT_EDIT,intent);
			finish();
		}
		else if(formerIsFavorite == afterIsFavorite)
		{
			//在原有的intent上回傳資料
			Intent intent = getIntent();
			Bundle bundle = new Bundle();
			bundle.putString("afterContactName",afterContactName);
			bundle.putString("afterContactNumber",afterContactNumber);
			intent.putExtras(bundle);
			setResult(CONTACT_ADD_WITHOUT_FAVORITE,intent);
			finish();
		}
		else
		{
			//在原有的intent上回傳資料
			Intent intent = getIntent();
			Bundle bundle = new Bundle();
			bundle.putString("afterContactName",afterContactName);
			bundle.putString("afterContactNumber",afterContactNumber);
			intent.putExtras(bundle);
			setResult(CONTACT_ADD_WITH_FAVORITE,intent);
			finish();
		}
	}

	/**
	 * Flips the stored flag rather than writing afterIsFavorite. This assumes the stored value
	 * still equals formerIsFavorite; with no stored contact of this id nothing changes.
	 */
	private void changeFavorite()
	{
		ContactRealmObject contactRealmObject = myRealm.where(ContactRealmObject.class).equalTo("id",id).findFirst();
		if(contactRealmObject==null)
		{
			return;
		}
		//改變最愛的設定
		myRealm.beginTransaction();
		if(contactRealmObject.isFavorite())
		{
			contactRealmObject.setFavorite(false);
		}
		else
		{
			contactRealmObject.setFavorite(true);
		}
		myRealm.commitTransaction();
	}
}
