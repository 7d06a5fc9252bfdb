/*
 * Maps one `contacts` row field by field, each @ColumnInfo name matching a column in
 * ContactDatabase_Impl's CREATE_CONTACTS. There are no setters, so Room builds each instance
 * through the all-arguments constructor and reads columns back through the getters.
 */
package com.draletia.ditel.Room;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

/**
 * A row of the `contacts` table. is_favorite holds text ("true" / "false"), which ContactDao's
 * favourite queries match with LIKE.
 */
@Entity(tableName = "contacts")
public class ContactRoomObject {

    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "mId")
    private String mId;

    @ColumnInfo(name = "device_id")
    private String deviceId;

    @ColumnInfo(name = "friend_device_id")
    private String friendDeviceId;

    @ColumnInfo(name = "state")
    private String state;

    @ColumnInfo(name = "approved_at")
    private String approvedAt;

    @ColumnInfo(name = "created_at")
    private String createdAt;

    /**
     * The field is updatedAt but the column is "update_at", and queries must use the column name.
     */
    @ColumnInfo(name = "update_at")
    private String updatedAt;

    @ColumnInfo(name = "contactname")
    private String contactName;

    @ColumnInfo(name = "phone_number")
    private String phoneNum;

    /**
     * A String here, unlike ContactBean's boolean isFavorite, so moving a contact between the two
     * types has to convert this value.
     */
    @ColumnInfo(name = "is_favorite")
    private String isFavorite;

    /**
     * Primitive int, so the column is NOT NULL and reads back as a number, never as null.
     */
    @ColumnInfo(name = "action_mode")
    private int actionMode;

    @ColumnInfo(name = "image_url")
    private String imageURL;

    @ColumnInfo(name = "image_filepath")
    private String imageFilePath;

    /**
     * Each parameter name equals a field name, which lets Room match columns to this constructor
     * when it reads rows. Renaming a parameter without renaming its field breaks that match.
     */
    public ContactRoomObject(@NonNull String mId, String deviceId, String friendDeviceId, String state,
                             String approvedAt, String createdAt, String updatedAt, String contactName,
                             String phoneNum, String isFavorite, int actionMode, String imageURL,
                             String imageFilePath) {
        this.mId = mId;
        this.deviceId = deviceId;
        this.friendDeviceId = friendDeviceId;
        this.state = state;
        this.approvedAt = approvedAt;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.contactName = contactName;
        this.phoneNum = phoneNum;
        this.isFavorite = isFavorite;
        this.actionMode = actionMode;
        this.imageURL = imageURL;
        this.imageFilePath = imageFilePath;
    }

    /**
     * Named getMId so that Room pairs it with the field mId.
     */
    @NonNull
    public String getMId() {
        return mId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getFriendDeviceId() {
        return friendDeviceId;
    }

    public String getState() {
        return state;
    }

    public String getApprovedAt() {
        return approvedAt;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public String getContactName() {
        return contactName;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public String getIsFavorite() {
        return isFavorite;
    }

    public int getActionMode() {
        return actionMode;
    }

    public String getImageURL() {
        return imageURL;
    }

    public String getImageFilePath() {
        return imageFilePath;
    }
}
