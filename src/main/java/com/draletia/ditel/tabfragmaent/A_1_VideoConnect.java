/*
 * Runs one-to-one and group audio/video calls over an OpenTok session, for both outgoing dials and
 * incoming rings. onResume calls permissionCheck, which passes the launching intent to
 * getIntentData once permissions are granted. That method chooses a case from the extras present:
 * it either rings and waits for the answer button, joins a group call, or starts a dial.
 * startVideoConnect installs the custom audio device and asks DialingFunction for a room or an
 * answer; the DialingFuncCallback methods at the bottom receive the replies and lead to
 * createRoom, joinPersonChat or joinGroupChat, which open the Session. Session, publisher and
 * subscriber callbacks then drive the screen. State is shared through instance fields and the
 * GlobalValue singleton's video, speaker, audio and publisher flags.
 */
package com.draletia.ditel.tabfragmaent;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.transition.TransitionManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draletia.ditel.API.ClearUnReadCountAPI;
import com.draletia.ditel.API.ResponseHandler;
import com.draletia.ditel.Conf.AppForegroundStateManager;
import com.draletia.ditel.Conf.Conf;
import com.draletia.ditel.Conf.GlobalValue;
import com.draletia.ditel.Dial.DialingFuncCallback;
import com.draletia.ditel.Dial.DialingFunction;
import com.draletia.ditel.OpenTokSetting.CustomAudioDevice;
import com.draletia.ditel.PhoneNumberData.PhoneNumberDataFormat;
import com.draletia.ditel.Presenter.ClearUnreadPresenter;
import com.draletia.ditel.R;
import com.draletia.ditel.RealmObject.ContactRealmObject;
import com.draletia.ditel.util.DialogUtil;
import com.opentok.android.AudioDeviceManager;
import com.opentok.android.BaseAudioDevice;
import com.opentok.android.Connection;
import com.opentok.android.OpentokError;
import com.opentok.android.Publisher;
import com.opentok.android.PublisherKit;
import com.opentok.android.Session;
import com.opentok.android.Stream;
import com.opentok.android.Subscriber;
import com.opentok.android.SubscriberKit;
import com.skyfishjy.library.RippleBackground;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for session, publisher, subscriber and video events, and the
 * DialingFuncCallback handed to DialingFunction. Server replies and media events therefore all
 * arrive as methods of this one instance and act on the same fields.
 */
public class A_1_VideoConnect extends AppCompatActivity implements Session.SessionListener, PublisherKit.PublisherListener, SubscriberKit.SubscriberListener, SubscriberKit.VideoListener, DialingFuncCallback {

