/*
 * Shows each recipe in a list row by its name alone.
 */
package adapters;

import models.Receita;

public class ReceitaAdapter extends ListaAdapter<Receita> {

    @Override
    protected String texto(Receita registro) {
        return registro.getNome();
    }
}
