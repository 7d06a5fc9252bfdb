// Stand-in for io.realm.RealmList (Realm Java): a list field of a model class. The list of a
// managed object is managed too: adding an unmanaged object to it stores a copy of that object in
// the Realm (inside a write transaction) and links the copy.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class RealmList<E> extends AbstractList<E> {

    /**
     * The Realm of the managed object owning this list, or null for an unmanaged list.
     */
    Realm realm;
    private final List<E> objects = new ArrayList<>();

    public RealmList() {
    }

    @Override
    public E get(int index) {
        return objects.get(index);
    }

    @Override
    public int size() {
        return objects.size();
    }

    @Override
    public void add(int index, E element) {
        objects.add(index, managed(element));
    }

    @Override
    public E set(int index, E element) {
        return objects.set(index, managed(element));
    }

    @Override
    public E remove(int index) {
        if (realm != null) {
            realm.checkInTransaction();
        }
        return objects.remove(index);
    }

    @SuppressWarnings("unchecked")
    private E managed(E element) {
        if (realm == null) {
            return element;
        }
        realm.checkInTransaction();
        if (element instanceof RealmObject && ((RealmObject) element).realm == null) {
            return (E) realm.copyToRealm((RealmObject) element);
        }
        return element;
    }

    public RealmQuery<E> where() {
        return new RealmQuery<>(realm, () -> new ArrayList<>(objects));
    }
}
