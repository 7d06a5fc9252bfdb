/*
 * Notified by ContactFunction after contact data changes, to refresh room display names.
 */
package com.draletia.ditel.ContactData;

public interface B1MessageViewCallBack {
    void refreshRoomDisplayName();
}
