/*
 * Stores one contact in Realm as thirteen fields. Names, phone number, friend device id, image URL
 * and the favourite flag have ordinary getters. The remaining fields are written by setters or
 * through the realmSet$ and realmGet$ methods, which work directly on the same fields.
 */
package com.draletia.ditel.RealmObject;

import io.realm.ContactRealmObjectRealmProxyInterface;
import io.realm.RealmObject;

/**
 * A contact synced from the backend's contact list; isFavorite marks the favourites that
 * D_0_Contacts lists first.
 */
public class ContactRealmObject extends RealmObject implements ContactRealmObjectRealmProxyInterface {

    private String id;
    private String contactName;
    /**
     * Has no ordinary getter or setter; only realmGet$imageFilePath and realmSet$imageFilePath
     * reach it. It is kept apart from imageURL.
     */
    private String imageFilePath;
    private String phoneNum;
    private String deviceId;
    /**
     * An int that defaults to 0 and is reached only through realmGet$actionMode and
     * realmSet$actionMode.
     */
    private int actionMode;
    /**
     * A primitive boolean, so it is false until set; the ordinary accessors are named isFavorite
     * and setFavorite.
     */
    private boolean isFavorite;
    /**
     * The created, updated and approved times and the state are kept as plain strings with setters
     * only; no format is checked here.
     */
    private String createdAt;
    private String state;
    private String approvedAt;
    private String friendDeviceId;
    private String updatedAt;
    /**
     * A second image field beside imageFilePath; each is read and written on its own, and nothing
     * copies one into the other.
     */
    private String imageURL;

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

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setFavorite(boolean isFavorite) {
        this.isFavorite = isFavorite;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setApprovedAt(String approvedAt) {
        this.approvedAt = approvedAt;
    }

    public String getFriendDeviceId() {
        return friendDeviceId;
    }

    public void setFriendDeviceId(String friendDeviceId) {
        this.friendDeviceId = friendDeviceId;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    /**
     * Each realmGet$ returns its field unchanged and each realmSet$ assigns it unchanged, with no
     * check, matching the ordinary accessors.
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
    public String realmGet$imageFilePath() {
        return imageFilePath;
    }

    @Override
    public String realmGet$phoneNum() {
        return phoneNum;
    }

    @Override
    public String realmGet$deviceId() {
        return deviceId;
    }

    @Override
    public int realmGet$actionMode() {
        return actionMode;
    }

    @Override
    public boolean realmGet$isFavorite() {
        return isFavorite;
    }

    @Override
    public String realmGet$createdAt() {
        return createdAt;
    }

    @Override
    public String realmGet$state() {
        return state;
    }

    @Override
    public String realmGet$approvedAt() {
        return approvedAt;
    }

    @Override
    public String realmGet$friendDeviceId() {
        return friendDeviceId;
    }

    @Override
    public String realmGet$updatedAt() {
        return updatedAt;
    }

    @Override
    public String realmGet$imageURL() {
        return imageURL;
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
    public void realmSet$imageFilePath(String value) {
        this.imageFilePath = value;
    }

    @Override
    public void realmSet$phoneNum(String value) {
        this.phoneNum = value;
    }

    @Override
    public void realmSet$deviceId(String value) {
        this.deviceId = value;
    }

    @Override
    public void realmSet$actionMode(int value) {
        this.actionMode = value;
    }

    /**
     * Writes the same flag as setFavorite.
     */
    @Override
    public void realmSet$isFavorite(boolean value) {
        this.isFavorite = value;
    }

    @Override
    public void realmSet$createdAt(String value) {
        this.createdAt = value;
    }

    @Override
    public void realmSet$state(String value) {
        this.state = value;
    }

    @Override
    public void realmSet$approvedAt(String value) {
        this.approvedAt = value;
    }

    @Override
    public void realmSet$friendDeviceId(String value) {
        this.friendDeviceId = value;
    }

    @Override
    public void realmSet$updatedAt(String value) {
        this.updatedAt = value;
    }

    @Override
    public void realmSet$imageURL(String value) {
        this.imageURL = value;
    }
}
