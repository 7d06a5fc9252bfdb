/*
 * Keeps the local Realm contact store in step with the server's contact API and drives the screens
 * that show contacts and call records. Results from the add/edit screen enter through
 * onActivityResult, which shows a progress dialog, raises an operation flag and sends an add or
 * update request. The shared JSON handler then re-fetches the full contact list on a success
 * message. storeContactToRealm merges that list, deletes local contacts the server no longer
 * lists, links matching call records and notifies the registered callbacks. One shared instance
 * holds the hosts, preferences, callbacks, pending contact and flags, so setPreferences and a
 * context must be set before any request is built.
 */
package com.draletia.ditel.ContactData;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.draletia.ditel.Conf.Conf;
import com.draletia.ditel.Conf.DeviceConf;
import com.draletia.ditel.R;
import com.draletia.ditel.RealmObject.CallRecordRealmObject;
import com.draletia.ditel.RealmObject.ContactRealmObject;
import com.draletia.ditel.entity.ContactBean;
import com.draletia.ditel.tabfragmaent.D_1_AddEditNewContacts;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import io.realm.Realm;
import io.realm.RealmResults;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
    本Fucntion為連結ServerAPI所用 方法皆為使用Server連連結方式
 */

public class ContactFunction {
    private final String TAG                = getClass().getSimpleName();

    /**
     * Created by getInstance on first use and shared by every caller, so the fields below persist
     * between screens.
     */
    private static ContactFunction instance;

    /**
     * UI hosts for toasts and dialogs: mContext is tried first, then the fragment, then the
     * activity. The request methods read app_name from mContext directly, so it must be set before
     * any request.
     */
    private Activity                mActivity;
    private Fragment                mFragment;
    private Context                 mContext;

    /**
     * Optional listeners; each is checked for null before use, so unset ones are skipped.
     */
    private B1MessageViewCallBack   b1CallBack;
    private C0CallRecordCallBack    c0CallBack;
    private D0ContactsCallBack      d0Callback;

    /**
     * Rewritten by genParams on every request from preferences, with DeviceConf as the fallback
     * when a stored value is empty.
     */
    private String                  fcm_token_uuid;
    private String                  device_udid;
    private String                  myPhoneNumber;

    // 做為編輯的判別
    private Boolean isAddingContact     = false;
    /**
     * Each flag is raised before a request and lowered by storeContactToRealm once the re-fetched
     * list arrives. Add and favorite clear when a stored contact's phone number matches
     * addingCbean; edit and delete clear at the end of the merge.
     */
    private Boolean isEditingContact    = false;
    private Boolean isAddingFavorite    = false;
    private Boolean isDeletingContact   = false;

    /**
     * The contact waiting for a server id; it is found again by phone number because
     * genContactBean leaves the id unset, and it is replaced with an empty bean once matched.
     */
    private ContactBean addingCbean;

    private SharedPreferences   preferences;
    private ProgressDialog      progressDialog;

    /**
     * Operation codes read only by genParams, not HTTP status codes; ALWAYS_GET_ALL_CONTACTS
     * builds the same three identity params as GET_ALL_CONTACTS.
     */
    private static final int ALWAYS_GET_ALL_CONTACTS    = 0;
    private static final int GET_ALL_CONTACTS           = 1111;
    private static final int ADD_CONTACT                = 2222;
    private static final int UPDATE_CONTACT             = 3333;
    private static final int DELETE_CONTACT             = 4444;

    public void setB1Listener(B1MessageViewCallBack listener) {
        b1CallBack = listener;
    }
    public void setC0Listener(C0CallRecordCallBack listener) {
        c0CallBack = listener;
    }
    public void setD0Listener(D0ContactsCallBack listener) {
        d0Callback = listener;
    }

    public void setmContext(Context mContext) {
        this.mContext = mContext;
    }
    public void setmActivity(Activity mActivity) {
        this.mActivity = mActivity;
    }
    public void setmFragment(Fragment mFragment) {
        this.mFragment = mFragment;
    }

