package com.draletia.ditel.API;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.draletia.ditel.Conf.Conf;
import com.draletia.ditel.R;
import com.draletia.ditel.RealmObject.ChatRoomRealmObject;
import com.draletia.ditel.RealmObject.ContactRealmObject;
import com.draletia.ditel.RealmObject.RoomMemberRealmObject;
import com.draletia.ditel.tabfragmaent.B_1_MessageVIew;
import com.draletia.ditel.util.DateUtil;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import io.realm.Realm;
import io.realm.RealmList;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Chat rooms from the backend. A room is stored in Realm with the members other than the user
 * (memberPhoneNumber joins their numbers with commas); its messages come later from the chat
 * database node UsersChat/<room>, which B_0_Textdialog and B_1_MessageVIew keep in step.
 */
public class TextRoom {

    public static final String TAG = TextRoom.class.getCanonicalName();

    /**
     * Creates (or gets back) the room of the user and phoneNumber (several numbers separated by
     * commas make a group room), stores it, writes its chat database node and opens it.
     */
    public static void createTextRoomFromAPI(final Context context, String phoneNumber) {
        RequestParams rParams = new RequestParams();
        rParams.put("phone_number", getMyPhoneNumber(context));
        rParams.put("members", phoneNumber);
        Log.i(TAG, "createTextRoomFromAPI: " + Conf.api_url + "/chat_rooms?" + rParams.toString());

        createClient(context).post(Conf.api_url + "/chat_rooms", rParams, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                JSONObject chatRoom = response.optJSONObject("chat_room");
                if (chatRoom == null) {
                    return;
                }
                // a room this device holds already has its chat database node
                if (storeRoom(context, chatRoom)) {
                    writeRoomNode(context, chatRoom);
                }
                openRoom(context, chatRoom.optString("name"));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Log.d(TAG, "createTextRoomFromAPI onFailure: " + statusCode + errorResponse);
                Toast.makeText(context, context.getString(R.string.error_internet) + Integer.toString(statusCode), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.d(TAG, "createTextRoomFromAPI onFailure: " + statusCode + responseString);
                Toast.makeText(context, context.getString(R.string.error_internet) + Integer.toString(statusCode), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Lists the user's rooms and stores those Realm does not hold yet: every such room when
     * roomName is null, else only the room of that name.
     */
    public static void getRoomNameFromAPI(final String roomName, final Context context) {
        RequestParams rParams = new RequestParams();
        rParams.put("phone_number", getMyPhoneNumber(context));

        createClient(context).get(Conf.api_url + "/chat_rooms", rParams, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                JSONArray chatRooms = response.optJSONArray("chat_rooms");
                if (chatRooms == null) {
                    return;
                }
                for (int i = 0; i < chatRooms.length(); i++) {
                    JSONObject chatRoom = chatRooms.optJSONObject(i);
                    if (chatRoom != null && (roomName == null || roomName.equals(chatRoom.optString("name")))) {
                        storeRoom(context, chatRoom);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Log.d(TAG, "getRoomNameFromAPI onFailure: " + statusCode + errorResponse);
            }
        });
    }

    private static AsyncHttpClient createClient(Context context) {
        AsyncHttpClient client = Conf.asyncHttpClientfactory();
        if (Conf.api_url.contains("staging")) {
            client.addHeader("apn_sandbox", "mobile");
        }
        if (!"Ditel".equals(context.getString(R.string.app_name))) {
            client.addHeader("org", "tiwe");
        }
        client.setTimeout(20000);
        return client;
    }

    private static String getMyPhoneNumber(Context context) {
        return context.getSharedPreferences("Account_Data", Context.MODE_PRIVATE).getString("User_PhoneNumber", "");
    }

    private static String getLastDate(JSONObject chatRoom) {
        return chatRoom.isNull("last_date") ? DateUtil.genUnixTime() : chatRoom.optString("last_date");
    }

    /**
     * Adds the room to Realm unless it is there already; answers whether it was added. Members
     * are the numbers other than the user's own; a member who is a saved contact gets the
     * contact's name and image, and a room with one such member is shown by the contact's name,
     * any other room by its numbers.
     */
    private static boolean storeRoom(Context context, JSONObject chatRoom) {
        String roomName = chatRoom.optString("name");
        Realm realm = Realm.getDefaultInstance();
        if ("".equals(roomName) || realm.where(ChatRoomRealmObject.class).equalTo("roomName", roomName).findFirst() != null) {
            return false;
        }
        String myPhoneNumber = getMyPhoneNumber(context);

        ChatRoomRealmObject chatRoomRealmObject = new ChatRoomRealmObject();
        RealmList<RoomMemberRealmObject> memberList = chatRoomRealmObject.getMemberList();
        List<String> otherNumbers = new ArrayList<>();
        JSONArray members = chatRoom.optJSONArray("members");
        for (int i = 0; members != null && i < members.length(); i++) {
            JSONObject member = members.optJSONObject(i);
            String phoneNum = member == null ? "" : member.optString("phone_number");
            if ("".equals(phoneNum) || phoneNum.equals(myPhoneNumber)) {
                continue;
            }
            RoomMemberRealmObject roomMember = new RoomMemberRealmObject();
            roomMember.setPhoneNum(phoneNum);
            roomMember.setNickName(phoneNum);
            roomMember.setImageURL(member.optString("profile_image_url"));
            ContactRealmObject contact = realm.where(ContactRealmObject.class).equalTo("phoneNum", phoneNum).findFirst();
            if (contact != null) {
                roomMember.setNickName(contact.getContactName());
                roomMember.setImageURL(contact.getImageURL());
            }
            memberList.add(roomMember);
            otherNumbers.add(phoneNum);
        }

        String memberPhoneNumber = TextUtils.join(",", otherNumbers);
        String roomDisplayName = memberPhoneNumber;
        if (memberList.size() == 1 && memberList.get(0).getNickName() != null) {
            roomDisplayName = memberList.get(0).getNickName();
        }

        chatRoomRealmObject.setRoomName(roomName);
        chatRoomRealmObject.setRoomDisplayName(roomDisplayName);
        chatRoomRealmObject.setMemberPhoneNumber(memberPhoneNumber);
        chatRoomRealmObject.setLastDate(getLastDate(chatRoom));

        realm.beginTransaction();
        realm.copyToRealm(chatRoomRealmObject);
        realm.commitTransaction();
        return true;
    }

    /**
     * Writes RoomName, NickRoomName, Members (the user's number and the other members', joined by
     * commas) and LastDate under UsersChat/<room>; the chat screens sync a room only once its node
     * has these four children.
     */
    private static void writeRoomNode(Context context, JSONObject chatRoom) {
        List<String> memberNumbers = new ArrayList<>();
        memberNumbers.add(getMyPhoneNumber(context));
        JSONArray members = chatRoom.optJSONArray("members");
        for (int i = 0; members != null && i < members.length(); i++) {
            JSONObject member = members.optJSONObject(i);
            if (member != null && !memberNumbers.contains(member.optString("phone_number"))) {
                memberNumbers.add(member.optString("phone_number"));
            }
        }
        DatabaseReference roomRef = FirebaseDatabase.getInstance().getReference("UsersChat/" + chatRoom.optString("name"));
        roomRef.child("RoomName").setValue(chatRoom.optString("name"));
        roomRef.child("NickRoomName").setValue(chatRoom.optString("nick_name"));
        roomRef.child("Members").setValue(TextUtils.join(",", memberNumbers));
        roomRef.child("LastDate").setValue(getLastDate(chatRoom));
    }

    private static void openRoom(Context context, String roomName) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("chatRoomName", roomName);
        intent.putExtras(bundle);
        intent.setClass(context, B_1_MessageVIew.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
