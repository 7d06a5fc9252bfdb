/*
 * Sends a clear-unread request for the own number through ClearUnReadCountAPI, of message type for
 * the set room or of missed-call type with no room. Each request gets a new JSON handler, which
 * passes success or failure on to the ResponseHandler.
 */
package com.draletia.ditel.Presenter;

import android.content.Context;

import com.draletia.ditel.API.ClearUnReadCountAPI;
import com.draletia.ditel.API.ResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Clears the own number's unread messages of one room (setRoomName first) or its missed calls,
 * and hands the backend's answer to the ResponseHandler.
 */
public class ClearUnreadPresenter {

    private ClearUnReadCountAPI clearUnReadCountAPI;
    private ResponseHandler responseHandler;
    private Context context;
    /**
     * Starts as an empty string, so clearing messages before setRoomName sends an empty room name.
     */
    private String roomName = "";

    public ClearUnreadPresenter(ClearUnReadCountAPI clearUnReadCountAPI, ResponseHandler responseHandler, Context context) {
        this.clearUnReadCountAPI = clearUnReadCountAPI;
        this.responseHandler = responseHandler;
        this.context = context;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public void clearUnReadMessageCount() {
        clearUnReadCountAPI.clearUnReadCount(context, getMyPhoneNumber(), ClearUnReadCountAPI.TYPE_MESSAGE, roomName, newJsonHandler());
    }

    public void clearUnReadMissedCallCount() {
        // Missed calls belong to no room, so null is sent as the room.
        clearUnReadCountAPI.clearUnReadCount(context, getMyPhoneNumber(), ClearUnReadCountAPI.TYPE_MISSED_CALL, null, newJsonHandler());
    }

    private String getMyPhoneNumber() {
        // Read on each request, so a changed number is used at once; an empty string is sent when
        // none is stored.
        return context.getSharedPreferences("Account_Data", Context.MODE_PRIVATE).getString("User_PhoneNumber", "");
    }

    private JsonHttpResponseHandler newJsonHandler() {
        return new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                responseHandler.unreadCountClearSuccess(response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // A JSON error body is passed on when the server sends one; otherwise only the
                // throwable is passed.
                if (errorResponse != null) {
                    responseHandler.unreadCountClearFailed(statusCode, errorResponse);
                } else {
                    responseHandler.unreadCountClearFailed(statusCode, throwable);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                // Array and plain-text error bodies are not passed on; the handler gets only the
                // status and the throwable.
                responseHandler.unreadCountClearFailed(statusCode, throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                responseHandler.unreadCountClearFailed(statusCode, throwable);
            }
        };
    }
}
