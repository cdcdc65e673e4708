package models;

/**
 * One row of a recipe being edited: an item and its kg per animal.
 */
public class ItemAux {
    private double peso;
    private Item item;

    public ItemAux(double peso, Item item) {
        this.peso = peso;
        this.item = item;
    }

    public double getPeso() {
        return peso;
    }

    public Item getItem() {
        return item;
    }
}
