package com.draletia.ditel.RealmObject;

import io.realm.RealmObject;

/**
 * A member of a chat room, held in ChatRoomRealmObject's memberList and matched there by phoneNum.
 */
public class RoomMemberRealmObject extends RealmObject {

    private String phoneNum;
    private String nickName;
    private String imageURL;

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }
}
