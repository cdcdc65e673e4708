/*
 * Robolectric tests of the screens that talk to the board over UDP, with a PlacaDeTeste receiving
 * what they send. Commands are comma-separated text ending in C. The tests press buttons, read
 * what arrived, answer with readings and check the screen's state, error texts and the dialogs
 * shown while no answer comes. The last test instead sends readings itself from a thread to port
 * 6554.
 */
package com.telnemex.app_agross;

import static com.telnemex.app_agross.OperarTest.leitura;
import static com.telnemex.app_agross.Telas.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ComandosTest {

    /**
     * Drains whatever already arrived, reading with 50 ms waits until null, so the read after the
     * touch returns only what this touch sent, waiting up to 2 s.
     */
    private static String toque(PlacaDeTeste placa, View botao, int acao) throws Exception {
        while (placa.recebe(50) != null) ;
        botao.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), acao, 1, 1, 0));
        return placa.recebe(2000);
    }

    /**
     * iscarga true opens the loading layout and false the unloading one, whose axle panel
     * layout_desc_eixo the later check finds visible.
     */
    private static ActivityController<Operar1Activity> operar(boolean carga) {
        Intent it = new Intent(RuntimeEnvironment.getApplication(), Operar1Activity.class);
        it.putExtra("iscarga", carga).putExtra("semlote", true);
        return Robolectric.buildActivity(Operar1Activity.class, it).setup();
    }

    @Test
    public void botoesMandamSeusBitsEOEstadoDaPlacaVoltaNaTela() throws Exception {
        // With eixo on, the loading screen shows the axle commands and its forward button reads
        // SOBE.
        RuntimeEnvironment.getApplication().getSharedPreferences("app_agross", Context.MODE_PRIVATE).edit().putBoolean("eixo", true).commit();
        try (PlacaDeTeste placa = new PlacaDeTeste()) {
            ActivityController<Operar1Activity> c = operar(true);
            Operar1Activity op = c.get();
            assertEquals("COMANDOS EIXO", texto(op, R.id.txt_eixo));
            assertEquals("SOBE", texto(op, R.id.btn_car_avanca));
            clica(op, "LIGA");
            // Press and release send the same command except for the third field: 3 while held, 1
            // after release.
            assertEquals("10,10,3,1,C", toque(placa, op.findViewById(R.id.btn_car_sobe), MotionEvent.ACTION_DOWN));
            assertEquals("10,10,1,1,C", toque(placa, op.findViewById(R.id.btn_car_sobe), MotionEvent.ACTION_UP));

            // A reading drives the screen: this one flips LIGA to DESLIGA and shows SOBE and RECUA
            // pressed but not DESCE.
            leitura(op, "20,20,100,19,1,C", "100");
            assertEquals("DESLIGA", texto(op, R.id.btn_car_liga));
            assertTrue(op.findViewById(R.id.btn_car_sobe).isPressed());
            assertTrue(op.findViewById(R.id.btn_car_recua).isPressed());
            assertFalse(op.findViewById(R.id.btn_car_desce).isPressed());
            String[] erros = {"VOLTAGEM BAIXA!", "VOLTAGEM ALTA!", "ERRO COMUNICAÇÃO![3]", "CURTO NA PLACA!"};
            // Codes 1 to 4 in the fifth field each give one message; each reading also carries a
            // new weight, 101 to 104, which leitura is given along with it.
            for (int e = 1; e <= 4; e++) {
                leitura(op, "20,20," + (100 + e) + ",0," + e + ",C", String.valueOf(100 + e));
                assertEquals(erros[e - 1], texto(op, R.id.txt_carregar_erro));
            }
            // An answer that is not a full reading shows its first field in the communication
            // error text, here 999.
            PlacaDeTeste.responde("999,C");
            espera(() -> texto(op, R.id.txt_carregar_erro).equals("ERRO COMUNICAÇÃO![999]"));

            // After 2.2 s of main-looper time with no answer, the connection error dialog appears;
            // after OK and another silent 2.2 s it offers FECHAR, which closes the screen.
            ShadowLooper.idleMainLooper(2200, TimeUnit.MILLISECONDS);
            espera("ERRO DE CONEXÃO\n\nVerifique o Wifi e o painel. Desligue os dados móveis.\nSenha Wifi: <WIFI_PASSWORD>.\nPressione ok para continuar.");
            responde("OK");
            placa.proximo();
            ShadowLooper.idleMainLooper(2200, TimeUnit.MILLISECONDS);
            espera("FECHAR");
            responde("FECHAR");
            assertTrue(op.isFinishing());
            // Each controller goes through pause, stop and destroy before the next screen is
            // built.
            c.pause().stop().destroy();

            c = operar(false);
            Operar1Activity des = c.get();
            assertEquals(View.VISIBLE, des.findViewById(R.id.layout_desc_eixo).getVisibility());
            clica(des, "SAIR");
            espera("DESEJA SAIR?\n");
            responde("SIM");
            assertTrue(des.isFinishing());
            c.pause().stop().destroy();
        }
    }

    @Test
    public void calibracaoMostraOPesoEMandaZeroECalibracao() throws Exception {
        try (PlacaDeTeste placa = new PlacaDeTeste()) {
            ActivityController<AjusteBalanca> c = Robolectric.buildActivity(AjusteBalanca.class).setup();
            AjusteBalanca a = c.get();
            // On opening, the scale screen sends a request whose third field reads null until a
            // weight is typed; after 500 is typed that field carries 500.
            assertEquals("99,98,null,0,0,1,C", placa.proximo());
            // The answer's third field is shown as the current weight, and its fourth is what LER
            // PESO SALVO copies into the weight field.
            PlacaDeTeste.responde("99,98,350,1000,C");
            espera(() -> texto(a, R.id.txt_peso_atual_calibra).equals("350"));
            clica(a, "LER PESO SALVO");
            assertEquals("1000", texto(a, R.id.edit_calibra_peso));

            digita(a, R.id.edit_calibra_peso, "500");
            while (placa.recebe(50) != null) ;
            clica(a, "CALIBRAR COM PESO");
            // Calibration commands carry 99 in the second field; weight calibration sets the fifth
            // field to 1, zero calibration the fourth, then plain 99,98 requests resume.
            assertEquals("99,99,500,0,1,1,C", placa.recebe(2000));
            clica(a, "CALIBRAR ZERO PESO");
            assertEquals("99,99,500,1,0,1,C", placa.recebe(2000));
            assertEquals("99,98,500,0,0,1,C", placa.proximo());

            // With no answers the scale screen shows its own error text, and FECHAR closes it.
            ShadowLooper.idleMainLooper(2200, TimeUnit.MILLISECONDS);
            espera("ERRO DE CONEXÃO\n\nVerifique o wi-fi e a balança. Pressione ok para continuar.");
            responde("FECHAR");
            assertTrue(a.isFinishing());
            c.pause().stop().destroy();
        }
    }

    @Test
    public void horimetroMostraHorasEMinutosDaPlaca() throws Exception {
        // Points the app at loopback; the thread then sends the same reading to port 6554 every 20
        // ms, up to 500 times or until interrupted.
        MyApplication.endereco_placa = "127.0.0.1";
        Thread placa = new Thread(() -> {
            try (DatagramSocket s = new DatagramSocket()) {
                byte[] b = "99,96,12,34,C".getBytes();
                for (int i = 0; i < 500 && !Thread.interrupted(); i++) {
                    s.send(new DatagramPacket(b, b.length, InetAddress.getLoopbackAddress(), 6554));
                    Thread.sleep(20);
                }
            } catch (IOException | InterruptedException ignored) {
            }
        });
        placa.start();
        TelaStatus t = abre(TelaStatus.class);
        // Half a second of main-looper time lets a reading arrive and show as hours and minutes,
        // 12 and 34 giving "12:34".
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        placa.interrupt();
        assertEquals("12:34", texto(t, R.id.txt_horimetro));
    }
}
