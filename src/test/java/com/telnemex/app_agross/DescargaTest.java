/*
 * Robolectric tests of the unload flow: picking an open load, unloading it lot by lot against the
 * board's readings, the path with no open load and the manual mode. Each test stores its data in
 * the default Realm with OperarTest's helpers and drives the screens with the Telas helpers. The
 * control board is played by PlacaDeTeste, whose socket is opened before Operar1Activity starts.
 * Each reading is sent with PlacaDeTeste.responde and then awaited with leitura before the screen
 * is checked.
 */
package com.telnemex.app_agross;

import static com.telnemex.app_agross.OperarTest.guarda;
import static com.telnemex.app_agross.OperarTest.leitura;
import static com.telnemex.app_agross.OperarTest.trato;
import static com.telnemex.app_agross.Telas.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import io.realm.Realm;

import java.util.List;

import models.Carga;
import models.Descarga;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DescargaTest {

    /**
     * One Realm instance per test object, shared with the helpers that store data and read results
     * back.
     */
    Realm realm = Realm.getDefaultInstance();

    @Test
    public void descarregaACargaAbertaLotePorLoteEAFecha() throws Exception {
        // An open load of 410 + 1600 kg on the MANHA trato; those weights give the 2010 shown as
        // the total on the selection screen.
        Carga carga = new Carga();
        carga.setId(1);
        carga.setTrato(trato(realm));
        carga.setTrato_nome("MANHA");
        carga.setStatus(Carga.STATUS_CARGA_ABERTA);
        carga.setData(System.currentTimeMillis());
        carga.getPesos_car().addAll(List.of(410, 1600));
        guarda(realm, carga);
        try (PlacaDeTeste placa = new PlacaDeTeste()) {
            SelecionaCargaDescarregar sel = abre(SelecionaCargaDescarregar.class);
            assertEquals("1", texto(sel, R.id.txt_seleciona_carga_ncarga));
            assertEquals("MANHA", texto(sel, R.id.txt_seleciona_carga_trato));
            assertEquals(carga.dataConverted(), texto(sel, R.id.txt_seleciona_carga_data));
            assertEquals("2010", texto(sel, R.id.txt_seleciona_carga_peso_total));
            // One list row for each of the trato's two lots.
            assertEquals(2, ((ListView) sel.findViewById(R.id.lista_seleciona_lotes_descarga)).getAdapter().getCount());
            clica(sel, "INICIAR");
            // INICIAR creates the Descarga, linked to the load just shown.
            Descarga descarga = realm.where(Descarga.class).findFirst();
            assertTrue(descarga.getC() == carga);

            // The activity is built from the intent the selection screen started, so it receives
            // the same extras.
            ActivityController<Operar1Activity> c = Robolectric.buildActivity(Operar1Activity.class,
                    shadowOf(sel).getNextStartedActivity()).setup();
            Operar1Activity op = c.get();
            assertEquals(View.VISIBLE, op.findViewById(R.id.ll_descarregar).getVisibility());
            // Skips the commands sent so far and waits for the next one, so the board is talking
            // before any reading is sent.
            placa.proximo();
            PlacaDeTeste.responde("20,20,5000,0,0,C");
            // 40 animals × 25 kg leave 4000 kg.
            escolhe("Escolha o lote para descarregar:", 0);
            // 4300 is 300 above the 4000 kg target for the first lot, and that 300 is shown as
            // what still has to leave.
            leitura(op, "20,20,4300,0,0,C", "4300");
            assertEquals("300", texto(op, R.id.btn_peso_item));
            leitura(op, "20,20,3990,0,0,C", "3990");
            // Confirming at 3990 records 5000 − 3990 = 1010 kg unloaded for BEZERROS.
            op.findViewById(R.id.btn_peso_item).performClick();
            // This reading is the starting weight of the second lot, so VACAS ends with 3990 −
            // 2990 = 1000 kg.
            PlacaDeTeste.responde("20,20,3990,0,0,C");
            escolhe("Escolha o lote para descarregar:", 0);
            leitura(op, "20,20,2990,0,0,C", "2990");
            op.findViewById(R.id.btn_peso_item).performClick();

            assertEquals("DESCARGA CONCLUÍDA", texto(op, R.id.txt_nome_item));
            assertEquals(List.of("BEZERROS", "VACAS"), descarga.getLotes());
            assertEquals(List.of(40, 50), descarga.getAnimais());
            // Planned weights are each lot's animals × kg: 40 × 25 and 50 × 20, both 1000.
            assertEquals(List.of(1000, 1000), descarga.getPesos_car());
            assertEquals(List.of(1010, 1000), descarga.getPesos_des());
            // Finishing the last lot also closes the load itself.
            assertEquals(Carga.STATUS_CARGA_ENCERRADA, carga.getStatus());
            c.pause().stop().destroy();
        }
    }

    @Test
    public void semCargaAbertaPerguntaEDescarregaSemLotes() throws Exception {
        // With no open load the screen asks whether to unload without one; NÃO just finishes it.
        SelecionaCargaDescarregar nao = abre(SelecionaCargaDescarregar.class);
        responde("NÃO");
        assertTrue(nao.isFinishing());

        SelecionaCargaDescarregar sim = abre(SelecionaCargaDescarregar.class);
        responde("SIM");
        // SIM starts the next screen with the semlote flag and stores a Descarga with no load
        // linked.
        Intent it = shadowOf(sim).getNextStartedActivity();
        assertTrue(it.getBooleanExtra("semlote", false));
        assertNull(realm.where(Descarga.class).findFirst().getC());
    }

    @Test
    public void descargaManualMostraOPesoSemEscolherLote() throws Exception {
        try (PlacaDeTeste placa = new PlacaDeTeste()) {
            // Manual unload, opened by a long press on DESCARREGAR followed by SIM.
            ActivityController<Operar1Activity> c = OperarTest.manual(R.id.btn_descarregar);
            Operar1Activity op = c.get();
            placa.proximo();
            leitura(op, "20,20,3200,0,0,C", "3200");
            // No lot list is offered and the remaining-weight button stays hidden, so only the raw
            // reading is shown.
            assertNull(lista("Escolha o lote para descarregar:"));
            assertEquals(View.INVISIBLE, op.findViewById(R.id.btn_peso_item).getVisibility());
            c.pause().stop().destroy();
        }
    }
}
