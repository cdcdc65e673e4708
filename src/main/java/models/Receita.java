/*
 * Realm-stored recipe pairing a list of Item objects with a list of weights. toString builds JSON
 * text from itemsJson and pesosJson, which read both lists position by position.
 */
package models;

import com.google.gson.GsonBuilder;

import io.realm.RealmList;
import io.realm.RealmObject;

import java.util.Arrays;

public class Receita extends RealmObject {
    private long id;
    private String nome;
    private RealmList<Item> items;
    private RealmList<Double> pesos;

    public Receita() {
        pesos = new RealmList<>();
        items = new RealmList<>();
    }

    @Override
    public String toString() {
        return "\n" +
                "{\n" +
                "\"id\":" + id + ",\n" +
                "\"nome\":" + new GsonBuilder().disableHtmlEscaping().create().toJson(nome) + ",\n" +
                "\"items\":" + itemsJson() + ",\n" +
                "\"pesos\":" + pesosJson() + "\n" +
                "}";
    }

    public String itemsJson() {
        // Fixed 15-slot array: unused slots print as 0 and a 16th item would overrun it; ids are
        // cast to int. Two items with ids 4 and 7 give [4,7,0,0,0,0,0,0,0,0,0,0,0,0,0].
        int[] items_array = new int[15];
        for (int i = 0; i < items.size(); i++)
            items_array[i] = (int) items.get(i).getId();
        return Arrays.toString(items_array).replaceAll(" ", "");
    }

    public String pesosJson() {
        double[] items_array = new double[15];
        // The loop is bounded by items.size(), not pesos.size(), so pesos needs at least as many
        // entries as items. Weights print with a decimal point, like 2.5 or 0.0.
        for (int i = 0; i < items.size(); i++)
            items_array[i] = pesos.get(i);
        return Arrays.toString(items_array).replaceAll(" ", "");
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public RealmList<Double> getPesos() {
        return pesos;
    }

    public void setPesos(RealmList<Double> pesos) {
        this.pesos = pesos;
    }

    public RealmList<Item> getItems() {
        return items;
    }

    public void setItems(RealmList<Item> items) {
        this.items = items;
    }
}
