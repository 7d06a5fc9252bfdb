// Stand-in for io.realm.RealmResults (Realm Java): the objects a query found, in store order. It
// is a snapshot of the managed objects taken when the query ran: field changes made through them
// show, objects stored or deleted later do not change the list.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class RealmResults<E> extends AbstractList<E> {

    private final Realm realm;
    private final List<E> objects;

    RealmResults(Realm realm, List<E> objects) {
        this.realm = realm;
        this.objects = objects;
    }

    @Override
    public E get(int index) {
        return objects.get(index);
    }

    @Override
    public int size() {
        return objects.size();
    }

    public RealmQuery<E> where() {
        return new RealmQuery<>(realm, () -> new ArrayList<>(objects));
    }

    /**
     * New results ordered by the named field; null values come first in ascending order.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        Comparator<E> byField = Comparator.comparing(
                object -> (Comparable) Realm.fieldValue(object, fieldName),
                Comparator.nullsFirst(Comparator.naturalOrder()));
        List<E> sorted = new ArrayList<>(objects);
        sorted.sort(sortOrder == Sort.DESCENDING ? byField.reversed() : byField);
        return new RealmResults<>(realm, sorted);
    }

    /**
     * Deletes every object of these results from the store; must run inside a write transaction.
     */
    public boolean deleteAllFromRealm() {
        realm.checkInTransaction();
        boolean deleted = !objects.isEmpty();
        for (E object : objects) {
            realm.delete((RealmObject) object);
        }
        objects.clear();
        return deleted;
    }
}
