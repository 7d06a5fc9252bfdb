/*
 * Lets the user pick contacts for a group chat or group call. initialView shows detached copies of
 * all contacts in a toggle list. addSelectedContacts rebuilds addedList from the adapter's toggle
 * flags. Both action buttons first pass checkAdded, then join the added numbers with
 * addedPhoneNumbers before handing off to TextRoom or A_1_VideoConnect. The Realm instance opened
 * in initialView serves both the contact lookup and the call-record write in groupCall.
 */
package com.draletia.ditel.tabfragmaent;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.draletia.ditel.API.TextRoom;
import com.draletia.ditel.Adapter.AddContact_listAdapter;
import com.draletia.ditel.Adapter.AddedContact_ExpandListAdapter;
import com.draletia.ditel.R;
import com.draletia.ditel.RealmObject.CallRecordRealmObject;
import com.draletia.ditel.RealmObject.ContactRealmObject;
import com.draletia.ditel.RealmObject.RoomMemberRealmObject;
import com.draletia.ditel.util.DateUtil;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

/**
 * Multi-chat: the user toggles contacts in the list and adds them, then opens a group chat or
 * starts a group call with the added numbers. Nothing happens while no one is added.
 */
public class A_0_MultiChat_select extends AppCompatActivity {

    private Toolbar mToolbar;
    private ExpandableListView addedExpandListView;
    private ListView contactsListView;
    private Button addBtn, groupChatBtn, groupCallBtn;

    private Realm myRealm;
    /**
     * Position i of contactsList and position i of the adapter's isAddedList refer to the same
     * contact, and addSelectedContacts relies on that pairing.
     */
    private List<ContactRealmObject> contactsList;
    private AddContact_listAdapter contactAdapter;
    /**
     * The adapter holds this same list object, so the list must be changed in place with clear and
     * add; assigning a new list would leave the adapter showing the old one.
     */
    private List<RoomMemberRealmObject> addedList = new ArrayList<>();
    private AddedContact_ExpandListAdapter addedAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_0_multichat_select);

        initialView();
    }

    private void initialView() {
        myRealm = Realm.getDefaultInstance();

        mToolbar = findViewById(R.id.a_0_multichat_select_toolbar);
        addedExpandListView = findViewById(R.id.a_0_multichat_select_added_expandlistview);
        contactsListView = findViewById(R.id.a_0_multichat_select_contacts_listview);
        addBtn = findViewById(R.id.a_0_multichat_select_add_btn);
        groupChatBtn = findViewById(R.id.a_0_multichat_select_groupchat_btn);
        groupCallBtn = findViewById(R.id.a_0_multichat_select_groupcall_btn);

        mToolbar.setTitle(getString(R.string.a_0_multichat_select_title));
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        mToolbar.setNavigationIcon(R.drawable.ic_left_arrow);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Detached copies: the adapter sizes its toggle array once from this list, so the list
        // must not change under it.
        contactsList = myRealm.copyFromRealm(myRealm.where(ContactRealmObject.class).findAll());
        // Glide.with(this) ties image loading to this activity's lifecycle, so loads stop when the
        // activity is destroyed.
        contactAdapter = new AddContact_listAdapter(this, Glide.with(this), contactsList);
        contactsListView.setAdapter(contactAdapter);

        addedAdapter = new AddedContact_ExpandListAdapter(this, Glide.with(this), addedList);
        addedExpandListView.setAdapter(addedAdapter);
        // Opens the first group, so the added members are visible without a tap.
        addedExpandListView.expandGroup(0);

        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addSelectedContacts();
            }
        });

        groupChatBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkAdded()) {
                    // The group room is requested with the comma-joined numbers of all added
                    // members.
                    TextRoom.createTextRoomFromAPI(A_0_MultiChat_select.this, addedPhoneNumbers());
                }
            }
        });

        groupCallBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkAdded()) {
                    groupCall();
                }
            }
        });
    }

    /**
     * Rebuilds the added list from the rows whose add toggle is on.
     */
    private void addSelectedContacts() {
        // Only the exact string "true" counts as selected; null, "false" or any other value leaves
        // the row out.
        String[] isAddedList = contactAdapter.getIsAddedList();
        // Clearing first rebuilds the list from the current toggles. Pressing add twice with rows
        // 0 and 2 on gives two members, not four.
        addedList.clear();
        for (int i = 0; i < isAddedList.length; i++) {
            if ("true".equals(isAddedList[i])) {
                ContactRealmObject contact = contactsList.get(i);
                RoomMemberRealmObject member = new RoomMemberRealmObject();
                member.setNickName(contact.getContactName());
                member.setPhoneNum(contact.getPhoneNum());
                member.setImageURL(contact.getImageURL());
                addedList.add(member);
            }
        }
        // The adapter is notified so the expandable list redraws with the new members, and the
        // group is expanded again so they show.
        addedAdapter.notifyDataSetChanged();
        addedExpandListView.expandGroup(0);
    }

    private boolean checkAdded() {
        if (addedList.isEmpty()) {
            Toast.makeText(this, getString(R.string.a_0_multichat_select_nobody_added), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * The added numbers as one comma-separated string, the form that marks a group room or call.
     */
    private String addedPhoneNumbers() {
        StringBuilder numbers = new StringBuilder();
        for (RoomMemberRealmObject member : addedList) {
            // A comma goes only between entries: members 0911, 0922 and 0933 give
            // "0911,0922,0933", and a single member gives no comma.
            if (numbers.length() > 0) {
                numbers.append(",");
            }
            numbers.append(member.getPhoneNum());
        }
        return numbers.toString();
    }

    private void groupCall() {
        String phoneNumbers = addedPhoneNumbers();

        // The call is recorded like every other outgoing call. Only a single added number can
        // match a contact; a comma-separated group keeps empty name and ids.
        String callName = "";
        String callId = "";
        String callUserId = "";
        ContactRealmObject contact = myRealm.where(ContactRealmObject.class)
            .equalTo("phoneNum", phoneNumbers).findFirst();
        // findFirst returns null when no stored contact has exactly this number string, and the
        // empty defaults are then kept.
        if (contact != null) {
            callName = contact.getContactName();
            callId = contact.getId();
            callUserId = contact.getFriendDeviceId();
        }
        // callRecord is a plain unmanaged object. copyToRealm stores a copy of it, which must
        // happen between beginTransaction and commitTransaction on this Realm.
        CallRecordRealmObject callRecord = new CallRecordRealmObject();
        callRecord.setPhoneNum(phoneNumbers);
        callRecord.setContactName(callName);
        callRecord.setId(callId);
        callRecord.setFriendDeviceId(callUserId);
        callRecord.setTime(DateUtil.formatCurrentDateToString());
        myRealm.beginTransaction();
        myRealm.copyToRealm(callRecord);
        myRealm.commitTransaction();

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The joined number string travels under the key "otherPhoneNumber", the same string that
        // was stored in the call record.
        bundle.putString("otherPhoneNumber", phoneNumbers);
        intent.putExtras(bundle);
        intent.setClass(this, A_1_VideoConnect.class);
        startActivity(intent);
    }
}
