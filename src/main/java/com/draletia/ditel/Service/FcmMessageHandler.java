/*
 * Turns each incoming FCM data bundle into one of four outcomes: a webhook alarm, a refused call,
 * an incoming voice call or a text message. sendNotification reads the extras and branches first
 * on whether the keyguard is locked, then on call_type, action and room_type. Each handler sets
 * notificationType and then calls checkUserSetting, which fills the shared soundUri and
 * vibratePattern fields that the notification builders read. Locked-screen paths show the call
 * screen or post notifications whatever the in-app state, while unlocked paths also weigh
 * foreground state, Setting_Notify and the chat currently open. Call invites are also stored in
 * Realm as call records.
 */
package com.draletia.ditel.Service;

import android.app.IntentService;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.draletia.ditel.Conf.AppForegroundStateManager;
import com.draletia.ditel.Conf.GlobalValue;
import com.draletia.ditel.MainActivity;
import com.draletia.ditel.R;
import com.draletia.ditel.RealmObject.CallRecordRealmObject;
import com.draletia.ditel.RealmObject.ChatRoomRealmObject;
import com.draletia.ditel.RealmObject.ContactRealmObject;
import com.draletia.ditel.tabfragmaent.A_1_VideoConnect;
import com.draletia.ditel.util.DateUtil;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.IOException;

import me.leolin.shortcutbadger.ShortcutBadger;

public class FcmMessageHandler extends IntentService {
    private static final String TAG = "FcmMessageHandler";
    /**
     * Type codes serve only as keys for the switch in checkUserSetting. The alarm codes pick the
     * ring tone when Setting_WebhookAlarm is ON and the message tone when it is OFF.
     */
    private static final int NOTIFICATION_WEBHOOK_ALARM_OFF = 41;
    private static final int NOTIFICATION_REFUSECALL = 3;
    private static final int NOTIFICATION_LATEST_NOTIFICATION = 5;
    private static final int NOTIFICATION_WEBHOOK_ALARM_ON = 40;
    private static final int NOTIFICATION_INCOMINGCALL = 1;
    private static final int NOTIFICATION_TEXTMESSAGE = 2;

    /**
     * Reassigned on every sendNotification call, so each handler reads the "Account_Data"
     * preferences fresh.
     */
    private SharedPreferences settings;
    /**
     * soundUri and vibratePattern are recomputed by checkUserSetting from notificationType. Set
     * notificationType and call checkUserSetting before building a notification, or values left by
     * an earlier intent in this service instance are reused.
     */
    private Uri soundUri ; // 總聲音檔
    /**
     * Holds the type last chosen by a handler; checkUserSetting switches on it. Its initial 0
     * matches no case, which would leave both sound and vibration null.
     */
    private int notificationType = 0; // 判斷是哪種通知 做對應到相應提示音
    private long[] vibratePattern ;
    /**
     * Android vibration arrays alternate wait and buzz times in ms, starting with a wait. Here six
     * pairs of 500 ms off and 1000 ms on give 9000 ms in all.
     */
    private long[] voicechatVibrate = {500 , 1000,500,1000,500,1000,500,1000,500,1000,500,1000};
    /**
     * Waits 100, buzzes 500, pauses 200, buzzes 750 and waits 250, for 1800 ms in all.
     */
    private long[] textchatVibrate = {100,500,200,750,250};

    public FcmMessageHandler() {
        // The string names the worker thread that IntentService uses to run onHandleIntent one
        // intent at a time.
        super("FcmMessageHandler");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Runs once per service instance, not per intent. The screen-bright, wakeup-causing lock
        // turns the display on, and the 15000 ms timeout releases it without an explicit release
        // call.
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        PowerManager.WakeLock wakeLock = pm.newWakeLock((PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP), "");
        wakeLock.acquire(15000);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.i(TAG, "onHandleIntent: ");

        Bundle extras = intent.getExtras();
        // Per the existing note, isEmpty forces the Bundle to unparcel. A bundle with no extras
        // posts nothing, but the receiver's wake lock is still released below.
        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
            sendNotification(extras);
        }

