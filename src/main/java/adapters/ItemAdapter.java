/*
 * Shows each item in a list row by its name alone.
 */
package adapters;

import models.Item;

public class ItemAdapter extends ListaAdapter<Item> {

    @Override
    protected String texto(Item registro) {
        return registro.getNome();
    }
}
