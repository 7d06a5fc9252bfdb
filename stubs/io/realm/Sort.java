// Stand-in for io.realm.Sort (Realm Java): the sort orders that RealmResults.sort takes.
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
