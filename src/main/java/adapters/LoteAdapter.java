/*
 * Shows each lot in a list row or spinner by its name.
 */
package adapters;

import models.Lote;

public class LoteAdapter extends ListaAdapter<Lote> {

    @Override
    protected String texto(Lote registro) {
        return registro.getNome();
    }
}