    /**
     * Must be set before any request, since both genParams overloads read uuid, udid and
     * User_PhoneNumber from it.
     */
    public void setPreferences(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /**
     * Creates the shared instance on the first call and returns that same instance afterwards.
     */
    public static ContactFunction getInstance() {
        if (instance == null) {
            instance = new ContactFunction();
        }
        return instance;
    }

    /**
     * Set by the caller before deleteContactFromServer, so that the merge after the re-fetch
     * dismisses the progress dialog and clears the flag.
     */
    public void setIsDeletingContact(Boolean isDeletingContact) {
        this.isDeletingContact = isDeletingContact;
    }

    /**
     * Handles only request code 5555; any other code is ignored. The edit, add and favorite cases
     * read extras from data, so data must be non-null for them.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 5555) {
            switch (resultCode) {
                // 編輯
                case D_1_AddEditNewContacts.CONTACT_EDIT:
                    Log.i(TAG, "onActivityResult: " + 0);
                    showProgressDialog();
                    String id                   = data.getExtras().getString("id", "");
                    String afterContactName     = data.getExtras().getString("afterContactName", "");
                    String afterContactNumber   = data.getExtras().getString("afterContactNumber", "");
                    // Raised before the request so that storeContactToRealm, after the re-fetch,
                    // refreshes the call record list and dismisses the dialog.
                    isEditingContact = true;
                    ContactBean editingCbean    = new ContactBean();
                    editingCbean.setId(id);
                    editingCbean.setContactName(afterContactName);
                    editingCbean.setPhoneNum(afterContactNumber);

                    updateContactData(editingCbean);
                    break;

                //新增
                case D_1_AddEditNewContacts.CONTACT_ADD_WITHOUT_FAVORITE:
                    Log.i(TAG, "onActivityResult: " + 1);
                    showProgressDialog();
                    String newContactName   = data.getExtras().getString("afterContactName", "");
                    String newContactNumber = data.getExtras().getString("afterContactNumber", "");
                    // Kept in a field because the reply carries no direct link back to this bean;
                    // the merge finds it again by phone number.
                    addingCbean             = genContactBean(newContactName, newContactNumber);
                    isAddingContact = true;
                    addContactToServer(addingCbean);
                    break;

                // 刪除
                case D_1_AddEditNewContacts.CONTACT_NOCHANGE:
                    // Only refreshes the call record list; no request is sent and no dialog is
                    // shown.
                    if (c0CallBack != null)
                        c0CallBack.refreshCallRecordListView();
                    break;

                // 加入最愛
                case D_1_AddEditNewContacts.CONTACT_ADD_WITH_FAVORITE:
                    Log.i(TAG, "onActivityResult: " + 4);
                    showProgressDialog();
                    String afterReceivedName   = data.getExtras().getString("afterContactName", "");
                    String afterReceivedNumber = data.getExtras().getString("afterContactNumber", "");
                    addingCbean = genContactBean(afterReceivedName, afterReceivedNumber);
                    // Same as the plain add, but the merge also marks the matched contact as
                    // favourite in Realm.
                    isAddingFavorite = true;
                    addContactToServer(addingCbean);
                    break;

                default:
                    break;
            }
        }
    }

    // 取得所有聯絡人
    public synchronized void getAllContacts() {
        // The String overload looks up a Realm contact with an empty id, but the GET case never
        // reads that row.
        RequestParams rParams = genParams("", GET_ALL_CONTACTS);
        Log.d(TAG, "rParams: " + rParams.toString());
        Log.d(TAG, "getAllContacts: " + Conf.api_url +"/contacts?");
        AsyncHttpClient client = Conf.asyncHttpClientfactory();
        // Same header and retry setup in every request method: apn_sandbox for a staging URL, org
        // when the app name string is not Ditel, and up to 20 retries with a 10000 ms timeout.
        if (Conf.api_url.contains("staging")){
            client.addHeader("apn_sandbox", "mobile");
        }
        if(!"Ditel".equals( mContext.getString(R.string.app_name))) {
            client.addHeader("org", "tiwe");
        }
        client.setMaxRetriesAndTimeout(20, 10000);
        // Asynchronous: synchronized only covers building and enqueuing the request. The reply
        // goes to jsonResponseHandler, which stores the returned list in Realm.
        client.get(Conf.api_url + "/contacts",rParams, jsonResponseHandler);
    }

    // 新增好友聯絡人至Server
    public void addContactToServer(ContactBean contact) {
        // Sends friend_alias and friend_phone_number from the bean; the new contact's id only
        // comes back through the later full-list fetch.
        RequestParams rParams = genParams(contact, ADD_CONTACT);
        Log.d(TAG, "rParams: " + rParams.toString());
        Log.d(TAG, "addContactToServer: " + Conf.api_url +"/contacts/send_friend_request?");
        AsyncHttpClient client = Conf.asyncHttpClientfactory();
        if (Conf.api_url.contains("staging")) {
            client.addHeader("apn_sandbox", "mobile");
        }
        if(!"Ditel".equals(mContext.getString(R.string.app_name))) {
            client.addHeader("org", "tiwe");
        }
        client.setMaxRetriesAndTimeout(20, 10000);
        client.post(Conf.api_url + "/contacts/send_friend_request",rParams, jsonResponseHandler);
    }

    // 更新好友聯絡人資料至Server
    public void updateContactData(ContactBean cBean) {
        // The id goes into both the URL path and the params. Only friend_alias is sent as the
        // changed field, so the phone number in the bean is not sent.
        RequestParams rParams = genParams(cBean, UPDATE_CONTACT);
        Log.i(TAG, "rParams: " + rParams.toString());
        Log.i(TAG, "updateContactData: " + Conf.api_url + "/contacts/" + cBean.getId());
        AsyncHttpClient client = Conf.asyncHttpClientfactory();
        if (Conf.api_url.contains("staging")) {
            client.addHeader("apn_sandbox", "mobile");
        }
        if(!"Ditel".equals(mContext.getString(R.string.app_name))) {
            client.addHeader("org", "tiwe");
        }
        client.setMaxRetriesAndTimeout(20, 10000);
        client.patch(Conf.api_url + "/contacts/" + cBean.getId(), rParams, jsonResponseHandler);
    }

    // 刪除聯絡人至Server
    public void deleteContactFromServer(String contactId) {
        // Builds params from the Realm contact with this id, so that contact must still be stored
        // locally when this is called.
        RequestParams rParams = genParams(contactId, DELETE_CONTACT);
        Log.i(TAG, "rParams: " + rParams.toString());
        Log.i(TAG, "deleteContactFromServer: " + Conf.api_url + "/contacts/" + contactId);
        AsyncHttpClient client = Conf.asyncHttpClientfactory();
        if (Conf.api_url.contains("staging")) {
            client.addHeader("apn_sandbox", "mobile");
        }
        if(!"Ditel".equals(mContext.getString(R.string.app_name))) {
            client.addHeader("org", "tiwe");
        }
        client.setMaxRetriesAndTimeout(20, 10000);
        // A success message makes the shared handler re-fetch the list, and the merge then deletes
        // the local row if the returned list no longer has its id.
        client.delete(Conf.api_url + "/contacts/" + contactId, rParams, jsonResponseHandler);
    }


    // method for Handler | 以下方法為於Handler中被執行
    public void getAllContactsFromHandler() {
        // Uses its own handler: unlike jsonResponseHandler, a message reply only shows a toast and
        // dismisses the dialog and never starts another fetch.
        RequestParams rParams = genParams("", ALWAYS_GET_ALL_CONTACTS);
        Log.i(TAG, "rParams: " + rParams.toString());
        Log.i(TAG, "getAllContactsFromHandler: " + Conf.api_url +"/contacts?" + rParams.toString());
        AsyncHttpClient client = Conf.asyncHttpClientfactory();
        if (Conf.api_url.contains("staging")) {
            client.addHeader("apn_sandbox", "mobile");
        }
        if(!"Ditel".equals( mContext.getString(R.string.app_name))) {
            client.addHeader("org", "tiwe");
        }
        client.setMaxRetriesAndTimeout(20, 10000);
        client.get(Conf.api_url + "/contacts", rParams, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.d(TAG, "getAllContactsFromHandler: onSuccess:\n" + response);
                if (response.optJSONArray("contacts") != null) {
                    JSONArray contacts = response.optJSONArray("contacts");
                    if (contacts != null) {
                        storeContactToRealm(contacts);
                    } else {
                        dismissProgressDialog();
                    }
                } else if (response.optString("message") != null) {
                    showToast(response.optString("message"));
                    dismissProgressDialog();
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject errorResponse) {
                dismissProgressDialog();
                if (mContext != null) {
                    Toast.makeText(mContext, mContext.getString(R.string.error_internet), Toast.LENGTH_LONG).show();
                } else if (mActivity != null) {
                    Toast.makeText(mActivity, mActivity.getString(R.string.error_internet), Toast.LENGTH_LONG).show();
                }
                Log.d(TAG, "網路連線問題" + Integer.toString(statusCode) + "\n" + error);
            }
        });
    }


    // 共用的回應處理 依回傳的contacts或message決定後續動作
    JsonHttpResponseHandler jsonResponseHandler = new JsonHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            Log.d(TAG, "onSuccess:\n" + response);
            if (response.optJSONArray("contacts") != null) {
                JSONArray contacts = response.optJSONArray("contacts");
                if (contacts != null) {
                    storeContactToRealm(contacts);
                } else {
                    dismissProgressDialog();
                }
            } else if (response.optString("message") != null) {
                showToast(response.optString("message"));
                if (response.optString("message").contains("成功")) {
                    getAllContacts();
                } else if (response.optString("message").contains("已經加入")) {
                    showToast("" + response.opt("message"));
                    dismissProgressDialog();
                    return;
                } else {
                    dismissProgressDialog();
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject errorResponse) {
            Log.d(TAG, "網路連線問題" + Integer.toString(statusCode) + " " + errorResponse);
            dismissProgressDialog();
            if (mContext != null) {
                Toast.makeText(mContext, mContext.getString(R.string.error_internet), Toast.LENGTH_LONG).show();
            } else if (mActivity != null) {
                Toast.makeText(mActivity, mActivity.getString(R.string.error_internet), Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Reads identity values afresh on each call: uuid and udid from preferences, falling back to
     * DeviceConf when empty, plus the user's phone number. If uuid or the phone number is null,
     * the params stay empty. Example: ADD_CONTACT for stored id X sends phone_number, uuid and
     * udid, plus friend_alias and friend_phone_number taken from X's Realm row.
     */
    private RequestParams genParams(String contactId, int method) {
        RequestParams rParams;
        fcm_token_uuid          = preferences.getString("uuid", "");
        device_udid             = preferences.getString("udid", "");

        if ("".equals(fcm_token_uuid)) {
            fcm_token_uuid = DeviceConf.getInstance().getFcm_token();
        }

        if ("".equals(device_udid)) {
            device_udid = DeviceConf.getInstance().getAndroid_udid();
        }

        myPhoneNumber           = preferences.getString("User_PhoneNumber", "");

        // Opened and closed within this call; the add, update and delete cases read the looked-up
        // row, so it must exist for them.
        Realm                   paramsRealm = Realm.getDefaultInstance();
        ContactRealmObject      myContactObject = paramsRealm
                .where(ContactRealmObject.class).equalTo("id", contactId).findFirst();
        rParams = new RequestParams();
        if ((fcm_token_uuid != null) && (myPhoneNumber != null)) {
            switch (method) {
                case GET_ALL_CONTACTS       :
                    rParams.put("phone_number"          , myPhoneNumber);
                    rParams.put("uuid"                  , fcm_token_uuid);
                    rParams.put("udid"                  , device_udid);
                    break;
                case ADD_CONTACT            :
                    rParams.put("phone_number"          , myPhoneNumber);
                    rParams.put("uuid"                  , fcm_token_uuid);
                    rParams.put("udid"                  , device_udid);
                    rParams.put("friend_alias"          , myContactObject.getContactName());
                    rParams.put("friend_phone_number"   , myContactObject.getPhoneNum());
                    break;
                case UPDATE_CONTACT         :
                    rParams.put("phone_number"          , myPhoneNumber);
                    rParams.put("uuid"                  , fcm_token_uuid);
                    rParams.put("udid"                  , device_udid);
                    rParams.put("friend_alias"          , myContactObject.getContactName());
                    rParams.put("id"                    , myContactObject.getId());
                    break;
                case DELETE_CONTACT         :
                    rParams.put("phone_number"          , myPhoneNumber);
                    rParams.put("uuid"                  , fcm_token_uuid);
                    rParams.put("udid"                  , device_udid);
                    rParams.put("id"                    , myContactObject.getId());
                    break;
                // Falls through to default, which does nothing, so the result matches
                // GET_ALL_CONTACTS.
                case ALWAYS_GET_ALL_CONTACTS:
                    rParams.put("phone_number"          , myPhoneNumber);
                    rParams.put("uuid"                  , fcm_token_uuid);
                    rParams.put("udid"                  , device_udid);
                default:break;
            }
        }
        paramsRealm.close();
        return rParams;
    }

    /**
     * Same rules as the String overload, but the friend fields come from the given bean instead of
     * Realm, so a contact not yet stored can be sent.
     */
    private RequestParams genParams(ContactBean contact, int method) {
        RequestParams rParams;
        fcm_token_uuid          = preferences.getString("uuid", "");
        device_udid             = preferences.getString("udid", "");

        if ("".equals(fcm_token_uuid)) {
            fcm_token_uuid = DeviceConf.getInstance().getFcm_token();
        }

        if ("".equals(device_udid)) {
            device_udid = DeviceConf.getInstance().getAndroid_udid();
        }

        myPhoneNumber           = preferences.getString("User_PhoneNumber", "");
        rParams = new RequestParams();
        if ((fcm_token_uuid != null) && (myPhoneNumber != null)) {
            switch (method) {
                case GET_ALL_CONTACTS       :
                    rParams.put("phone_number"          , myPhoneNumber);
                    rParams.put("uuid"                  , fcm_token_uuid);
                    rParams.put("udid"                  , device_udid);
                    break;
                case ADD_CONTACT            :
                    rParams.put("phone_number"          , myPhoneNumber);
                    rParams.put("uuid"                  , fcm_token_uuid);
                    rParams.put("udid"                  , device_udid);
                    rParams.put("friend_alias"          , contact.getContactName());
                    rParams.put("friend_phone_number"   , contact.getPhoneNum());
                    break;
                case UPDATE_CONTACT         :
                    rParams.put("phone_number"          , myPhoneNumber);
                    rParams.put("uuid"                  , fcm_token_uuid);
                    rParams.put("udid"                  , device_udid);
                    rParams.put("friend_alias"          , contact.getContactName());
                    rParams.put("id"                    , contact.getId());
                    break;
                case DELETE_CONTACT         :
                    rParams.put("phone_number"          , myPhoneNumber);
                    rParams.put("uuid"                  , fcm_token_uuid);
                    rParams.put("udid"                  , device_udid);
                    rParams.put("id"                    , contact.getId());
                    break;
                case ALWAYS_GET_ALL_CONTACTS:
                    rParams.put("phone_number"          , myPhoneNumber);
                    rParams.put("uuid"                  , fcm_token_uuid);
                    rParams.put("udid"                  , device_udid);
                default:break;
            }
        }
        return rParams;
    }
    // 產生ContactBean
    public ContactBean genContactBean(String displayName, String phoneNumber) {
        ContactBean cBean = new ContactBean();
        cBean.setContactName(displayName);
        cBean.setPhoneNum(phoneNumber);
        cBean.setFavorite(false);
        return cBean;
    }
    // update 通話紀錄
    private void addContactModifyCallRecordList(ContactRealmObject tempContact) {
        Realm realm = Realm.getDefaultInstance();
        RealmResults<CallRecordRealmObject> tempCallRecordList = realm
                .where(CallRecordRealmObject.class).equalTo("phoneNum", tempContact.getPhoneNum()).findAll();
        if (tempCallRecordList != null ) {
            for (int i = 0; i < tempCallRecordList.size(); i++) {
                realm.beginTransaction();
                tempCallRecordList.get(i).setContactName(tempContact.getContactName());
                tempCallRecordList.get(i).setFriendDeviceId(tempContact.getFriendDeviceId());
                tempCallRecordList.get(i).setId(tempContact.getId());
                realm.commitTransaction();
            }
        }
        realm.close();
        progressDialog.dismiss();
        if (b1CallBack != null)
            b1CallBack.refreshRoomDisplayName();
    }

    /**
     * Detaches call records from a contact by blanking name, friend device id and id on every
     * record whose id is contactId; the records themselves are kept.
     */
    public void modifyCallRecordList(String contactId) {
        Realm realm = Realm.getDefaultInstance();
        RealmResults<CallRecordRealmObject> tempCallRecordList = realm
                .where(CallRecordRealmObject.class).equalTo("id", contactId).findAll();
        if (tempCallRecordList != null ) {
            // Walks from the last index down, so if the id-filtered results drop a record once its
            // id is blanked, the indices still to be visited do not shift.
            for (int i = tempCallRecordList.size() - 1; i >= 0; i--) {
                realm.beginTransaction();
                tempCallRecordList.get(i).setContactName("");
                tempCallRecordList.get(i).setFriendDeviceId("");
                tempCallRecordList.get(i).setId("");
                realm.commitTransaction();
            }
        }
        realm.close();
    }

    /**
     * Expects the contact to be in Realm; storeContactToRealm calls it right after storing that
     * contact.
     */
    private void addFavoriteContact(String contactId) {
        Realm realm = Realm.getDefaultInstance();
        ContactRealmObject tempContact = realm.where(ContactRealmObject.class).equalTo("id", contactId).findFirst();
        realm.beginTransaction();
        tempContact.setFavorite(true);
        realm.commitTransaction();
        realm.close();
    }
    // Store Contact To Realm
    private void storeContactToRealm(JSONArray contacts) {
        Realm realm = Realm.getDefaultInstance();
        try {
            if (contacts.length() > 0) {
                for (int i = 0; i < contacts.length() ; i++) {
                    ContactRealmObject tempContactRealm = realm.where(ContactRealmObject.class).equalTo("id", contacts.getJSONObject(i).optString("id")).findFirst();
                    // Creates an unmanaged object holding only the id and copies it in; the
                    // managed row is fetched again by id on the next query before its fields are
                    // set.
                    if (tempContactRealm == null) {
                        tempContactRealm = new ContactRealmObject();
                        tempContactRealm.setId(contacts.getJSONObject(i).optString("id"));
                        realm.beginTransaction();
                        realm.copyToRealm(tempContactRealm);
                        realm.commitTransaction();
                    }
                    tempContactRealm = realm.where(ContactRealmObject.class).equalTo("id", contacts.getJSONObject(i).optString("id")).findFirst();
                    // Every listed field is overwritten from the reply; optString leaves an empty
                    // string for any missing key.
                    realm.beginTransaction();
                    tempContactRealm.setDeviceId(contacts.getJSONObject(i).optString("device_id"));
                    tempContactRealm.setFriendDeviceId(contacts.getJSONObject(i).optString("friend_device_id"));
                    tempContactRealm.setContactName(contacts.getJSONObject(i).optString("friend_alias"));
                    tempContactRealm.setState(contacts.getJSONObject(i).optString("state"));
                    tempContactRealm.setApprovedAt(contacts.getJSONObject(i).optString("approved_at"));
                    tempContactRealm.setCreatedAt(contacts.getJSONObject(i).optString("created_at"));
                    tempContactRealm.setUpdatedAt(contacts.getJSONObject(i).optString("updated_at"));
                    tempContactRealm.setPhoneNum(contacts.getJSONObject(i).optString("friend_phone_number"));
                    tempContactRealm.setImageURL(contacts.getJSONObject(i).optString("friend_avatar_url"));
                    realm.commitTransaction();

                    // Finishes a pending add: once a stored contact has the same phone number as
                    // addingCbean, its call records are linked and the bean is reset, so later
                    // rows cannot match again.
                    if ((isAddingContact) && (addingCbean.getPhoneNum().equals(tempContactRealm.getPhoneNum()))) {
                        addContactModifyCallRecordList(tempContactRealm);
                        isAddingContact = false;
                        addingCbean = new ContactBean();
                    } else if ((isAddingFavorite) && (addingCbean.getPhoneNum().equals(tempContactRealm.getPhoneNum()))) {
                        addContactModifyCallRecordList(tempContactRealm);
                        addFavoriteContact(tempContactRealm.getId());
                        isAddingFavorite = false;
                        addingCbean = new ContactBean();
                    }
                }
                // 刪除Server已不存在的聯絡人
                RealmResults<ContactRealmObject> realmContacts = realm.where(ContactRealmObject.class).findAll();
                // Removes local contacts whose id is absent from the reply. Each check scans the
                // whole array, so the cost grows with local count times reply size, and walking
                // downward keeps unvisited indices stable as rows are deleted.
                for (int y = realmContacts.size() - 1; y >= 0; y --) {
                    boolean isGhostData = true;
                    for (int x = 0; x < contacts.length(); x++ ) {
                        if (realmContacts.get(y).getId().equals(contacts.getJSONObject(x).optString("id"))) {
                            isGhostData = false;
                        }
                    }
                    if (isGhostData) {
                        realm.beginTransaction();
                        realmContacts.get(y).deleteFromRealm();
                        realm.commitTransaction();
                    }
                }
            } else {
                // 將所有Contact From Realm Delete
                realm.beginTransaction();
                realm.where(ContactRealmObject.class).findAll().deleteAllFromRealm();
                realm.commitTransaction();
            }
        } catch (JSONException e) {
            dismissProgressDialog();
            e.printStackTrace();
        }
        Log.i(TAG, "storeContactToRealm: " + realm.where(ContactRealmObject.class).findAll().toString());
        realm.close();

        if (d0Callback != null) {
            d0Callback.refreshContactListView();
        }
        if (b1CallBack != null) {
            b1CallBack.refreshRoomDisplayName();
        }
        // Edit and delete end here because their re-fetch has no pending contact to match; add and
        // favorite end in addContactModifyCallRecordList instead.
        if (isEditingContact) {
            if (c0CallBack != null)
                c0CallBack.refreshCallRecordListView();
            dismissProgressDialog();
            isEditingContact = false;
        } else if (isDeletingContact) {
            isDeletingContact = false;
            dismissProgressDialog();
        }
    }
    // Tost |用此顯示
    private void showToast(String message) {
        if (mContext != null) {
            Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
        } else if (mFragment != null) {
            Toast.makeText(mFragment.getActivity(), message, Toast.LENGTH_LONG).show();
        } else if (mActivity != null) {
            Toast.makeText(mActivity, message, Toast.LENGTH_LONG).show();
        }
    }
    // Toast Progress Dialog |呼叫執行畫面
    public void showProgressDialog() {
        if (mContext != null) {
            progressDialog = ProgressDialog.show(mContext, "",
                    mContext.getString(R.string.data_processing), true);
        } else if (mFragment != null) {
            progressDialog = ProgressDialog.show(mFragment.getActivity(), "",
                    mFragment.getString(R.string.data_processing), true);
        } else if (mActivity != null) {
            progressDialog = ProgressDialog.show(mActivity, "",
                    mActivity.getString(R.string.data_processing), true);
        }
    }
    // Dismiss Progress Dialog |防止畫面無關閉
    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
