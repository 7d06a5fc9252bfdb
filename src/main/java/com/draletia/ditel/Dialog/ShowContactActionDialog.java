/*
 * A contact card dialog. When created, it looks up a contact by id in Realm, shows a photo or an
 * initial letter with the name, and offers message, voice call, video call and edit actions, each
 * of which dismisses the dialog afterwards. The myRealm instance is opened in initialView and
 * closed in onStop, and every query on it must fall in that window. Calls first save a call record
 * in a separate Realm instance, then start A_1_VideoConnect. Messaging opens an existing chat room
 * found in Realm, or asks TextRoom to create one. Editing is handed to the listener.
 */
package com.draletia.ditel.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.draletia.ditel.API.TextRoom;
import com.draletia.ditel.R;
import com.draletia.ditel.RealmObject.CallRecordRealmObject;
import com.draletia.ditel.RealmObject.ChatRoomRealmObject;
import com.draletia.ditel.RealmObject.ContactRealmObject;
import com.draletia.ditel.tabfragmaent.A_1_VideoConnect;
import com.draletia.ditel.tabfragmaent.B_1_MessageVIew;
import com.draletia.ditel.util.DateUtil;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import de.hdodenhof.circleimageview.CircleImageView;

import io.realm.Realm;

import java.util.ArrayList;

import org.json.JSONObject;

public class ShowContactActionDialog extends Dialog implements View.OnClickListener {

    private final OnDialogClickListener listener;

    /**
     * onClick uses the one-argument form when the contact id is not empty. Otherwise it uses the
     * two-argument form with a null id and the phone number.
     */
    public interface OnDialogClickListener {
        void editContactData(String contactDataId);
        void editContactData(String contactDataId, String callRecordPhoneNum);
    }

    private ImageButton closeBtn;
    private CircleImageView profileImg;
    private TextView profileTxw;
    private TextView contactNameTxw;
    private ImageButton editBtn;

    private ConstraintLayout msgCLayout;
    private ConstraintLayout callCLayout;
    private ConstraintLayout videoCallCLayout;

    private Context context;
    private String id;
    /**
     * Starts as the constructor's number and is replaced by the stored number when a contact with
     * this id exists. It is the key for the call record, the chat room lookup and the call intent.
     */
    private String contactNumber;
    private String imageURL;
    private String contactName;

    /**
     * Opened in initialView and closed in onStop. initialData and checkMessageData both query it,
     * so they must run while the dialog is alive.
     */
    private Realm myRealm;
    private DatabaseReference mDatabase;

    private int messagePreviewAmount;
    private JSONObject messagePreviewJSONObject;
    private ArrayList<JSONObject> messagePreviewArrayList;

    private SharedPreferences settings;

    public ShowContactActionDialog(@NonNull Context context, String contactId, String number, OnDialogClickListener onDialogClickListener){
        super(context);
        this.context = context;
        id = contactId;
        contactNumber = number;
        listener = onDialogClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede setContentView, because Android rejects window feature requests once
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.cd_0_contact_action_dialog);

