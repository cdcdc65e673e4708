/*
 * Shows a recipe row as item name and weight, e.g. peso 1.0 gives "SOJA - 1.0 kg".
 */
package adapters;

import models.ItemAux;

public class ItemAuxAdapter extends ListaAdapter<ItemAux> {

    @Override
    protected String texto(ItemAux registro) {
        return registro.getItem().getNome() + " - " + registro.getPeso() + " kg";
    }
}
