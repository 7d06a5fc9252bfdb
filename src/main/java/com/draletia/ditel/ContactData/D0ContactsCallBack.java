/*
 * Notified by ContactFunction after the server contact list is merged into Realm.
 */
package com.draletia.ditel.ContactData;

public interface D0ContactsCallBack {
    void refreshContactListView();
}
