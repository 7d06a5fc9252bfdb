/*
 * Declares realmGet$/realmSet$ accessor pairs for thirteen contact fields. Eleven are Strings,
 * including createdAt, updatedAt and approvedAt, which are typed as text rather than dates.
 * actionMode is an int and isFavorite a boolean, the only non-String fields. Each getter has a
 * setter of the same type.
 */
package io.realm;

public interface ContactRealmObjectRealmProxyInterface {

    public String realmGet$id();
    public String realmGet$contactName();
    public String realmGet$imageFilePath();
    public String realmGet$phoneNum();
    public String realmGet$deviceId();
    public int realmGet$actionMode();
    public boolean realmGet$isFavorite();
    public String realmGet$createdAt();
    public String realmGet$state();
    public String realmGet$approvedAt();
    public String realmGet$friendDeviceId();
    public String realmGet$updatedAt();
    public String realmGet$imageURL();
    public void realmSet$id(String value);
    public void realmSet$contactName(String value);
    public void realmSet$imageFilePath(String value);
    public void realmSet$phoneNum(String value);
    public void realmSet$deviceId(String value);
    public void realmSet$actionMode(int value);
    public void realmSet$isFavorite(boolean value);
    public void realmSet$createdAt(String value);
    public void realmSet$state(String value);
    public void realmSet$approvedAt(String value);
    public void realmSet$friendDeviceId(String value);
    public void realmSet$updatedAt(String value);
    public void realmSet$imageURL(String value);
}