        // Release the wake lock provided by the WakefulBroadcastReceiver.
        FcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    private void sendNotification(Bundle extras) {
        Log.i(TAG, "sendNotification: " + extras);

        // Defaults are written before any handler reads Setting_* keys. apply updates the
        // in-memory map at once, so the reads that follow see the new values.
        settings = getSharedPreferences("Account_Data", MODE_PRIVATE);
        checkUserSettingInitial();

        String ditelName = getString(R.string.app_name);
        String body = extras.getString("body");
        String action = extras.getString("action");
        String phoneNumber = extras.getString("phone_number");
        String chatroomName = extras.getString("room_name");
        String roomType = extras.getString("room_type");
        String callType = extras.getString("call_type");
        String badge = extras.getString("badge");
        // textContent and body hold the same "body" extra. Handlers treat textContent containing
        // "-" as a group call room and body as the text to display.
        String textContent = extras.getString("body");

        // When present, badge must be decimal integer text, because Integer.parseInt throws on
        // anything else.
        if (badge != null) {
            ShortcutBadger.applyCount(getApplicationContext(), Integer.parseInt(badge));
        }

        // Joins the three fields with colons, for example "invite", "123", "r1" gives
        // "invite:123:r1". Any field equal to "" gives "", while a missing (null) field is
        // concatenated as the text "null".
        String callingDetail = ("".equals(action) || "".equals(phoneNumber) || "".equals(chatroomName))
                ? "" : (action + ":" + phoneNumber + ":" + chatroomName);

        // The first matching condition wins, in the order alarm call_type, refuse action,
        // voice_chat room type, send_message action. Bundles that match none post nothing.
        KeyguardManager km = (KeyguardManager)getSystemService(KEYGUARD_SERVICE);

        //建構通知
        if (km.inKeyguardRestrictedInputMode()) {
            // 鎖螢中 //
            if ("alarm".equals(callType)) {
                screenOFFGetWebhookAlarm(ditelName, body, textContent, callingDetail, phoneNumber);
            } else if ("refuse".equals(action)) {
                screenOFFGetRefuseCall(ditelName, phoneNumber);
            } else if ("voice_chat".equals(roomType)) {
                screenOFFGetIncomingCall(action, chatroomName, phoneNumber, textContent, callingDetail);
            } else if ("send_message".equals(action)) {
                screenOFFGetTextNotification(ditelName, body, chatroomName, phoneNumber);
            }
        } else {
            // 解鎖狀態 // 判斷前背景 or 在哪個畫面 //
            if ("alarm".equals(callType)) {
                screenONGetWebhookAlarm(ditelName, body, textContent, phoneNumber, callingDetail);
            } else if ("refuse".equals(action)) {
                screenONGetRefuseCall(ditelName, phoneNumber);
            } else if ("voice_chat".equals(roomType)) {
                screenONGetIncomingCall(action, chatroomName, textContent, phoneNumber, callingDetail);
            } else if ("send_message".equals(action)) {
                screenONGetTextNotification(ditelName, body, chatroomName, phoneNumber);
            }
        }
    }

    private void screenOFFGetWebhookAlarm(String ditelName, String body, String textContent, String callingDetail, String phoneNumber) {
        // Setting_WebhookAlarm defaults to "ON" when absent. With it ON, a body without "-" shows
        // the full-screen call UI as an alarm; one with "-" shows nothing.
        if ("ON".equals(settings.getString("Setting_WebhookAlarm","ON"))) {
            notificationType = NOTIFICATION_WEBHOOK_ALARM_ON;
            checkUserSetting();
            if(textContent == null || !textContent.contains("-")){
                showIncomingCallCustomUI(callingDetail, phoneNumber, "YES", textContent);
            }
        } else {
            notificationType = NOTIFICATION_WEBHOOK_ALARM_OFF;
            checkUserSetting();
            // With alarms OFF, the alarm arrives as an ordinary persistent notification using the
            // message tone.
            sendWebhookAlarmTextNotification(ditelName, body);
        }
    }

