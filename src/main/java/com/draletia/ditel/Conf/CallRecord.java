/*
 * Holds one shared, lazily created list of call records, each a String array, reached through
 * getInstance.
 */
package com.draletia.ditel.Conf;

import java.util.ArrayList;

public class CallRecord {
    private static CallRecord callRecord;

    /** 通話紀錄清單 */
    private ArrayList<String[]> callRecordList = new ArrayList<>();

    public static CallRecord getInstance() {

        if (callRecord == null)
            callRecord = new CallRecord();

        return callRecord;
    }

    public ArrayList<String[]> getCallRecordList() {
        return callRecordList;
    }

    /**
     * Replaces the list reference, so lists fetched earlier through getCallRecordList stop
     * reflecting the shared state.
     */
    public void setCallRecordList(ArrayList<String[]> callRecordList) {
        this.callRecordList = callRecordList;
    }
}
