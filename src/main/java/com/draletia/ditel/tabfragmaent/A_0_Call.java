/*
 * Runs the dial tab: it shows the user's own number from the "Account_Data" preferences in local
 * form, and uses the number typed by the user to open a video call screen, create a text room, or
 * open the multi-chat picker. A Realm instance opened in initialView is closed in onDestroyView.
 * Before each video launch, setCallRecord uses that instance to save a call record. The fragment
 * also stores its id in preferences and registers a refresh listener with MainActivity that
 * redraws the own number.
 */
package com.draletia.ditel.tabfragmaent;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draletia.ditel.API.TextRoom;
import com.draletia.ditel.MainActivity;
import com.draletia.ditel.PhoneNumberData.PhoneNumberDataFormat;
import com.draletia.ditel.R;
import com.draletia.ditel.RealmObject.CallRecordRealmObject;
import com.draletia.ditel.RealmObject.ContactRealmObject;
import com.draletia.ditel.util.DateUtil;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.skyfishjy.library.RippleBackground;

import io.realm.Realm;

public class A_0_Call extends Fragment {

  private View view;
  private TextView ownRoomNumber;
  private EditText otherPhoneNumberEdit;
  private RelativeLayout audioConnect, videoConnect, sendMessage, multiChat;
  private SharedPreferences settings, deviceInfoPref;
  private String myPhoneNumber;
  private Context context;
  private DatabaseReference mDatabase;

  /**
   * Opened in initialView and closed in onDestroyView, so Realm work is only valid while the view
   * exists.
   */
  private Realm myRealm;
  private ProgressDialog progressDialog;

  private RippleBackground rippleBackground;

