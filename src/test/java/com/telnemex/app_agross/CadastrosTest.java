/*
 * Robolectric tests for the screens that add, edit and delete items, lots, recipes and Tratos.
 * Each test works the screens as a user would through the Telas helpers, then checks both the
 * visible list rows and the Realm store. Deleting a record renumbers the rest from id 1 up, so ids
 * are checked after each removal. Records a screen needs first, such as items for a recipe, are
 * seeded directly with OperarTest.guarda.
 */
package com.telnemex.app_agross;

import static com.telnemex.app_agross.Telas.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.Spinner;

import io.realm.Realm;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;

import models.Item;
import models.Lote;
import models.Receita;
import models.Trato;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CadastrosTest {

    /**
     * The test's Realm handle, used to seed records and to read what the screens saved.
     */
    Realm realm = Realm.getDefaultInstance();

    /**
     * Renders each row through the adapter as a ListView would and reads its text, giving what the
     * user sees, e.g. "MILHO - 2.5 kg" from ItemAuxAdapter.
     */
    private List<String> linhas(ListView lista) {
        List<String> l = new ArrayList<>();
        for (int i = 0; i < lista.getAdapter().getCount(); i++)
            l.add(((android.widget.TextView) lista.getAdapter().getView(i, null, lista)).getText().toString());
        return l;
    }

    /**
     * Item ids and names in id order, e.g. "2:FARELO", so renumbering can be checked.
     */
    private List<String> itens() {
        List<String> l = new ArrayList<>();
        for (Item i : realm.where(Item.class).sort("id", Sort.ASCENDING).findAll())
            l.add(i.getId() + ":" + i.getNome());
        return l;
    }

    /**
     * Adds one item through the real flow: ADICIONAR opens AlteraItem, which must close after
     * SALVAR.
     */
    private void novoItem(TelaItens tela, String nome) {
        clica(tela, "ADICIONAR");
        AlteraItem a = abriu(tela, AlteraItem.class);
        digita(a, R.id.edit_item_nome, nome);
        clica(a, "SALVAR");
        assertTrue(a.isFinishing());
    }

    /**
     * Opens AlteraLote directly instead of from TelaLotes; its three fields are name, animal count
     * and kg.
     */
    private void novoLote(String nome, String animais, String kg) {
        AlteraLote a = abre(AlteraLote.class);
        digita(a, R.id.edit_lote_nome, nome);
        digita(a, R.id.edit_lote_animais, animais);
        digita(a, R.id.edit_lote_kg, kg);
        clica(a, "SALVAR");
    }

    @Test
    public void itensAdicionaEditaEApagaRenumerando() {
        TelaItens tela = abre(TelaItens.class);
        ListView lista = tela.findViewById(R.id.lista_itens);
        // The header text tells an empty list apart from a filled one.
        assertEquals("NÃO HÁ ITENS ADICIONADOS.", texto(tela, R.id.tv_tela_itens));
        novoItem(tela, "MILHO");
        novoItem(tela, "SOJA");
        novoItem(tela, "SAL");
        assertEquals("SELECIONE UM ITEM:", texto(tela, R.id.tv_tela_itens));
        assertEquals(List.of("MILHO", "SOJA", "SAL"), linhas(lista));

        // Row 1 is SOJA; renaming it keeps its id 2 and its place in the list.
        lista.performItemClick(null, 1, 0);
        AlteraItem edita = abriu(tela, AlteraItem.class);
        assertEquals("SOJA", texto(edita, R.id.edit_item_nome));
        digita(edita, R.id.edit_item_nome, "FARELO");
        clica(edita, "SALVAR");
        roda();
        assertEquals(List.of("1:MILHO", "2:FARELO", "3:SAL"), itens());
        assertEquals(List.of("MILHO", "FARELO", "SAL"), linhas(lista));

        // After SIM on row 0, MILHO is gone and FARELO and SAL move down to ids 1 and 2.
        lista.getOnItemLongClickListener().onItemLongClick(lista, null, 0, 0);
        responde("SIM");
        assertEquals("Item removido!", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("1:FARELO", "2:SAL"), itens());
        assertEquals(List.of("FARELO", "SAL"), linhas(lista));
    }

    @Test
    public void itemSemNomeOuComCaracterEspecialNaoSalva() {
        AlteraItem a = abre(AlteraItem.class);
        // A name of only spaces is refused like an empty one.
        digita(a, R.id.edit_item_nome, "  ");
        clica(a, "SALVAR");
        assertEquals("Todos os campos são obrigatórios!", ShadowToast.getTextOfLatestToast());
        // A hyphen counts as a special character: saving stops at an "Atenção" dialog, the screen
        // stays open and nothing is stored.
        digita(a, R.id.edit_item_nome, "MILHO-2");
        clica(a, "SALVAR");
        assertEquals("Atenção", shadowTitle());
        assertFalse(a.isFinishing());
        assertEquals(0, realm.where(Item.class).findAll().size());
    }

    private String shadowTitle() {
        return org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    @Test
    public void lotesAdicionaEditaEApagaRenumerando() {
        TelaLotes tela = abre(TelaLotes.class);
        assertEquals("NÃO HÁ LOTES ADICIONADOS.", texto(tela, R.id.tv_lotes));
        // First only the name is filled, then each number field gets a single space; both attempts
        // must be refused with the same toast.
        AlteraLote vazio = abre(AlteraLote.class);
        digita(vazio, R.id.edit_lote_nome, "BEZERROS");
        clica(vazio, "SALVAR");
        assertEquals("Todos os campos são obrigatórios!", ShadowToast.getTextOfLatestToast());
        digita(vazio, R.id.edit_lote_animais, " ");
        digita(vazio, R.id.edit_lote_kg, " ");
        clica(vazio, "SALVAR");
        assertEquals("Todos os campos são obrigatórios!", ShadowToast.getTextOfLatestToast());
        novoLote("BEZERROS", "40", "25");
        // The kg field takes decimals, so 20.5 is stored as a double and shown back as "20.5".
        novoLote("VACAS", "50", "20.5");
        novoLote("NOVILHAS", "10", "15");
        roda();
        ListView lista = tela.findViewById(R.id.lista_lotes);
        assertEquals(List.of("BEZERROS", "VACAS", "NOVILHAS"), linhas(lista));

        // Row 1 is VACAS; its fields come back as typed, and only the animal count is changed to
        // 55.
        lista.performItemClick(null, 1, 0);
        AlteraLote edita = abriu(tela, AlteraLote.class);
        assertEquals("50", texto(edita, R.id.edit_lote_animais));
        assertEquals("20.5", texto(edita, R.id.edit_lote_kg));
        digita(edita, R.id.edit_lote_animais, "55");
        clica(edita, "SALVAR");

        // Deleting BEZERROS at row 0 moves VACAS to id 1 and NOVILHAS to id 2, and the earlier
        // edit to 55 animals survives the move.
        lista.getOnItemLongClickListener().onItemLongClick(lista, null, 0, 0);
        responde("SIM");
        roda();
        Lote vacas = realm.where(Lote.class).equalTo("id", 1L).findFirst();
        assertEquals("VACAS", vacas.getNome());
        assertEquals(55, vacas.getAnimais());
        assertEquals(20.5, vacas.getPeso(), 0);
        assertEquals("NOVILHAS", realm.where(Lote.class).equalTo("id", 2L).findFirst().getNome());
        assertEquals(List.of("VACAS", "NOVILHAS"), linhas(lista));
    }

    /**
     * Seeds an Item with the given id and name straight into Realm, without the item screen.
     */
    private Item item(long id, String nome) {
        Item i = new Item();
        i.setId(id);
        i.setNome(nome);
        return OperarTest.guarda(realm, i);
    }

    @Test
    public void receitasEditorDeLinhasSalvaESomaEApagarRenumera() {
        TelaReceitas tela = abre(TelaReceitas.class);
        // ADICIONAR refuses to open the recipe editor while no item exists.
        clica(tela, "ADICIONAR");
        assertEquals("Não há itens cadastrados!", ShadowToast.getTextOfLatestToast());
        item(1, "MILHO");
        item(2, "SOJA");
        clica(tela, "ADICIONAR");
        EditarReceitas ed = abriu(tela, EditarReceitas.class);
        Spinner spin = ed.findViewById(R.id.spinner_itens);
        ListView linhas = ed.findViewById(R.id.lista_addreceitas_itens);

        // The editor checks the name first, then that at least one row was added.
        clica(ed, "SALVAR");
        assertEquals("Digite o nome!", ShadowToast.getTextOfLatestToast());
        digita(ed, R.id.edit_addreceitas_nome, "ENGORDA");
        clica(ed, "SALVAR");
        assertEquals("Adicione ao menos 1 item na receita!", ShadowToast.getTextOfLatestToast());

        // The spinner starts on MILHO, so the first row uses it; setSelection(1) switches to SOJA
        // for the next two rows.
        digita(ed, R.id.edit_addreceitas_kg, "2.5");
        clica(ed, "ADICIONAR ITEM");
        spin.setSelection(1);
        roda();
        digita(ed, R.id.edit_addreceitas_kg, "1");
        clica(ed, "ADICIONAR ITEM");
        digita(ed, R.id.edit_addreceitas_kg, "9");
        clica(ed, "ADICIONAR ITEM");
        // Rows keep insertion order and one item may appear twice; 1 shows as 1.0 because the
        // weight is a double.
        assertEquals(List.of("MILHO - 2.5 kg", "SOJA - 1.0 kg", "SOJA - 9.0 kg"), linhas(linhas));

        // Tapping a row loads its weight back and turns the add button into SALVAR ITEM, so the
        // next press replaces that row instead of appending.
        linhas.performItemClick(null, 1, 0);
        roda();
        assertEquals("SALVAR ITEM", texto(ed, R.id.btn_criarreceitas_additem));
        assertEquals("1.0", texto(ed, R.id.edit_addreceitas_kg));
        digita(ed, R.id.edit_addreceitas_kg, "1.25");
        clica(ed, "SALVAR ITEM");
        // SIM on row 2 removes the SOJA 9.0 row, while NÃO on row 0 below leaves the list
        // unchanged.
        linhas.getOnItemLongClickListener().onItemLongClick(linhas, null, 2, 0);
        responde("SIM");
        assertEquals(List.of("MILHO - 2.5 kg", "SOJA - 1.25 kg"), linhas(linhas));
        linhas.getOnItemLongClickListener().onItemLongClick(linhas, null, 0, 0);
        responde("NÃO");
        // The button reads ADICIONAR ITEM again after the edit, so this appends a third row,
        // removed again just after.
        digita(ed, R.id.edit_addreceitas_kg, "3");
        clica(ed, "ADICIONAR ITEM");
        assertEquals(List.of("MILHO - 2.5 kg", "SOJA - 1.25 kg", "SOJA - 3.0 kg"), linhas(linhas));
        linhas.getOnItemLongClickListener().onItemLongClick(linhas, null, 2, 0);
        responde("SIM");

        // Saving asks for confirmation, then reports the sum of the rows: 2.5 + 1.25 = 3.75 kg.
        clica(ed, "SALVAR");
        responde("SIM");
        assertTrue(shadowMessage().contains("SOMA DOS ITENS: 3.75 KGS"));
        Receita r = realm.where(Receita.class).equalTo("id", 1L).findFirst();
        assertEquals("ENGORDA", r.getNome());
        // The recipe keeps item links and weights as two lists in row order: items 1 and 2 with
        // 2.5 and 1.25.
        assertEquals(List.of(1L, 2L), List.of(r.getItems().get(0).getId(), r.getItems().get(1).getId()));
        assertEquals(List.of(2.5, 1.25), r.getPesos());
        responde("OK");
        assertTrue(ed.isFinishing());

        // A second recipe stored directly shows the renumbering: once ENGORDA is deleted, RECRIA
        // moves from id 2 to 1.
        Receita outra = new Receita();
        outra.setId(2);
        outra.setNome("RECRIA");
        OperarTest.guarda(realm, outra);
        roda();
        ListView lista = tela.findViewById(R.id.lista_receitas);
        assertEquals(List.of("ENGORDA", "RECRIA"), linhas(lista));
        lista.getOnItemLongClickListener().onItemLongClick(lista, null, 0, 0);
        responde("SIM");
        roda();
        assertEquals(1, realm.where(Receita.class).findFirst().getId());
        assertEquals(List.of("RECRIA"), linhas(lista));
    }

    private String shadowMessage() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return org.robolectric.Shadows.shadowOf(d).getMessage().toString();
    }

    @Test
    public void tratosPedemReceitaELoteESalvamEAvisamReceitaApagada() {
        TelaTratos tela = abre(TelaTratos.class);
        // ADICIONAR checks for a recipe first and for a lot second, each with its own toast.
        clica(tela, "ADICIONAR");
        assertEquals("Não há receitas cadastradas!", ShadowToast.getTextOfLatestToast());
        Receita r = new Receita();
        r.setId(1);
        r.setNome("ENGORDA");
        r.getItems().add(item(1, "MILHO"));
        r.getPesos().add(2.0);
        // Seeds recipe 1 with one MILHO row of 2.0 kg.
        OperarTest.guarda(realm, r);
        clica(tela, "ADICIONAR");
        assertEquals("Não há lotes cadastrados!", ShadowToast.getTextOfLatestToast());
        novoLote("BEZERROS", "40", "25");
        novoLote("VACAS", "50", "20");

        clica(tela, "ADICIONAR");
        EditarTratos ed = abriu(tela, EditarTratos.class);
        digita(ed, R.id.edit_addtrato_nome, "MANHA");
        // Each ADICIONAR LOTE appends the lot selected in the spinner, BEZERROS first, then VACAS
        // after setSelection(1); the same lot may be added twice.
        clica(ed, "ADICIONAR LOTE");
        ((Spinner) ed.findViewById(R.id.spinner_lotes)).setSelection(1);
        roda();
        clica(ed, "ADICIONAR LOTE");
        ListView lotes = ed.findViewById(R.id.lista_addtratos_lotes);
        // NÃO leaves the list as it was; the later SIM on row 2 drops the repeated VACAS.
        lotes.getOnItemLongClickListener().onItemLongClick(lotes, null, 0, 0);
        responde("NÃO");
        clica(ed, "ADICIONAR LOTE");
        assertEquals(List.of("BEZERROS", "VACAS", "VACAS"), linhas(lotes));
        lotes.getOnItemLongClickListener().onItemLongClick(lotes, null, 2, 0);
        responde("SIM");
        // After confirmation the Trato keeps the only recipe and its lots in the order they were
        // added.
        clica(ed, "SALVAR");
        responde("SIM");
        assertEquals("Trato salvo!", ShadowToast.getTextOfLatestToast());
        Trato t = realm.where(Trato.class).findFirst();
        assertEquals("MANHA", t.getNome());
        assertEquals("ENGORDA", t.getReceita().getNome());
        assertEquals(List.of("BEZERROS", "VACAS"), List.of(t.getLotes().get(0).getNome(), t.getLotes().get(1).getNome()));
        roda();
        assertEquals(List.of("MANHA"), linhas(tela.findViewById(R.id.lista_tratos)));

        // Deleting the recipe directly leaves the Trato's link null, and opening that Trato then
        // warns that its recipe is gone.
        realm.beginTransaction();
        r.deleteFromRealm();
        realm.commitTransaction();
        assertNull(t.getReceita());
        ((ListView) tela.findViewById(R.id.lista_tratos)).performItemClick(null, 0, 0);
        abriu(tela, EditarTratos.class);
        assertTrue(shadowMessage().startsWith("A RECEITA DESSE TRATO NÃO ESTÁ MAIS DISPONÍVEL!"));
    }
}
