// Stand-in for Realm's library (io.realm): the result of a query, a list that stays current. After
// a commit it holds what the query now finds, and its listeners are called when that changed.
package io.realm;

import android.os.Handler;
import android.os.Looper;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {
    final Realm realm;
    private final RealmQuery<E> query;
    private List<E> dados;
    private long versao;
    private final List<RealmChangeListener<RealmResults<E>>> listeners = new ArrayList<>();
    private List<Object> retrato;
    private Handler handler;

    RealmResults(RealmQuery<E> query) {
        this.query = query;
        this.realm = query.realm;
        dados();
    }

    private synchronized List<E> dados() {
        if (dados == null || versao != Realm.versao) {
            versao = Realm.versao;
            dados = query.executa();
        }
        return dados;
    }

    @Override
    public E get(int i) {
        return dados().get(i);
    }

    @Override
    public int size() {
        return dados().size();
    }

    public E last() {
        List<E> d = dados();
        return d.get(d.size() - 1);
    }

    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        listeners.add(listener);
        retrato = retrato();
        if (Looper.myLooper() != null)
            handler = new Handler(Looper.myLooper());
        realm.observa(this);
    }

    /** Calls the listeners, on the thread that added them, when the records or their fields changed. */
    void notificar() {
        List<Object> novo = retrato();
        if (novo.equals(retrato))
            return;
        retrato = novo;
        Runnable chama = () -> {
            for (RealmChangeListener<RealmResults<E>> l : new ArrayList<>(listeners))
                l.onChange(this);
        };
        if (handler == null || handler.getLooper().isCurrentThread())
            chama.run();
        else
            handler.post(chama);
    }

    private List<Object> retrato() {
        List<Object> r = new ArrayList<>();
        for (E o : dados()) {
            r.add(o);
            for (java.lang.reflect.Field f : Realm.campos(o.getClass())) {
                Object v = Realm.valor(o, f.getName());
                r.add(v instanceof List ? new ArrayList<>((List<?>) v) : v);
            }
        }
        return r;
    }
}