    private void screenONGetWebhookAlarm(String ditelName, String body, String textContent, String phoneNumber, String callingDetail) {
        // While unlocked, an ON alarm opens the call activity directly rather than through a
        // notification. calling_detail is also saved to preferences for later reads.
        if ("ON".equals(settings.getString("Setting_WebhookAlarm","ON"))) {
            notificationType = NOTIFICATION_WEBHOOK_ALARM_ON;
            checkUserSetting();
            if(textContent == null || !textContent.contains("-")){
                Intent actionIntent = new Intent();
                actionIntent.setClass(getApplication(), A_1_VideoConnect.class);
                actionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                actionIntent.putExtra("calling_detail", callingDetail);
                actionIntent.putExtra("is_alarm", "YES");
                actionIntent.putExtra("text_content", textContent);
                settings.edit().putString("calling_detail",callingDetail).apply();
                startActivity(actionIntent);
            }
        } else {
            // 在前景
            if (AppForegroundStateManager.getInstance().isAppInForeground()) {
                // 提醒 ON
                if ("ON".equals(settings.getString("Setting_Notify",""))) {
                    // 在 Chat Room 就直接收新訊息
                    if (GlobalValue.getInstance().isInTextDialogFragment()) {
                        notificationType = NOTIFICATION_WEBHOOK_ALARM_OFF;
                        checkUserSetting();
                        // Inside a chat screen, only a sound and a fixed 500 ms buzz are given,
                        // with no notification. soundUri is null when Setting_Ring is OFF, which
                        // skips playback.
                        if (soundUri != null) {
                            try {
                                MediaPlayer player = new MediaPlayer();
                                player.setDataSource(getApplicationContext(), soundUri);
                                player.prepare();
                                player.start();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        Vibrator vibrator = (Vibrator) getApplicationContext().getSystemService(VIBRATOR_SERVICE);
                        vibrator.vibrate(500); // 0.5秒震動

                    } else {//既不在chatroom
                        // 不是來自 現在正在聊天的人的新訊息
                        if (!GlobalValue.getInstance().getNowInChatNumber().equals(phoneNumber)) {
                            notificationType = NOTIFICATION_WEBHOOK_ALARM_OFF;
                            checkUserSetting();
                            sendWebhookAlarmTextNotification(ditelName, body);

                        }
                    }
                }
            } else {// 在背景
                if (!GlobalValue.getInstance().getNowInChatNumber().equals(phoneNumber)) {
                    notificationType = NOTIFICATION_WEBHOOK_ALARM_OFF;
                    checkUserSetting();
                    sendWebhookAlarmTextNotification(ditelName, body);
                }
            }
        }
    }

    private void screenOFFGetIncomingCall(String action, String chatroomName, String phoneNumber, String textContent, String callingDetail){
        // 收到接聽電話
        if ("invite".equals(action)) {
            notificationType = NOTIFICATION_INCOMINGCALL;
            checkUserSetting();
            // Every invite is logged as a call record before the group or one-to-one split.
            setCallRecord(phoneNumber);
            // 群組電話只記下房間 其餘顯示來電畫面
            if(textContent != null && textContent.contains("-")){
                settings.edit().putString("room_name",textContent).apply();
                settings.edit().putString("group_calling_number",chatroomName).apply();
            } else {
                showIncomingCallCustomUI(callingDetail, phoneNumber, "NO", textContent);
            }
        }
    }

    /**
     * Unlike the locked path, this never calls checkUserSetting. Nothing in this method reads
     * soundUri or vibratePattern.
     */
    private void screenONGetIncomingCall(String action, String chatroomName, String textContent, String phoneNumber, String callingDetail){
        if ("invite".equals(action)) {
            setCallRecord(phoneNumber);
            // 群組電話只記下房間 其餘顯示來電畫面
            if(textContent != null && textContent.contains("-")){
                settings.edit().putString("room_name",textContent).apply();
                settings.edit().putString("group_calling_number",chatroomName).apply();
            } else {
                Intent actionIntent = new Intent();
                actionIntent.setClass(getApplication(), A_1_VideoConnect.class);
                actionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                actionIntent.putExtra("calling_detail", callingDetail);
                actionIntent.putExtra("is_alarm", "NO");
                actionIntent.putExtra("text_content", textContent);
                settings.edit().putString("calling_detail",callingDetail).apply();
                startActivity(actionIntent);
            }
        }
    }

    /**
     * Clears the group-call keys written by an earlier invite, so a refused group call leaves no
     * stale room.
     */
    private void screenOFFGetRefuseCall(String ditelName, String phoneNumber){
        settings.edit().putString("room_name","").apply();
        settings.edit().putString("group_calling_number","").apply();
        // 顯示"未接來電"
        notificationType = NOTIFICATION_REFUSECALL;
        checkUserSetting();
        sendRefuseNotification(ditelName, phoneNumber);

        // 用來關閉電話接聽頁
        Intent i = new Intent("refuse");
        sendBroadcast(i);
    }

    /**
     * The "refuse" broadcast goes out whatever the settings say. The notification appears only
     * with Setting_Notify ON in the foreground, and always in the background.
     */
    private void screenONGetRefuseCall(String ditelName, String phoneNumber){

        // Same clearing and broadcast as the locked path, but the broadcast is sent before the
        // foreground check, so it is never suppressed.
        settings.edit().putString("room_name","").apply();
        settings.edit().putString("group_calling_number","").apply();
        notificationType = NOTIFICATION_REFUSECALL;
        checkUserSetting();
        // 用來關閉電話接聽頁
        Intent i = new Intent("refuse");
        sendBroadcast(i);
        // 在前景
        if (AppForegroundStateManager.getInstance().isAppInForeground()) {
            if ("ON".equals(settings.getString("Setting_Notify",""))) {
                sendRefuseNotification(ditelName, phoneNumber);
            }
        } else {
            sendRefuseNotification(ditelName, phoneNumber);
        }

    }
    private void screenOFFGetTextNotification(String ditelName, String body, String chatroomName, String phoneNumber){
        // Locked screen always posts the message notification, whatever Setting_Notify or the open
        // chat.
        notificationType = NOTIFICATION_TEXTMESSAGE;
        checkUserSetting();
        sendTextNotification(ditelName, body, chatroomName, phoneNumber);
    }

    private void screenONGetTextNotification(String ditelName, String body, String chatroomName, String phoneNumber){
        // 在前景
        if (AppForegroundStateManager.getInstance().isAppInForeground()) {
            // 提醒 ON
            if ("ON".equals(settings.getString("Setting_Notify",""))) {
                // 在 Chat Room 就直接收新訊息 //
                if (GlobalValue.getInstance().isInTextDialogFragment()) {
                    notificationType = NOTIFICATION_TEXTMESSAGE;
                    checkUserSetting();

                    //播放音效
                    if (soundUri != null) {
                        try {
                            MediaPlayer player = new MediaPlayer();
                            player.setDataSource(getApplicationContext(), soundUri);
                            player.prepare();
                            player.start();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    //讓手機震動
                    Vibrator vibrator = (Vibrator) getApplicationContext().getSystemService(VIBRATOR_SERVICE);
                    vibrator.vibrate(500); // 0.5秒震動

                    // 聊天室尚不存在時 通知更新新訊息
                    final Realm realm = Realm.getDefaultInstance();
                    // Looks up the room by name. The count is read before realm.close, because the
                    // results cannot be used once the instance is closed.
                    RealmResults<ChatRoomRealmObject> allRooms = realm.where(ChatRoomRealmObject.class).findAll();
                    RealmResults<ChatRoomRealmObject> queryRoom = allRooms.where().equalTo("roomName", chatroomName).findAll();
                    int roomCount = queryRoom.size();
                    realm.close();

                    // Only when no room with this name exists yet is "newMessage" broadcast, so
                    // listeners can refresh and show the new room.
                    if(roomCount == 0){
                        Intent intent = new Intent("newMessage");
                        sendBroadcast(intent);
                    }

                } else {//既不在chatroom
                    // 不是來自 現在正在聊天的人的新訊息
                    if (!GlobalValue.getInstance().getNowInChatNumber().equals(phoneNumber)) {
                        notificationType = NOTIFICATION_TEXTMESSAGE;
                        checkUserSetting();
                        sendTextNotification(ditelName, body, chatroomName, phoneNumber);
                    }
                }
            }
        } else {// 在背景
            // In the background, Setting_Notify is not checked; only a message from the currently
            // open chat number is suppressed.
            if (!GlobalValue.getInstance().getNowInChatNumber().equals(phoneNumber)) {
                notificationType = NOTIFICATION_TEXTMESSAGE;
                checkUserSetting();
                sendTextNotification(ditelName, body, chatroomName, phoneNumber);
            }
        }
    }
    private void screenOFFGetLatestNotification(){
        // Only selects the type; this method reads no settings and posts nothing.
        notificationType = NOTIFICATION_LATEST_NOTIFICATION;
    }

    private void screenONGetLatestNotification(){
        // 在前景
        if (AppForegroundStateManager.getInstance().isAppInForeground()) {
            // 提醒 ON
            if ("ON".equals(settings.getString("Setting_Notify",""))) {
                // Selects the type and loads sound and vibration, but posts no notification
                // itself.
                notificationType = NOTIFICATION_LATEST_NOTIFICATION;
                checkUserSetting();
            } else {
                settings.edit().putString("","").apply();
            }
        } else {// 在背景
            notificationType = NOTIFICATION_LATEST_NOTIFICATION;
            checkUserSetting();

        }
    }


    private void checkUserSetting() {

        Uri alarmSound = null;
        long[] alarmVibrate = null;
        switch (notificationType){
            case NOTIFICATION_WEBHOOK_ALARM_ON:
                alarmSound = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.incomingcall);
                alarmVibrate = voicechatVibrate;
                break;
            case NOTIFICATION_WEBHOOK_ALARM_OFF:
            case NOTIFICATION_LATEST_NOTIFICATION:
                alarmSound = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.message);
                alarmVibrate = textchatVibrate;
                break;
            case NOTIFICATION_INCOMINGCALL:
                alarmSound = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.incomingcall);
                alarmVibrate = voicechatVibrate;
                break;
            case NOTIFICATION_TEXTMESSAGE:
            case NOTIFICATION_REFUSECALL:
                alarmSound = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.message);
                alarmVibrate = textchatVibrate;
                break;
        }

        String ringType = settings.getString("Setting_Ring","");
        // Any Setting_Ring value other than "OFF", including "", keeps the sound. The same rule
        // applies to Setting_Vibrate below.
        soundUri = "OFF".equals(ringType) ? null : alarmSound;

        String vibrateType = settings.getString("Setting_Vibrate","");
        vibratePattern = "OFF".equals(vibrateType) ? null : alarmVibrate;

        String ledType = settings.getString("Setting_LED","");
        if("OFF".equals(ledType)){

        }

    }

