/*
 * Tests the home screen: its buttons, what each one opens or shows, and how missing permissions
 * and a disabled GPS are reported when it starts. Screens are opened with the Telas helpers.
 * Started activities are read from Robolectric's shadow, where each getNextStartedActivity call
 * consumes one intent.
 */
package com.telnemex.app_agross;

import static com.telnemex.app_agross.Telas.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InicioTest {

    @Test
    public void telaInicialMostraBotoesEAbreAsTelas() {
        MainActivity a = abre(MainActivity.class);
        for (String b : new String[]{"CARREGAR", "DESCARREGAR", "INSTRUÇÕES", "AJUSTES", "SAIR"})
            assertTrue(b, procura(a.getWindow().getDecorView(), b) instanceof Button);

        // The Realm is empty, so CARREGAR only shows a toast and starts nothing.
        clica(a, "CARREGAR");
        assertEquals("NENHUM TRATO CADASTRADO! ENTRE EM AJUSTES PARA CRIAR.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());

        clica(a, "INSTRUÇÕES");
        // INSTRUÇÕES opens its own screen, whose text mentions CARREGAR and whose SAIR finishes
        // it.
        TelaInstrucoes instrucoes = abriu(a, TelaInstrucoes.class);
        assertTrue(texto(instrucoes, R.id.txt_instrucoes).contains("CARREGAR"));
        clica(instrucoes, "SAIR");
        assertTrue(instrucoes.isFinishing());

        clica(a, "AJUSTES");
        // A short press on AJUSTES passes toque 0 and a long press on the menu button passes 1;
        // the default of -1 makes a missing extra fail the check.
        assertEquals(0, shadowOf(a).getNextStartedActivity().getIntExtra("toque", -1));
        a.findViewById(R.id.btn_menu).performLongClick();
        assertEquals(1, shadowOf(a).getNextStartedActivity().getIntExtra("toque", -1));

        // SOBRE shows a dialog whose message mentions EMPRESA; SAIR then finishes the home screen.
        clica(a, "SOBRE");
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("EMPRESA"));
        clica(a, "SAIR");
        assertTrue(a.isFinishing());
    }

    @Test
    public void permissoesNegadasAparecemEmAvisoEALocalizacaoEPedidaUmaVez() {
        Application app = RuntimeEnvironment.getApplication();
        // Only VIBRATE and INTERNET are granted, so the other seven permissions must appear in the
        // toast, in this exact order.
        shadowOf(app).grantPermissions(Manifest.permission.VIBRATE, Manifest.permission.INTERNET);
        // With GPS off, the home screen opens the location settings.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        assertTrue(ShadowToast.showedToast("Permissão negada\n[" + Manifest.permission.CHANGE_WIFI_STATE + ", "
                + Manifest.permission.ACCESS_WIFI_STATE + ", " + Manifest.permission.ACCESS_NETWORK_STATE + ", "
                + Manifest.permission.READ_EXTERNAL_STORAGE + ", " + Manifest.permission.WRITE_EXTERNAL_STORAGE + ", "
                + Manifest.permission.ACCESS_COARSE_LOCATION + ", " + Manifest.permission.ACCESS_FINE_LOCATION + "]"));

        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
        // Pausing and resuming starts nothing more, so the settings are asked for only once.
        c.pause().resume();
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