  public static final String TAG = A_0_Call.class.getCanonicalName();

  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    view = inflater.inflate(R.layout.a_0_call, container, false);
    initialView();
    return view;
  }


  /**
   * Has to run after inflation, because every findViewById call here goes through the inflated
   * view.
   */
  private void initialView() {
    context = getContext();
    myRealm = Realm.getDefaultInstance();
    settings = context.getSharedPreferences("Account_Data", Context.MODE_PRIVATE);
    deviceInfoPref = context.getSharedPreferences(getString(R.string.FCM_PREF), Context.MODE_PRIVATE);
    mDatabase = FirebaseDatabase.getInstance().getReference("UsersChat");

    ownRoomNumber = view.findViewById(R.id.a_0_call_roomnumber_txw);
    otherPhoneNumberEdit = view.findViewById(R.id.a_0_call_inputroomnumber_edit);
    audioConnect = view.findViewById(R.id.a_0_call_audiocall_btn);
    videoConnect = view.findViewById(R.id.a_0_call_videocall_btn);
    sendMessage = view.findViewById(R.id.a_0_call_textmessage_btn);
    multiChat = view.findViewById(R.id.a_0_call_multichat_btn);

    rippleBackground = view.findViewById(R.id.a_0_call_lgbg);
    rippleBackground.startRippleAnimation();

    myPhoneNumber = settings.getString("User_PhoneNumber", "");
    // Country prefixes become a leading 0: "84901234567" is shown as "0901234567" and
    // "886912345678" as "0912345678". Any other value, including an empty one, is shown unchanged.
    if (myPhoneNumber.startsWith("84")) {
      ownRoomNumber.setText("0" + myPhoneNumber.substring(2));
    } else if (myPhoneNumber.startsWith("886")) {
      ownRoomNumber.setText("0" + myPhoneNumber.substring(3));
    } else {
      ownRoomNumber.setText(myPhoneNumber);
    }

    audioConnect.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        checkRoomNumberVideo();
      }
    });

    videoConnect.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        checkRoomNumberVideo();
      }
    });

    sendMessage.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        checkRoomNumberTextMessage();
      }
    });

    multiChat.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        multiChatFunction();
      }
    });

    // Stores getId() as a string under "A_0_Call_Fragment_ID" in "Account_Data".
    saveCurrentFragmentID();

    // 自動帶入電話
    if (!"".equals(((MainActivity)getActivity()).getDitelNumberFromDiwork())) {
      otherPhoneNumberEdit.setText(((MainActivity)getActivity()).getDitelNumberFromDiwork());
    }

    ((MainActivity) getActivity())
        .setFragmentRefreshListener(new MainActivity.FragmentRefreshListener() {
          @Override
          public void onRefresh() {
            // Rereads the preference on each refresh so that a number saved after the view was
            // built is shown with the same prefix rewrite.
            myPhoneNumber = settings.getString("User_PhoneNumber", "");
            if (myPhoneNumber.startsWith("84")) {
              ownRoomNumber.setText("0" + myPhoneNumber.substring(2));
            } else if (myPhoneNumber.startsWith("886")) {
              ownRoomNumber.setText("0" + myPhoneNumber.substring(3));
            } else {
              ownRoomNumber.setText(myPhoneNumber);
            }
          }
        });

  }

  private void saveCurrentFragmentID() {
    Log.i(TAG, "saveCurrentFragmentID: " + this.getId());
    SharedPreferences.Editor editor = settings.edit();
    editor.putString("A_0_Call_Fragment_ID", this.getId() + "");
    editor.apply();
  }

  private void checkRoomNumberVideo() {
    // Only a completely empty field is rejected; whitespace passes the check.
    if ("".equals(otherPhoneNumberEdit.getText().toString())) {
      Toast.makeText(getContext(),
          getString(R.string.a_0_enter_the_number),
          Toast.LENGTH_SHORT).show();

    } else {
      // The Intent receives this normalized number, while setCallRecord stores and looks up the
      // raw typed text.
      String phoneNumber = PhoneNumberDataFormat.checkInputNumber(otherPhoneNumberEdit.getText().toString());


//設定記錄
      setCallRecord();

//進入視訊
      Intent intent = new Intent();
      Bundle bundle = new Bundle();
      bundle.putString("otherPhoneNumber", phoneNumber);
      intent.putExtras(bundle);

      intent.setClass(getContext(),A_1_VideoConnect.class);
      startActivity (intent);
    }
  }

  //自製簡訊功能
  private void checkRoomNumberTextMessage() {
    if ("".equals(otherPhoneNumberEdit.getText().toString())) {
      Toast.makeText(getContext(),
          getString(R.string.a_0_enter_the_number),
          Toast.LENGTH_SHORT).show();
    } else {
      String phoneNumber = PhoneNumberDataFormat.checkInputNumber(otherPhoneNumberEdit.getText().toString());
      // The raw input is compared with the displayed number, which is already in its 0-prefixed
      // local form.
      if(otherPhoneNumberEdit.getText().toString().equals(ownRoomNumber.getText().toString())) {
        Toast.makeText(getContext(),getString(R.string.a_0_error_must_other_number),Toast.LENGTH_SHORT).show();
      } else {
        TextRoom.createTextRoomFromAPI(context, phoneNumber);
      }
    }
  }

  private void multiChatFunction() {
    Intent intent = new Intent();
    intent.setClass(getContext(),A_0_MultiChat_select.class);
    startActivity (intent);
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    myRealm.close();
  }

  private void setCallRecord() {
    String callName = "";
    String callId = "";
    String callUserId = "";
    // Matches the raw typed text against phoneNum and takes the first hit; with no hit, the record
    // keeps empty name and ids.
    ContactRealmObject contact = myRealm.where(ContactRealmObject.class)
        .equalTo("phoneNum", otherPhoneNumberEdit.getText().toString()).findFirst();
    if (contact != null) {
      callName = contact.getContactName();
      callId = contact.getId();
      callUserId = contact.getFriendDeviceId();
    }
    CallRecordRealmObject callRecord = new CallRecordRealmObject();
    callRecord.setPhoneNum(otherPhoneNumberEdit.getText().toString());
    callRecord.setContactName(callName);
    callRecord.setId(callId);
    callRecord.setFriendDeviceId(callUserId);
    callRecord.setTime(DateUtil.formatCurrentDateToString());

    // copyToRealm needs an open transaction, so the write is wrapped in begin and commit on the
    // fragment's Realm.
    myRealm.beginTransaction();
    myRealm.copyToRealm(callRecord); // Persist managed objects
    myRealm.commitTransaction();
  }
}
