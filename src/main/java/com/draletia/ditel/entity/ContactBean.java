/*
 * A plain mutable holder for one contact, with the same fields as the Room row ContactRoomObject
 * but isFavorite kept as a boolean rather than text. Code copying between the two types has to
 * convert that one field. Every field starts as null, false or 0 until its setter is called.
 */
package com.draletia.ditel.entity;

/**
 * A contact as ContactFunction sends it to the backend and as SqlDatabase.ContactData stores it in
 * the Contacts table.
 */
public class ContactBean {

    /**
     * Nothing here requires an id: it stays null until setId is called, unlike ContactRoomObject's
     * non-null mId.
     */
    private String id;
    private String deviceId;
    private String friendDeviceId;
    private String state;
    private String approvedAt;
    private String createdAt;
    private String updatedAt;
    private String contactName;
    private String phoneNum;
    /**
     * Defaults to false, so a bean whose setFavorite was never called counts as not favourite.
     */
    private boolean isFavorite;
    /**
     * Primitive int, so an unset action mode reads as 0, never null.
     */
    private int actionMode;
    private String imageURL;
    private String imageFilePath;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getFriendDeviceId() {
        return friendDeviceId;
    }

    public void setFriendDeviceId(String friendDeviceId) {
        this.friendDeviceId = friendDeviceId;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getApprovedAt() {
        return approvedAt;
    }

    public void setApprovedAt(String approvedAt) {
        this.approvedAt = approvedAt;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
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

    /**
     * The accessors are named isFavorite and setFavorite, not getIsFavorite as on
     * ContactRoomObject, so code mapping one type to the other cannot pair them by name.
     */
    public boolean isFavorite() {
        return isFavorite;
    }

    public void setFavorite(boolean isFavorite) {
        this.isFavorite = isFavorite;
    }

    public int getActionMode() {
        return actionMode;
    }

    public void setActionMode(int actionMode) {
        this.actionMode = actionMode;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public String getImageFilePath() {
        return imageFilePath;
    }

    public void setImageFilePath(String imageFilePath) {
        this.imageFilePath = imageFilePath;
    }
}
