/*
 * Declares realmGet$/realmSet$ accessor pairs for eight message fields. Seven are Strings covering
 * the sender, text, date, MIME type, URL and file name, and isLoading is a boolean. Each getter
 * has a setter of the same type.
 */
package io.realm;

public interface MessageRealmObjectRealmProxyInterface {

    public String realmGet$mimeType();
    public String realmGet$senderName();
    public String realmGet$date();
    public String realmGet$text();
    public String realmGet$senderID();
    public String realmGet$url();
    public String realmGet$fileName();
    public boolean realmGet$isLoading();
    public void realmSet$mimeType(String value);
    public void realmSet$senderName(String value);
    public void realmSet$date(String value);
    public void realmSet$text(String value);
    public void realmSet$senderID(String value);
    public void realmSet$url(String value);
    public void realmSet$fileName(String value);
    public void realmSet$isLoading(boolean value);
}
