// Stand-in for Realm's library (io.realm): a query over the in-memory store; fields are read by
// name from the model classes and numbers are compared by value.
package io.realm;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

public class RealmQuery<E extends RealmObject> {
    final Realm realm;
    private final Class<E> classe;
    private final List<Predicate<Object>> filtros = new ArrayList<>();
    private Comparator<Object> ordem;

    RealmQuery(Realm realm, Class<E> classe) {
        this.realm = realm;
        this.classe = classe;
    }

    public RealmQuery<E> equalTo(String campo, Object valor) {
        // An unknown field fails only when a stored object is tested, and never on an empty table,
        // unlike Realm, which throws IllegalArgumentException as the condition is added.
        filtros.add(o -> compara(Realm.valor(o, campo), valor) == 0);
        return this;
    }

    public RealmQuery<E> greaterThan(String campo, Number n) {
        filtros.add(o -> compara(Realm.valor(o, campo), n) > 0);
        return this;
    }

    public RealmQuery<E> lessThanOrEqualTo(String campo, Number n) {
        filtros.add(o -> compara(Realm.valor(o, campo), n) <= 0);
        return this;
    }

    public RealmQuery<E> between(String campo, Number de, Number ate) {
        filtros.add(o -> compara(Realm.valor(o, campo), de) >= 0 && compara(Realm.valor(o, campo), ate) <= 0);
        return this;
    }

    public RealmQuery<E> sort(String campo) {
        return sort(campo, Sort.ASCENDING);
    }

    public RealmQuery<E> sort(String campo, Sort sentido) {
        Comparator<Object> c = (a, b) -> compara(Realm.valor(a, campo), Realm.valor(b, campo));
        ordem = sentido == Sort.ASCENDING ? c : c.reversed();
        return this;
    }

    /** The largest value of the field, as the field holds it (a Long for a long), or null. */
    public Number max(String campo) {
        Number max = null;
        for (E o : executa()) {
            Number v = (Number) Realm.valor(o, campo);
            if (max == null || compara(v, max) > 0)
                max = v;
        }
        return max;
    }

    public E findFirst() {
        List<E> lista = executa();
        return lista.isEmpty() ? null : lista.get(0);
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(this);
    }

    List<E> executa() {
        List<E> lista = new ArrayList<>();
        synchronized (Realm.LOCK) {
            for (RealmObject o : Realm.tabela(classe)) {
                boolean passa = true;
                for (Predicate<Object> f : filtros)
                    passa = passa && f.test(o);
                if (passa)
                    lista.add(classe.cast(o));
            }
        }
        if (ordem != null)
            lista.sort(ordem);
        return lista;
    }

    @SuppressWarnings("unchecked")
    static int compara(Object a, Object b) {
        if (a instanceof Number && b instanceof Number)
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a == null || b == null)
            return a == b ? 0 : (a == null ? -1 : 1);
        return ((Comparable<Object>) a).compareTo(b);
    }
}
