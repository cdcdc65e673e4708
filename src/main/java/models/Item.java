/*
 * Realm-stored named entry with a numeric id, which writes itself out as a small JSON object.
 */
package models;

import com.google.gson.GsonBuilder;

import io.realm.RealmObject;

public class Item extends RealmObject {
    private long id;
    private String nome;

    public Item() {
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

    @Override
    public String toString() {
        // Gson quotes and escapes nome with HTML escaping off, so < stays literal; a null nome
        // prints as null.
        return "\n" +
                "{\n" +
                "\"id\":" + id + ",\n " +
                "\"nome\":" + new GsonBuilder().disableHtmlEscaping().create().toJson(nome) + "\n" +
                "}";
    }
}
