// Stand-in for io.realm.Realm (Realm Java), whose native database cannot run on this JVM: an
// in-memory object store for the process. Objects are kept per model class; queries match the
// model's declared fields by name; writes (copyToRealm, deletes) run inside write transactions.
package io.realm;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class Realm {

    private static final Realm DEFAULT_INSTANCE = new Realm();

    /**
     * The stored (managed) objects of each model class, in the order they were stored.
     */
    private final Map<Class<?>, List<RealmObject>> store = new HashMap<>();

    /**
     * One writer at a time: a transaction begun on another thread makes beginTransaction wait.
     */
    private final ReentrantLock writeLock = new ReentrantLock();

    private Realm() {
    }

    public static Realm getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Instances are not counted here: the one store lives for the process, so closing frees
     * nothing and the data stays, as Realm keeps it on disk.
     */
    public void close() {
    }

    public void beginTransaction() {
        if (writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("The Realm is already in a write transaction.");
        }
        writeLock.lock();
    }

    public void commitTransaction() {
        checkInTransaction();
        writeLock.unlock();
    }

    void checkInTransaction() {
        if (!writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException(
                    "Changing Realm data can only be done from inside a transaction.");
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, () -> stored(clazz));
    }

    @SuppressWarnings("unchecked")
    private <E extends RealmObject> List<E> stored(Class<E> clazz) {
        synchronized (store) {
            List<RealmObject> objects = store.get(clazz);
            return objects == null ? new ArrayList<>() : new ArrayList<>((List<E>) objects);
        }
    }

    /**
     * Stores a copy of the object (and of the unmanaged objects in its lists) and returns the
     * stored copy; the object passed in stays unmanaged. A managed object is returned as it is.
     */
    public <E extends RealmObject> E copyToRealm(E object) {
        checkInTransaction();
        if (object.realm == this) {
            return object;
        }
        E copy = copy(object, true);
        copy.realm = this;
        synchronized (store) {
            store.computeIfAbsent(object.getClass(), key -> new ArrayList<>()).add(copy);
        }
        return copy;
    }

    /**
     * A detached copy of a managed object, its lists copied too: changing it changes nothing
     * stored.
     */
    public <E extends RealmObject> E copyFromRealm(E realmObject) {
        if (realmObject.realm != this) {
            throw new IllegalArgumentException("Only managed objects can be copied from Realm.");
        }
        return copy(realmObject, false);
    }

    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> realmObjects) {
        List<E> copies = new ArrayList<>();
        for (E realmObject : realmObjects) {
            copies.add(copyFromRealm(realmObject));
        }
        return copies;
    }

    void delete(RealmObject object) {
        checkInTransaction();
        synchronized (store) {
            List<RealmObject> objects = store.get(object.getClass());
            if (objects != null) {
                objects.removeIf(stored -> stored == object);
            }
        }
        object.realm = null;
    }

    /**
     * Copies the model's declared fields into a new instance. A list field becomes a new list:
     * managed (never null) when copying into the Realm, holding detached copies when copying out.
     */
    @SuppressWarnings("unchecked")
    private <E extends RealmObject> E copy(E source, boolean intoRealm) {
        try {
            Constructor<? extends RealmObject> constructor = source.getClass().getDeclaredConstructor();
            constructor.setAccessible(true);
            E target = (E) constructor.newInstance();
            for (Field field : modelFields(source.getClass())) {
                Object value = field.get(source);
                if (field.getType() == RealmList.class) {
                    RealmList<Object> list = new RealmList<>();
                    if (intoRealm) {
                        list.realm = this;
                    }
                    if (value != null) {
                        for (Object item : (RealmList<Object>) value) {
                            if (!intoRealm && item instanceof RealmObject) {
                                item = copy((RealmObject) item, false);
                            }
                            list.add(item);
                        }
                    }
                    value = list;
                }
                field.set(target, value);
            }
            return target;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot copy " + source.getClass().getName(), e);
        }
    }

    private static List<Field> modelFields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Field field : clazz.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    /**
     * The value of the named field of a model object, as the query and sort conditions read it.
     */
    static Object fieldValue(Object object, String fieldName) {
        try {
            Field field = object.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(object);
        } catch (NoSuchFieldException e) {
            throw new IllegalArgumentException("Invalid field name: '" + fieldName + "' in "
                    + object.getClass().getSimpleName(), e);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
