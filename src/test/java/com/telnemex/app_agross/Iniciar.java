/*
 * Starts the app the way a device would, without naming any screen in the code. The launcher
 * activity comes from the manifest, and system properties can point the app at another board and
 * portal. Once the main looper is idle, the window is drawn to a PNG and the visible buttons are
 * printed. Nothing is asserted; the run only reports what it saw.
 */
package com.telnemex.app_agross;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (start.sh): Robolectric, as the host, creates MyApplication from the manifest and
 * launches the manifest's launcher activity; the home screen is saved to target/inicio.png and its
 * buttons are printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Iniciar {

    @Test
    public void iniciar() throws Exception {
        // -Dplaca and -Dportal override the board address and the portal URL; without them both
        // point at this host.
        MyApplication.endereco_placa = System.getProperty("placa", "127.0.0.1");
        MyApplication.base_url = System.getProperty("portal", "https://127.0.0.1:8443/");
        if (System.getProperty("confianca") != null) {
            // The portal's certificate is trusted by this run alone, not by Maven's own downloads.
            System.setProperty("javax.net.ssl.trustStore", System.getProperty("confianca"));
            System.setProperty("javax.net.ssl.trustStorePassword", "agross");
        }
        Context app = RuntimeEnvironment.getApplication();
        // The launcher intent is read from the package manager, so changing the start activity in
        // the manifest needs no change here.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity tela = Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName())
                .asSubclass(Activity.class), launcher).setup().get();
        // Runs the work posted during setup, so the drawing shows the finished screen.
        shadowOf(Looper.getMainLooper()).idle();

        View decor = tela.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; Bitmap.createBitmap rejects a width or
        // height of zero.
        Bitmap imagem = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(imagem));
        try (FileOutputStream png = new FileOutputStream("target/inicio.png")) {
            // PNG is lossless, so the quality value of 100 has no effect.
            imagem.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println(app.getClass().getSimpleName() + " > " + tela.getClass().getSimpleName() + ": tela salva em target/inicio.png");
        imprimeBotoes(decor);
    }

    /**
     * Walks the view tree depth first and prints each shown button's text in layout order; isShown
     * also checks the ancestors, so buttons inside hidden parents are skipped.
     */
    private void imprimeBotoes(View v) {
        if (v instanceof Button && v.isShown())
            System.out.println("[" + ((Button) v).getText() + "]");
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                imprimeBotoes(((ViewGroup) v).getChildAt(i));
    }
}
