// Stand-in for Realm's library (io.realm): the base of the stored models. It has no field, so Gson
// reads only the models' own.
package io.realm;

public abstract class RealmObject {

    public void deleteFromRealm() {
        Realm.apaga(this);
    }
}
