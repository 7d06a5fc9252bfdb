// Stand-in for io.realm.RealmObject (Realm Java): base class of the app's model classes. An object
// is managed while the in-memory Realm store holds it, and unmanaged (a plain object) otherwise.
package io.realm;

public abstract class RealmObject {

    /**
     * The Realm that stores this object, or null for an unmanaged object. Transient and declared
     * here, so Realm's field copies (which read the model's own declared fields) never touch it.
     */
    transient Realm realm;

    /**
     * Removes this managed object from the store; must run inside a write transaction.
     */
    public final void deleteFromRealm() {
        if (realm == null) {
            throw new IllegalStateException("Object is not managed by Realm and cannot be deleted.");
        }
        realm.delete(this);
    }
}