    // 顯示來電畫面
    private void showIncomingCallCustomUI(String callingDetail, String phoneNumber, String isAlarm, String textContent) {
        Intent intent = new Intent();
        // Started from the application context, which requires FLAG_ACTIVITY_NEW_TASK. setFlags
        // below replaces any other flags.
        intent.setClass(getApplicationContext(), A_1_VideoConnect.class);

        intent.putExtra("calling_detail", callingDetail);
        // The caller's phone number travels under the "roomName" key.
        intent.putExtra("roomName", phoneNumber);
        intent.putExtra("is_alarm", isAlarm);
        intent.putExtra("text_content", textContent);

        // Showing over the lock screen and turning the screen on are window flags, which
        // A_1_VideoConnect sets on its own window.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Stores calling_detail in preferences as well as in the extra, so it can be read from
        // either place.
        settings.edit().putString("calling_detail",callingDetail).apply();
        getApplicationContext().startActivity(intent);
    }

    private void sendRefuseNotification(String ditelName, String phoneNumber) {
        // Has a sound but no vibration pattern. Its fixed id 0 makes each refusal replace the
        // previous one.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                                                .setSmallIcon(R.drawable.ditel_logo)
                                                .setContentTitle(ditelName)
                                                .setContentText(phoneNumber + getString(R.string.fcm_canceled_call))
                                                .setAutoCancel(true)
                                                .setSound(soundUri)
                                                .setCategory(NotificationCompat.CATEGORY_CALL)
                                                .setLargeIcon(BitmapFactory.decodeResource(getResources (), R.mipmap.btn_hang_off));

        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.notify(0, builder.build());
    }