        initialView();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closes the instance opened in initialView. Dialog.dismiss leads here, which is why the
        // click handlers act before dismissing.
        myRealm.close();
    }

    private void initialView() {

        closeBtn = findViewById(R.id.cd_0_contactdialog_close_btn);
        profileImg = findViewById(R.id.cd_0_contactdialog_profile_img);
        profileTxw = findViewById(R.id.cd_0_contactdialog_profile_txw);
        editBtn = findViewById(R.id.cd_0_contactdialog_edit_imgbtn);
        contactNameTxw = findViewById(R.id.cd_0_contactdialog_name_txw);
        msgCLayout = findViewById(R.id.cd_0_contactdialog_msg_clayout);
        callCLayout = findViewById(R.id.cd_0_contactdialog_call_clayout);
        videoCallCLayout = findViewById(R.id.cd_0_contactdialog_videocall_clayout);

        closeBtn.setOnClickListener(this);
        editBtn.setOnClickListener(this);
        msgCLayout.setOnClickListener(this);
        callCLayout.setOnClickListener(this);
        videoCallCLayout.setOnClickListener(this);

        // Opened before initialData, which queries it immediately.
        myRealm = Realm.getDefaultInstance();

        initialData();
    }

    private void initialData(){
        settings = context.getSharedPreferences("Account_Data", Context.MODE_PRIVATE);
        mDatabase = FirebaseDatabase.getInstance().getReference("UsersChat");
        // If no contact has this id, imageURL and contactName stay null. The last branch then
        // shows the number as the name and its first character as the initial; for example,
        // "0912345678" shows "0".
        if (myRealm.where(ContactRealmObject.class).equalTo("id", id).findFirst() != null) {
            contactNumber = myRealm.where(ContactRealmObject.class).equalTo("id", id).findFirst().getPhoneNum();
            imageURL = myRealm.where(ContactRealmObject.class).equalTo("id", id).findFirst().getImageURL();
            contactName = myRealm.where(ContactRealmObject.class).equalTo("id", id).findFirst().getContactName();
        }

        if (imageURL != null) {
            if (imageURL.contains("http://") || imageURL.contains("https://")) {
                Glide.with(this.getContext()).load(imageURL).into(profileImg);
                profileTxw.setText("");
                if (contactName != null) {
                    contactNameTxw.setText(contactName);
                } else {
                    contactNameTxw.setText(contactNumber);
                }
            } else {
                profileImg.setImageResource(R.color.DarkThemeColor);
                if (contactName != null) {
                    contactNameTxw.setText(contactName);
                    // An empty name shows no initial; substring(0,1) needs a non-empty string.
                    profileTxw.setText(contactName.isEmpty() ? "" : contactName.substring(0,1));
                } else {
                    contactNameTxw.setText(contactNumber);
                    profileTxw.setText(contactNumber.substring(0,1));
                }
            }
        } else {
            if (contactName != null) {
                contactNameTxw.setText(contactName);
                profileTxw.setText(contactName.isEmpty() ? "" : contactName.substring(0,1));
            } else {
                contactNameTxw.setText(contactNumber);
                profileTxw.setText(contactNumber.substring(0,1));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Every action dismisses after acting. The close button only dismisses, and unknown view
        // ids do nothing.
        switch (v.getId()){
            case R.id.cd_0_contactdialog_close_btn:
                dismiss();
                break;
            case R.id.cd_0_contactdialog_edit_imgbtn:
                // A null id also takes this branch, because "".equals(null) is false. Only an
                // empty id passes the phone number instead.
                if(!"".equals(id)){
                    listener.editContactData(id);
                }else{
                    listener.editContactData(null, contactNumber);
                }
                dismiss();
                break;
            case R.id.cd_0_contactdialog_msg_clayout:
                // sendMsg runs before dismiss because dismiss triggers onStop, which closes
                // myRealm, and checkMessageData queries it.
                sendMsg();
                dismiss();
                break;
            case R.id.cd_0_contactdialog_call_clayout:
                call(false);
                dismiss();
                break;
            case R.id.cd_0_contactdialog_videocall_clayout:
                call(true);
                dismiss();
                break;

            default:
                break;
        }
    }


    /**
     * The call record is written before the call screen starts. "otherPhoneNumber" is always put
     * in the bundle. "openVideo" is set to "true" only for video calls, and voice calls leave it
     * out.
     */
    private void call(boolean useVideo) {
        setCallRecord();

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("otherPhoneNumber", contactNumber);
        if(useVideo){
            bundle.putString("openVideo", "true");
        }
        intent.putExtras(bundle);
        intent.setClass(getContext(), A_1_VideoConnect.class);
        context.startActivity(intent);

    }

    /**
     * Opens and closes its own Realm instance, so it does not depend on myRealm. It looks the
     * contact up by phone number rather than id. When no contact has that number, the name, id and
     * device id stay as empty strings, and only the number and the current time are saved.
     */
    private void setCallRecord() {
        Realm callRecordRealm = Realm.getDefaultInstance();
        String callRecordName = "";
        String callRecordId = "";
        String callRecordFriendDeviceId = "";
        ContactRealmObject contactRealmObject = callRecordRealm.where(ContactRealmObject.class).equalTo("phoneNum", contactNumber).findFirst();
        if (contactRealmObject != null) {
            callRecordName = contactRealmObject.getContactName();
            callRecordId = contactRealmObject.getId();
            callRecordFriendDeviceId = contactRealmObject.getFriendDeviceId();
        }
        CallRecordRealmObject callRecordRealmObject = new CallRecordRealmObject();
        callRecordRealmObject.setPhoneNum(contactNumber);
        callRecordRealmObject.setContactName(callRecordName);
        callRecordRealmObject.setId(callRecordId);
        callRecordRealmObject.setTime(DateUtil.formatCurrentDateToString());
        callRecordRealmObject.setFriendDeviceId(callRecordFriendDeviceId);
        // Realm writes must happen inside a transaction. copyToRealm adds a new record on each
        // call, so repeated calls to the same number each produce their own entry.
        callRecordRealm.beginTransaction();
        callRecordRealm.copyToRealm(callRecordRealmObject);
        callRecordRealm.commitTransaction();
        callRecordRealm.close();
    }

    private void sendMsg() {
        checkMessageData();
    }

    /**
     * Finds a chat room by memberPhoneNumber in the shared myRealm. If one exists, its room name
     * opens B_1_MessageVIew. Otherwise the context and the number are passed to
     * TextRoom.createTextRoomFromAPI.
     */
    private void checkMessageData() {
        ChatRoomRealmObject chatRoom = myRealm.where(ChatRoomRealmObject.class).equalTo("memberPhoneNumber", contactNumber).findFirst();
        if (chatRoom != null){
           openExistTextRoom(chatRoom.getRoomName());
        }else{
            TextRoom.createTextRoomFromAPI(context, contactNumber);
        }
    }

    /**
     * The room name is passed to B_1_MessageVIew under the key "chatRoomName".
     */
    private void openExistTextRoom(String roomName) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("chatRoomName", roomName);
        intent.putExtras(bundle);
        intent.setClass(getContext(), B_1_MessageVIew.class);
        context.startActivity(intent);
    }

}
