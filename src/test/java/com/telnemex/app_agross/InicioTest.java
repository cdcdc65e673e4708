package com.telnemex.app_agross;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InicioTest {

    @Test
    public void carregarSemTratoAvisaENaoAbreNada() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(a).getNextStartedActivity();
        ((Button) a.findViewById(R.id.btn_carregar)).performClick();
        assertEquals("NENHUM TRATO CADASTRADO! ENTRE EM AJUSTES PARA CRIAR.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
