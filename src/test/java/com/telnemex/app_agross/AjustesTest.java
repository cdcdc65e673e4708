/*
 * Robolectric tests for the settings menu: which buttons a short or a long touch shows, the
 * password gate, and when the app settings get saved. Each test opens TelaAjustes with the "toque"
 * extra and drives it through the Telas helpers. Results are read from the "app_agross"
 * preferences, the latest toast and views found by their text.
 */
package com.telnemex.app_agross;

import static com.telnemex.app_agross.Telas.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AjustesTest {

    /**
     * The data menus that the short-touch screen must show and the long-touch screen must hide.
     */
    static final String[] MENUS_DADOS = {"LOTES", "ITENS", "RECEITAS", "TRATOS", "STATUS", "RELATÓRIOS", "ARQUIVO"};

    private SharedPreferences preferencias() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("app_agross", Context.MODE_PRIVATE);
    }

    private TelaAjustes ajustes(int toque) {
        // The toque extra picks the menu set; these tests pass 0 for the short-touch menu and 1
        // for the long one.
        return abre(TelaAjustes.class, new Intent(RuntimeEnvironment.getApplication(), TelaAjustes.class).putExtra("toque", toque));
    }

    @Test
    public void toqueCurtoMostraOsDadosEOLongoOsAjustesDoAplicativo() {
        TelaAjustes curto = ajustes(0);
        for (String m : MENUS_DADOS)
            assertTrue(m, procura(curto.getWindow().getDecorView(), m) != null);
        assertNull(procura(curto.getWindow().getDecorView(), "AJUSTES DO APLICATIVO"));
        assertNull(procura(curto.getWindow().getDecorView(), "AJUSTE DE BALANÇA"));
        clica(curto, "ITENS");
        iniciou(curto, TelaItens.class);

        TelaAjustes longo = ajustes(1);
        for (String m : MENUS_DADOS)
            assertNull(m, procura(longo.getWindow().getDecorView(), m));
        clica(longo, "AJUSTE DE BALANÇA");
        // A plain click on the scale button only warns; the long click on the next line is what
        // opens AjusteBalanca.
        assertEquals("Para AJUSTE DE BALANÇA mantenha o botão pressionado.", ShadowToast.getTextOfLatestToast());
        longo.findViewById(R.id.btn_menu_ajustes_calibra).performLongClick();
        iniciou(longo, AjusteBalanca.class);
        clica(longo, "AJUSTES DO APLICATIVO");
        iniciou(longo, TelaAjustesApp.class);
    }

    @Test
    public void senhaCertaEntraErradaFechaECancelarEscondeMenus() {
        // commit writes synchronously, so the flag is already set when the screen is opened and
        // asks for the password.
        preferencias().edit().putBoolean("senha", true).commit();

        TelaAjustes certa = ajustes(0);
        // With the flag on, each screen opens with a password dialog; 0000 is accepted and keeps
        // the screen, 1234 is refused and closes it.
        responderSenha("0000");
        assertFalse(certa.isFinishing());
        assertTrue(procura(certa.getWindow().getDecorView(), "ITENS") != null);

        TelaAjustes errada = ajustes(0);
        responderSenha("1234");
        assertEquals("SENHA INVÁLIDA!", ShadowToast.getTextOfLatestToast());
        assertTrue(errada.isFinishing());

        TelaAjustes cancelada = ajustes(0);
        // Cancelling the dialog on the short menu keeps the screen but hides four of the data
        // menus, leaving LOTES; on the long menu it closes the screen.
        responde("Cancelar");
        assertFalse(cancelada.isFinishing());
        for (String m : new String[]{"STATUS", "ITENS", "RECEITAS", "TRATOS"})
            assertNull(m, procura(cancelada.getWindow().getDecorView(), m));
        assertTrue(procura(cancelada.getWindow().getDecorView(), "LOTES") != null);

        TelaAjustes longa = ajustes(1);
        responde("Cancelar");
        assertTrue(longa.isFinishing());
    }

    private void responderSenha(String senha) {
        // The first EditText in the open dialog is the password field; the text is typed there and
        // confirmed with Ok.
        EditText campo = (EditText) procura(dialogo().getWindow().getDecorView(), v -> v instanceof EditText);
        campo.setText(senha);
        responde("Ok");
    }

    @Test
    public void ajustesDoAplicativoSalvamSoPeloSair() {
        // eixo starts true so the test can see the toggle load it and later save it as false.
        preferencias().edit().putBoolean("eixo", true).commit();
        TelaAjustesApp a = abre(TelaAjustesApp.class);
        ToggleButton senha = a.findViewById(R.id.toggle_ajustesapp_demo);
        ToggleButton eixo = a.findViewById(R.id.toggle_comandos);
        assertFalse(senha.isChecked());
        assertTrue(eixo.isChecked());

        senha.setChecked(true);
        // Back discards changes: the senha toggle was checked, yet the preference stays false.
        a.onBackPressed();
        assertFalse(preferencias().getBoolean("senha", false));

        a = abre(TelaAjustesApp.class);
        ((ToggleButton) a.findViewById(R.id.toggle_ajustesapp_demo)).setChecked(true);
        ((ToggleButton) a.findViewById(R.id.toggle_comandos)).setChecked(false);
        // Only SAIR saves, writing both toggles at once.
        clica(a, "SAIR");
        assertTrue(a.isFinishing());
        assertTrue(preferencias().getBoolean("senha", false));
        assertFalse(preferencias().getBoolean("eixo", true));
    }
}
