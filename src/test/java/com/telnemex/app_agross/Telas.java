package com.telnemex.app_agross;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * What the tests do as a user: find a view by its text, click it, follow the screen that opened,
 * and let the main thread run.
 */
class Telas {

    static {
        // The host's part: on Android, Retrofit hands its callbacks to the main thread. It knows
        // Android by the VM's name, which on this JVM is not "Dalvik".
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, Telas.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    static void roda() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main thread run until the condition holds (worker threads, sockets). */
    static void espera(BooleanSupplier condicao) {
        long fim = System.currentTimeMillis() + 10000;
        while (!condicao.getAsBoolean()) {
            if (System.currentTimeMillis() > fim)
                fail("tempo esgotado");
            roda();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    static View procura(View v, String texto) {
        return procura(v, w -> w instanceof TextView && texto.contentEquals(((TextView) w).getText()) && w.isShown());
    }

    static View procura(View v, java.util.function.Predicate<View> condicao) {
        if (condicao.test(v))
            return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View achado = procura(((ViewGroup) v).getChildAt(i), condicao);
                if (achado != null)
                    return achado;
            }
        return null;
    }

    static void clica(View raiz, String texto) {
        View v = procura(raiz, texto);
        if (v == null)
            fail("sem \"" + texto + "\" na tela");
        v.performClick();
        roda();
    }

    static void clica(Activity a, String texto) {
        clica(a.getWindow().getDecorView(), texto);
    }

    static Dialog dialogo() {
        return ShadowDialog.getLatestDialog();
    }

    /** The list dialog (androidx) with that title that is showing. */
    static androidx.appcompat.app.AlertDialog lista(String titulo) {
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof androidx.appcompat.app.AlertDialog && d.isShowing() && procura(d.getWindow().getDecorView(), titulo) != null)
                return (androidx.appcompat.app.AlertDialog) d;
        return null;
    }

    /** Picks a row of the list dialog with that title. */
    static void escolhe(String titulo, int linha) {
        espera(() -> lista(titulo) != null);
        android.widget.ListView l = lista(titulo).getListView();
        l.performItemClick(l.getChildAt(linha), linha, linha);
        roda();
    }

    /** Waits for a dialog showing that text. */
    static Dialog espera(String texto) {
        Dialog[] achado = new Dialog[1];
        espera(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs())
                if (d.isShowing() && procura(d.getWindow().getDecorView(), texto) != null)
                    achado[0] = d;
            return achado[0] != null;
        });
        return achado[0];
    }

    /** Clicks a button of the dialog on top. */
    static void responde(String texto) {
        clica(dialogo().getWindow().getDecorView(), texto);
    }

    static String texto(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void digita(Activity a, int id, String texto) {
        ((TextView) a.findViewById(id)).setText(texto);
    }

    /** The intent of the screen that the activity started. */
    static Intent iniciou(Activity a, Class<? extends Activity> tela) {
        Intent it = shadowOf(a).getNextStartedActivity();
        assertEquals(tela.getName(), it.getComponent().getClassName());
        return it;
    }

    /** Opens the screen that the activity started, as Android would. */
    static <T extends Activity> T abriu(Activity a, Class<T> tela) {
        return abre(tela, iniciou(a, tela));
    }

    static <T extends Activity> T abre(Class<T> tela, Intent it) {
        // Each test is a new process of the app, with new folders: FileProvider's cache of its
        // roots, kept by the class, would still name the last test's.
        try {
            java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        ActivityController<T> c = Robolectric.buildActivity(tela, it).setup();
        roda();
        return c.get();
    }

    static <T extends Activity> T abre(Class<T> tela) {
        return abre(tela, null);
    }
}
