/*
 * Lists the chat rooms stored in Realm that hold at least one message, sorted by lastDate
 * descending, and keeps those rooms in step with Firebase. When the view is built, each stored
 * room gets one value listener on "UsersChat/<roomName>". Each snapshot is copied into that room's
 * Realm object and its messages, and then checkData rebuilds the list. Listeners are kept in
 * roomListeners so that a refresh from MainActivity, or onDestroyView, removes them before
 * anything else happens. The Realm opened in initialview serves every callback and is closed in
 * onDestroyView.
 */
package com.draletia.ditel.tabfragmaent;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.draletia.ditel.API.TextRoom;
import com.draletia.ditel.Adapter.B_0_TextDialogAdapter;
import com.draletia.ditel.Conf.GlobalValue;
import com.draletia.ditel.MainActivity;
import com.draletia.ditel.R;
import com.draletia.ditel.RealmObject.ChatRoomRealmObject;
import com.draletia.ditel.RealmObject.MessageRealmObject;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class B_0_Textdialog extends Fragment {
    public static final String TAG = B_0_Textdialog.class.getName();
    private View view;
    private Context context;
    private Realm myRealm;
    /**
     * Detached copies of the rooms that have messages, in display order; the item click reads a
     * room name by position from this list, so it must be the same list the adapter was given.
     */
    private List<ChatRoomRealmObject> chatRoomObjects;
    private ListView listView;
    private B_0_TextDialogAdapter adapter;

    private DataSnapshot myDataSnapshot;
    // The room listeners added by setFirebaseDataChangeListener, so they can be removed again.
    private final Map<DatabaseReference, ValueEventListener> roomListeners = new HashMap<>();



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The inflated view is not attached here, because the fragment manager adds it to the
        // container itself.
        view = inflater.inflate(R.layout.b_0_textdialog, container, false);
        initialview();
        return view;
    }



    /**
     * Must run before any Firebase callback, since updateDataFromDB and checkData both use the
     * myRealm opened here.
     */
    private void initialview() {
        // initial
        context = getContext();
        // One Realm instance per view: listener callbacks and checkData use it, and onDestroyView
        // closes it.
        myRealm = Realm.getDefaultInstance();
        Toolbar mToolbar = view.findViewById(R.id.b_0_textdialog_toolbar);
        listView = view.findViewById(R.id.b_textdialog_listview1);



        //use to set toolbar, must have layout : android.support.v7.widget.Toolbar;
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
        mToolbar.setTitle("");

        // Listener For data Change From DB
        setFirebaseDataChangeListener();

        //Register the chat room listeners again when MainActivity asks for a refresh
        ((MainActivity) getActivity()).setFragmentRefreshListener(new MainActivity.FragmentRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh from MainActivity runs the registration again, so rooms stored since
                // then get listeners too. Once the view is gone, it waits for the next onCreateView.
                if (getView() != null) {
                    setFirebaseDataChangeListener();
                }
            }
        });


        //click go to MessageView Activity
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                //Bundle to pass the room name to the next Activity
                String roomName = chatRoomObjects.get(position).getRoomName();
                // Position indexes chatRoomObjects, which is the list createContentView passed to
                // the adapter, so the row and the room name match.
                Intent intent = new Intent();
                Bundle bundle = new Bundle();


                Log.i(TAG, "GetList onClick: " + chatRoomObjects.get(position).toString());
                Log.i(TAG, "GetList onClick: " + roomName);
                // B_1_MessageVIew receives the room under the key "chatRoomName".
                bundle.putString("chatRoomName", roomName);
                intent.putExtras(bundle);

                intent.setClass(getContext(), B_1_MessageVIew.class);
                startActivity(intent);
            }
        });
    }

    //use to set Listener to change data;
    private void setFirebaseDataChangeListener() {

        // The listeners of an earlier run are replaced, so each room has one.
        removeFirebaseDataChangeListeners();

        //get all locally stored chat rooms, then listen to each of them under UsersChat
        final RealmResults<ChatRoomRealmObject> results = myRealm.where(ChatRoomRealmObject.class).findAll();
        DatabaseReference firebaseDBRef;

        // A listener is registered for every stored room, including rooms with no messages that
        // checkData leaves out of the list.
        for (int i = 0; i < results.size(); i++) {

            //make chatRoomMessage data referance
            final ChatRoomRealmObject chatRoomRealmObject = results.get(i);

            // The path is built from the room name, so room "abc" is read from "UsersChat/abc".
            firebaseDBRef = FirebaseDatabase.getInstance().getReference("UsersChat/" + chatRoomRealmObject.getRoomName());
            // addValueEventListener returns the listener it was given, so the map keeps the exact
            // object that removeEventListener needs later.
            roomListeners.put(firebaseDBRef, firebaseDBRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {


                    // This runs once when the listener is registered and again on every change,
                    // and each run updates Realm and then reloads the list.
                    if (dataSnapshot != null) {
                        //update DB data
                        updateDataFromDB(dataSnapshot, chatRoomRealmObject.getRoomName());
                    }

                }

                // A cancelled read is not handled, so that room simply stops updating.
                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            }));


        }
    }

    /**
     * Detaches every registered listener and empties the map; a second call finds the map empty
     * and does nothing.
     */
    private void removeFirebaseDataChangeListeners() {
        for (Map.Entry<DatabaseReference, ValueEventListener> roomListener : roomListeners.entrySet()) {
            roomListener.getKey().removeEventListener(roomListener.getValue());
        }
        roomListeners.clear();
    }

    private void checkData() {

        RealmResults<ChatRoomRealmObject> results = myRealm.where(ChatRoomRealmObject.class).findAll();
        myRealm.beginTransaction();
        // lastDate is stored as the string copied from Firebase, so the rooms are ordered by
        // comparing those strings in descending order.
        RealmResults<ChatRoomRealmObject> sortData = results.sort("lastDate", Sort.DESCENDING);
        myRealm.commitTransaction();

        chatRoomObjects = new ArrayList<>();

        //skip chat rooms without messages
        for (int i = 0; i < sortData.size(); i++) {
            // Rooms with an empty message list are skipped; copyFromRealm detaches each kept room
            // so the list does not change when Realm later changes.
            if (!sortData.get(i).getMessageList().isEmpty())
                chatRoomObjects.add(myRealm.copyFromRealm(sortData.get(i)));
        }

        // A new adapter is built from the fresh list each time instead of notifying the old one.
        createContentView();

    }

    //set the adapter of the list
    private void createContentView() {
        adapter = new B_0_TextDialogAdapter(context, chatRoomObjects);
        listView.setAdapter(adapter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // What initialview set up for this view ends with it.
        removeFirebaseDataChangeListeners();
        // Listeners are removed first so that no callback reaches this Realm after it is closed.
        myRealm.close();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The GlobalValue flag is true only between onResume and onPause.
        GlobalValue.getInstance().setInTextDialogFragment(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        GlobalValue.getInstance().setInTextDialogFragment(true);
        TextRoom.getRoomNameFromAPI(null, context);
        // Reloads the list on every resume, so rooms and messages stored while the fragment was
        // hidden are shown.
        checkData();
    }

    /**
     * A room is updated only if the snapshot has LastDate, NickRoomName, RoomName and Members and
     * the room already exists in Realm; otherwise Realm is left alone, but the list is still
     * reloaded at the end.
     */
    private void updateDataFromDB(DataSnapshot dataSnapshot, String roomName) {
        //Copy the chat room data delivered from firebase into Realm

        if (dataSnapshot.hasChild("LastDate") && dataSnapshot.hasChild("NickRoomName") && dataSnapshot.hasChild("RoomName") && dataSnapshot.hasChild("Members")) {

            // The room is matched by its roomName field; rooms that are not in Realm are not
            // created here.
            ChatRoomRealmObject realmObject = myRealm.where(ChatRoomRealmObject.class).equalTo("roomName", roomName).findFirst();

            if (null != realmObject) {

                //update lastdate
                myRealm.beginTransaction();
                realmObject.setLastDate(dataSnapshot.child("LastDate").getValue().toString());
                myRealm.commitTransaction();

                if (dataSnapshot.hasChild("Messages")) {
                    //update message date
                    for (DataSnapshot firebaseMessage : dataSnapshot.child("Messages").getChildren()) {

                        // Messages are matched by their Date string inside this room's list, so
                        // Date acts as the key; a message with neither Text nor mimeType is
                        // skipped.
                        RealmList<MessageRealmObject> messageRealmObjects =
                                realmObject.getMessageList();
                        //check message from DB is exits
                        MessageRealmObject messageRealmObject = messageRealmObjects.where().equalTo
                                ("date", firebaseMessage.child("Date")
                                        .getValue().toString()).findFirst();

                        //find out what type was message
                        if (firebaseMessage.hasChild("Text")) {
                            //判斷是否有插入資料
                            if (null == messageRealmObject) {
                                // For a new Date, a record holding only that date is stored and
                                // appended to the room, then looked up again so that the fields
                                // are written on the stored object.
                                MessageRealmObject temp = new MessageRealmObject();
                                temp.setDate(firebaseMessage.child("Date").getValue().toString());
                                myRealm.beginTransaction();
                                myRealm.copyToRealm(temp);
                                messageRealmObjects.add(temp);
                                myRealm.commitTransaction();
                            }
                            //插入資料
                            messageRealmObject = messageRealmObjects.where().equalTo
                                    ("date", firebaseMessage.child("Date")
                                            .getValue().toString()).findFirst();
                            myRealm.beginTransaction();
                            // Text messages set sender ID, sender name and text.
                            messageRealmObject.setSenderID(firebaseMessage.child("SenderID").getValue().toString());
                            messageRealmObject.setSenderName(firebaseMessage.child("SenderName").getValue().toString());
                            messageRealmObject.setText(firebaseMessage.child("Text").getValue().toString());
                            myRealm.commitTransaction();
                        } else if (firebaseMessage.hasChild("mimeType")) {
                            //判斷是否有插入資料
                            if (null == messageRealmObject) {
                                MessageRealmObject temp = new MessageRealmObject();
                                temp.setDate(firebaseMessage.child("Date").getValue().toString());
                                myRealm.beginTransaction();
                                myRealm.copyToRealm(temp);
                                messageRealmObjects.add(temp);
                                myRealm.commitTransaction();
                            }
                            //插入資料
                            messageRealmObject = messageRealmObjects.where().equalTo
                                    ("date", firebaseMessage.child("Date")
                                            .getValue().toString()).findFirst();
                            myRealm.beginTransaction();
                            // File messages also set fileName, mimeType and url, and write the
                            // same Date again.
                            messageRealmObject.setDate(firebaseMessage.child("Date").getValue().toString());
                            messageRealmObject.setFileName(firebaseMessage.child("fileName").getValue().toString());
                            messageRealmObject.setSenderID(firebaseMessage.child("SenderID").getValue().toString());
                            messageRealmObject.setSenderName(firebaseMessage.child("SenderName").getValue().toString());
                            messageRealmObject.setMimeType(firebaseMessage.child("mimeType").getValue().toString());
                            messageRealmObject.setUrl(firebaseMessage.child("url").getValue().toString());
                            myRealm.commitTransaction();
                        }
                    }
                }
            }
        }


        //After the data changed reload the list
        checkData();

    }

}
