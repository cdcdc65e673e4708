/*
 * Tests the load flow and holds fixtures shared with the other test classes. The static helpers
 * store objects in the Realm, build a trato with a recipe and lots, and send a board reading and
 * wait for it on screen. They also open the manual mode from the home screen. The tests drive
 * SelecionaReceitaCarregar to create a Carga and then run Operar1Activity against PlacaDeTeste.
 * They check targets worked out from recipe weights and lot sizes, the order of the start checks,
 * cancelling an open load and the manual tare.
 */
package com.telnemex.app_agross;

import static com.telnemex.app_agross.Telas.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import io.realm.Realm;

import java.util.List;
import java.util.concurrent.TimeUnit;

import models.Carga;
import models.Item;
import models.Lote;
import models.Receita;
import models.Trato;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class OperarTest {

    Realm realm = Realm.getDefaultInstance();

    /**
     * Inserts in a transaction of its own and returns the object it was given, so calls can be
     * nested inside expressions. It cannot be called while the same Realm already has a
     * transaction open, and a type that is not a RealmObject fails the cast.
     */
    static <T> T guarda(Realm realm, T objeto) {
        realm.beginTransaction();
        realm.insert((io.realm.RealmObject) objeto);
        realm.commitTransaction();
        return objeto;
    }

    /** Recipe: MILHO 2 and SOJA 8 kg per animal; lots 40 × 25 kg and 50 × 20 kg (2000 kg). */
    static Trato trato(Realm realm) {
        Receita r = new Receita();
        r.setId(1);
        r.setNome("ENGORDA");
        String[] nomes = {"MILHO", "SOJA"};
        for (int i = 0; i < 2; i++) {
            Item item = new Item();
            item.setId(i + 1);
            item.setNome(nomes[i]);
            // Each item is stored before it joins the recipe's list, and its weight is added at
            // the same index, so items and weights stay paired.
            r.getItems().add(guarda(realm, item));
            r.getPesos().add(i == 0 ? 2.0 : 8.0);
        }
        Trato t = new Trato();
        t.setId(1);
        t.setNome("MANHA");
        // The recipe and lots are stored before the trato that refers to them.
        t.setReceita(guarda(realm, r));
        t.getLotes().add(guarda(realm, lote(1, "BEZERROS", 40, 25)));
        t.getLotes().add(guarda(realm, lote(2, "VACAS", 50, 20)));
        return guarda(realm, t);
    }

    /**
     * Builds a lot without storing it; callers pass it to guarda.
     */
    static Lote lote(long id, String nome, int animais, double kg) {
        Lote l = new Lote();
        l.setId(id);
        l.setNome(nome);
        l.setAnimais(animais);
        l.setPeso(kg);
        return l;
    }

    /**
     * Sends one board reply, then waits with espera until the weight text equals the expected
     * string exactly.
     */
    static void leitura(Operar1Activity op, String resposta, String peso) throws Exception {
        PlacaDeTeste.responde(resposta);
        espera(() -> texto(op, R.id.txt_peso_carregar).equals(peso));
    }

    /** A long press on the home screen's button and SIM open the manual operation. */
    static ActivityController<Operar1Activity> manual(int botao) {
        MainActivity home = abre(MainActivity.class);
        // Consumes whatever the home screen started on opening, so the later call returns the
        // activity launched after SIM.
        shadowOf(home).getNextStartedActivity();
        home.findViewById(botao).performLongClick();
        responde("SIM");
        return Robolectric.buildActivity(Operar1Activity.class, shadowOf(home).getNextStartedActivity()).setup();
    }

    /**
     * Resource id the view's background was created from, used to tell the normal button from the
     * warning one.
     */
    static int fundo(View v) {
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    @Test
    public void carregaComReceitaItemPorItemAteAMistura() throws Exception {
        trato(realm);
        try (PlacaDeTeste placa = new PlacaDeTeste()) {
            // With one trato stored, the screen shows its recipe and both lots.
            SelecionaReceitaCarregar sel = abre(SelecionaReceitaCarregar.class);
            assertEquals("ENGORDA", texto(sel, R.id.tv_rec_car));
            assertEquals(2, ((ListView) sel.findViewById(R.id.lista_lotes_carga)).getAdapter().getCount());
            clica(sel, "INICIAR");
            // SIM confirms the start; the Carga is then open, and its id goes to the next screen
            // as the codigo extra.
            responde("SIM");
            Carga carga = realm.where(Carga.class).findFirst();
            assertEquals(Carga.STATUS_CARGA_ABERTA, carga.getStatus());
            Intent it = shadowOf(sel).getNextStartedActivity();
            assertEquals(carga.getId(), it.getLongExtra("codigo", 0));

            ActivityController<Operar1Activity> c = Robolectric.buildActivity(Operar1Activity.class, it).setup();
            Operar1Activity op = c.get();
            // The first command the app sends once the operation screen starts must be exactly
            // this string.
            assertEquals("10,10,0,1,C", placa.proximo());
            PlacaDeTeste.responde("20,20,500,0,0,C");
            // The first reading, 500, is offered as tare; after SIM the item list appears.
            espera("DESEJA TARAR?");
            responde("SIM");
            escolhe("Escolha o item para carregar:", 0);
            espera("EQUIPAMENTO POSICIONADO PARA CARREGAR O ITEM MILHO?\n");
            responde("SIM");
            View item = op.findViewById(R.id.btn_peso_item);

            // Target: 2/10 of 2000 kg = 400 kg over the tare of 500.
            leitura(op, "20,20,800,0,0,C", "300");
            // A net of 800 − 500 = 300 against the 400 target leaves 100 to go, on the normal
            // background.
            assertEquals("100", texto(op, R.id.btn_peso_item));
            assertEquals(R.drawable.redondo, fundo(item));
            leitura(op, "20,20,870,0,0,C", "370");
            assertEquals("30", texto(op, R.id.btn_peso_item));
            // At 370 net only 30 remain, and the button switches to the warning background.
            assertEquals(R.drawable.redondo_emergencia, fundo(item));
            leitura(op, "20,20,910,0,0,C", "410");
            // 410 is 10 past the target, so the remainder is shown as negative.
            assertEquals("-10", texto(op, R.id.btn_peso_item));
            // Half a second after the target is passed, the app sends another command, which is
            // read here.
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            assertEquals("10,10,2048,1,C", placa.proximo());
            item.performClick();

            // SOJA starts from 910 with a target of 8/10 of 2000 = 1600. That target is reached at
            // 2510, shown as 2510 − 500 = 2010 net of the tare.
            PlacaDeTeste.responde("20,20,910,0,0,C");
            escolhe("Escolha o item para carregar:", 0);
            espera("EQUIPAMENTO POSICIONADO PARA CARREGAR O ITEM SOJA?\n");
            responde("SIM");
            leitura(op, "20,20,2510,0,0,C", "2010");
            assertEquals("0", texto(op, R.id.btn_peso_item));
            item.performClick();
            assertEquals("CARGA CONCLUÍDA", texto(op, R.id.txt_nome_item));
            // Planned weights are kept apart from loaded ones: MILHO was planned at 400 but got
            // 410.
            assertEquals(List.of("MILHO", "SOJA"), carga.getItems());
            assertEquals(List.of(400, 1600), carga.getPesos_rec());
            assertEquals(List.of(410, 1600), carga.getPesos_car());
            // One finishing time is recorded per item.
            assertEquals(2, carga.getHora_final().size());
            // After the last item, readings still update the screen (2700 − 500 = 2200), and the
            // app repeats its first command.
            leitura(op, "20,20,2700,0,0,C", "2200");
            assertEquals("10,10,0,1,C", placa.proximo());

            escolhe("Escolha o tempo de mistura:", 0);
            android.app.Dialog mistura = espera("CANCELAR");
            // Advancing the clock by 31 seconds in total closes the mixing dialog.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
            assertFalse(mistura.isShowing());
            c.pause().stop().destroy();
        }
    }

    @Test
    public void iniciarCargaVerificaReceitaItensLotesPesosEAnimaisNessaOrdem() {
        Trato t = trato(realm);
        Receita r = t.getReceita();
        String[] avisos = {"NÃO HÁ PESO DE ITENS INSERIDOS NA RECEITA!", "NÃO HÁ ANIMAIS INSERIDOS NO TRATO!",
                "NÃO HÁ LOTES INSERIDOS NO TRATO!", "NÃO HÁ ITENS INSERIDOS NA RECEITA!", "NÃO HÁ RECEITA INSERIDA NO TRATO!"};
        // The damages pile up, so each step adds one fault to all the earlier ones, and the toast
        // shows which check wins. After the third step the lots are empty and the animals are
        // zero, yet the lots warning is shown.
        Runnable[] estragos = {
                () -> r.getPesos().replaceAll(p -> 0.0),
                () -> { r.getPesos().set(0, 2.0); t.getLotes().forEach(l -> l.setAnimais(0)); },
                () -> t.getLotes().clear(),
                () -> r.getPesos().clear(),
                () -> t.setReceita(null)};
        // Each attempt must show its warning and start no activity.
        for (int i = 0; i < avisos.length; i++) {
            realm.beginTransaction();
            estragos[i].run();
            realm.commitTransaction();
            SelecionaReceitaCarregar sel = abre(SelecionaReceitaCarregar.class);
            clica(sel, "INICIAR");
            assertEquals(avisos[i], org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            org.junit.Assert.assertNull(shadowOf(sel).getNextStartedActivity());
        }
        // No attempt left a Carga behind.
        assertEquals(0, realm.where(Carga.class).findAll().size());
    }

    @Test
    public void cargaEmAbertoPodeSerCanceladaComMotivoEOTratoEscolhidoVolta() {
        trato(realm);
        // A second trato, TARDE, reuses the stored recipe and first lot, so the spinner has two
        // entries.
        Trato tarde = new Trato();
        tarde.setId(2);
        tarde.setNome("TARDE");
        tarde.setReceita(realm.where(Receita.class).findFirst());
        tarde.getLotes().add(realm.where(Lote.class).findFirst());
        guarda(realm, tarde);
        SelecionaReceitaCarregar sel = abre(SelecionaReceitaCarregar.class);
        ((android.widget.Spinner) sel.findViewById(R.id.spinner_seleciona_trato)).setSelection(1);
        // Starts a load on TARDE.
        clica(sel, "INICIAR");
        responde("SIM");

        SelecionaReceitaCarregar nao = abre(SelecionaReceitaCarregar.class);
        // Reopening the screen while that load is open selects its trato again and asks about the
        // load; NÃO finishes the screen.
        assertEquals(1, ((android.widget.Spinner) nao.findViewById(R.id.spinner_seleciona_trato)).getSelectedItemPosition());
        responde("NÃO");
        assertTrue(nao.isFinishing());

        SelecionaReceitaCarregar sim = abre(SelecionaReceitaCarregar.class);
        // SIM cancels the open load with a default comment and keeps the screen open for a new
        // start.
        responde("SIM");
        Carga c = realm.where(Carga.class).findFirst();
        assertEquals(Carga.STATUS_CARGA_CANCELADA, c.getStatus());
        assertEquals("NÃO ESPECIFICADO", c.getComentario());
        assertEquals("TARDE", c.getTrato_nome());
        assertFalse(sim.isFinishing());
    }

    @Test
    public void cargaManualPesaSemReceitaETaraNoToqueLongo() throws Exception {
        try (PlacaDeTeste placa = new PlacaDeTeste()) {
            ActivityController<Operar1Activity> c = manual(R.id.btn_carregar);
            Operar1Activity op = c.get();
            placa.proximo();
            // A manual load shows the raw reading and no remaining-weight button.
            leitura(op, "20,20,700,0,0,C", "700");
            assertEquals(View.INVISIBLE, op.findViewById(R.id.btn_peso_item).getVisibility());
            // A long press tares at the last reading, 700, so 950 shows 250; the second press
            // tares at 950, so 1000 shows 50.
            op.findViewById(R.id.txt_peso_carregar).performLongClick();
            leitura(op, "20,20,950,0,0,C", "250");
            op.findViewById(R.id.txt_peso_carregar).performLongClick();
            leitura(op, "20,20,1000,0,0,C", "50");
            // No item list is offered when there is no recipe.
            assertEquals(null, lista("Escolha o item para carregar:"));
            c.pause().stop().destroy();
        }
    }
}
