/*
 * Shows each Trato in a list row by its name alone.
 */
package adapters;

import models.Trato;

public class TratoAdapter extends ListaAdapter<Trato> {

    @Override
    protected String texto(Trato registro) {
        return registro.getNome();
    }
}
