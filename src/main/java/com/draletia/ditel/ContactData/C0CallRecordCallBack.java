/*
 * Notified by ContactFunction to refresh the call record list after edits or unchanged results.
 */
package com.draletia.ditel.ContactData;

public interface C0CallRecordCallBack {
    void refreshCallRecordListView();
}
