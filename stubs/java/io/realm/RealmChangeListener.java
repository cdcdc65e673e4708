// Stand-in for Realm's library (io.realm).
package io.realm;

public interface RealmChangeListener<T> {
    void onChange(T t);
}