    private void sendTextNotification(String ditelName, String body, String roomName, String phoneNumbers) {
        Log.i(TAG, "sendTextNotification: " + ditelName + "; " + body + "; " + roomName + "; " + phoneNumbers);

        Intent actionIntent = new Intent();
        // SINGLE_TOP with CLEAR_TOP reuses an existing MainActivity at the top of the stack.
        // contactName and MemberPhoneNumbers both carry the sender's number.
        actionIntent.setClass(getApplication(), MainActivity.class);
        actionIntent.putExtra("chatRoomName", roomName);
        actionIntent.putExtra("contactName", phoneNumbers);
        actionIntent.putExtra("MemberPhoneNumbers", phoneNumbers);
        actionIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_CANCEL_CURRENT replaces the previous pending intent, so tapping
        // opens the newest message's room.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, actionIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                                                .setSmallIcon(R.drawable.ditel_logo)
                                                .setContentTitle(ditelName)
                                                .setContentText(body)
                                                .setAutoCancel(true)
                                                .setVibrate(vibratePattern)
                                                .setSound(soundUri)
                                                .setPriority(NotificationCompat.PRIORITY_MAX)
                                                .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                                                .setContentIntent(pendingIntent);
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Fixed id 1: a newer message replaces the earlier notification rather than stacking.
        manager.notify(1, builder.build());
    }

