/*
 * Stores one chat message in Realm as seven strings and a loading flag, each with an ordinary
 * getter and setter. realmGet$ and realmSet$ pairs give the proxy interface the same fields. No
 * field is checked or derived here, so a message can hold both text and a file URL at once.
 */
package com.draletia.ditel.RealmObject;

import io.realm.MessageRealmObjectRealmProxyInterface;
import io.realm.RealmObject;

/**
 * A chat message: text, or a file (mimeType, url, fileName); isLoading marks a placeholder shown
 * while an upload runs.
 */
public class MessageRealmObject extends RealmObject implements MessageRealmObjectRealmProxyInterface {

    /**
     * Any string is accepted; nothing in this class checks it against url or fileName.
     */
    private String mimeType;
    private String senderName;
    /**
     * The date is kept as a plain string, with no format or time zone checked here.
     */
    private String date;
    private String text;
    /**
     * The sender's id, kept apart from senderName; nothing here keeps the two in step.
     */
    private String senderID;
    /**
     * url and fileName are set apart from each other, so either can be null while the other is
     * set.
     */
    private String url;
    private String fileName;
    /**
     * A primitive boolean, so a new message is not loading until setLoading(true) is called.
     */
    private boolean isLoading;

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getSenderID() {
        return senderID;
    }

    public void setSenderID(String senderID) {
        this.senderID = senderID;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public boolean isLoading() {
        return isLoading;
    }

    /**
     * Writes the same field that realmGet$isLoading reads.
     */
    public void setLoading(boolean isLoading) {
        this.isLoading = isLoading;
    }

    /**
     * Each realmGet$ returns its field and each realmSet$ assigns it unchanged, the same as the
     * ordinary accessors above.
     */
    @Override
    public String realmGet$mimeType() {
        return mimeType;
    }

    @Override
    public String realmGet$senderName() {
        return senderName;
    }

    @Override
    public String realmGet$date() {
        return date;
    }

    @Override
    public String realmGet$text() {
        return text;
    }

    @Override
    public String realmGet$senderID() {
        return senderID;
    }

    @Override
    public String realmGet$url() {
        return url;
    }

    @Override
    public String realmGet$fileName() {
        return fileName;
    }

    @Override
    public boolean realmGet$isLoading() {
        return isLoading;
    }

    @Override
    public void realmSet$mimeType(String value) {
        this.mimeType = value;
    }

    @Override
    public void realmSet$senderName(String value) {
        this.senderName = value;
    }

    @Override
    public void realmSet$date(String value) {
        this.date = value;
    }

    @Override
    public void realmSet$text(String value) {
        this.text = value;
    }

    @Override
    public void realmSet$senderID(String value) {
        this.senderID = value;
    }

    @Override
    public void realmSet$url(String value) {
        this.url = value;
    }

    @Override
    public void realmSet$fileName(String value) {
        this.fileName = value;
    }

    @Override
    public void realmSet$isLoading(boolean value) {
        this.isLoading = value;
    }
}
