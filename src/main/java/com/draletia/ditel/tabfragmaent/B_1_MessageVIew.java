/*
 * Runs one chat room screen: it reads the room name from the launching intent, shows that room's
 * messages from the local Realm copy, and keeps the copy in step with the room's Firebase node
 * through a value listener that merges every change into Realm and then redraws the list. Outgoing
 * text is written straight to Firebase and then posted to the HTTP API. Photos, videos, picked
 * documents and recorded audio are first posted to the upload endpoint, and they reach Firebase
 * only once the server returns a file URL. The call menu either offers to reopen the call screen
 * for a group call saved in shared preferences, or logs the call in Realm and starts the call
 * screen. The ContactFunction and PhotoFunction singletons are pointed at this activity and call
 * back through refreshRoomDisplayName, setImgView and setVideoView, while a one-second handler
 * loop mirrors the record button's elapsed time between onResume and onPause.
 */
package com.draletia.ditel.tabfragmaent;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.draletia.ditel.API.ClearUnReadCountAPI;
import com.draletia.ditel.API.ResponseHandler;
import com.draletia.ditel.API.TextRoom;
import com.draletia.ditel.Adapter.B_1_MessageViewAdapter;
import com.draletia.ditel.Conf.AppForegroundStateManager;
import com.draletia.ditel.Conf.Conf;
import com.draletia.ditel.Conf.GlobalValue;
import com.draletia.ditel.ContactData.B1MessageViewCallBack;
import com.draletia.ditel.ContactData.ContactFunction;
import com.draletia.ditel.Dialog.OnThePhoneDialog;
import com.draletia.ditel.PhoneNumberData.PhoneNumberDataFormat;
import com.draletia.ditel.Photo.PhotoFunction;
import com.draletia.ditel.Photo.PhotoFunctionCallback;
import com.draletia.ditel.Presenter.ClearUnreadPresenter;
import com.draletia.ditel.R;
import com.draletia.ditel.RealmObject.CallRecordRealmObject;
import com.draletia.ditel.RealmObject.ChatRoomRealmObject;
import com.draletia.ditel.RealmObject.ContactRealmObject;
import com.draletia.ditel.RealmObject.MessageRealmObject;
import com.draletia.ditel.RecordUtilis.AudioRecordButton;
import com.draletia.ditel.RecordUtilis.MediaManager;
import com.draletia.ditel.RecordUtilis.PermissionHelper;
import com.draletia.ditel.RecordUtilis.Record;
import com.draletia.ditel.util.DateUtil;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.vincent.filepicker.activity.NormalFilePickActivity;
import com.vincent.filepicker.filter.entity.NormalFile;

import cz.msebera.android.httpclient.Header;

import io.realm.Realm;
import io.realm.RealmList;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;


/**
 * Implements B1MessageViewCallBack so ContactFunction can ask for a new display name, and
 * PhotoFunctionCallback so PhotoFunction can hand over a picked or captured image or video;
 * onCreate registers this activity with both singletons.
 */
public class B_1_MessageVIew extends AppCompatActivity implements B1MessageViewCallBack, PhotoFunctionCallback{

    private ListView msgDialogView;
    private Toolbar mToolbar;
    private TextView mToolbarTxw;
    private EditText textMessageEdit;
    private ImageView sendMessageImg, audioMessageImg;
    /**
     * Points at UsersChat/<chatRoomName> once getIntentExtra has run; it is null before that, and
     * every send path checks for null before writing.
     */
    private DatabaseReference mDatabase;
    /**
     * The listener registered on mDatabase, kept so getIntentExtra can replace it and onDestroy
     * can remove it.
     */
    private ValueEventListener roomListener;
    /**
     * Default Realm instance used for the room lookups and the Firebase merge; onResume assigns a
     * new instance, and it is closed in onPause and onDestroy.
     */
    private Realm myRealm;
    /**
     * Key shared by the intent extra, the Realm room's roomName field, the Firebase path and every
     * API request; it stays empty until getIntentExtra reads it.
     */
    private String chatRoomName = "";
    private String contactName = "";
    /**
     * Holds the last text sent, set by the send button or by the group call notice and read
     * afterwards by sendTextNotification, so it must be assigned before that call.
     */
    private String textMessage = "";
    private B_1_MessageViewAdapter adapter;
    /**
     * Message list of the detached room copy; the adapter is built on this list, so a local
     * loading entry can be appended without a Realm transaction.
     */
    private RealmList<MessageRealmObject> messageList;
    /**
     * Detached copy made with copyFromRealm, so reading it does not depend on myRealm staying
     * open.
     */
    private ChatRoomRealmObject chatRoomObject;
    private ConstraintLayout uploadPDFBtn, openAlbumBtn, takePhotoBtn, takeVideoBtn, recordLayout, uploadLayout;
    /**
     * Both numbers are filled from the room's member phone number; memberPhoneNumbers is the one
     * compared with contacts and tested for a comma, which checkRoomNumberVideo treats as a group
     * room.
     */
    private String otherPeopleNumber = "";
    private String memberPhoneNumbers = "";
    private ListView recordListView;
    private Context context;
    /**
     * Stays null when the stored User_PhoneNumber is empty, because initialView only assigns a
     * non-empty value.
     */
    private String myPhoneNumber;
    private SharedPreferences preferences;

    private ProgressDialog progressDialog;
    private ImageView uploadBtn;

    private AnimationDrawable animationLeft = new AnimationDrawable();
    private AnimationDrawable animationRight = new AnimationDrawable();

    private TextView timingTxw; //Timing display

    private String selectedImagePath = "";

    /**
     * Menu captured in onPrepareOptionsMenu, so the add-contact item can still be hidden after a
     * contact name turns up later.
     */
    private Menu mMenu;

    private AudioRecordButton audioRecordButton;

    /**
     * Sender id put on every outgoing Firebase message and on the local loading entry; read from
     * preferences with an empty default.
     */
    private String uuid;

    /**
     * Turns true once the room's display name differs from its member number; no shown code sets
     * it back to false, and onPrepareOptionsMenu hides the add-contact item while it holds.
     */
    private Boolean isContact = false;

