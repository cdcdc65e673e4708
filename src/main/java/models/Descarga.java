/*
 * Realm-stored record of one unloading event: an id, a numeric data value, a link to a Carga, and
 * six lists holding start and end times, lot entries, animal counts and two sets of weights. The
 * constructor creates every list, so a new object starts with six empty lists instead of nulls,
 * and callers can append to them through the getters.
 */
package models;

import io.realm.RealmList;
import io.realm.RealmObject;

public class Descarga extends RealmObject {
    private long id;
    private long data;
    private RealmList<String> hora_inicial;
    private RealmList<String> hora_final;
    private RealmList<String> lotes;
    private RealmList<Integer> animais, pesos_car, pesos_des;
    /**
     * Object link to a Carga record; it stays null until setC is called.
     */
    private Carga c;

    public Descarga() {
        animais = new RealmList<>();
        hora_inicial = new RealmList<>();
        hora_final = new RealmList<>();
        lotes = new RealmList<>();
        pesos_car = new RealmList<>();
        pesos_des = new RealmList<>();
    }

    public RealmList<String> getLotes() {
        return lotes;
    }

    public void setLotes(RealmList<String> lotes) {
        this.lotes = lotes;
    }

    public Carga getC() {
        return c;
    }

    public void setC(Carga c) {
        this.c = c;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getData() {
        return data;
    }

    public void setData(long data) {
        this.data = data;
    }

    public RealmList<String> getHora_inicial() {
        return hora_inicial;
    }

    public void setHora_inicial(RealmList<String> hora_inicial) {
        this.hora_inicial = hora_inicial;
    }

    public RealmList<String> getHora_final() {
        return hora_final;
    }

    public void setHora_final(RealmList<String> hora_final) {
        this.hora_final = hora_final;
    }

    public RealmList<Integer> getPesos_car() {
        return pesos_car;
    }

    public void setPesos_car(RealmList<Integer> pesos_car) {
        this.pesos_car = pesos_car;
    }

    public RealmList<Integer> getPesos_des() {
        return pesos_des;
    }

    public void setPesos_des(RealmList<Integer> pesos_des) {
        this.pesos_des = pesos_des;
    }

    public RealmList<Integer> getAnimais() {
        return animais;
    }

    /**
     * Like the other list setters, this replaces the list outright; nothing in this class keeps
     * the six lists at equal lengths.
     */
    public void setAnimais(RealmList<Integer> animais) {
        this.animais = animais;
    }
}
