/*
 * Robolectric tests for TelaArquivo's export and import of the Realm records as one JSON file. A
 * round trip exports, deletes every Item, Lote, Receita, Trato and Carga, imports the same file
 * back and compares the records' text before and after. Other cases export a Carga whose Trato has
 * no recipe and import a truncated file, which must end in an error dialog.
 */
package com.telnemex.app_agross;

import static com.telnemex.app_agross.Telas.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import io.realm.Realm;
import io.realm.RealmObject;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import models.Carga;
import models.Item;
import models.Lote;
import models.Receita;
import models.Trato;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ArquivoTest {

    /**
     * One Realm handle per test object, used both to seed records and to read them back.
     */
    Realm realm = Realm.getDefaultInstance();

    private String cadastros() {
        // Concatenates the text of all four lists, each sorted by id, so before and after compare
        // in one fixed order; an empty store gives "[][][][]".
        return "" + realm.where(Item.class).sort("id").findAll() + realm.where(Lote.class).sort("id").findAll()
                + realm.where(Receita.class).sort("id").findAll() + realm.where(Trato.class).sort("id").findAll();
    }

    /** Picks the file as the system picker hands it back: a content:// URI of the app's provider. */
    private void importa(TelaArquivo a, File arquivo) {
        clica(a, "IMPORTAR ARQUIVO");
        // The button starts a chooser for a result; the test answers that same request with
        // RESULT_OK and the file's URI.
        ShadowActivity.IntentForResult escolha = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, escolha.intent.getAction());
        shadowOf(a).receiveResult(escolha.intent, Activity.RESULT_OK, new Intent().setData(
                FileProvider.getUriForFile(a, "com.telnemex.app_agross.provider", arquivo)));
    }

    @Test
    public void exportaCompartilhaEImportaDeVoltaOsMesmosCadastros() throws Exception {
        // OperarTest.trato seeds a Trato that, by the JSON check below, has id 1 and a recipe with
        // id 1.
        Trato t = OperarTest.trato(realm);
        Carga c = new Carga();
        c.setId(1);
        c.setTrato(t);
        c.getItems().add("MILHO");
        c.getPesos_rec().add(400);
        c.getPesos_car().add(410);
        c.getHora_inicial().add("08:00:00");
        c.getHora_final().add("08:05:00");
        // Each of the Carga's lists gets one entry, for the single item MILHO.
        OperarTest.guarda(realm, c);
        Item racao = new Item();
        racao.setId(3);
        racao.setNome("RAÇÃO");
        OperarTest.guarda(realm, racao);
        String antes = cadastros();

        TelaArquivo a = abre(TelaArquivo.class);
        clica(a, "EXPORTAR ARQUIVO");
        espera("Arquivo gerado");
        // Once the "Arquivo gerado" dialog is confirmed, the next started activity is a chooser
        // whose inner send intent carries the file URI.
        responde("OK");
        Intent escolha = shadowOf(a).getNextStartedActivity();
        Intent envio = escolha.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = envio.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.telnemex.app_agross.provider", uri.getAuthority());
        // Exactly one file is expected in that folder of the app's external files.
        File[] gerados = new File(a.getExternalFilesDir(null), "Agross App Mixer").listFiles();
        assertEquals(1, gerados.length);
        String json = new String(Files.readAllBytes(gerados[0].toPath()));
        // Checks the layout of the JSON text itself, newlines included, not only its values.
        assertTrue(json, json.contains("\"cargas\":[\n{\n\"id\":1,\n\"idtrato\":1,\n\"idreceita\":1,"));

        List<RealmObject> todos = new ArrayList<>();
        // All five classes are gathered into a plain list first, because Realm query results are
        // live and would shift while objects are deleted from them.
        for (Class<? extends RealmObject> classe : List.of(Item.class, Lote.class, Receita.class, Trato.class, Carga.class))
            todos.addAll(realm.where(classe).findAll());
        realm.beginTransaction();
        for (RealmObject o : todos)
            o.deleteFromRealm();
        realm.commitTransaction();
        assertEquals("[][][][]", cadastros());

        importa(a, gerados[0]);
        espera("Importação feita.");
        assertEquals(antes, cadastros());
    }

    @Test
    public void cargaDeTratoSemReceitaTambemEExportada() throws Exception {
        Trato t = new Trato();
        t.setId(2);
        t.setNome("TARDE");
        Carga c = new Carga();
        c.setId(1);
        c.setTrato(OperarTest.guarda(realm, t));
        OperarTest.guarda(realm, c);
        TelaArquivo a = abre(TelaArquivo.class);
        clica(a, "EXPORTAR ARQUIVO");
        espera("Arquivo gerado");
    }

    @Test
    public void arquivoQuebradoDizOErro() throws Exception {
        TelaArquivo a = abre(TelaArquivo.class);
        File quebrado = new File(a.getExternalFilesDir(null), "Agross App Mixer/quebrado.json");
        quebrado.getParentFile().mkdirs();
        // The JSON stops mid-object, so parsing fails and the screen must show a dialog whose
        // message begins "Erro: ".
        Files.write(quebrado.toPath(), "{\"itens\":[{\"id\":1,".getBytes());
        importa(a, quebrado);
        espera(() -> {
            android.app.AlertDialog d = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && shadowOf(d).getMessage().toString().startsWith("Erro: ");
        });
    }
}
