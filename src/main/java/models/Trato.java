/*
 * Realm-stored record linking one Receita to a list of Lote objects under a name, and writing
 * itself as JSON text that refers to both by id.
 */
package models;

import io.realm.RealmList;
import io.realm.RealmObject;

import java.util.Arrays;

public class Trato extends RealmObject {
    long id;
    Receita receita;
    RealmList<Lote> lotes;
    String nome;

    public Trato() {
        lotes = new RealmList<>();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Receita getReceita() {
        return receita;
    }

    public void setReceita(Receita receita) {
        this.receita = receita;
    }

    public RealmList<Lote> getLotes() {
        return lotes;
    }

    public void setLotes(RealmList<Lote> lotes) {
        this.lotes = lotes;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    @Override
    public String toString() {
        // receita must be set before this runs, since its id is read directly; nome goes between
        // quotes without escaping.
        return "\n" +
                "{\n" +
                "\"id\":" + id + ",\n" +
                "\"receita\":" + receita.getId() + ",\n" +
                "\"lotes\":" + lotesJson() + ",\n" +
                "\"nome\":\"" + nome + "\"\n" +
                "}";
    }

    public String lotesJson() {
        // Same 15-slot pattern as Receita.itemsJson: lot ids are cast to int, unused slots print
        // 0, and more than 15 lots overrun the array.
        int[] items_array = new int[15];
        for (int i = 0; i < lotes.size(); i++)
            items_array[i] = (int) lotes.get(i).getId();
        return Arrays.toString(items_array).replaceAll(" ", "");
    }
}
