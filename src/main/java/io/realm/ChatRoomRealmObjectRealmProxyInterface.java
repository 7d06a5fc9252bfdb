/*
 * Declares realmGet$/realmSet$ pairs for six chat-room fields. Four are Strings: the names, the
 * last date and a member phone number. The other two are RealmList collections of
 * MessageRealmObject and RoomMemberRealmObject, and their setters take a whole RealmList.
 */
package io.realm;

import com.draletia.ditel.RealmObject.MessageRealmObject;
import com.draletia.ditel.RealmObject.RoomMemberRealmObject;

public interface ChatRoomRealmObjectRealmProxyInterface {

    public String realmGet$roomDisplayName();
    public String realmGet$roomName();
    public String realmGet$lastDate();
    public String realmGet$memberPhoneNumber();
    public RealmList<MessageRealmObject> realmGet$messageList();
    public RealmList<RoomMemberRealmObject> realmGet$memberList();
    public void realmSet$roomDisplayName(String value);
    public void realmSet$roomName(String value);
    public void realmSet$lastDate(String value);
    public void realmSet$memberPhoneNumber(String value);
    public void realmSet$messageList(RealmList<MessageRealmObject> value);
    public void realmSet$memberList(RealmList<RoomMemberRealmObject> value);
}
