package com.draletia.ditel.Dial;

import org.json.JSONObject;

/**
 * Results of the call-room requests made by DialingFunction. Each request answers with Success
 * (the server's JSON), Failed(status, JSONObject) for an error answer from the server, or
 * Failed(status, Throwable) when no JSON object came back (no connection, status 0).
 */
public interface DialingFuncCallback {

    void getRoomNumberSuccess(JSONObject response);
    void getRoomNumberFailed(int status, JSONObject object);
    void getRoomNumberFailed(int status, Throwable t);

    void inviteOtherUsersSuccess(JSONObject response);
    void inviteOtherUsersFailed(int status, JSONObject object);
    void inviteOtherUsersFailed(int status, Throwable t);

    void incomingcallAnswerSuccess(JSONObject response);
    void incomingcallAnswerFailed(int status, JSONObject object);
    void incomingcallAnswerFailed(int status, Throwable t);

    void incomingcallRefuseSuccess(JSONObject response);
    void incomingcallRefuseFailed(int status, JSONObject object);
    void incomingcallRefuseFailed(int status, Throwable t);

    void incomingcallGroupStartAnswerSuccess(JSONObject response);
    void incomingcallGroupStartAnswerFailed(int status, JSONObject object);
    void incomingcallGroupStartAnswerFailed(int status, Throwable t);

    void incomingcallPersonStartAnswerSuccess(JSONObject response);
    void incomingcallPersonStartAnswerFailed(int status, JSONObject object);
    void incomingcallPersonStartAnswerFailed(int status, Throwable t);

    void dialingHangupSuccess(JSONObject response);
    void dialingHangupFailed(int status, JSONObject object);
    void dialingHangupFailed(int status, Throwable t);

    void unreadCountClearSuccess(JSONObject responseJSON);
    void unreadCountClearFailed(int status, JSONObject object);
    void unreadCountClearFailed(int resultCode, Throwable t);
}
