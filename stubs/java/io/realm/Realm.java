// Stand-in for Realm's library (io.realm), whose native engine cannot load on this JVM: an
// in-memory object store of the models, one store shared by every Realm instance of the process.
package io.realm;

import android.content.Context;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Realm {
    static final Object LOCK = new Object();
    private static final Map<Class<?>, List<RealmObject>> store = new HashMap<>();
    private static final List<RealmResults<?>> observados = new ArrayList<>();
    /** Goes up at every commit; results older than it run their query again when read. */
    static long versao;

    /** Opens the process's store, empty. */
    public static void init(Context context) {
        synchronized (LOCK) {
            store.clear();
            observados.clear();
            versao++;
        }
    }

    public static Realm getDefaultInstance() {
        return new Realm();
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> classe) {
        return new RealmQuery<>(this, classe);
    }

    public void beginTransaction() {
    }

    /** Makes the changes visible to every result and calls the listeners whose results changed. */
    public void commitTransaction() {
        List<RealmResults<?>> lista;
        synchronized (LOCK) {
            versao++;
            lista = new ArrayList<>(observados);
        }
        for (RealmResults<?> r : lista)
            r.notificar();
    }

    public void insert(RealmObject objeto) {
        insertOrUpdate(objeto);
    }

    /**
     * Adds the object, or copies it onto the stored object of its class with the same id, so that
     * links to that one stay. An object that is already stored stays as it is.
     */
    public void insertOrUpdate(RealmObject objeto) {
        synchronized (LOCK) {
            List<RealmObject> tabela = tabela(objeto.getClass());
            Object id = valor(objeto, "id");
            for (RealmObject guardado : tabela) {
                if (guardado == objeto)
                    return;
                if (RealmQuery.compara(valor(guardado, "id"), id) == 0) {
                    for (Field f : campos(objeto.getClass()))
                        escreve(f, guardado, valor(objeto, f.getName()));
                    return;
                }
            }
            tabela.add(objeto);
        }
    }

    public void removeAllChangeListeners() {
        synchronized (LOCK) {
            observados.removeIf(r -> r.realm == this);
        }
    }

    public void close() {
        removeAllChangeListeners();
    }

    void observa(RealmResults<?> r) {
        synchronized (LOCK) {
            if (observados.stream().noneMatch(o -> o == r))
                observados.add(r);
        }
    }

    /** Removes the object, takes it out of every stored list and clears every stored link to it. */
    static void apaga(RealmObject objeto) {
        synchronized (LOCK) {
            tabela(objeto.getClass()).removeIf(o -> o == objeto);
            for (List<RealmObject> tabela : store.values())
                for (RealmObject o : tabela)
                    for (Field f : campos(o.getClass())) {
                        Object v = valor(o, f.getName());
                        if (v == objeto)
                            escreve(f, o, null);
                        else if (v instanceof RealmList)
                            ((RealmList<?>) v).removeIf(e -> e == objeto);
                    }
        }
    }

    static List<RealmObject> tabela(Class<?> classe) {
        return store.computeIfAbsent(classe, c -> new ArrayList<>());
    }

    static List<Field> campos(Class<?> classe) {
        List<Field> campos = new ArrayList<>();
        for (Class<?> c = classe; c != RealmObject.class && c != Object.class; c = c.getSuperclass())
            for (Field f : c.getDeclaredFields())
                if (!Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    campos.add(f);
                }
        return campos;
    }

    static Object valor(Object objeto, String campo) {
        for (Field f : campos(objeto.getClass()))
            if (f.getName().equals(campo)) {
                try {
                    return f.get(objeto);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        throw new IllegalArgumentException("Campo inexistente: " + campo);
    }

    private static void escreve(Field f, Object objeto, Object valor) {
        try {
            f.set(objeto, valor);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
