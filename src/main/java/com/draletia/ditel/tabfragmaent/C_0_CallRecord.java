/*
 * Shows the call records stored in Realm and lets the user open a contact action dialog on a
 * record or delete it with a long press. Each build of the list first copies the id, device id,
 * name and image of the contact with the same phoneNum onto the record, then hands all records to
 * a new adapter. The fragment gives ContactFunction its context, preferences and itself as
 * listener, so ContactFunction can call refreshCallRecordListView and receives forwarded activity
 * results. Row 0 shows the last record in the Realm results, and the adapter, click and long click
 * all map positions with size - 1 - position.
 */
package com.draletia.ditel.tabfragmaent;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.draletia.ditel.API.ClearUnReadCountAPI;
import com.draletia.ditel.API.ResponseHandler;
import com.draletia.ditel.ContactData.C0CallRecordCallBack;
import com.draletia.ditel.ContactData.ContactFunction;
import com.draletia.ditel.Dialog.ShowContactActionDialog;
import com.draletia.ditel.Presenter.ClearUnreadPresenter;
import com.draletia.ditel.R;
import com.draletia.ditel.RealmObject.CallRecordRealmObject;
import com.draletia.ditel.RealmObject.ContactRealmObject;
import com.draletia.ditel.entity.ContactBean;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：顯示通話紀錄Fragment
 * 透過 CallRecordRealm Model 來顯示通話紀錄
 */
public class C_0_CallRecord extends Fragment implements C0CallRecordCallBack{

    private View view;
    private Toolbar mToolbar;
    private ListView callRecordListView;

    private Context context;
    private MyAdapter adapter;

    private SharedPreferences preferences;
    private ResponseHandler responseHandler;
    private String  myPhoneNumber;

    private final String TAG = this.getClass().getSimpleName();