    private TextView recordStatusTxw;
    private ImageView rightSoundImg, leftSoundImg;
    /**
     * Main-thread handler that runs recordTimeUpdater; onPause removes the callback, and onResume
     * removes and reposts it.
     */
    private Handler handler = new Handler();

    private ConstraintLayout voiceCallCLayout, videoCallCLayout, callMenuLayout;

    //錄音時間（秒）
    private int time;


    /**
     * Request codes handed to PhotoFunction.getPermission to choose between the photo capture path
     * and the video capture path.
     */
    private static final int REQUEST_CAMERA = 0;
    private static final int REQUEST_VIDEO = 2;

    /**
     * Created in initListener; onRequestPermissionsResult forwards to it, so initListener has to
     * run before any permission result arrives.
     */
    private PermissionHelper mHelper;

    public static final String TAG = B_1_MessageVIew.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.b_1_messageview);

        // Account_Data supplies the user's phone number, the uuid and the group call keys that are
        // read throughout this class.
        preferences = getApplicationContext().getSharedPreferences("Account_Data", MODE_PRIVATE);
        // This instance serves the lookups made during initialView; onResume later puts a new
        // instance in the same field.
        myRealm = Realm.getDefaultInstance();

        // The singleton keeps this activity as its target for dialogs and callbacks; onResume
        // registers the activity again so a returning screen becomes the target once more.
        ContactFunction.getInstance().setmActivity(this);
        ContactFunction.getInstance().setmContext(this);
        ContactFunction.getInstance().setPreferences(preferences);
        ContactFunction.getInstance().setB1Listener(this);

        // PhotoFunction reports picked or captured media back through setImgView and setVideoView.
        PhotoFunction.getInstance().setListener(this);

        initialView();
    }

    private void initialView()
    {
        // Application context, used later for the call screen intent, the unread-count presenter
        // and the room lookup in updateDataFromDB.
        context = getApplicationContext();
        uuid = preferences.getString("uuid", "");
        mToolbar = findViewById(R.id.b_1_messageview_toolbar);
        mToolbarTxw = findViewById(R.id.b_1_messageview_toolbar_txw);
        msgDialogView = findViewById(R.id.b_1_messageview_listview);
        textMessageEdit = findViewById(R.id.b_1_messageview_msgedit);
        sendMessageImg = findViewById(R.id.b_1_messageview_sendimg);
        audioMessageImg = findViewById(R.id.b_1_audiomsg_record);

        recordLayout = findViewById(R.id.b_1_recordview_colayout);

        recordListView = findViewById(R.id.mEmLvRecodeList);
        audioRecordButton = findViewById(R.id.mEmTvBtn);

        timingTxw = findViewById(R.id.b_1_timing_txv);
        rightSoundImg = findViewById(R.id.b_1_record_right_img);
        leftSoundImg = findViewById(R.id.b_1_record_left_img);
        recordStatusTxw = findViewById(R.id.b_1_record_status_textView);

        //upload
        uploadBtn = findViewById(R.id.b_1_messageview_upload_btn);
        uploadLayout = findViewById(R.id.b_1_uploadview_colayout);
        takePhotoBtn = findViewById(R.id.b_1_uploadpic_btn);
        takeVideoBtn = findViewById(R.id.b_1_uploadvideo_btn);
        uploadPDFBtn = findViewById(R.id.b_1_uploadPDF_btn);
        openAlbumBtn = findViewById(R.id.b_1_openalbum_btn);

        // Right menu in menu
        callMenuLayout = findViewById(R.id.b_1_call_menu_colayout);
        voiceCallCLayout = findViewById(R.id.b_1_call_menu_voice_colayout);
        videoCallCLayout = findViewById(R.id.b_1_call_menu_video_colayout);

        // The toolbar title is blanked because the room name is shown in mToolbarTxw instead.
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);//將icon改為返回鍵
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Photo
        PhotoFunction.getInstance().setActivity(this);
        PhotoFunction.getInstance().setContext(this);
        // Passes 150 and 200 as PhotoFunction's image width and height setting for this screen.
        PhotoFunction.getInstance().setImgWidthHeight(150, 200);

        // The stored number is only taken when it is non-empty; otherwise myPhoneNumber keeps its
        // null default.
        if (!"".equals(preferences.getString("User_PhoneNumber", ""))) {
            myPhoneNumber = preferences.getString("User_PhoneNumber", "");
        }

        Log.i("myPhoneNumber", "initialView: " + myPhoneNumber);

        // Must run after the views are bound, because it fills the toolbar text, builds the list
        // adapter and subscribes to Firebase.
        getIntentExtra();
        // Swaps the microphone for the send button whenever the field holds any character,
        // whitespace included, and hides the record panel then; clearing the field only brings the
        // microphone back.
        textMessageEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (!"".equals(textMessageEdit.getText().toString())) {
                    audioMessageImg.setVisibility(View.INVISIBLE);
                    sendMessageImg.setVisibility(View.VISIBLE);
                    recordLayout.setVisibility(View.GONE);
                }else{
                    audioMessageImg.setVisibility(View.VISIBLE);
                    sendMessageImg.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Listeners are attached last so every view they touch is already bound.
        setClickHandler();
        // Asks for audio and storage permission right away; recording stays disabled until both
        // are granted.
        initListener();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.b_1_messageview, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // getIntentExtra and refreshRoomDisplayName call this method again with the stored menu to
        // apply a later change of isContact.
        mMenu = menu;
        MenuItem item = menu.findItem(R.id.add_contact_item);
        // The item is only ever hidden here, never shown again, in line with isContact never
        // returning to false.
        if(isContact)
        {
            item.setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle item selection
        int id = item.getItemId();
        switch (id)
        {
            case R.id.add_contact_item:
                addNewContactData();
                break;
            case R.id.call_other_people_item:
                // A non-empty group_calling_number together with a room_name equal to this room
                // marks a group call for this chat; then the dialog offers to open the call screen
                // for it, passing both the call name and the other members' numbers.
                String group_calling_number = preferences.getString("group_calling_number", "");
                String roomName = preferences.getString("room_name", "");

                Log.i(TAG, "getIntentExtra: " + group_calling_number + "room_name " + roomName + "chatroomname "
                    + chatRoomName);

                if (!"".equals(group_calling_number) && chatRoomName.equals(roomName)) {
                    new OnThePhoneDialog(this, getString(R.string.b_1_group_on_the_phone), "", new OnThePhoneDialog.OnDialogClickListener() {
                        @Override
                        public void doWhenButtonClicked() {
                            Intent intent = new Intent();
                            intent.setClass(B_1_MessageVIew.this.getApplication(), A_1_VideoConnect.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            intent.putExtra("dialog_voice_room_name", group_calling_number);
                            intent.putExtra("dialog_other_phone_numbers", otherPeopleNumber);
                            startActivity(intent);
                        }
                    }).show();
                } else {

                    // Without such a call the item acts as a toggle: the first tap shows the call
                    // menu and a second tap hides it.
                    if (callMenuLayout.getVisibility() == View.VISIBLE) {

                        callMenuLayout.setVisibility(View.GONE);

                    } else {
                        callMenuLayout.setVisibility(View.VISIBLE);
                    }
                }

                break;
        }
        return super.onOptionsItemSelected(item);
    }

    //=============== 增加新聯絡人功能 ===============
    private void addNewContactData()
    {
        // Opens the contact editor with an empty id and the room's member number filled in; its
        // result with code 5555 reaches the default branch of onActivityResult and so
        // ContactFunction.
        Intent intent = new Intent();
        intent.setClass(this, D_1_AddEditNewContacts.class);
        intent.putExtra("id", "");
        intent.putExtra("phoneNumber", memberPhoneNumbers);
        this.startActivityForResult(intent, 5555);
    }
    //==============================================

    //========= File獲取上傳 Audio  ==========
    private void uploadAudioMessage(String filePath) {

        // The recording goes out as a multipart upload, and the Firebase message is written only
        // after the server answers with the file URL.
        RequestParams params = new RequestParams();
        AsyncHttpClient client = Conf.asyncHttpClientfactory();
        // The two headers depend only on the API URL and the app name string; sendTextNotification
        // and upload add the same pair.
        if(Conf.api_url.contains("staging")){
            // add the apn_sandbox header if we are on staging
            client.addHeader("apn_sandbox", "mobile");
        }

        if(!"Ditel".equals(getString(R.string.app_name))){
            client.addHeader("org", "tiwe");
        }

        final File myFile = new File(filePath);

        // If the file cannot be opened, the trace is printed and the request still goes out,
        // carrying room name and phone number without an attachment, since those two were added
        // first.
        try {
            params.put("room_name", chatRoomName);
            params.put("phone_number", myPhoneNumber);
            params.put("attachment", myFile, "audio/mp4");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        // The Firebase entry takes the local recording's file name, not a name from the server
        // response.
        client.post(Conf.api_url + "/messages/upload", params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                String file_url = response.optString("file_url");
                // Send message to firebase
                sendFileMessageToFirebase(file_url, myFile.getName(), "audio/mp4");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Toast.makeText(getApplicationContext(), getString(R.string.b_1_send_failed), Toast.LENGTH_SHORT).show();
                // Reloading from the intent rebuilds messageList from Realm, which drops the
                // loading entry appended when recording finished.
                getIntentExtra();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Toast.makeText(getApplicationContext(), getString(R.string.b_1_send_failed), Toast.LENGTH_SHORT).show();
                getIntentExtra();
            }
        });
    }

    /**
     * Writes a file message that carries url, fileName and mimeType but no Text, so
     * updateDataFromDB later files it under its mimeType branch.
     */
    private void sendFileMessageToFirebase(String url, String fileNameString, String mimeType) {
        // Nothing is written before getIntentExtra has set mDatabase.
        if (mDatabase != null) {
            //return the key of messages
            String key = mDatabase.child(chatRoomName).child("Messages").push().getKey();
            //HashMap也是個集合op，可以將格式塞在裡面
            HashMap messageMap = new HashMap();
            messageMap.put("SenderID", uuid);
            messageMap.put("SenderName", myPhoneNumber);
            // Date also serves as the message's identity: updateDataFromDB finds the matching
            // Realm entry by this value.
            messageMap.put("Date", DateUtil.genUnixTime());
            messageMap.put("url", url);
            messageMap.put("fileName", fileNameString);
            messageMap.put("mimeType", mimeType);

            mDatabase.child("Messages").child(key).setValue(messageMap);
            // LastDate is set in its own write so the room's latest activity time moves with every
            // message.
            mDatabase.child("LastDate").setValue(DateUtil.genUnixTime());
        }
    }
    //=============================================

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Both helpers receive every result, since the audio permission and the camera permissions
        // share this single callback.
        mHelper.handleRequestPermissionsResult(requestCode, permissions, grantResults);
        PhotoFunction.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    //Foreground State
    @Override
    protected void onStart()
    {
        //在App狀態改變時有通知
        super.onStart();
        // Paired with onStop, so the manager counts this activity as visible only between the two
        // calls.
        AppForegroundStateManager.getInstance().onActivityVisible(this);
    }

    @Override
    protected void onStop()
    {
        AppForegroundStateManager.getInstance().onActivityNotVisible(this);
        super.onStop();
    }

    /**
     * A comma in memberPhoneNumbers marks a group room: for a value like "111,222" a text notice
     * is posted to the room and the server before the call opens, while for "111" only the call
     * record is saved and the call screen started.
     */
    private void checkRoomNumberVideo(boolean useVideo){

            if (mDatabase != null && memberPhoneNumbers.contains(",")) {
            //return the key of messages
                textMessage = getString(R.string.b_1_group_on_the_phone);
                String key = mDatabase.child(chatRoomName).child("Messages").push().getKey();
                //HashMap也是個集合op，可以將格式塞在裡面

                HashMap messageMap = new HashMap();
                messageMap.put("SenderID", uuid);
                messageMap.put("SenderName", myPhoneNumber);
                messageMap.put("Date", DateUtil.genUnixTime());
                messageMap.put("Text", textMessage.trim());

                mDatabase.child("Messages").child(key).setValue(messageMap);
                mDatabase.child("LastDate").setValue(DateUtil.genUnixTime());

                // The notice reuses textMessage like a normal send, so the field is cleared and
                // sendTextNotification posts the notice text.
                textMessageEdit.setText("");
                sendTextNotification();

            }
            // Runs for one-to-one and group calls alike.
            setCallRecord();

            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            Log.i("TestMemberNumbers","checkRoomNumberVideo: "+memberPhoneNumbers);
            // The call screen gets the full member string and the room name; the video flag is
            // only added for a video call.
            bundle.putString("otherPhoneNumber",memberPhoneNumbers);
            bundle.putString("chatRoomName",chatRoomName);
            if (useVideo) {
                // A_1_VideoConnect turns video on for a call that carries "openVideo".
                bundle.putString("openVideo", "true");
            }
            intent.putExtras(bundle);
            intent.setClass(context, A_1_VideoConnect.class);

            startActivity(intent);
    }

    /**
    *將通訊紀錄存起來
    */
    private void setCallRecord() {
        // Opens its own Realm instance and closes it after the commit, apart from myRealm and its
        // lifecycle.
        Realm realm = Realm.getDefaultInstance();

        String callContactName = "";
        String callContactId = "";
        String callContactFriendDeviceId = "";

        // The contact is looked up by the whole memberPhoneNumbers value, so a comma-separated
        // group string only matches a contact stored with that exact string; with no match the
        // name, id and device id stay empty.
        ContactRealmObject callContact = realm.where(ContactRealmObject.class)
            .equalTo("phoneNum" , memberPhoneNumbers)
            .findFirst();

        if (callContact != null) {
            callContactName = callContact.getContactName();
            callContactId = callContact.getId();
            callContactFriendDeviceId = callContact.getFriendDeviceId();
        }

        CallRecordRealmObject callRecordRealmObject = new CallRecordRealmObject();
        callRecordRealmObject.setPhoneNum(memberPhoneNumbers);
        callRecordRealmObject.setContactName(callContactName);
        callRecordRealmObject.setId(callContactId);
        callRecordRealmObject.setFriendDeviceId(callContactFriendDeviceId);
        // The time is saved as a formatted date string built from the current moment.
        callRecordRealmObject.setTime(DateUtil.formatCurrentDateToString());

        realm.beginTransaction();
        realm.copyToRealm(callRecordRealmObject);
        realm.commitTransaction();
        realm.close();
    }

    /**
     * 發送文字訊息
     */
    private void sendTextNotification() {
        // A plain client is built here, while the upload paths take theirs from
        // Conf.asyncHttpClientfactory.
        AsyncHttpClient client = new AsyncHttpClient();

        if (Conf.api_url.contains("staging")) { client.addHeader("apn_sandbox", "mobile"); }
        if (!"Ditel".equals(getString(R.string.app_name))) { client.addHeader("org", "tiwe"); }

        RequestParams params = new RequestParams();
        params.put("room_name", chatRoomName);
        params.put("phone_number", myPhoneNumber);
        // textMessage is sent as typed, whereas the Firebase copy of the same text is trimmed.
        params.put("message", textMessage);

        client.post(Conf.api_url + "/messages", params, new JsonHttpResponseHandler() {

            // Only a JSON array reply is logged; both failure handlers show the status code in a
            // toast.
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response)
            {
                Log.v("json33333", response.toString());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Toast.makeText(getApplicationContext(), getString(R.string.error_internet) + Integer.toString(statusCode), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Toast.makeText(getApplicationContext(), getString(R.string.error_internet) + Integer.toString(statusCode), Toast.LENGTH_SHORT).show();
                Log.d("Failed: ", ""+statusCode);
                Log.d("Error : ", "" + throwable);
            }
        });
    }
    //=====================================

    @Override
    protected void onResume()
    {
        super.onResume();
        // A new default instance is taken because onPause closed the previous one.
        myRealm = Realm.getDefaultInstance();
        // The recording timer stopped by onPause runs again, once.
        handler.removeCallbacks(recordTimeUpdater);
        handler.postDelayed(recordTimeUpdater, 1000);

        Bundle extras = getIntent().getExtras();
        // Like getIntentExtra, this reads the extras without a null check, so the launching intent
        // has to carry them.
        chatRoomName = extras.getString("chatRoomName", "");

        ChatRoomRealmObject roomData = myRealm.where(ChatRoomRealmObject.class)
            .equalTo("roomName", chatRoomName)
            .findFirst();

        String group_calling_number = preferences.getString("group_calling_number", "");
        String roomName = preferences.getString("room_name", "");

        Log.i(TAG, "getIntentExtra: " + group_calling_number + "room_name " + roomName + "chatroomname "
            + chatRoomName);

        // Same group-call test as the call menu item, so returning to this room while its group
        // call is stored in preferences offers to go back to the call.
        if (!"".equals(group_calling_number) && chatRoomName.equals(roomName)) {
            new OnThePhoneDialog(this, getString(R.string.b_1_group_on_the_phone), "", new OnThePhoneDialog.OnDialogClickListener() {
                @Override
                public void doWhenButtonClicked() {
                    Intent intent = new Intent();
                    intent.setClass(B_1_MessageVIew.this.getApplication(), A_1_VideoConnect.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    intent.putExtra("dialog_voice_room_name", group_calling_number);
                    intent.putExtra("dialog_other_phone_numbers", otherPeopleNumber);
                    startActivity(intent);
                }
            }).show();
        }

        if (roomData != null)
        {
            // When the room is missing from Realm, chatRoomObject keeps the copy from an earlier
            // run and otherPeopleNumber is still read from it.
            chatRoomObject = myRealm.copyFromRealm(roomData);
        }

        if(chatRoomObject != null)
        {
            otherPeopleNumber = chatRoomObject.getMemberPhoneNumber();
        }

        // Marks this number as the open chat; onPause resets it to an empty string.
        GlobalValue.getInstance().setNowInChatNumber(otherPeopleNumber);

        Log.i("--===yyy===--", "onResume: " + chatRoomName);
        Log.i("--===yyy===--", "onResume: " + otherPeopleNumber);

        // in contactList Refresh Page
        ContactFunction.getInstance().setmActivity(this);
        ContactFunction.getInstance().setmContext(this);

        // Every resume asks the server to reset this room's unread count.
        ClearUnreadPresenter clearUnreadPresenter = new ClearUnreadPresenter(new ClearUnReadCountAPI(), new ResponseHandler(context), context);
        clearUnreadPresenter.setRoomName(chatRoomName);
        clearUnreadPresenter.clearUnReadMessageCount();
    }

    private void getIntentExtra()
    {
        // getExtras is dereferenced directly, so the screen must be started with extras that hold
        // chatRoomName.
        Bundle extras = getIntent().getExtras();
        chatRoomName = extras.getString("chatRoomName", "");
        ChatRoomRealmObject roomData = myRealm.where(ChatRoomRealmObject.class)
            .equalTo("roomName", chatRoomName)
            .findFirst();
        if (roomData != null)
        {
            chatRoomObject = myRealm.copyFromRealm(roomData);
            // The list of the detached copy feeds the adapter, so later Realm changes reach the
            // screen only when createContentView rebuilds it.
            messageList = chatRoomObject.getMessageList();
            contactName = chatRoomObject.getRoomDisplayName();

            otherPeopleNumber = chatRoomObject.getMemberPhoneNumber();
            memberPhoneNumbers = chatRoomObject.getMemberPhoneNumber();

        }

        // A display name equal to the member number means no name is known; any other value marks
        // the room as a contact, for example display "111" with number "111" leaves isContact
        // false.
        if(!contactName.equals(memberPhoneNumbers))
        {
            isContact = true;
            if(mMenu != null)
            {
                onPrepareOptionsMenu(mMenu);
            }
        }

        GlobalValue.getInstance().setNowInChatNumber(otherPeopleNumber);

        // checkExistContactName may then replace the room's display name with the saved contact
        // name for the same number before the toolbar is filled.
        checkExistContactName();
        createContentView();

        mToolbarTxw.setText(PhoneNumberDataFormat.checkOutputNumber(contactName));
        //從資料庫指定目錄抓取資料(抓Firebase上那棵大樹底下
        // A run after a failed upload replaces the room's listener rather than adding a second.
        if (roomListener != null) {
            mDatabase.removeEventListener(roomListener);
        }
        // The listener fires once with the current data and again on each change, and every time
        // the snapshot is merged into Realm and the list rebuilt.
        mDatabase = FirebaseDatabase.getInstance().getReference("UsersChat/" + chatRoomName);//chatRoomName
        roomListener = mDatabase.addValueEventListener(new ValueEventListener()
        {
            @Override
            //dataSnapshot tree結構
            public void onDataChange(DataSnapshot dataSnapshot)
            {
                Log.i(TAG, "onDataChange: hihihi");
                updateDataFromDB(dataSnapshot);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    private void checkExistContactName()
    {
        // Scans every stored contact; when several share the number, the last match in result
        // order wins.
        Realm realm = Realm.getDefaultInstance();
        List<ContactRealmObject> allContacts = realm.where(ContactRealmObject.class).findAll();
        for (int i = 0; i < allContacts.size(); i++)
        {
            // The comparison is exact, so a number stored in another format, or a group string,
            // finds no contact and contactName keeps the room's display name.
            if (memberPhoneNumbers.equals(allContacts.get(i).getPhoneNum()))
            {
                contactName = allContacts.get(i).getContactName();
            }
        }
        realm.close();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the open-chat number stops this screen from being reported as the current chat
        // while it is in the background.
        GlobalValue.getInstance().setNowInChatNumber("");
        MediaManager.release();
        if(handler != null) {
            // Stops the recording timer while the screen is not in front. onResume starts it again.
            handler.removeCallbacks(recordTimeUpdater);
        }
        // Closes the instance onResume opened; the one from onCreate stays open until onDestroy.
        myRealm.close();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the listener stops further snapshots from reaching this activity after it is
        // gone.
        mDatabase.removeEventListener(roomListener);
        myRealm.close();
    }

    private void updateDataFromDB(DataSnapshot dataSnapshot)
    {

        // A snapshot missing any of these four children counts as incomplete: nothing is merged,
        // yet the list is still redrawn at the end.
        if (dataSnapshot.hasChild("LastDate")
            && dataSnapshot.hasChild("NickRoomName")
            && dataSnapshot.hasChild("RoomName")
            && dataSnapshot.hasChild("Members"))
        {

            //從DB拿到roomName(groupObject)，去Realm拿此ChatRoomRealmObject。若Realm沒有此聊天室資料，不執行動作
            final ChatRoomRealmObject storedRoom = myRealm.where(ChatRoomRealmObject.class)
                .equalTo("roomName", chatRoomName)
                .findFirst();
            //讓listview吃到更新日期

            if (storedRoom != null)
            {
                // storedRoom is a live, managed Realm object, so every change to it or its
                // message list must sit inside a transaction.
                myRealm.beginTransaction();
                // The date is stored as the text form of whatever value Firebase holds under
                // LastDate.
                storedRoom.setLastDate(dataSnapshot.child("LastDate").getValue().toString());
                myRealm.commitTransaction();
                if (dataSnapshot.hasChild("Messages"))
                {
                    // Each Firebase child is matched to a Realm message through its Date string,
                    // so that string acts as the message key within the room.
                    for (final DataSnapshot firebaseMessage : dataSnapshot.child("Messages").getChildren())
                    {
                        final RealmList<MessageRealmObject> roomMessages = storedRoom.getMessageList();
                        //若無此訊息，創一個新的
                        MessageRealmObject existingMessage = roomMessages.where()
                            .equalTo("date", firebaseMessage.child("Date").getValue().toString())
                            .findFirst();

                        // Children are sorted by content: those with Text become text messages,
                        // those with mimeType become file messages, and a child with neither is
                        // skipped.
                        if (firebaseMessage.hasChild("Text")) {
                            // A new entry carries only its date; the other fields are set in the
                            // transaction below for new and existing entries alike, so a changed
                            // Firebase message overwrites its Realm copy.
                            if (existingMessage == null) {
                                MessageRealmObject messageData = new MessageRealmObject();
                                messageData.setDate(firebaseMessage.child("Date").getValue().toString());
                                myRealm.beginTransaction();
                                myRealm.copyToRealm(messageData);
                                roomMessages.add(messageData);
                                myRealm.commitTransaction();
                            }

                            // messageData itself stays unmanaged, so the managed entry is fetched
                            // again by date before its fields are written.
                            MessageRealmObject message = roomMessages.where()
                                    .equalTo("date", firebaseMessage.child("Date").getValue().toString())
                                    .findFirst();
                            //再把對應到的資料抓出來放到對應的位置
                            myRealm.beginTransaction();
                            message.setSenderID(firebaseMessage.child("SenderID").getValue().toString());
                            message.setSenderName(firebaseMessage.child("SenderName").getValue().toString());
                            message.setText(firebaseMessage.child("Text").getValue().toString());
                            myRealm.commitTransaction();

                        }else if (firebaseMessage.hasChild("mimeType")) {
                            if (existingMessage == null) {
                                MessageRealmObject messageData = new MessageRealmObject();
                                messageData.setDate(firebaseMessage.child("Date").getValue().toString());
                                myRealm.beginTransaction();
                                myRealm.copyToRealm(messageData);
                                roomMessages.add(messageData);
                                myRealm.commitTransaction();
                            }

                            // Same lookup by date as in the text branch, here followed by the file
                            // fields url, fileName and mimeType.
                            MessageRealmObject message = roomMessages.where()
                                    .equalTo("date", firebaseMessage.child("Date").getValue().toString())
                                    .findFirst();
                            //再把對應到的資料抓出來放到對應的位置
                            myRealm.beginTransaction();
                            message.setDate(firebaseMessage.child("Date").getValue().toString());
                            message.setFileName(firebaseMessage.child("fileName").getValue().toString());
                            message.setSenderID(firebaseMessage.child("SenderID").getValue().toString());
                            message.setSenderName(firebaseMessage.child("SenderName").getValue().toString());
                            message.setMimeType(firebaseMessage.child("mimeType").getValue().toString());
                            message.setUrl(firebaseMessage.child("url").getValue().toString());
                            myRealm.commitTransaction();
                        }
                    }


                }
            }else{

                // The room is not in Realm yet, so its details are requested from the API instead
                // of merging the messages here.
                TextRoom.getRoomNameFromAPI(chatRoomName, context);
            }
        }

        // Runs for every snapshot, merged or not, so the list is rebuilt from Realm after each
        // Firebase event.
        createContentView();
    }

    private void createContentView()
    {

        // Reads the room again so the adapter gets the managed room together with a fresh detached
        // message list.
        final ChatRoomRealmObject roomData = myRealm.where(ChatRoomRealmObject.class)
            .equalTo("roomName", chatRoomName)
            .findFirst();
        if (roomData != null)
        {
            chatRoomObject = myRealm.copyFromRealm(roomData);
            messageList = chatRoomObject.getMessageList();
            contactName = chatRoomObject.getRoomDisplayName();

            otherPeopleNumber = chatRoomObject.getMemberPhoneNumber();
            memberPhoneNumbers = chatRoomObject.getMemberPhoneNumber();

            GlobalValue.getInstance().setNowInChatNumber(otherPeopleNumber);

            checkExistContactName();

            mToolbarTxw.setText(PhoneNumberDataFormat.checkOutputNumber(contactName));
            // A new adapter is built on every call rather than refreshing the old one.
            adapter = new B_1_MessageViewAdapter(getApplicationContext(), roomData, messageList);

        }

        // When no room exists, the previous adapter is set again, which is still null on the first
        // run.
        msgDialogView.setAdapter(adapter);
        // With n messages this selects index n-1, the newest; with an empty list it passes -1.
        msgDialogView.setSelection(msgDialogView.getCount() - 1);//捲動到最後一則訊息
    }


    //文字訊息onClick
    private void setClickHandler()
    {
        sendMessageImg.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Taps made before mDatabase exists are ignored without any message.
                if (mDatabase != null)
                {
                    //return the key of messages
                    textMessage = textMessageEdit.getText().toString();
                    // Whitespace-only input is refused: "   " is not empty but trims to length 0,
                    // so the toast is shown instead.
                    if(!"".equals(textMessage) && textMessage.trim().length() != 0)
                    {
                        // push().getKey() only generates a unique key on the client and writes
                        // nothing; the message itself is stored under this room's Messages child.
                        String key = mDatabase.child(chatRoomName).child("Messages").push().getKey();
                        //HashMap也是個集合op，可以將格式塞在裡面
                        HashMap messageMap = new HashMap();
                        messageMap.put("SenderID", uuid);
                        messageMap.put("SenderName", myPhoneNumber);
                        messageMap.put("Date", DateUtil.genUnixTime());
                        messageMap.put("Text", textMessage.trim());
                        mDatabase.child("Messages").child(key).setValue(messageMap);
                        mDatabase.child("LastDate").setValue(DateUtil.genUnixTime());
                        textMessageEdit.setText("");
                        // Called after the field is cleared, and it reads textMessage, which still
                        // holds the sent text.
                        sendTextNotification();
                    }else{
                        Toast.makeText(B_1_MessageVIew.this.getApplicationContext(), getString(R.string.b_1_please_enter_content), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        textMessageEdit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                recordLayout.setVisibility(View.GONE);
                uploadLayout.setVisibility(View.GONE);
            }
        });
        // The upload panel and the record panel are shown one at a time: opening either one hides
        // the other.
        uploadBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                recordLayout.setVisibility(View.GONE);
                uploadLayout.setVisibility(View.VISIBLE);

                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                //隱藏軟鍵盤
                imm.hideSoftInputFromWindow(textMessageEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });

        openAlbumBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {

                PhotoFunction.getInstance().chooseImageOrVideoDialog();
            }
        });

        takePhotoBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                PhotoFunction.getInstance().getPermission(REQUEST_CAMERA);
            }
        });

        takeVideoBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                PhotoFunction.getInstance().getPermission(REQUEST_VIDEO);
            }
        });

        uploadPDFBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent(B_1_MessageVIew.this, NormalFilePickActivity.class);

                intent.putExtra("MaxNumber", 1);
                // The picker allows one file with one of these four suffixes; MaxNumber 1 is why
                // onActivityResult reads index 0 only.
                String[] suffix = new String[]{"zip", "rar", "doc", "pdf"};
                intent.putExtra("Suffix", suffix);
                // Code 1024 sends the result to the first case of onActivityResult.
                startActivityForResult(intent, 1024);
            }
        });

        audioMessageImg.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                //隱藏軟鍵盤
                imm.hideSoftInputFromWindow(textMessageEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                recordLayout.setVisibility(View.VISIBLE);
                uploadLayout.setVisibility(View.GONE);
            }
        });

        // Both call entries hide the menu first; they differ only in the video flag passed on.
        voiceCallCLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callMenuLayout.setVisibility(View.GONE);
                checkRoomNumberVideo(false);
            }
        });
        videoCallCLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callMenuLayout.setVisibility(View.GONE);
                checkRoomNumberVideo(true);
            }
        });

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    //錄音
    private void initListener() {
        // Recording is disabled until the permission callback grants it.
        audioRecordButton.setHasRecordPermission(false);

        mHelper = new PermissionHelper(this);
        // Audio recording and external storage are requested together; only when both are granted
        // does doAfterGranted start the timer loop and attach the finish listener.
        mHelper.requestPermissions(getString(R.string.b_1_error_permission_denied), new PermissionHelper.PermissionListener() {
            @Override
            public void doAfterGranted(String... permission) {
                //開始錄音功能執行
                handler.postDelayed(recordTimeUpdater, 1000);
                audioRecordButton.setHasRecordPermission(true);
                audioRecordButton.setAudioFinishRecorderListener(new AudioRecordButton.AudioFinishRecorderListener() {
                    @Override
                    public void onFinished(float seconds, String filePath) {

                        Record record = new Record();
                        // Lengths under one second are rounded up: 0.4 s casts to 0 and is stored
                        // as 1, while 2.9 s truncates to 2.
                        int time = (int) seconds;
                        if (time <= 0) {
                            time = 1;
                        }
                        record.setSecond(time);
                        record.setPath(filePath);
                        record.setPlayed(false);

                        // The upload starts before the loading entry is shown; on success the real
                        // message comes back through the Firebase listener, which rebuilds the
                        // list.
                        uploadAudioMessage(filePath);

                        //loading progress
                        MessageRealmObject messageData = new MessageRealmObject();
                        messageData.setSenderID(uuid);
                        messageData.setLoading(true);

                        // messageList is the list the current adapter was built on, so appending
                        // and notifying shows the loading entry at the bottom.
                        messageList.add(messageData);
                        adapter.notifyDataSetChanged();
                        msgDialogView.setSelection(msgDialogView.getCount() - 1);

                    }
                });
            }

            @Override
            public void doAfterDenied(String... permission) {
                audioRecordButton.setHasRecordPermission(false);
                Toast.makeText(B_1_MessageVIew.this.getApplicationContext(), getString(R.string.b_1_error_permission_denied), Toast.LENGTH_SHORT).show();
            }
        }, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * 1. @param requestCode 請求時的code 2. @param resultCode 返回時的code 3. @param data
     * 返回的intent
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        switch (requestCode) {
            case 1024:
                if (resultCode == RESULT_OK) {
                    // Only the first picked file is used.
                    ArrayList<NormalFile> list = data.getParcelableArrayListExtra("ResultPickFILE");
                    NormalFile normalFile = list.get(0);

                    File file = new File(normalFile.getPath());

                    // Files over the limit stop here with an alert and are not uploaded.
                    if (fileOverSize(file)) {

                        showAlertDialog(getString(R.string.b_1_file_cannot_over_30MB));
                        return;
                    }

                    String fileSuffix = "";
                    // Only these four MIME types add a suffix; with application/pdf a name
                    // "report" becomes "report.pdf", and any other type leaves the name unchanged.
                    switch (normalFile.getMimeType()) {
                        case "application/pdf":
                            fileSuffix = ".pdf";break;
                        case "application/zip":
                            fileSuffix = ".zip";break;
                        case "application/rar":
                            fileSuffix = ".rar";break;
                        case "application/doc":
                            fileSuffix = ".doc";break;
                    }

                    upload(generateUploadFileParams(normalFile), normalFile.getName() + fileSuffix, normalFile.getMimeType());
                }
                break;
            default:
                // Other request codes, such as 5555 from the contact editor, are passed to both
                // singletons.
                ContactFunction.getInstance().onActivityResult(requestCode, resultCode, data);
                PhotoFunction.getInstance().onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Called back by ContactFunction; it reads the contact name again and hides the add-contact
     * item once the name differs from the member number.
     */
    @Override
    public void refreshRoomDisplayName()
    {
        checkExistContactName();
        mToolbarTxw.setText(PhoneNumberDataFormat.checkOutputNumber(contactName));

        if(!contactName.equals(memberPhoneNumbers))
        {
            isContact = true;
            if(mMenu != null)
            {
                onPrepareOptionsMenu(mMenu);
            }
        }
    }

    /**
     * PhotoFunction callback for a chosen or captured image; the upload name is built from the
     * phone number and the current Unix time, as in <phone>_<time>.jpeg.
     */
    @Override
    public void setImgView(Bitmap bitmap, String path) {
        Log.i("upload","setImgView: ");
        selectedImagePath = path;
        File imageFile = new File(path);

        if (fileOverSize(imageFile)) {
            showAlertDialog(getString(R.string.b_1_file_cannot_over_30MB));
            return;
        }

        upload(generateUploadPhotoParams(imageFile), myPhoneNumber + "_" + DateUtil.genUnixTime() + ".jpeg", "image/jpeg");
    }

    /**
     * Works like setImgView for video: the name ends in .mp4 and the file is sent as video/mp4.
     */
    @Override
    public void setVideoView(String path) {
        Log.i("upload","setImgView: ");
        selectedImagePath = path;
        File videoFile = new File(selectedImagePath);

        if (fileOverSize(videoFile)) {
            showAlertDialog(getString(R.string.b_1_file_cannot_over_30MB));
            return;
        }

        upload(generateUploadVideoParams(videoFile), myPhoneNumber + "_" + DateUtil.genUnixTime() + ".mp4", "video/mp4");
    }

    private RequestParams generateUploadPhotoParams(File uploadFile) {

        RequestParams params = new RequestParams();
        // If the file cannot be opened, the trace is printed and the params come back without an
        // attachment; upload then adds only room name and phone number.
        try {
            params.put("attachment", uploadFile, "image/jpeg");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return params;
    }


    private RequestParams generateUploadVideoParams(File uploadFile) {

        RequestParams params = new RequestParams();
        try {
            params.put("attachment", uploadFile, "video/mp4");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return params;
    }

    /**
     * The MIME type reported by the picker labels both the multipart part and, through upload, the
     * Firebase message.
     */
    private RequestParams generateUploadFileParams(NormalFile normalFile) {

        RequestParams params = new RequestParams();
        File uploadFile = new File(normalFile.getPath());
        try {
            params.put("attachment", uploadFile, normalFile.getMimeType());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return params;
    }

    private void upload(RequestParams params, String fileNameString, String mimeType) {

        // An indeterminate dialog covers the screen during the request; each handler below
        // dismisses it.
        progressDialog = ProgressDialog.show(this, "", getString(R.string.b_1_uploading), true);

        AsyncHttpClient client = Conf.asyncHttpClientfactory();
        if(Conf.api_url.contains("staging")){
            // add the apn_sandbox header if we are on staging
            client.addHeader("apn_sandbox", "mobile");
        }

        if(!"Ditel".equals(getString(R.string.app_name))){
            client.addHeader("org", "tiwe");
        }

        // Room and phone number are added here so each params builder only has to supply the
        // attachment.
        params.put("room_name", chatRoomName);
        params.put("phone_number", myPhoneNumber);

        client.post(Conf.api_url + "/messages/upload", params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Toast.makeText(getApplicationContext(), getString(R.string.b_1_success), Toast.LENGTH_SHORT).show();
                String file_url = response.optString("file_url");
                // Send message to firebase
                sendFileMessageToFirebase(file_url, fileNameString, mimeType);
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Toast.makeText(getApplicationContext(), getString(R.string.b_1_send_failed), Toast.LENGTH_SHORT).show();
                // A failed upload reloads the room from Realm, as the audio path does.
                getIntentExtra();
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Toast.makeText(getApplicationContext(), getString(R.string.b_1_send_failed), Toast.LENGTH_SHORT).show();
                getIntentExtra();
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Called once a second while the record button reports a nonzero time; each frame lasts 200
     * ms, and setOneShot(false) makes both sequences repeat.
     */
    private void setRecordLayoutAnimation()
    {
        //ANIMATION belongs to main thread

        animationLeft.addFrame(getResources().getDrawable(R.mipmap.animation_leftsound), 200);
        animationLeft.addFrame(getResources().getDrawable(R.mipmap.animation_leftsound01), 200);
        animationLeft.addFrame(getResources().getDrawable(R.mipmap.animation_leftsound02), 200);
        animationLeft.addFrame(getResources().getDrawable(R.mipmap.animation_leftsound03), 200);
        animationLeft.setOneShot(false);
        leftSoundImg.setImageDrawable(animationLeft);

        animationRight.addFrame(getResources().getDrawable(R.mipmap.animation_rightsound), 200);
        animationRight.addFrame(getResources().getDrawable(R.mipmap.animation_rightsound01), 200);
        animationRight.addFrame(getResources().getDrawable(R.mipmap.animation_rightsound02), 200);
        animationRight.addFrame(getResources().getDrawable(R.mipmap.animation_rightsound03), 200);
        animationRight.setOneShot(false);
        rightSoundImg.setImageDrawable(animationRight);

        //Only start the animations if they are not already running
        if(!animationRight.isRunning()){
            animationRight.start();
        }
        if(!animationLeft.isRunning()){
            animationLeft.start();
        }
    }


    //=====================================

    //Handler
    private Runnable recordTimeUpdater = new Runnable()
    {
        @Override
        public void run()
        {
            //UI THREAD
            time = audioRecordButton.getCurrentTime();
            // Minutes and seconds from the button's count: 75 shows "01:15" and 5 shows "00:05";
            // %02d pads to two digits without capping, so 6000 shows "100:00".
            timingTxw.setText(String.format("%02d:%02d", time / 60, time % 60));
            // Zero means no recording is running: the idle text, the normal microphone image and
            // the first sound frames are put back.
            if (time != 0)
            {
                //do animation
                setRecordLayoutAnimation();


                recordStatusTxw.setText(getString(R.string.b_1_record_status_start));
                audioRecordButton.setBackgroundDrawable(getResources().getDrawable(R.mipmap.mic_rec));

            }else{
                recordStatusTxw.setText(getString(R.string.b_1_record_status_prepare));
                audioRecordButton.setBackgroundDrawable(getResources().getDrawable(R.mipmap.mic_normal));
                leftSoundImg.setImageResource(R.mipmap.animation_leftsound);
                rightSoundImg.setImageResource(R.mipmap.animation_rightsound);
            }
            // Reposting itself keeps the loop running once a second until onPause removes it.
            handler.postDelayed(recordTimeUpdater, 1000);
        }
    };

    /**
     * Shows the message with a single close button; the 30 MB size checks use it.
     */
    private void showAlertDialog(String message) {
        new AlertDialog.Builder(this)
            .setMessage(message)
            .setPositiveButton(getString(R.string.b_1_close),new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialogInterface, int i)
                {
                    dialogInterface.dismiss();
                }
            })
            .show();
    }

    // 30 MB
    private boolean fileOverSize(File file) {

        /**
         * 30 * 1024 * 1024
         * 31457280 bytes
         * 30MB
         */
        return file.length() > 31457280L;
    }
}