    private void sendWebhookAlarmTextNotification(String ditelName, String body) {
        Log.i(TAG, "sendTextNotification: " + ditelName + "; " + body);

        Intent actionIntent = new Intent();
        // The content intent wraps an Intent with no target. setAutoCancel(false) keeps the alarm
        // in the shade after it is tapped.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, actionIntent, 0);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ditel_logo)
                .setContentTitle(ditelName)
                .setContentText(body)
                .setAutoCancel(false)
                .setVibrate(vibratePattern)
                .setSound(soundUri)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                .setContentIntent(pendingIntent);
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Shares id 2 with sendLatestNotification, so each replaces the other.
        manager.notify(2, builder.build());
    }

    private void sendLatestNotification(String ditelName, String body) {
        Log.i(TAG, "sendLatestNotification: " + ditelName + "; " + body);

        Intent actionIntent = new Intent();
        // Built the same way as the webhook alarm notification and posted under the same id 2.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, actionIntent, 0);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ditel_logo)
                .setContentTitle(ditelName)
                .setContentText(body)
                .setAutoCancel(false)
                .setVibrate(vibratePattern)
                .setSound(soundUri)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                .setContentIntent(pendingIntent);
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.notify(2, builder.build());
    }

    private void setCallRecord(String phoneNumber){
        // 抓手機名字 輸入CallRecordRealmObject
        final Realm realm = Realm.getDefaultInstance();

        String nowCallingName = "";
        String nowCallingId = "";
        String nowFriendDeviceId = "";
        // Takes the first contact with this number. An unknown caller is recorded with empty name,
        // id and device id.
        ContactRealmObject contact = realm.where(ContactRealmObject.class).equalTo("phoneNum", phoneNumber).findFirst();
        if (contact != null) {
            nowCallingName = contact.getContactName();
            nowCallingId = contact.getId();
            nowFriendDeviceId = contact.getFriendDeviceId();
        }

        CallRecordRealmObject callRecord = new CallRecordRealmObject();
        callRecord.setPhoneNum(phoneNumber);
        callRecord.setContactName(nowCallingName);
        callRecord.setId(nowCallingId);
        callRecord.setFriendDeviceId(nowFriendDeviceId);
        callRecord.setTime(DateUtil.formatCurrentDateToString());

        // Realm writes must happen inside a transaction. copyToRealm inserts a new row for each
        // invite, including repeats from the same caller.
        realm.beginTransaction();
        realm.copyToRealm(callRecord);// Persist your data in a transaction
        realm.commitTransaction();
        realm.close();
    }

    private void checkUserSettingInitial(){

        // If even one of the four keys is missing, all four are set to ON, which overwrites any of
        // them that already existed.
        if(!settings.contains("Setting_Notify") || !settings.contains("Setting_Ring") || !settings.contains("Setting_Vibrate") || !settings.contains("Setting_LED")) {
            final SharedPreferences.Editor editor = settings.edit();

            editor.putString("Setting_Notify", "ON");
            editor.putString("Setting_Ring", "ON");
            editor.putString("Setting_Vibrate", "ON");
            editor.putString("Setting_LED", "ON");
            editor.apply();
        }
    }

}
