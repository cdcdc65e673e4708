package models;

/**
 * An item of the recipe still to be loaded, with its kg per animal.
 */
public class ItemDaReceita {
    private long id_item;
    private String nome;
    private double kg;

    public void setId_item(long id_item) {
        this.id_item = id_item;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public double getKg() {
        return kg;
    }

    public void setKg(double kg) {
        this.kg = kg;
    }
}