    public static final String TAG = A_1_VideoConnect.class.getCanonicalName();
    /**
     * Broadcast action handled by fcmServiceBroadcastReceiver. In a one-to-one call it ends the
     * call locally with an "other side ended" toast; in a group call it is ignored.
     */
    public static final String ACTION_REFUSE_CALL = "refuse";
    /**
     * Set by each call from its intent; every instance keeps its own.
     */
    private boolean isGroupCall = false;
    /**
     * Both sets are cloned from singleCallBg in initialView before any change is made.
     * showVideoLayout edits and applies applyConstraintSet, and showAudioLayout applies
     * resetConstraintSet to bring back the layout as inflated.
     */
    private ConstraintSet applyConstraintSet = new ConstraintSet();
    private ConstraintSet resetConstraintSet = new ConstraintSet();
    private ConstraintLayout singleCallBg, switchesCLayout, switchesLine;
    private ConstraintLayout groupCallBackground;
    private GridLayout gridLayout;
    private ImageView logoImgView, videoImgView, micImgView, speakerImgView, hangupImgView, answerImgView, refuseImgView ,groupHangupImgView, groupMicImgView, groupVideoImgView, groupSpeakerImgView;
    private RelativeLayout  videoImgBg, micImgBg, speakerImgBg;
    private TextView otherPhoneNumberTxw, statusTxw;
    private RippleBackground logoRippleBg;
    private AudioManager audioManager;
    private MediaPlayer ringtoneMediaPlayer;
    private Vibrator ringVibrator;
    /**
     * callingFunction picks the path in startVideoConnect, where only "Dial" and "AnswerCalling"
     * lead anywhere. The value set early for outgoing calls is replaced with "Dial" by
     * getIntentData before startVideoConnect runs.
     */
    private String callWay = "", callerNumber = "", roomName = "", callingFunction = "";
    /**
     * Built in onStreamCreated as {"number": own number, "streamId": own stream id}. It stays null
     * until the local stream exists, so each resend of the "Published" signal checks it first.
     */
    private JSONObject streamJson;
    private Context context;
    private SharedPreferences settings;
    private String userPhoneNumber, otherPhoneNumber, chatRoomName;
    private DialingFunction mDialingFunction;
    /**
     * Set when the dial intent carries "openVideo". onStreamReceived then turns on video and the
     * speakerphone as soon as the other side's stream arrives.
     */
    private boolean isOpenVideoFirst = false;
    /**
     * Each flag becomes true on its timer's first tick. stopTimer and stopIncomingCallTimer act
     * only while the flag is true, so stopping a timer that never started or already ended does
     * nothing.
     */
    private boolean isTimerRunning = false, isIncomingCallTimerRunning = false;
    /**
     * Set in permissionCheck just before getIntentData, so later resumes never process the
     * launching intent again.
     */
    private boolean isIntentHandled = false;
    private CountDownTimer callTimer, incomingCallTimer;
    /**
     * Time in milliseconds when the remote stream arrived in a one-to-one call. updateCallTime
     * measures elapsed time from this value.
     */
    private Long startTime;
    private Handler currentCallTimeHandler = new Handler();
    /**
     * All five are requested together under REQUEST_CAMERA. permissionCheck requires every one of
     * them before it reads the intent.
     */
    private String[] permissionArray = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.READ_PHONE_STATE};
    private static final int REQUEST_CAMERA = 0;
    /**
     * Set only when the 60-second outgoing timer runs out. closeAfterHangup and hangUpGroupCall
     * then show the "busy, call again" toast instead of closing silently.
     */
    private boolean isBusy = false;
    private boolean isLockScreen = false; // 只判斷獨聯用
    /**
     * Mirror of the "missedCallAmount" preference, which is stored as a string. An incoming ring
     * adds one; answering or refusing takes it back off, but never below zero.
     */
    private int missedCalls;
    private String mStreamID;
    /**
     * Number of remote group streams currently present. hangUpGroupCall uses it: at zero, nobody
     * has answered yet and the server is told to hang up.
     */
    private int otherStreamCount = 0;

    //Opentok
    private String apiKey;
    /**
     * Read from the room object in createRoom. joinPersonChat and joinGroupChat use local
     * variables with the same names, so on the answer paths these fields stay unset.
     */
    private String tokboxSession;
    private String tokboxToken;
    private String roomType;
    private Session session;
    private Publisher publisher;
    private LinearLayout publisherView;
    private LinearLayout subscriberView;
    /**
     * Width WRAP_CONTENT and height MATCH_PARENT for the publisher and subscriber views added to
     * the two one-to-one containers. onResume recreates them each time.
     */
    private LinearLayout.LayoutParams publisherParams;
    private LinearLayout.LayoutParams subscriberParams;
    /**
     * Singleton fetched in startVideoConnect and null before that; exit paths check for null
     * before calling destroyRenderer. The switch handlers use it without a check, but they act
     * only after isPublisherCreate turns true, which happens after startVideoConnect.
     */
    private CustomAudioDevice customAudioDevice;
    private Session.SignalListener signalListener;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_1_videoconnect);
        // Keeps the screen on, shows the activity above the lock screen and wakes the display, so
        // an incoming call can be seen and answered on a locked, sleeping phone.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The application context inflates grid tiles and is passed to the presenter and
        // ResponseHandler, so those objects do not hold this activity.
        context = getApplicationContext();
        // initBindView must come first. initialView attaches click listeners to the bound views,
        // and setDeviceAudioOnNoPermissionsStatus writes into statusTxw and otherPhoneNumberTxw.
        initBindView();
        initialView();
        // Registered for the whole life of the activity and unregistered in onDestroy. A refuse
        // broadcast is therefore handled even while the screen is stopped.
        registerReceiver(fcmServiceBroadcastReceiver, fcmServiceUpdateIntentFilter());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with onActivityNotVisible in onStop, so the shared foreground tracker sees this
        // screen only between onStart and onStop.
        AppForegroundStateManager.getInstance().onActivityVisible(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The views and layout params are looked up again on every resume. Their visibility
        // follows the global video flag, so coming back to a one-to-one call restores the video
        // views when video was on.
        publisherView = findViewById(R.id.a_1_videoconnect_publisherView);
        subscriberView = findViewById(R.id.a_1_videoconnect_subscriberView);
        publisherParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        subscriberParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        if(GlobalValue.getInstance().isVideoOn()){
            publisherView.setVisibility(View.VISIBLE);
            subscriberView.setVisibility(View.VISIBLE);
        }else{
            publisherView.setVisibility(View.INVISIBLE);
            subscriberView.setVisibility(View.INVISIBLE);
        }
        // The intent is handled once, so coming back to the screen while it rings or during a call
        // does not restart the call.
        if(session == null && !isIntentHandled){
            permissionCheck();
        }
    }

    private void initBindView(){
        logoImgView = findViewById(R.id.a_1_videoconnect_lgimg);
        logoRippleBg = findViewById(R.id.a_1_videoconnect_lgbg);
        singleCallBg = findViewById(R.id.a_1_videoconnect_background);
        videoImgBg = findViewById(R.id.a_1_videoconnect_video_bg);
        micImgBg = findViewById(R.id.a_1_videoconnect_mic_bg);
        speakerImgBg = findViewById(R.id.a_1_videoconnect_speaker_bg);
        videoImgView = findViewById(R.id.a_1_videoconnect_video);
        micImgView = findViewById(R.id.a_1_videoconnect_mic);
        speakerImgView = findViewById(R.id.a_1_videoconnect_speaker);
        hangupImgView = findViewById(R.id.a_1_videoconnect_hangup);
        answerImgView = findViewById(R.id.a_1_videoconnect_interface_answer);
        refuseImgView = findViewById(R.id.a_1_videoconnect_interface_hangup);
        switchesCLayout = findViewById(R.id.a_1_videoconnect_centercLayout);
        otherPhoneNumberTxw = findViewById(R.id.a_1_videoconnect_number);
        switchesLine = findViewById(R.id.a_1_videoconnect_centerbar);
        statusTxw = findViewById(R.id.a_1_videoconnect_status);
        groupCallBackground = findViewById(R.id.a_2_groupcall_background);
        gridLayout = findViewById(R.id.a_2_groupcall_gridlayout);
        groupHangupImgView = findViewById(R.id.a_2_groupcall_hang_up_img);
        groupSpeakerImgView = findViewById(R.id.a_2_groupcall_speaker_img);
        groupVideoImgView = findViewById(R.id.a_2_groupcall_video_img);
        groupMicImgView = findViewById(R.id.a_2_groupcall_mic_img);
        // The lists are created here so they exist before getIntentData fills them for a group
        // call, and before any signal or stream callback reads them.
        subscriberList = new ArrayList<>();
        streamList = new ArrayList<>();
    }

    /**
     * subscriberList holds one entry per other group member, in the order of the comma-separated
     * numbers, and it never contains this user. streamList holds received group streams that no
     * "Published" signal has matched to a member yet.
     */
    private List<SubscriberObject> subscriberList;
    private List<Stream> streamList;

    /**
     * Sizes the grid from the member count and inflates one tile per person, with this user's tile
     * at index 0. Only the other members' tiles go into subscriberList, each keyed by phone
     * number.
     */
    private void initGridLayout(String[] callingNumbers){
        int layoutCount = callingNumbers.length + 1; //自己算一個
        int mColumnCount = 4;
        int mRowCount = 2;
        int divColumnCount = 2;
        int divRowCount = 2;
        // Example: five numbers give layoutCount 6, which selects 3 columns, 2 rows and divisors 2
        // and 2. Tiles 0 to 5 then take (column,row) (0,0), (0,1), (1,0), (1,1), (2,0), (2,1), so
        // the grid fills one column at a time.
        if( layoutCount <= 4){
            mColumnCount = 2;
            mRowCount = 2;
            divColumnCount = 2;
            divRowCount = 2;
        }else if( layoutCount > 4 && layoutCount <= 6){
            mColumnCount = 3;
            mRowCount = 2;
            divColumnCount = 2;
            divRowCount = 2;
        }else if( layoutCount > 6 && layoutCount <= 8){
            mColumnCount = 3;
            mRowCount = 3;
            divColumnCount = 3;
            divRowCount = 3;
        }else if( layoutCount > 8 && layoutCount <= 12){
            mColumnCount = 4;
            mRowCount = 3;
            divColumnCount = 3;
            divRowCount = 3;
        }else{
            mColumnCount = 4;
            mRowCount = 4;
            divColumnCount = 4;
            divRowCount = 4;
        }
        gridLayout.setColumnCount(mColumnCount);
        gridLayout.setRowCount(mRowCount);

        // Column is i divided by divColumnCount and row is i modulo divRowCount. With 13 or more
        // people, the 4-by-4 grid runs out of columns past tile 15.
        for(int i = 0 ; i < layoutCount ; i++){
            int columnValue = i/divColumnCount;
            int rowValue = i%divRowCount;
            View tileView = LayoutInflater.from(context).inflate(R.layout.a_2_subscriber_item, null);
            GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams() ;
            // Zero size together with weight 1f in both specs makes every cell take an equal share
            // of the grid, instead of sizing to the inflated tile.
            layoutParams.width = 0;
            layoutParams.height = 0;
            layoutParams.setGravity(Gravity.CENTER);
            layoutParams.columnSpec = GridLayout.spec(columnValue, 1, 1f);
            layoutParams.rowSpec = GridLayout.spec(rowValue, 1, 1f);
            tileView.setLayoutParams(layoutParams);
            TextView txwContactName = tileView.findViewById(R.id.a_2_subscriber_contact_txv);
            TextView disconnectTxw = tileView.findViewById(R.id.a_2_subscriber_disconnect_txv);
            SubscriberObject subscriberObject = new SubscriberObject();
            // Tile 0 only gets labels here. onConnected later places the publisher view in it, so
            // it needs no SubscriberObject.
            if(i == 0){
                // 自己
                txwContactName.setText("Me");
                disconnectTxw.setText(getString(R.string.a_1_videoconnect_confirm_connecting));
            }else{
                // callingNumbers[i - 1] because index 0 of the grid is this user.
                txwContactName.setText(callingNumbers[i - 1]);
                subscriberObject.setView(tileView);
                subscriberObject.setPhoneNumber(callingNumbers[i - 1]);
                subscriberList.add(subscriberObject);
            }
            gridLayout.addView(tileView);
        }
    }

    private void initialView() {
        Log.i(TAG, "initialView: ");
        // The user's own number comes from the "Account_Data" preferences. It is sent with every
        // dial, answer, refuse and hangup request and put into the "Published" signal.
        settings = getApplicationContext().getSharedPreferences("Account_Data", MODE_PRIVATE);
        userPhoneNumber = settings.getString("User_PhoneNumber", "");
        mDialingFunction = new DialingFunction(this);
        // Runs before any permission check, so the caller's name and the audio mode are set as
        // soon as the screen appears.
        setDeviceAudioOnNoPermissionsStatus();
        ringVibrator = (Vibrator) getApplicationContext().getSystemService(VIBRATOR_SERVICE);
        //singleCallBg的layout的預設改變
        resetConstraintSet.clone(singleCallBg);

        // singleCallBg的layout view 改變
        applyConstraintSet.clone(singleCallBg);

        // Every switch handler does nothing until isPublisherCreate is true, which onStreamCreated
        // sets once the local stream exists. Taps made during connection are ignored.
        speakerImgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(GlobalValue.getInstance().isPublisherCreate()){
                    boolean speakerOn = GlobalValue.getInstance().isSpeakerOn();
                    GlobalValue.getInstance().setSpeakerOn(!speakerOn);
                    if(GlobalValue.getInstance().isSpeakerOn()){
                        speakerImgView.setImageResource(R.mipmap.ls_audio_on);
                        customAudioDevice.setOutputMode(BaseAudioDevice.OutputMode.SpeakerPhone);
                    }else{
                        speakerImgView.setImageResource(R.mipmap.ls_audio_off);
                        customAudioDevice.setOutputMode(BaseAudioDevice.OutputMode.Handset);
                    }
                }
            }
        });

        micImgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(GlobalValue.getInstance().isPublisherCreate()){
                    boolean audioOff = GlobalValue.getInstance().isAudioOff();
                    GlobalValue.getInstance().setAudioOff(!audioOff);
                    if(GlobalValue.getInstance().isAudioOff()){
                        micImgView.setImageResource(R.mipmap.ls_mic_on);
                    }else{
                        micImgView.setImageResource(R.mipmap.ls_mic_off);
                    }
                    // The old audioOff value is passed, so the call publishes audio exactly when
                    // audio had been off.
                    publisher.setPublishAudio(audioOff); // true -> false, false -> true
                }
            }
        });

        // Turning video on also forces the speakerphone and the video layout; turning it off goes
        // back to the handset and the audio layout. The GlobalValue flags are flipped before the
        // icons are chosen from them.
        videoImgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(GlobalValue.getInstance().isPublisherCreate()){
                    boolean isVideoOn = GlobalValue.getInstance().isVideoOn();
                    publisher.setPublishVideo(!isVideoOn);
                    GlobalValue.getInstance().setVideoOn(!isVideoOn);
                    if(GlobalValue.getInstance().isVideoOn()){
                        videoImgView.setImageResource(R.mipmap.ls_video_on);
                        GlobalValue.getInstance().setSpeakerOn(true);
                        speakerImgView.setImageResource(R.mipmap.ls_audio_on);
                        customAudioDevice.setOutputMode(BaseAudioDevice.OutputMode.SpeakerPhone);
                        showVideoLayout();
                    }else{
                        videoImgView.setImageResource(R.mipmap.ls_video_off);
                        GlobalValue.getInstance().setSpeakerOn(false);
                        speakerImgView.setImageResource(R.mipmap.ls_audio_off);
                        customAudioDevice.setOutputMode(BaseAudioDevice.OutputMode.Handset);
                        showAudioLayout();
                    }
                }
            }
        });

        hangupImgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirming the dialog only sends the hangup request. The screen closes in
                // dialingHangupSuccess or dialingHangupFailed.
                showUserDialog("", getString(R.string.a_1_videoconnect_confirm_end_call) , Conf.hand_up);
            }
        });

        groupHangupImgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the one-to-one button, the group hangup asks for no confirmation.
                hangUpGroupCall();
            }
        });

        groupMicImgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(GlobalValue.getInstance().isPublisherCreate()){
                    boolean audioOff = GlobalValue.getInstance().isAudioOff();
                    GlobalValue.getInstance().setAudioOff(!audioOff);
                    if(GlobalValue.getInstance().isAudioOff()){
                        groupMicImgView.setImageResource(R.mipmap.ls_mic_off);
                    }else{
                        groupMicImgView.setImageResource(R.mipmap.ls_mic_on);
                    }
                    publisher.setPublishAudio(audioOff); // true -> false, false -> true
                }
            }
        });

        // Besides the output route, this turns audio from every joined member's subscriber on or
        // off.
        groupSpeakerImgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(GlobalValue.getInstance().isPublisherCreate()){
                    boolean speakerOn = GlobalValue.getInstance().isSpeakerOn();
                    GlobalValue.getInstance().setSpeakerOn(!speakerOn);
                    if(GlobalValue.getInstance().isSpeakerOn()){
                        groupSpeakerImgView.setImageResource(R.mipmap.ls_audio_on);
                        customAudioDevice.setOutputMode(BaseAudioDevice.OutputMode.SpeakerPhone);
                        multiChatAudioSwitch(subscriberList, true);
                    }else{
                        groupSpeakerImgView.setImageResource(R.mipmap.ls_audio_off);
                        customAudioDevice.setOutputMode(BaseAudioDevice.OutputMode.Handset);
                        multiChatAudioSwitch(subscriberList, false);
                    }
                }
            }
        });

        // In a group call the video switch changes only the published video and the flag; the
        // layout stays the same.
        groupVideoImgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(GlobalValue.getInstance().isPublisherCreate()){
                    boolean isVideoOn = GlobalValue.getInstance().isVideoOn();
                    publisher.setPublishVideo(!isVideoOn);
                    GlobalValue.getInstance().setVideoOn(!isVideoOn);
                }
            }
        });

        answerImgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The buttons are swapped and the ring and vibration stopped before
                // startVideoConnect, which takes the "AnswerCalling" path set by getIntentData.
                answerImgView.setVisibility(View.GONE);
                refuseImgView.setVisibility(View.GONE);
                hangupImgView.setVisibility(View.VISIBLE);
                switchesCLayout.setVisibility(View.VISIBLE);
                switchesLine.setVisibility(View.VISIBLE);
                stopIncomingCallTimer();
                stopRingtone();
                startVideoConnect();
            }
        });

        refuseImgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopIncomingCallTimer();
                stopRingtone();
                // Made unclickable so a second tap cannot send another refusal while one is in
                // flight. incomingcallRefuseFailed makes it clickable again, and
                // incomingcallRefuseSuccess closes the screen.
                refuseImgView.setClickable(false);
                ClearUnreadPresenter clearUnreadPresenter = new ClearUnreadPresenter(new ClearUnReadCountAPI(), new ResponseHandler(context), context);
                clearUnreadPresenter.clearUnReadMissedCallCount();
                // The ring had counted as missed. Refusing clears the server count and removes the
                // local one again.
                if(missedCalls >= 1){
                    missedCalls = missedCalls - 1;
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("missedCallAmount", Integer.toString(missedCalls));
                    editor.apply();
                }

                mDialingFunction.incomingcallRefuse(userPhoneNumber, roomName);
                closeNotification();
            }
        });

        // The switches stay disabled until createRoom or joinPersonChat enables speaker and mic.
        // In a one-to-one call, onStreamReceived enables video once the other side is present.
        speakerImgView.setEnabled(false);
        micImgView.setEnabled(false);
        videoImgView.setEnabled(false);
    }

    private void startCallTimer() {
        // One-minute limit on an unanswered outgoing call, ticking every second. If
        // onStreamReceived has not stopped it by then, onFinish marks the call busy and sends a
        // hangup.
        callTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long l) {
                isTimerRunning = true;
            }

            @Override
            public void onFinish() {
                try {
                    // 一分鐘無人接聽就掛斷
                    isTimerRunning = false;
                    callTimer.cancel();
                    // isBusy must be set before the hangup request, because closeAfterHangup reads
                    // it when the success reply arrives.
                    isBusy = true;
                    mDialingFunction.dialingHangup(userPhoneNumber, roomName);
                }catch (Exception e){

                }
            }
        }.start();
    }

    /**
     * Ends the group call. If no other stream has ever arrived, the server is told to hang up and
     * the screen closes in that request's callback. Otherwise the screen closes here at once,
     * without a hangup request.
     */
    private void hangUpGroupCall(){
        stopRingtone();
        stopTimer();
        if(otherStreamCount < 1){
            //第一次無人接
            mDialingFunction.dialingHangup(userPhoneNumber, roomName);
        }else{
            //第一次有人接
            if(customAudioDevice != null){
                customAudioDevice.destroyRenderer();
            }
            if (isBusy)
                Toast.makeText(getApplicationContext(), getString(R.string.a_1_videoconnect_other_busy_recall), Toast.LENGTH_SHORT).show();
            closeNotification();
            isLockScreen = false; // 發送一次掛斷後就解除isLockScreen;
            finishActivity();
        }
    }

    /**
     * Any earlier player is released before a new one is created, so the activity holds at most
     * one. The tone loops until stopRingtone runs.
     */
    private void playCallRing() {
        if (ringtoneMediaPlayer != null) {
            ringtoneMediaPlayer.release();
        }
        ringtoneMediaPlayer = MediaPlayer.create(A_1_VideoConnect.this, R.raw.incomingcall);
        ringtoneMediaPlayer.setLooping(true); // Set looping
        ringtoneMediaPlayer.start();
    }

    private void startIncomingCallTimer() {
        // Vibrates for 850 ms on each two-second tick for up to a minute. stopIncomingCallTimer
        // ends it early on answer, refuse, group join or onStop.
        incomingCallTimer = new CountDownTimer(60 * 1000, 2000) {
            @Override
            public void onTick(long l) {
                // 每兩秒震動一次
                isIncomingCallTimerRunning = true;
                ringVibrator.vibrate(850);
            }

            @Override
            public void onFinish() {
                try {
                    isIncomingCallTimerRunning = false;
                    incomingCallTimer.cancel();
                }catch (Exception e){

                }
            }
        }.start();
    }

    private BroadcastReceiver fcmServiceBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A refuse broadcast ends only a one-to-one call. Cleanup here does not go through the
            // hangup request, so no server call is made.
            if (ACTION_REFUSE_CALL.equals(action)) {
                if(!isGroupCall) {
                    stopRingtone();
                    stopTimer();
                    if(customAudioDevice != null){
                        customAudioDevice.destroyRenderer();
                    }
                    Toast.makeText(A_1_VideoConnect.this, getString(R.string.a_1_videoconnect_other_end_call), Toast.LENGTH_SHORT).show();
                    isLockScreen = false; // 發送一次掛斷後就解除isLockScreen;
                    stopIncomingCallTimer();
                    finishActivity();
                }
            }
        }
    };

    private IntentFilter fcmServiceUpdateIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_REFUSE_CALL);
        return intentFilter;
    }

    private void startVideoConnect(){
        // OpenTok uses the custom audio device only if it is set before any Session or Publisher
        // is created. That is why this runs before either path below reaches createRoom or
        // joinPersonChat.
        customAudioDevice = CustomAudioDevice.getInstance();
        customAudioDevice.initCustomAudioDevice(A_1_VideoConnect.this);
        AudioDeviceManager.setAudioDevice(customAudioDevice);
        customAudioDevice.initRenderer();


        // Outgoing path: the hangup button is disabled until the room request resolves. Success
        // continues in getRoomNumberSuccess, and both failure callbacks enable the button again.
        if ("Dial".equals(callingFunction)) {
            // dial
            hangupImgView.setEnabled(false);
            mDialingFunction.getRoomNumber(userPhoneNumber);
            // 由mDialingFunction callback 觸發的 createRoom(JSONObject response)
        }else if (("AnswerCalling".equals(callingFunction))) {
            // answer
            ClearUnreadPresenter clearUnreadPresenter = new ClearUnreadPresenter(new ClearUnReadCountAPI(), new ResponseHandler(context), context);
            clearUnreadPresenter.clearUnReadMissedCallCount();
            if(missedCalls >= 1){
                missedCalls = missedCalls - 1;
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("missedCallAmount", Integer.toString(missedCalls));
                editor.apply();
            }
            mDialingFunction.incomingcallAnswer(userPhoneNumber, roomName);
        }

        // Both paths post the ongoing-call notification. Tapping it reopens this screen with
        // "resume_activity".
        showNotification();
    }

    private void refuseCallCloseUI(){
        refuseImgView.setClickable(false);
        isLockScreen = false; // 發送一次掛斷後就解除isLockScreen;
        finishActivity();
    }

    private void refuseCallBtnClickable(){
        refuseImgView.setClickable(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (session != null) {
        }
    }

    //UI交互跟執行打給別人的function
    private void createRoom(JSONObject response) {
        // Reads the room name used by later invite and hangup requests, plus the OpenTok
        // credentials. Missing string fields become empty strings through optString.
        roomName = response.optJSONObject("room").optString("name", "");
        tokboxToken = response.optJSONObject("room").optString("tokbox_token", "");
        tokboxSession = response.optJSONObject("room").optString("tokbox_session", "");
        apiKey = response.optString("api_key", "");
        roomType = response.optJSONObject("room").optString("voice_chat", "");

        // Connecting does not wait. onConnected creates the publisher once the session is
        // connected.
        session = new Session(this, apiKey, tokboxSession);
        session.setSessionListener(this);
        session.connect(tokboxToken);
        statusTxw.setText(getString(R.string.a_1_videoconnect_in_connection));

        // Must follow the Session construction, because setSignalListener registers on the session
        // field.
        setSignalListener();
        speakerImgView.setEnabled(true);
        micImgView.setEnabled(true);
        speakerImgBg.setBackgroundResource(R.drawable.videoconnect_circlebg_80);
        speakerImgView.setImageResource(R.mipmap.ls_audio_off);
        micImgBg.setBackgroundResource(R.drawable.videoconnect_circlebg_80);
        micImgView.setImageResource(R.mipmap.ls_mic_off);
        // Other users are invited only after the room exists, since the request needs roomName.
        // chatRoomName comes from the dial intent.
        mDialingFunction.inviteOtherUsers(otherPhoneNumber, roomName, chatRoomName);
    }

    private void showHangupBtn() {
        hangupImgView.setEnabled(true);
    }

    /**
     * Shows the server's message when there is one, and enables the hangup button. For a group
     * dial (a comma in the number string), it stores the chat room and the room name in
     * preferences; the hangup success path clears both keys.
     */
    private void inviteOtherUserSuccess(JSONObject response) {
        if (!"".equals(response.optString("message", ""))) {
            statusTxw.setText(response.optString("message"));
        }
        hangupImgView.setEnabled(true);
        // 通知fcm service 如果是群撥 就聽到service 電話後就是接此
        if (otherPhoneNumber.contains(",")) {
            settings.edit().putString("room_name", chatRoomName).apply();
            settings.edit().putString("group_calling_number", roomName).apply();
        }
    }

    /**
     * optString gives an empty string when a key is absent. A "message" opens a dialog whose close
     * button hangs up, an "error" becomes a toast, and anything else shows the generic error with
     * the JSON appended. In every case the hangup button is enabled.
     */
    private void inviteOnFailure(JSONObject jObjError) {
        if (jObjError != null && jObjError.optString("message") != null && !"".equals(jObjError.optString("message"))) {
            showAlertDialog(jObjError.optString("message"));
        } else if (jObjError != null && jObjError.optString("error") != null && !"".equals(jObjError.optString("error"))) {
            Toast.makeText(getApplicationContext(), "" + jObjError.optString("error"), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.a_1_videoconnect_error) + jObjError, Toast.LENGTH_SHORT).show();
        }
        enableHangupBtn();
    }

    private void enableHangupBtn() {
        hangupImgView.setEnabled(true);
    }

    /**
     * Handles "Published" signals in a group call. The sender's number picks a member tile, the
     * stream id is stored on it, and addStreamUpdateUI attaches the stream if it has already
     * arrived. This user's own number is not in subscriberList, so its own signal matches no tile.
     */
    private void setSignalListener(){
        signalListener = new Session.SignalListener() {
            @Override
            public void onSignalReceived(Session session, String type, String data, Connection connection) {
                session.getConnection().getConnectionId();
                if (type.equals("Published")) {
                    Log.i(TAG, "onSignalReceived: " + data);
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        String publishedNumber = jsonObject.optString("number");
                        String streamID = jsonObject.optString("streamId");

                        for(int i = 0 ; i < subscriberList.size() ; i++){
                            if(publishedNumber.equals(subscriberList.get(i).getPhoneNumber())){
                                if(streamID != null){
                                    subscriberList.get(i).setStreamID(streamID);
                                    addStreamUpdateUI(subscriberList.get(i));
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        session.setSignalListener(signalListener);
    }

    // PublisherListener methods
    public void onStreamCreated(PublisherKit publisherKit, Stream stream) {
        Log.i(TAG, "1.call to onStreamCreated of the PublisherListener");
        GlobalValue.getInstance().setPublisherCreate(true);
        mStreamID = stream.getStreamId();
        streamJson = new JSONObject();
        try {
            streamJson.put("number", userPhoneNumber);
            streamJson.put("streamId", mStreamID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(streamJson != null){
            session.sendSignal("Published", streamJson.toString());
        }
    }

    /**
     * Clearing the flag makes the switch handlers ignore taps again.
     */
    public void onStreamDestroyed(PublisherKit publisherKit, Stream stream) {
        Log.i(TAG, "2.call to onStreamDestroyed of the PublisherListener");
        GlobalValue.getInstance().setPublisherCreate(false);
    }

    @Override
    public void onError(PublisherKit publisherKit, OpentokError opentokError) {
        Log.i(TAG, "3.PublisherListener error: " + opentokError.getMessage());
    }

    // SessionListener methods
    @Override
    public void onConnected(Session session) {
        Log.i(TAG, "4.call to onConnected of the SessionListener");
        GlobalValue.getInstance().setPublisherCreate(false);
        // dialing functionality
        // Create Publisher instance
        if(!isGroupCall){
            publisher = new Publisher(this);
            publisher.setPublisherListener(this);
            publisher.setPublishVideo(false);
            publisherView.addView(publisher.getView(), publisherParams);
            session.publish(publisher);
            publisherView.setVisibility(View.INVISIBLE);
            statusTxw.setText(getString(R.string.a_1_videoconnect_dialing));
        }else{
            // 群撥功能
            stopIncomingCallTimer();
            publisher = new Publisher(this);
            publisher.setPublisherListener(this);
            publisher.setPublishVideo(true);
            session.publish(publisher);
            GlobalValue.getInstance().setVideoOn(true);
            View ownTile = gridLayout.getChildAt(0);
            GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams() ;
            layoutParams.height = 0;
            layoutParams.width = 0;
            layoutParams.setGravity(Gravity.CENTER);
            layoutParams.columnSpec = GridLayout.spec(0, 1, 1f);
            layoutParams.rowSpec = GridLayout.spec(0, 1, 1f);
            ownTile.setLayoutParams(layoutParams);
            LinearLayout linearLayout = ownTile.findViewById(R.id.a_2_subscriber_layout);
            linearLayout.addView(publisher.getView());
            TextView textView = ownTile.findViewById(R.id.a_2_subscriber_contact_txv);
            textView.setText("Me");
            ownTile.findViewById(R.id.a_2_subscriber_disconnect_txv).setVisibility(View.GONE);
        }
    }

    @Override
    public void onDisconnected(Session session) {
        Log.i(TAG, "5.call to onDisconnected of the SessionListener");
        GlobalValue.getInstance().setPublisherCreate(false);
        stopRingtone();
        stopTimer();
        if(customAudioDevice != null){
            customAudioDevice.destroyRenderer();
        }
    }

    @Override
    public void onStreamReceived(Session session, Stream stream) {
        Log.i(TAG, "6.call to onStreamReceived");

        Log.i("LayoutCount", "" + (subscriberList.size() + 1)); // 週遭人數 + 一個自己
        Log.i("StreamId1", stream.getStreamId());
        if(!isGroupCall){
            statusTxw.setText(getString(R.string.a_1_videoconnect_connected));
            Subscriber subscriber = new Subscriber(this, stream);
            subscriber.setVideoListener(this);
            subscriberView.setVisibility(View.INVISIBLE);
            subscriberView.addView(subscriber.getView(), subscriberParams);
            session.subscribe(subscriber);
            logoRippleBg.startRippleAnimation();
            videoImgView.setEnabled(true);
            videoImgBg.setBackgroundResource(R.drawable.videoconnect_circlebg_80);
            videoImgView.setImageResource(R.mipmap.ls_video_off);
            if(isOpenVideoFirst){
                publisher.setPublishVideo(true);
                GlobalValue.getInstance().setVideoOn(true);
                videoImgView.setImageResource(R.mipmap.ls_video_on);
                GlobalValue.getInstance().setSpeakerOn(true);
                speakerImgView.setImageResource(R.mipmap.ls_audio_on);
                customAudioDevice.setOutputMode(BaseAudioDevice.OutputMode.SpeakerPhone);
                showVideoLayout();
            }
            showCurrentCallTime();
        }else{
            otherStreamCount++;
            streamList.add(stream);
            if(streamJson != null){
                session.sendSignal("Published", streamJson.toString());
            }
        }

        // In a group call this is the only place where isOpenVideoFirst takes effect. In a
        // one-to-one call it repeats the settings already made above.
        if(isOpenVideoFirst){
            publisher.setPublishVideo(true);
            GlobalValue.getInstance().setVideoOn(true);
            GlobalValue.getInstance().setSpeakerOn(true);
            customAudioDevice.setOutputMode(BaseAudioDevice.OutputMode.SpeakerPhone);
        }
        // A remote stream means the call was answered, so the ringback and the 60-second
        // auto-hangup timer both stop.
        stopRingtone();
        stopTimer();
    }

    @Override
    public void onStreamDropped(Session session, Stream stream) {
        Log.i(TAG, "7.call to onStreamDropped of the SessionListener");
        Log.i("StreamId2", stream.getStreamId());
        if(!isGroupCall){
            session.unsubscribe(new Subscriber(this, stream));
            subscriberView.removeAllViews();
            new DialogUtil(this,
                    getString(R.string.a_1_videoconnect_end_call),
                    getString(R.string.a_1_videoconnect_other_end_call),
                    0
            );
            stopRingtone();
            stopTimer();
            finishActivity();
        }else {
            otherStreamCount--;
            for(int i = 0 ; i < subscriberList.size() ; i++){
                if(stream.getStreamId().equals(subscriberList.get(i).getStreamID())){
                    View view = subscriberList.get(i).getView();
                    view.findViewById(R.id.a_2_subscriber_disconnect_txv).setVisibility(View.VISIBLE);
                    ((LinearLayout)view.findViewById(R.id.a_2_subscriber_layout)).removeAllViews();
                }
            }
        }
    }

    @Override
    public void onError(Session session, OpentokError opentokError) {
        Log.i(TAG, "8.SessionListener error: " + opentokError.getMessage());
        stopRingtone();
        stopTimer();

        Toast.makeText(A_1_VideoConnect.this, getString(R.string.a_1_videoconnect_disconnect_recall), Toast.LENGTH_SHORT).show();
        finishActivity();
    }

    @Override
    public void onConnected(SubscriberKit subscriberKit) {
        Log.i(TAG, "9.call to onConnected of the SubscriberListener");
    }

    @Override
    public void onDisconnected(SubscriberKit subscriberKit) {
        Log.i(TAG, "10.call to onDisconnected of the SubscriberListener");
        stopRingtone();
        stopTimer();
        new AlertDialog.Builder(this).setMessage(getString(R.string.a_1_videoconnect_poor_connection_close)).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        }).create().show();
    }

    @Override
    public void onError(SubscriberKit subscriberKit, OpentokError opentokError) {
        Log.i(TAG, "11.SubscriberListener error: " + opentokError.getMessage());
    }

    @Override
    public void onVideoDataReceived(SubscriberKit subscriberKit) {
        Log.i(TAG, "12.call to onVideoDataReceived of the VideoListener");
        if (streamJson != null) {
            session.sendSignal("Published", streamJson.toString());
        }
    }

    @Override
    public void onVideoDisabled(SubscriberKit subscriberKit, String s) {
        Log.i(TAG, "13.call to onVideoDisabled of the VideoListener");
    }

    @Override
    public void onVideoEnabled(SubscriberKit subscriberKit, String s) {
        Log.i(TAG, "14.call to onVideoEnabled of the VideoListener");
    }

    @Override
    public void onVideoDisableWarning(SubscriberKit subscriberKit) {
        Log.i(TAG, "15.call to onVideoDisableWarning of the VideoListener");
    }

    @Override
    public void onVideoDisableWarningLifted(SubscriberKit subscriberKit) {
        Log.i(TAG, "16.call to onVideoDisableWarning of the VideoListener");
    }

    /**
     * The checks run in order, and the first matching key wins. "resume_activity" comes from the
     * notification, "dialog_voice_room_name" is a group invitation, "calling_detail" is a
     * one-to-one ring, and "otherPhoneNumber" is an outgoing dial. With no extras at all, only the
     * in-call controls are shown.
     */
    private void getIntentData(Intent intent) {
        Bundle intentBundle = intent.getExtras();
        if (intentBundle != null) {
            // Reopening from the notification only restores the in-call controls. The call already
            // in progress keeps its session and state.
            if (intentBundle.containsKey("resume_activity")) {
                answerImgView.setVisibility(View.GONE);
                refuseImgView.setVisibility(View.GONE);
                hangupImgView.setVisibility(View.VISIBLE);
                switchesCLayout.setVisibility(View.VISIBLE);
                switchesLine.setVisibility(View.VISIBLE);
            } else if(intentBundle.containsKey("dialog_voice_room_name")){
                isGroupCall = true;
                singleCallBg.setVisibility(View.GONE);
                groupCallBackground.setVisibility(View.VISIBLE);
                callingFunction = "AnswerCalling";  // 群撥 intentBundle 邏輯也是接電話
                if ("ON".equals(settings.getString("Setting_Vibrate", ""))) {
                    startIncomingCallTimer();
                }
                if ("ON".equals(settings.getString("Setting_Ring", ""))) {
                    playCallRing();
                }
                showNotification();
                roomName = intentBundle.getString("dialog_voice_room_name", "");
                otherPhoneNumber = intentBundle.getString("dialog_other_phone_numbers", "");
                // Example: "0912,0933" becomes two members and a grid of three tiles, with this
                // user first.
                String[] allCallingNumber = otherPhoneNumber.split(",");
                initGridLayout(allCallingNumber);
                stopIncomingCallTimer();
                stopRingtone();
                mDialingFunction.incomingcallGroupStartAnswer(roomName);
            } else if (intentBundle.containsKey("calling_detail")) {
                callingFunction = "AnswerCalling";
                isGroupCall = false;
                if ("ON".equals(settings.getString("Setting_Vibrate", ""))) {
                    startIncomingCallTimer();
                }
                if ("ON".equals(settings.getString("Setting_Ring", ""))) {
                    playCallRing();
                }
                answerImgView.setVisibility(View.VISIBLE);
                refuseImgView.setVisibility(View.VISIBLE);
                hangupImgView.setVisibility(View.INVISIBLE);
                switchesCLayout.setVisibility(View.INVISIBLE);
                switchesLine.setVisibility(View.INVISIBLE);
                statusTxw.setText(getString(R.string.a_1_videoconnect_incomingcall));
                Log.i(TAG, "getIntentData: " + intentBundle.getString("calling_detail"));
                // When "is_alarm" is "YES", the answer button is hidden and the alarm text
                // replaces the caller label; only refuse remains. Any other value, or no value,
                // reads the caller and room from "calling_detail".
                String isAlarm =intentBundle.getString("is_alarm");
                String alarmInfo = intentBundle.getString("text_content");
                //警報通知時只顯示內容, 不能接聽
                if (isAlarm != null){
                    if ("YES".equals(isAlarm)){
                        answerImgView.setVisibility(View.INVISIBLE);
                        if (alarmInfo != null){
                            otherPhoneNumberTxw.setText(alarmInfo);
                            showNotification();
                        }
                    }else{
                        splitIntentData(intentBundle.getString("calling_detail"));
                        showNotification();
                    }
                }else{
                    splitIntentData(intentBundle.getString("calling_detail"));
                    showNotification();
                }
                //拿來計算未接來電的數量
                missedCalls = Integer.parseInt(settings.getString("missedCallAmount", "0")) + 1;
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("missedCallAmount", Integer.toString(missedCalls));
                editor.apply();
            }else if(intentBundle.containsKey("otherPhoneNumber")){
                callingFunction = "Dial";
                playCallRing();
                Log.i(TAG, "getIntentData: " + intentBundle.getString("otherPhoneNumber"));
                startCallTimer();
                if(intentBundle.containsKey("openVideo")){
                    isOpenVideoFirst = true;
                }
                chatRoomName = intentBundle.getString("chatRoomName", "");
                otherPhoneNumber = intentBundle.getString("otherPhoneNumber");
                setContactName(otherPhoneNumber);

                if(otherPhoneNumber.contains(",")){
                    isGroupCall = true;
                    String[] allCallingNumber = otherPhoneNumber.split(",");
                    initGridLayout(allCallingNumber);
                    singleCallBg.setVisibility(View.GONE);
                    groupCallBackground.setVisibility(View.VISIBLE);
                }else{
                    isGroupCall = false;
                    singleCallBg.setVisibility(View.VISIBLE);
                    groupCallBackground.setVisibility(View.GONE);
                }
                answerImgView.setVisibility(View.GONE);
                refuseImgView.setVisibility(View.GONE);
                hangupImgView.setVisibility(View.VISIBLE);
                switchesCLayout.setVisibility(View.VISIBLE);
                switchesLine.setVisibility(View.VISIBLE);
                startVideoConnect();
            }
        } else {
            answerImgView.setVisibility(View.GONE);
            refuseImgView.setVisibility(View.GONE);
            hangupImgView.setVisibility(View.VISIBLE);
            switchesCLayout.setVisibility(View.VISIBLE);
            switchesLine.setVisibility(View.VISIBLE);
        }
    }

    // MARK: -  進入群聊
    private void joinGroupChat(JSONObject response) {
        try {
            String apiKey = response.getString("api_key");
            JSONObject room = response.getJSONObject("room");
            String tokboxSession = room.getString("tokbox_session");
            String tokboxToken = room.getString("tokbox_token");
            Log.d(TAG, "apiKey:" + apiKey);
            Log.d(TAG, "tokboxSession:" + tokboxSession);

            session = new Session(this, apiKey, tokboxSession);
            session.setSessionListener(this);
            session.connect(tokboxToken);
            setSignalListener();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same credential parsing as joinGroupChat, but without a signal listener, since one-to-one
     * calls need no tile matching. The status text and the speaker and mic buttons are updated
     * even when parsing fails.
     */
    private void joinPersonChat(JSONObject response) {
        try {
            String apiKey = response.getString("api_key");
            JSONObject room = response.getJSONObject("room");
            String tokboxSession = room.getString("tokbox_session");
            String tokboxToken = room.getString("tokbox_token");
            Log.d(TAG, "apiKey:" + apiKey);
            Log.d(TAG, "tokboxSession:" + tokboxSession);

            session = new Session(this, apiKey, tokboxSession);
            session.setSessionListener(this);
            session.connect(tokboxToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        statusTxw.setText(getString(R.string.a_1_videoconnect_in_connection));
        speakerImgView.setEnabled(true);
        micImgView.setEnabled(true);
        speakerImgBg.setBackgroundResource(R.drawable.videoconnect_circlebg_80);
        speakerImgView.setImageResource(R.mipmap.ls_audio_off);
        micImgBg.setBackgroundResource(R.drawable.videoconnect_circlebg_80);
        micImgView.setImageResource(R.mipmap.ls_mic_off);
    }

    /**
     * Expects "way:number:room". Example: "video:0912:r1" gives callWay "video", callerNumber
     * "0912" and roomName "r1". A string with fewer than three parts throws
     * ArrayIndexOutOfBoundsException.
     */
    private void splitIntentData(String detail) {
        String[] detailParts = detail.split(":");
        Log.i(TAG, "splitIntentData: " + detailParts);
        callWay = detailParts[0];
        callerNumber = detailParts[1];
        roomName = detailParts[2];
        setContactName(callerNumber);
        Log.i(TAG, "splitIntentData: " + callWay + ":" + callerNumber + ":" + roomName);
    }

    /**
     * Loads every stored contact and scans them all, so the last contact whose number matches
     * gives the name. With no match, or no contacts, the number itself is shown. Both values pass
     * through checkOutputNumber, and the Realm instance is closed before returning.
     */
    private void setContactName(String phoneNumber) {
        Realm realm = Realm.getDefaultInstance();
        // 目前去找有無改電話號碼的人名
        RealmResults<ContactRealmObject> contactRealmObjects = realm.where(ContactRealmObject.class).findAll();
        int contactIndex = -1;
        if (contactRealmObjects.size() > 0) {
            for (int i = 0; i < contactRealmObjects.size(); i++) {
                if (contactRealmObjects.get(i).getPhoneNum().equals(phoneNumber)) {
                    contactIndex = i;
                }
            }
            if (contactIndex != -1) {
                otherPhoneNumberTxw.setText(PhoneNumberDataFormat.checkOutputNumber(contactRealmObjects.get(contactIndex).getContactName()));
            } else {
                otherPhoneNumberTxw.setText(PhoneNumberDataFormat.checkOutputNumber(phoneNumber));
            }
        } else {
            otherPhoneNumberTxw.setText(PhoneNumberDataFormat.checkOutputNumber(phoneNumber));
        }
        realm.close();
    }

    private void permissionCheck() {
        // When all five permissions are granted, the intent is processed. Otherwise the request is
        // made if any rationale flag is false, with REQUEST_CAMERA as its request code.
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.MODIFY_AUDIO_SETTINGS) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            isIntentHandled = true;
            getIntentData(getIntent());
        } else {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.CAMERA) ||
                    !ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) ||
                    !ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.RECORD_AUDIO) ||
                    !ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.MODIFY_AUDIO_SETTINGS) ||
                    !ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.READ_PHONE_STATE)) {
                ActivityCompat.requestPermissions(this, permissionArray, REQUEST_CAMERA);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CAMERA: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.a_1_videoconnect_request_permission), Toast.LENGTH_SHORT).show();
                    isLockScreen = false; // 發送一次掛斷後就解除isLockScreen;
                    if(session != null){
                        session.disconnect();
                    }
                    finishActivity();
                }
                break;
            }
        }
    }

    /**
     * The confirm button of every dialog built here sends the hangup, and the screen closes in the
     * hangup callbacks. A cancel button is added only for Conf.hand_up.
     */
    private void showUserDialog(String title, String message, int requestDialog) {
        AlertDialog.Builder builder = new AlertDialog.Builder(A_1_VideoConnect.this);
        builder.setTitle(title);
        builder.setMessage(message);

        builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.i("Uesr Leave", "User Leave");
                stopRingtone();
                stopTimer();
                mDialingFunction.dialingHangup(userPhoneNumber, roomName);
            }
        });
        if (requestDialog == Conf.hand_up) {
            builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Log.i("nothing", "nothing");
                }
            });
        }
        builder.show();
    }

    /**
     * Final step after the server accepts a hangup. It clears the stored group keys, releases the
     * audio renderer, shows the busy toast if the one-minute timer caused the hangup, and removes
     * the notification.
     */
    private void closeAfterHangup(JSONObject response) {
        settings.edit().putString("room_name", "").apply();
        settings.edit().putString("group_calling_number", "").apply();
        Log.v("json", response.toString());
        if (customAudioDevice != null){
            customAudioDevice.destroyRenderer();
        }
        if (isBusy)
            Toast.makeText(getApplicationContext(), getString(R.string.a_1_videoconnect_other_busy_recall), Toast.LENGTH_SHORT).show();
        closeNotification();
        isLockScreen = false; // 發送一次掛斷後就解除isLockScreen;
        finishActivity();
    }

    /**
     * A failed hangup request still closes the screen and removes the notification, after the
     * caller has shown the error toast.
     */
    private void dialingHangupFailed() {
        if (customAudioDevice != null){
            customAudioDevice.destroyRenderer();
        }
        closeNotification();
        finishActivity();
    }

    /**
     * Animates to the video arrangement. The publisher view leaves its chains and is offset by 8
     * and 4. The status and centre bar anchor to its right, the switches go below the status, and
     * the subscriber view goes below the switches. The same edits run on applyConstraintSet each
     * time, so repeating this gives the same layout.
     */
    private void showVideoLayout() {
        TransitionManager.beginDelayedTransition(singleCallBg);
        applyConstraintSet.removeFromVerticalChain(R.id.a_1_videoconnect_publisherView);
        applyConstraintSet.removeFromHorizontalChain(R.id.a_1_videoconnect_publisherView);
        applyConstraintSet.setTranslation(R.id.a_1_videoconnect_publisherView, 8, 4);

        applyConstraintSet.removeFromVerticalChain(R.id.a_1_videoconnect_status_relative);
        applyConstraintSet.removeFromVerticalChain(R.id.a_1_videoconnect_centerbar);
        applyConstraintSet.removeFromVerticalChain(R.id.a_1_videoconnect_centercLayout);
        applyConstraintSet.connect(R.id.a_1_videoconnect_status_relative, ConstraintSet.LEFT, R.id.a_1_videoconnect_publisherView, ConstraintSet.RIGHT);
        applyConstraintSet.connect(R.id.a_1_videoconnect_centerbar, ConstraintSet.LEFT, R.id.a_1_videoconnect_publisherView, ConstraintSet.RIGHT);
        applyConstraintSet.connect(R.id.a_1_videoconnect_centercLayout, ConstraintSet.TOP, R.id.a_1_videoconnect_status_relative, ConstraintSet.BOTTOM);
        applyConstraintSet.connect(R.id.a_1_videoconnect_centerbar, ConstraintSet.TOP, R.id.a_1_videoconnect_status_relative, ConstraintSet.BOTTOM);
        applyConstraintSet.setMargin(R.id.a_1_videoconnect_centerbar, ConstraintSet.TOP, 8);
        applyConstraintSet.setMargin(R.id.a_1_videoconnect_centercLayout, ConstraintSet.TOP, 16);
        applyConstraintSet.connect(R.id.a_1_videoconnect_subscriberView, ConstraintSet.TOP, R.id.a_1_videoconnect_centercLayout, ConstraintSet.BOTTOM);

        applyConstraintSet.setMargin(R.id.a_1_videoconnect_hangup, ConstraintSet.BOTTOM, 20);
        applyConstraintSet.applyTo(singleCallBg);
        // Brought to the front so the hangup button and the small self view draw above the full
        // remote video.
        hangupImgView.bringToFront();
        publisherView.bringToFront();

        logoRippleBg.stopRippleAnimation();
        logoImgView.setVisibility(View.INVISIBLE);
        logoRippleBg.setVisibility(View.GONE);
        subscriberView.setVisibility(View.VISIBLE);
        publisherView.setVisibility(View.VISIBLE);

        micImgBg.setBackgroundResource(0);
        videoImgBg.setBackgroundResource(0);
        speakerImgBg.setBackgroundResource(0);
        switchesCLayout.setBackgroundColor(Color.WHITE);
    }

    /**
     * Applies the untouched clone made in initialView, then brings back the logo ripple and the
     * button circles and hides both video views.
     */
    private void showAudioLayout() {
        TransitionManager.beginDelayedTransition(singleCallBg);
        resetConstraintSet.applyTo(singleCallBg);
        logoImgView.setVisibility(View.VISIBLE);
        logoRippleBg.setVisibility(View.VISIBLE);
        logoRippleBg.startRippleAnimation();
        subscriberView.setVisibility(View.INVISIBLE);
        publisherView.setVisibility(View.INVISIBLE);

        micImgBg.setBackgroundResource(R.drawable.videoconnect_circlebg_80);
        videoImgBg.setBackgroundResource(R.drawable.videoconnect_circlebg_80);
        speakerImgBg.setBackgroundResource(R.drawable.videoconnect_circlebg_80);
        switchesCLayout.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * The first update comes one second after the remote stream arrives; updateCallTime then
     * reposts itself.
     */
    private void showCurrentCallTime() {
        startTime = System.currentTimeMillis();
        currentCallTimeHandler.postDelayed(updateCallTime, 1000);
    }

    private Runnable updateCallTime = new Runnable() {
        public void run() {
            // Example: 3725 s gives hours 1 and remainder 125, shown as "02:05". Hours are
            // computed but not shown, so the display starts again at 00:00 every hour. The
            // runnable reposts itself every second until finishActivity removes it.
            long timeInMilliseconds = System.currentTimeMillis() - startTime;
            long elapsedSeconds = timeInMilliseconds / 1000;
            long hours = elapsedSeconds / 3600;
            long remainder = elapsedSeconds % 3600;
            int minutes = (int) (remainder / 60);
            int seconds = (int) (remainder % 60);

            //建立計算時間時分秒
            String formatted = String.format("%02d:%02d", minutes, seconds);
            statusTxw.setText(getString(R.string.a_1_videoconnect_callingtime) + " " + formatted);

            currentCallTimeHandler.postDelayed(this, 1000);
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        //攔截返回鍵
    }

    /**
     * The dialog's only button hangs up, so an invite error always ends the call once it is
     * dismissed.
     */
    private void showAlertDialog(String dialogMSG) {
        new AlertDialog.Builder(this).setMessage(dialogMSG).setPositiveButton(getString(R.string.close), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                stopRingtone();
                stopTimer();

                mDialingFunction.dialingHangup(userPhoneNumber, roomName);
            }
        }).show();
    }

    /**
     * Stops without releasing, so playCallRing or onDestroy must release the player.
     */
    private void stopRingtone(){
        if(ringtoneMediaPlayer != null && ringtoneMediaPlayer.isPlaying()){
            ringtoneMediaPlayer.stop();
        }
    }

    private void stopTimer(){
        if(callTimer != null && isTimerRunning){
            callTimer.cancel();
        }
    }

    /**
     * Calls onFinish directly because it both clears the running flag and cancels the countdown.
     */
    private void stopIncomingCallTimer(){
        if(incomingCallTimer != null && isIncomingCallTimerRunning){
            incomingCallTimer.onFinish();
        }
    }

    @Override
    protected void onStop() {
        AppForegroundStateManager.getInstance().onActivityNotVisible(this);
        super.onStop();
        stopRingtone();
        stopTimer();
        stopIncomingCallTimer();
        if (isLockScreen) {
            Log.i("onStop", "onStop: ");
            mDialingFunction.dialingHangup(userPhoneNumber, roomName);
        }

        // If the display is off and no session has been created yet, the screen is closed. An
        // unanswered ring therefore does not stay behind a sleeping phone.
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        if(!powerManager.isInteractive() && session == null)
            finishActivity();
    }

    /**
     * Runs from onCreate before permissions are checked. An incoming ring sets ringtone audio mode
     * and shows the caller, parsed from "calling_detail". An outgoing dial sets in-communication
     * mode and shows the callee.
     */
    private void setDeviceAudioOnNoPermissionsStatus() {
        Bundle intentBundle = getIntent().getExtras();
        if (intentBundle != null) {
            if (intentBundle.containsKey("calling_detail")) {
                callingFunction = "AnswerCalling";
                audioManager = (AudioManager) getApplicationContext()
                        .getSystemService(Context.AUDIO_SERVICE);
                audioManager.setMode(AudioManager.MODE_RINGTONE);
                statusTxw.setText(getString(R.string.a_1_videoconnect_incomingcall));
                Log.i(TAG, "getIntentData: " + intentBundle.getString("calling_detail"));
                String callingDetail = intentBundle.getString("calling_detail");
                splitIntentData(callingDetail);
            } else if (intentBundle.containsKey("otherPhoneNumber")) {
                callingFunction = "Ditel";
                audioManager = (AudioManager) getApplicationContext()
                        .getSystemService(Context.AUDIO_SERVICE);
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                otherPhoneNumber = intentBundle.getString("otherPhoneNumber");
                setContactName(otherPhoneNumber);
            }
        }
    }

    /**
     * Posts notification id 0, the same id closeNotification cancels. Its intent reopens this
     * activity with "resume_activity", so getIntentData only restores the controls.
     * FLAG_CANCEL_CURRENT replaces any earlier pending intent. Of the two setPriority calls, the
     * later one sets PRIORITY_HIGH.
     */
    private void showNotification() {
        Intent resumeIntent = new Intent();
        Bundle notifyIntentBundle = new Bundle();
        resumeIntent.setClass(getApplication(), A_1_VideoConnect.class);

        // 帶一個參數表示由通知欄進入
        notifyIntentBundle.putString("resume_activity", "resumeActivity");
        resumeIntent.putExtras(notifyIntentBundle);

        PendingIntent pi = PendingIntent.getActivity(
                this,
                0,
                resumeIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setPriority(Notification.PRIORITY_MAX)
                        .setSmallIcon(R.drawable.ditel_logo)
                        .setContentTitle(getString(R.string.app_name) )
                        .setContentText(getString(R.string.a_1_videoconnect_calling))
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setCategory(NotificationCompat.CATEGORY_CALL)
                        .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.mainpage_logo))
                        .setContentIntent(pi);

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(0, mBuilder.build());
    }

    private void closeNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(0);
    }

    @Override
    protected void onDestroy() {
        // Matches the registration in onCreate. Releasing the player here frees the MediaPlayer
        // that stopRingtone leaves held.
        unregisterReceiver(fcmServiceBroadcastReceiver);
        if (ringtoneMediaPlayer != null) {
            ringtoneMediaPlayer.release();
            ringtoneMediaPlayer = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        getIntentData(intent);
    }

    /**
     * Every exit goes through here. It disconnects the session, stops the call-time display and
     * resets the global video flag, so the next call starts with hidden video views.
     */
    private void finishActivity(){
        if(session != null){
            session.disconnect();
        }
        currentCallTimeHandler.removeCallbacks(updateCallTime);
        GlobalValue.getInstance().setVideoOn(false);
        finish();
    }

    /**
     * One group member's tile. The phone number is set when the grid is built, the stream id comes
     * from that member's "Published" signal, and the subscriber is set once the stream is
     * attached. A null subscriber means the member has not joined yet.
     */
    private class SubscriberObject{
        private View view;
        private String phoneNumber;
        private String streamID;
        private Subscriber subscriber;
        String contactName;

        public Subscriber getSubscriber() {
            return subscriber;
        }

        public void setSubscriber(Subscriber subscriber) {
            this.subscriber = subscriber;
        }

        public String getStreamID() {
            return streamID;
        }

        public void setStreamID(String streamID) {
            this.streamID = streamID;
        }

        public String getPhoneNumber(){
            return phoneNumber;
        }

        public void setPhoneNumber(String phoneNumber){
            this.phoneNumber = phoneNumber;
        }

        public void setContactName(String name){
            this.contactName = name;
        }

        public String getContactName(){
            return contactName;
        }

        public void setView(View view){
            this.view = view;
        }

        public View getView(){
            return view;
        }
    }


    /**
     * Attaches the member's stream only if it is already in streamList. If the signal comes first,
     * nothing happens, and a later "Published" signal from that member tries again. A matched
     * stream is subscribed, placed in the tile and removed from streamList, so the list keeps only
     * unmatched streams.
     */
    private void addStreamUpdateUI(SubscriberObject subscriberObject){
        for(int i = 0 ; i < streamList.size() ; i++) {
            if(subscriberObject.getStreamID().equals(streamList.get(i).getStreamId())){
                View view = subscriberObject.getView();

                view.findViewById(R.id.a_2_subscriber_disconnect_txv).setVisibility(View.GONE);
                Subscriber subscriber = new Subscriber(this, streamList.get(i));
                subscriber.setVideoListener(this);
                session.subscribe(subscriber);
                subscriberObject.setSubscriber(subscriber);
                ((LinearLayout)view.findViewById(R.id.a_2_subscriber_layout)).addView(subscriber.getView());
                streamList.remove(i);
                if(streamJson != null){
                    // This user's signal is sent again after each new attachment, so the member
                    // just attached can map this user's stream as well.
                    session.sendSignal("Published", streamJson.toString());
                }
            }
        }
    }

    /**
     * Sets audio subscription for every member that already has a subscriber, using the speaker
     * state chosen by groupSpeakerImgView.
     */
    private void multiChatAudioSwitch(List<SubscriberObject> subscriberObjectList, boolean audioOn){
        int size = subscriberObjectList.size();
        if(audioOn){
            for(int i = 0 ; i < size ; i++){
                Subscriber subscriber = subscriberObjectList.get(i).getSubscriber();
                // 尚未加入的成員沒有 subscriber
                if(subscriber != null){
                    subscriber.setSubscribeToAudio(true);
                }
            }
        }else{
            for(int i = 0 ; i < size ; i++){
                Subscriber subscriber = subscriberObjectList.get(i).getSubscriber();
                if(subscriber != null){
                    subscriber.setSubscribeToAudio(false);
                }
            }
        }

    }

    @Override
    public void getRoomNumberSuccess(JSONObject response) {
        // The room reply for an outgoing dial continues in createRoom, which opens the session and
        // sends the invites.
        createRoom(response);
    }

    @Override
    public void getRoomNumberFailed(int status, JSONObject object) {
        // Shows the error with its status code and enables the hangup button. The screen stays
        // open, so the user leaves through hangup.
        Toast.makeText(getApplicationContext(), getString(R.string.error_internet) + Integer.toString(status), Toast.LENGTH_SHORT).show();
        showHangupBtn();
    }

    @Override
    public void getRoomNumberFailed(int status, Throwable t) {
        Toast.makeText(getApplicationContext(), getString(R.string.error_internet) + Integer.toString(status), Toast.LENGTH_SHORT).show();
        showHangupBtn();
    }

    @Override
    public void inviteOtherUsersSuccess(JSONObject response) {
        inviteOtherUserSuccess(response);
    }

    @Override
    public void inviteOtherUsersFailed(int status, JSONObject object) {
        // A server-side invite failure goes to inviteOnFailure, which chooses a dialog or toast
        // from the error body.
        inviteOnFailure(object);
    }

    @Override
    public void inviteOtherUsersFailed(int status, Throwable t) {
        Toast.makeText(getApplicationContext(), getString(R.string.error_internet) + Integer.toString(status), Toast.LENGTH_SHORT).show();
        enableHangupBtn();
    }

    @Override
    public void incomingcallAnswerSuccess(JSONObject response) {
        // Answering takes two requests: incomingcallAnswer, then incomingcallPersonStartAnswer,
        // whose response carries the session credentials used by joinPersonChat.
        mDialingFunction.incomingcallPersonStartAnswer(roomName);
    }

    @Override
    public void incomingcallAnswerFailed(int status, JSONObject object) {
        // A failed answer only shows a toast; the screen stays with the in-call controls already
        // shown.
        Toast.makeText(getApplicationContext(), getString(R.string.error_internet) + Integer.toString(status), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void incomingcallAnswerFailed(int status, Throwable t) {
        Toast.makeText(getApplicationContext(), getString(R.string.error_internet) + Integer.toString(status), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void incomingcallRefuseSuccess(JSONObject response) {
        // The server accepted the refusal, so the screen can close.
        refuseCallCloseUI();
    }

    @Override
    public void incomingcallRefuseFailed(int status, JSONObject object) {
        Toast.makeText(getApplicationContext(), getString(R.string.error_internet) + Integer.toString(status), Toast.LENGTH_SHORT).show();
        // The refuse button is made clickable again so the user can retry.
        refuseCallBtnClickable();
    }

    @Override
    public void incomingcallRefuseFailed(int status, Throwable t) {
        Toast.makeText(getApplicationContext(), getString(R.string.error_internet) + Integer.toString(status), Toast.LENGTH_SHORT).show();
        refuseCallBtnClickable();
    }

    @Override
    public void incomingcallGroupStartAnswerSuccess(JSONObject response) {
        // The group-answer reply carries the session credentials and opens the group session.
        joinGroupChat(response);
    }

    @Override
    public void incomingcallGroupStartAnswerFailed(int status, JSONObject object) {
        Toast.makeText(getApplicationContext(), getString(R.string.error_internet) + Integer.toString(status), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void incomingcallGroupStartAnswerFailed(int status, Throwable t) {
        Toast.makeText(getApplicationContext(), getString(R.string.error_internet) + Integer.toString(status), Toast.LENGTH_SHORT).show();

    }

    @Override
    public void incomingcallPersonStartAnswerSuccess(JSONObject response) {
        // The second step of a one-to-one answer opens the session with the credentials returned.
        joinPersonChat(response);
    }

    @Override
    public void incomingcallPersonStartAnswerFailed(int status, JSONObject object) {
        Toast.makeText(getApplicationContext(), getString(R.string.error_internet) + Integer.toString(status), Toast.LENGTH_SHORT).show();

    }

    @Override
    public void incomingcallPersonStartAnswerFailed(int status, Throwable t) {
        Toast.makeText(getApplicationContext(), getString(R.string.error_internet) + Integer.toString(status), Toast.LENGTH_SHORT).show();

    }

    @Override
    public void dialingHangupSuccess(JSONObject response) {
        // Clears the stored group keys before closeAfterHangup, which clears them too and then
        // closes the screen.
        settings.edit().putString("room_name", "").apply();
        settings.edit().putString("group_calling_number", "").apply();
        closeAfterHangup(response);
    }

    @Override
    public void dialingHangupFailed(int status, JSONObject object) {
        Toast.makeText(getApplicationContext(), getString(R.string.error_internet) + Integer.toString(status), Toast.LENGTH_SHORT).show();
        // Both hangup failure callbacks show the status code and then close locally, through the
        // private dialingHangupFailed.
        dialingHangupFailed();
    }

    @Override
    public void dialingHangupFailed(int status, Throwable t) {
        Toast.makeText(getApplicationContext(), getString(R.string.error_internet) + Integer.toString(status), Toast.LENGTH_SHORT).show();
        dialingHangupFailed();
    }

    @Override
    public void unreadCountClearSuccess(JSONObject responseJSON) {

    }

    @Override
    public void unreadCountClearFailed(int status, JSONObject object) {

    }

    @Override
    public void unreadCountClearFailed(int resultCode, Throwable t) {

    }
}
