// Stand-in for Realm's RealmQuery: filters the objects of one class by a field, read through its
// getter, and sorts them by a field.
package io.realm;

import java.util.Comparator;
import java.util.List;
import java.util.Objects;

public class RealmQuery<E extends RealmObject> {

    private final List<E> objects;

    RealmQuery(List<E> objects) {
        this.objects = objects;
    }

    public RealmQuery<E> equalTo(String field, String value) {
        objects.removeIf(object -> !Objects.equals(read(object, field), value));
        return this;
    }

    public RealmQuery<E> notEqualTo(String field, String value) {
        objects.removeIf(object -> Objects.equals(read(object, field), value));
        return this;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public RealmResults<E> findAllSorted(String field, boolean ascending) {
        Comparator<Comparable> order = Comparator.nullsFirst(Comparator.naturalOrder());
        Comparator<E> byField = (a, b) -> order.compare((Comparable) read(a, field), (Comparable) read(b, field));
        objects.sort(ascending ? byField : byField.reversed());
        return new RealmResults<>(objects);
    }

    private static Object read(Object object, String field) {
        String getter = "get" + Character.toUpperCase(field.charAt(0)) + field.substring(1);
        try {
            return object.getClass().getMethod(getter).invoke(object);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("No field " + field + " in " + object.getClass(), e);
        }
    }
}
