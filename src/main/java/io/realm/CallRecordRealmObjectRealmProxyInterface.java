/*
 * Declares a realmGet$ and realmSet$ pair for each of six String fields of a call record. Every
 * getter has a setter of the same name and type.
 */
package io.realm;

public interface CallRecordRealmObjectRealmProxyInterface {

    public String realmGet$id();
    public String realmGet$contactName();
    public String realmGet$imageURL();
    public String realmGet$phoneNum();
    public String realmGet$time();
    public String realmGet$friendDeviceId();
    public void realmSet$id(String value);
    public void realmSet$contactName(String value);
    public void realmSet$imageURL(String value);
    public void realmSet$phoneNum(String value);
    public void realmSet$time(String value);
    public void realmSet$friendDeviceId(String value);
}
