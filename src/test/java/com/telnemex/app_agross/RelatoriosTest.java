/*
 * Tests the report screen under Robolectric against the in-memory Realm store. Each test stores
 * Carga or Descarga records, opens Relatorios with Telas.abre and presses "GERAR RELATÓRIO". For a
 * good period, relatorio() follows the viewer intent to the PDF written under the external files'
 * RELATORIOS folder and extracts its text with iText, so the checks can read item lines, totals
 * and which records fell in the period. For inverted dates or a period without records, the toasts
 * are checked, and so are the missing intent and folder.
 */
package com.telnemex.app_agross;

import static com.telnemex.app_agross.Telas.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.DatePicker;
import android.widget.Spinner;

import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import io.realm.Realm;

import java.io.File;
import java.util.List;

import models.Carga;
import models.Descarga;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RelatoriosTest {

    Realm realm = Realm.getDefaultInstance();
    /**
     * Milliseconds in a day, 86,400,000; the 24L keeps the product in long.
     */
    static final long DIA = 24L * 60 * 60 * 1000;

    /**
     * Stores a Carga with two items whose differences are 410−400 = 10 and 1590−1600 = −10, so the
     * loaded total is 2000 and the total difference is 2000−2000 = 0; the object returned by
     * OperarTest.guarda is returned.
     */
    private Carga carga(long id, long data) {
        Carga c = new Carga();
        c.setId(id);
        c.setData(data);
        c.setReceita_nome("ENGORDA");
        c.getItems().addAll(List.of("MILHO", "SOJA"));
        c.getPesos_rec().addAll(List.of(400, 1600));
        c.getPesos_car().addAll(List.of(410, 1590));
        return OperarTest.guarda(realm, c);
    }

    /** Makes the report and reads back the text of the PDF that the viewer gets. */
    private String relatorio(Relatorios r) throws Exception {
        clica(r, "GERAR RELATÓRIO");
        // The viewer may start only after later main-thread work, so this polls for up to ten
        // seconds instead of checking once.
        espera(() -> shadowOf(r).peekNextStartedActivity() != null);
        Intent ver = shadowOf(r).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, ver.getAction());
        assertEquals("application/pdf", ver.getType());
        Uri uri = ver.getData();
        assertEquals("com.telnemex.app_agross.provider", uri.getAuthority());
        // The URI's first path segment is the provider's root, not a folder, so everything after
        // the second '/' is the file name, e.g. "/x/a.pdf" gives "a.pdf".
        File pdf = new File(r.getExternalFilesDir(null), "RELATORIOS/" + uri.getPath().substring(uri.getPath().indexOf('/', 1) + 1));
        PdfReader leitor = new PdfReader(pdf.getPath());
        StringBuilder texto = new StringBuilder();
        // iText numbers pages from 1, and every page is read so that a table spilling onto later
        // pages is still matched.
        for (int p = 1; p <= leitor.getNumberOfPages(); p++)
            texto.append(PdfTextExtractor.getTextFromPage(leitor, p)).append('\n');
        // The header's logo.
        assertTrue(leitor.getPageN(1).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.XOBJECT) != null);
        return texto.toString();
    }

    @Test
    public void relatorioDeCargaTrazAsCargasDoPeriodoComItensETotais() throws Exception {
        carga(1, System.currentTimeMillis());
        carga(2, System.currentTimeMillis() - 3 * DIA);
        Relatorios r = abre(Relatorios.class);
        String texto = relatorio(r);
        assertTrue(texto, texto.contains("RELATÓRIO DE CARGA DE "));
        assertTrue(texto, texto.contains("MILHO 400 410 10"));
        assertTrue(texto, texto.contains("SOJA 1600 1590 -10"));
        assertTrue(texto, texto.contains("PESO TOTAL CARREGADO = 2000 kg"));
        assertTrue(texto, texto.contains("DIFERENÇA TOTAL (RECEITADO-CARREGADO) = 0 kg"));
        assertFalse(texto, texto.contains("\n2 ENGORDA"));
    }

    @Test
    public void relatorioDeDescargaTrazOsLotes() throws Exception {
        Descarga d = new Descarga();
        d.setId(5);
        d.setData(System.currentTimeMillis());
        d.getLotes().add("VACAS");
        d.getAnimais().add(50);
        d.getPesos_car().add(1000);
        d.getPesos_des().add(990);
        OperarTest.guarda(realm, d);
        Relatorios r = abre(Relatorios.class);
        ((Spinner) r.findViewById(R.id.relatorios_spin_tipo)).setSelection(1);
        roda();
        String texto = relatorio(r);
        assertTrue(texto, texto.contains("RELATÓRIO DE DESCARGA DE "));
        // The difference is 990−1000 = −10, and only the unloaded weight, 990, goes into the
        // total.
        assertTrue(texto, texto.contains("VACAS 1000 990 -10"));
        assertTrue(texto, texto.contains("PESO TOTAL DESCARREGADO = 990 kg"));
    }

    @Test
    public void datasInvertidasOuSemRegistrosNaoGeramArquivo() {
        carga(1, System.currentTimeMillis() - 10 * DIA);
        Relatorios r = abre(Relatorios.class);
        DatePicker fim = r.findViewById(R.id.relatorios_datePicker_fim);
        DatePicker inicio = r.findViewById(R.id.relatorios_datePicker_inicio);
        // The start is set to January 1 of the year after the end, so the dates are inverted.
        inicio.updateDate(fim.getYear() + 1, 0, 1);
        clica(r, "GERAR RELATÓRIO");
        assertEquals("A segunda Data deve ser maior ou igual a primeira!", ShadowToast.getTextOfLatestToast());
        // Both dates move to January 1 and 2 of the year before, which is a valid order but holds
        // no record, because the load is only ten days old.
        inicio.updateDate(fim.getYear() - 1, 0, 1);
        fim.updateDate(fim.getYear() - 1, 0, 2);
        clica(r, "GERAR RELATÓRIO");
        assertEquals("Não há registros nessas datas.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(r).getNextStartedActivity());
        // The folder is not even created, so the check for records comes before any file is
        // written.
        assertFalse(new File(r.getExternalFilesDir(null), "RELATORIOS").exists());
    }
}
