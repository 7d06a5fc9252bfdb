/*
 * Stores one chat room in Realm as four strings and two lists, one of messages and one of members.
 * The lists are created empty for each new object and returned as they are, so callers add or
 * remove messages and members on the room's own lists. realmGet$ and realmSet$ work on the same
 * fields; lastDate is readable only through realmGet$.
 */
package com.draletia.ditel.RealmObject;

import io.realm.ChatRoomRealmObjectRealmProxyInterface;
import io.realm.RealmList;
import io.realm.RealmObject;

/**
 * A chat room: its name, display name, members and the messages synced from the chat database.
 */
public class ChatRoomRealmObject extends RealmObject implements ChatRoomRealmObjectRealmProxyInterface {

    private String roomDisplayName;
    private String roomName;
    private String lastDate;
    /**
     * A single string kept beside memberList; nothing in this class keeps the two in step.
     */
    private String memberPhoneNumber;
    /**
     * Both lists start empty, so a new object never returns a null list unless realmSet$ puts null
     * in their place.
     */
    private RealmList<MessageRealmObject> messageList = new RealmList<>();
    private RealmList<RoomMemberRealmObject> memberList = new RealmList<>();

    public String getRoomDisplayName() {
        return roomDisplayName;
    }

    public void setRoomDisplayName(String roomDisplayName) {
        this.roomDisplayName = roomDisplayName;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public void setLastDate(String lastDate) {
        this.lastDate = lastDate;
    }

    public String getMemberPhoneNumber() {
        return memberPhoneNumber;
    }

    public void setMemberPhoneNumber(String memberPhoneNumber) {
        this.memberPhoneNumber = memberPhoneNumber;
    }

    /**
     * Returns the list itself, not a copy, so changes made to it change the room's messages.
     */
    public RealmList<MessageRealmObject> getMessageList() {
        return messageList;
    }

    public RealmList<RoomMemberRealmObject> getMemberList() {
        return memberList;
    }

    @Override
    public String realmGet$roomDisplayName() {
        return roomDisplayName;
    }

    @Override
    public String realmGet$roomName() {
        return roomName;
    }

    @Override
    public String realmGet$lastDate() {
        return lastDate;
    }

    @Override
    public String realmGet$memberPhoneNumber() {
        return memberPhoneNumber;
    }

    @Override
    public RealmList<MessageRealmObject> realmGet$messageList() {
        return messageList;
    }

    @Override
    public RealmList<RoomMemberRealmObject> realmGet$memberList() {
        return memberList;
    }

    @Override
    public void realmSet$roomDisplayName(String value) {
        this.roomDisplayName = value;
    }

    @Override
    public void realmSet$roomName(String value) {
        this.roomName = value;
    }

    @Override
    public void realmSet$lastDate(String value) {
        this.lastDate = value;
    }

    @Override
    public void realmSet$memberPhoneNumber(String value) {
        this.memberPhoneNumber = value;
    }

    /**
     * Replaces the whole list; anything held from the old list no longer reflects the room.
     */
    @Override
    public void realmSet$messageList(RealmList<MessageRealmObject> value) {
        this.messageList = value;
    }

    @Override
    public void realmSet$memberList(RealmList<RoomMemberRealmObject> value) {
        this.memberList = value;
    }
}
