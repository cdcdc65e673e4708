/*
 * Plain, non-Realm form of an unloading record that uses Java arrays and a String date, with
 * idtrato and idlote numbers in place of object links. Its toString assembles JSON text by hand
 * from the fields.
 */
package models;

import java.util.Arrays;

public class DescargaAux {
    private long id;
    private long idtrato;
    private String data;
    private String[] hora_inicial;
    private String[] hora_final;
    /**
     * Lot ids as numbers, where Descarga stores its lot entries as strings.
     */
    private long[] idlote;
    private int[] animais;
    private int[] peso_car;
    private int[] peso_des;

    /**
     * Empty constructor leaves every array null until its setter runs, and toString then prints
     * such an array as null.
     */
    public DescargaAux() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getIdtrato() {
        return idtrato;
    }

    public void setIdtrato(long idtrato) {
        this.idtrato = idtrato;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String[] getHora_inicial() {
        return hora_inicial;
    }

    public void setHora_inicial(String[] hora_inicial) {
        this.hora_inicial = hora_inicial;
    }

    public String[] getHora_final() {
        return hora_final;
    }

    public void setHora_final(String[] hora_final) {
        this.hora_final = hora_final;
    }

    public int[] getAnimais() {
        return animais;
    }

    public void setAnimais(int[] animais) {
        this.animais = animais;
    }

    public long[] getIdlote() {
        return idlote;

    }

    public void setIdlote(long[] idlote) {
        this.idlote = idlote;
    }

    public int[] getPeso_car() {
        return peso_car;
    }

    public void setPeso_car(int[] peso_car) {
        this.peso_car = peso_car;
    }

    public int[] getPeso_des() {
        return peso_des;
    }

    public void setPeso_des(int[] peso_des) {
        this.peso_des = peso_des;
    }

    @Override
    public String toString() {
        // Numeric arrays go through Arrays.toString with spaces removed, so {3, 5} becomes [3,5].
        // data is placed between quotes as is, with no escaping. The two time arrays are formatted
        // by CargaAux.arraytostring on a fresh CargaAux each time.
        return "\n" +
                "{\n" +
                "\"id\":" + id + ",\n" +
                "\"idtrato\":" + idtrato + ",\n" +
                "\"data\":\"" + data + "\",\n" +
                "\"hora_inicial\":" + new CargaAux().arraytostring(hora_inicial) + ",\n" +
                "\"hora_final\":" + new CargaAux().arraytostring(hora_final) + ",\n" +
                "\"idlote\":" + Arrays.toString(idlote).replaceAll(" ", "") + ",\n" +
                "\"animais\":" + Arrays.toString(animais).replaceAll(" ", "") + ",\n" +
                "\"peso_car\":" + Arrays.toString(peso_car).replaceAll(" ", "") + ",\n" +
                "\"peso_des\":" + Arrays.toString(peso_des).replaceAll(" ", "") + "\n" +
                "}";
    }
}
