/*
 * Stores one call-record entry in Realm as six string fields. The ordinary getters and setters and
 * the realmGet$ and realmSet$ methods read and write the same fields, and friendDeviceId can be
 * read back only through realmGet$.
 */
package com.draletia.ditel.RealmObject;

import io.realm.CallRecordRealmObjectRealmProxyInterface;
import io.realm.RealmObject;

/**
 * One entry of the call record list: the number called or calling, the time, and the matching
 * contact's details.
 */
public class CallRecordRealmObject extends RealmObject implements CallRecordRealmObjectRealmProxyInterface {

    private String id;
    private String contactName;
    private String imageURL;
    private String phoneNum;
    /**
     * Kept as a plain string; no format is checked here.
     */
    private String time;
    private String friendDeviceId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setFriendDeviceId(String friendDeviceId) {
        this.friendDeviceId = friendDeviceId;
    }

    /**
     * The realmGet$ and realmSet$ methods implement the proxy interface and work directly on the
     * same fields as the ordinary accessors.
     */
    @Override
    public String realmGet$id() {
        return id;
    }

    @Override
    public String realmGet$contactName() {
        return contactName;
    }

    @Override
    public String realmGet$imageURL() {
        return imageURL;
    }

    @Override
    public String realmGet$phoneNum() {
        return phoneNum;
    }

    @Override
    public String realmGet$time() {
        return time;
    }

    /**
     * The only getter for friendDeviceId, because the class has a setter for it but no ordinary
     * getter.
     */
    @Override
    public String realmGet$friendDeviceId() {
        return friendDeviceId;
    }

    @Override
    public void realmSet$id(String value) {
        this.id = value;
    }

    @Override
    public void realmSet$contactName(String value) {
        this.contactName = value;
    }

    @Override
    public void realmSet$imageURL(String value) {
        this.imageURL = value;
    }

    @Override
    public void realmSet$phoneNum(String value) {
        this.phoneNum = value;
    }

    @Override
    public void realmSet$time(String value) {
        this.time = value;
    }

    @Override
    public void realmSet$friendDeviceId(String value) {
        this.friendDeviceId = value;
    }
}