    private Boolean isAddingContact = false;
    private Boolean isEditingContact = false;
    private ContactBean isAddingCbean;
    private Boolean isAddingFavorite = false;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ContactFunction reads the same "Account_Data" preferences as this fragment.
        preferences = getContext().getSharedPreferences("Account_Data", Context.MODE_PRIVATE);
        // 注入 Context
        ContactFunction.getInstance().setmContext(getContext());
        // 注入 preferences
        ContactFunction.getInstance().setPreferences(preferences);
        // 注入 listener
        ContactFunction.getInstance().setC0Listener(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.c_0_callrecord, container, false);
        initialView();
        setClickHandler();
        return view;
    }

    /**
     * Each resume rebuilds the list, gives ContactFunction this fragment's context again and asks
     * the server presenter to clear the missed-call count.
     */
    @Override
    public void onResume() {
        super.onResume();
        //需要讓 Adapter 、listView 知道 數據是動態改變的
        createContentView();
        ContactFunction.getInstance().setmContext(getContext());
        // 清空未接的數字
        new ClearUnreadPresenter(new ClearUnReadCountAPI(), new ResponseHandler(context), context).clearUnReadMissedCallCount();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 引入通訊錄的 onActivityResult
        ContactFunction.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void refreshCallRecordListView() {
        createContentView();
    }

    //主要用來初始化元件(UI)的部分
    private void initialView(){
        context = getContext();
        mToolbar = view.findViewById(R.id.c_0_callrecord_toolbar);
        callRecordListView = view.findViewById(R.id.c_0_callrecord_callrecordlv);
        preferences = getActivity().getSharedPreferences("Account_Data", Context.MODE_PRIVATE);

        // Set Toolbar
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
        mToolbar.setTitle(getString(R.string.c_0_call_record));
        // An empty string is used when no phone number has been stored.
        myPhoneNumber = preferences.getString("User_PhoneNumber", "");

        responseHandler = new ResponseHandler(getContext());
    }

    //透過 Adapter 建立 通話紀錄要顯示的 view
    private void createContentView(){
        adapter = new MyAdapter();
        // The results handed to the adapter come from this instance, so it must stay open while
        // the list shows them.
        Realm myRealm = Realm.getDefaultInstance();
        RealmResults<CallRecordRealmObject> callRecord = myRealm.where(CallRecordRealmObject.class).findAll();
        RealmResults<ContactRealmObject> contactRealmObjects = myRealm.where(ContactRealmObject.class).findAll();
        if(callRecord != null && contactRealmObjects != null) {
            for (int i = 0; i < callRecord.size(); i++) {
                CallRecordRealmObject callRecordRealmObject = callRecord.get(i);
                // A record whose phoneNum matches no contact keeps the name, id and image it
                // already has.
                ContactRealmObject contactRealmObject = myRealm.where(ContactRealmObject.class).equalTo("phoneNum", callRecord.get(i).getPhoneNum()).findFirst();
                if (contactRealmObject != null) {
                    // Each matched record is written in its own transaction.
                    myRealm.beginTransaction();
                    callRecordRealmObject.setId(contactRealmObject.getId());
                    callRecordRealmObject.setFriendDeviceId(contactRealmObject.getFriendDeviceId());
                    callRecordRealmObject.setContactName(contactRealmObject.getContactName());
                    callRecordRealmObject.setImageURL(contactRealmObject.getImageURL());
                    myRealm.commitTransaction();
                }
            }
        }

        adapter.setCallRecord(callRecord);
        callRecordListView.setAdapter(adapter);
    }

    //點擊通話紀錄顯示聯絡人動作對話框,長按則刪除紀錄
    private void setClickHandler(){

        callRecordListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                Realm realm = Realm.getDefaultInstance();
                List<CallRecordRealmObject> callRecords = realm.where(CallRecordRealmObject.class).findAll();
                ContactBean cbean = new ContactBean();
                // The tapped row maps to the reversed index; with 5 records, row 0 reads index 4,
                // the last one stored.
                cbean.setPhoneNum( callRecords.get(callRecords.size() - 1 - position).getPhoneNum());
                cbean.setContactName(callRecords.get(callRecords.size() - 1 - position).getContactName());
                cbean.setId(callRecords.get(callRecords.size() - 1 - position).getId());
                cbean.setImageURL(callRecords.get(callRecords.size() - 1 - position).getImageURL());
                // Closing is possible here because cbean holds plain copied values, not Realm
                // objects.
                realm.close();

                // The dialog's edit callbacks go to the matching editContact overload, with or
                // without a phone number.
                ShowContactActionDialog mShowContactActionDialog = new ShowContactActionDialog(getContext(), cbean.getId(), cbean.getPhoneNum(), new ShowContactActionDialog.OnDialogClickListener() {
                    @Override
                    public void editContactData(String id) {
                        editContact(id);
                    }

                    @Override
                    public void editContactData(String id, String phoneNumber) {
                        editContact(id, phoneNumber);
                    }

                });

                mShowContactActionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        Log.i(TAG, "ShowContactActionDialog: onDismiss: ");
                        // After the dialog closes, the records are read again and the adapter is
                        // notified, so changes made through the dialog appear.
                        RealmResults<CallRecordRealmObject> callRecord = Realm.getDefaultInstance().where(CallRecordRealmObject.class).findAll();
                        adapter.setCallRecord(callRecord);
                        adapter.notifyDataSetChanged();

                    }
                });
                mShowContactActionDialog.show();
            }
        });


        //長按通話紀錄後刪除
        callRecordListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.c_0_delete_call_record)).setMessage(getString(R.string.c_0_do_you_sure_delete_this_call_record))
                        .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Realm realm = Realm.getDefaultInstance();
                                RealmResults<CallRecordRealmObject> callRecord = realm.where(CallRecordRealmObject.class).findAll();
                                //刪除紀錄
                                realm.beginTransaction();
                                // Uses the same reversed index as the adapter, so the deleted
                                // record is the one shown in the pressed row; createContentView
                                // then rebuilds the list.
                                callRecord.get(callRecord.size() - 1 - position).deleteFromRealm();
                                realm.commitTransaction();
                                createContentView();
                            }
                        })
                        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();

                // Returning true consumes the long press, so the item click does not fire as well.
                return true;
            }
        });
    }





    /**
     * A new holder is filled for every row and is not stored on the view.
     */
    class Holder{
        TextView callingNameTxw;
        TextView callingNumberTxw;
        TextView callingTimeTxw;
        ImageView callingInfoImg;
    }

    // 用來顯示通話名單的 Adapter
    private class MyAdapter extends BaseAdapter {

        /**
         * Empty until setCallRecord is called, so getCount returns 0 before the first build.
         */
        private List<CallRecordRealmObject> callRecordList = new ArrayList<>();

        private void setCallRecord(List<CallRecordRealmObject> callRecord){
            this.callRecordList = callRecord;
        }

        @Override
        public int getCount() {
            return callRecordList.size();
        }   //用來設置Adapter裡設置的Item數目

        @Override
        public Object getItem(int position) {
            return callRecordList.get(position);
        }   //返回需要顯示在ListView裡面的數據源中的某一項

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            LayoutInflater myInflater = LayoutInflater.from(getContext());
            Holder mHolder = new Holder();
            // A new row is inflated on every call; convertView is not reused.
            convertView = myInflater.inflate(R.layout.c_0_custom_listview, null);

            mHolder.callingNameTxw = convertView.findViewById(R.id.c_customlistview_name);
            mHolder.callingNumberTxw = convertView.findViewById(R.id.c_customlistview_number);
            mHolder.callingTimeTxw = convertView.findViewById(R.id.c_customlistview_calltime);
            mHolder.callingInfoImg = convertView.findViewById(R.id.c_customlistview_infoimg);

            // 如果通話紀錄沒有 contactName 顯示未知號碼
            if(!"".equals(callRecordList.get(getCount() - 1 - position).getContactName())){
                // Rows are reversed: with 3 records, row 0 shows index 2 and row 2 shows index 0;
                // an empty contactName shows the unknown-number label.
                mHolder.callingNameTxw.setText(callRecordList.get(getCount() - 1 - position).getContactName());
            }else{
                mHolder.callingNameTxw.setText(getString(R.string.c_0_unknown_number));
            }

            mHolder.callingNumberTxw.setText(callRecordList.get(getCount() - 1 - position).getPhoneNum());
            mHolder.callingTimeTxw.setText(callRecordList.get(getCount() - 1 - position).getTime());

            return convertView;
        }   //根據索引，返回每項索引對應的View對象,在這裡需要將數據源的數據依次填充到item的子view中
    }

    /**
     * Opens D_1_AddEditNewContacts with request code 5555 and passes both the id and the phone
     * number; the result comes back through onActivityResult to ContactFunction.
     */
    private void editContact(String id, String phoneNumber){
        Intent intent = new Intent();
        intent.setClass(getActivity(), D_1_AddEditNewContacts.class);
        intent.putExtra("id" , id);
        intent.putExtra("phoneNumber" , phoneNumber);
        startActivityForResult(intent,5555);
    }

    /**
     * Same as the two-argument form, but only the id is passed.
     */
    private void editContact(String id){
        Intent intent = new Intent();
        intent.setClass(getActivity(), D_1_AddEditNewContacts.class);
        intent.putExtra("id" , id);
        startActivityForResult(intent,5555);
    }

}
