package models;

import com.google.gson.GsonBuilder;

import io.realm.RealmObject;

public class Lote extends RealmObject {
    long id;
    String nome;
    private int animais;
    private double peso;

    public Lote() {
    }

    public double getPeso() {
        return peso;
    }

    public void setPeso(double peso) {
        this.peso = peso;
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

    public int getAnimais() {
        return animais;
    }

    public void setAnimais(int animais) {
        this.animais = animais;
    }

    /**
     * Builds JSON object text. peso uses Java's double formatting, so a peso of 12 prints as 12.0.
     * nome is written as a JSON string, its quotes and backslashes escaped.
     */
    @Override
    public String toString() {
        return "\n" +
                "{\n" +
                "\"id\":" + id + ",\n" +
                "\"nome\":" + new GsonBuilder().disableHtmlEscaping().create().toJson(nome) + ",\n" +
                "\"animais\":" + animais + ",\n" +
                "\"peso\":" + peso + "\n" +
                "}";
    }
}
