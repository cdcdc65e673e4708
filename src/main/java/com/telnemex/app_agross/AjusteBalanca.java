/*
 * Screen for calibrating a scale over the network. It repeatedly sends a comma-separated command
 * string through Client and shows the readings that come back through the Server started in
 * onResume. A Handler runnable sends a request every 200 ms and counts them in n, and each reply
 * passed to handleMessage resets n to 0, so ten unanswered requests raise a connection dialog. The
 * calibration buttons change shared fields that only the next outgoing string carries. Replies
 * fill in the current and saved weights.
 */
package com.telnemex.app_agross;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StrictMode;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import conn.Client;
import conn.Server;

public class AjusteBalanca extends AppCompatActivity implements Handler.Callback {

    TextView peso_atual_text;
    EditText peso_calibracao;
    Button btnCalibrarComPeso;
    Button btnCalibrarZeroPeso;
    Button btnLerPesoSalvo;
    Button instrucoes;
    Button sair;
    String pesoCalibrar;
    String peso_atual_string;
    String pesoSalvoMemoria;

    /**
     * Count of polls since the last reply. handleMessage resets it to 0, and so does the OK button
     * of the error dialog.
     */
    int n = 0;
    /**
     * zeroPeso, comPeso and gravaouconsulta are the flag fields of the outgoing string. click sets
     * them for a single send and then puts them back to 0, 0 and 98.
     */
    int zeroPeso = 0;
    int comPeso = 0;
    int gravaouconsulta = 98;

    AlertDialog alerta = null;

    /**
     * Both handlers are built during construction on the thread that creates the activity, so
     * their messages and runnables run on that thread. mainHandler routes its messages to
     * handleMessage below.
     */
    public Handler mainHandler = new Handler(Looper.myLooper(), this);
    Server ser;

    private Handler handler = new Handler(Looper.myLooper());
    // Polls the scale; after 10 requests without a reply a connection error is shown
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // With 200 ms between runs, ten sends with no reply take about two seconds before the
            // dialog appears. The runnable is not posted again, so polling stops until OK is
            // pressed.
            if(n == 10){
                handler.removeCallbacks(runnable);
                alerta();
            } else {
                n++;
                atualizaString();
                handler.postDelayed(this, 200);
            }


        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ajuste_balanca);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Allows disk and network calls on this thread without StrictMode penalties.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        peso_atual_text = findViewById(R.id.txt_peso_atual_calibra);
        peso_calibracao = findViewById(R.id.edit_calibra_peso);
        btnCalibrarComPeso = findViewById(R.id.btn_calibra_com_peso);
        btnCalibrarZeroPeso = findViewById(R.id.btn_calibra_zero_peso);
        btnLerPesoSalvo = findViewById(R.id.btn_calibra_peso_salvo);
        btnCalibrarComPeso.setOnClickListener(click);
        btnCalibrarZeroPeso.setOnClickListener(click);
        btnLerPesoSalvo.setOnClickListener(click);

        // Sends one request right away. pesoCalibrar is still null here, so the string is
        // 99,98,null,0,0,1,C. pesoSalvoMemoria is also still null, because the Server only starts
        // in onResume.
        atualizaString();
        peso_calibracao.setText(pesoSalvoMemoria);

        instrucoes = findViewById(R.id.btn_calibra_instrucoes);
        instrucoes.setOnClickListener(view -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Instruções para Calibrar.")
                    .setMessage("> Para iniciar, remova qualquer resíduo do interior da máquina! > Toque sobre o botão 'CALIBRAR ZERO PESO'. > Logo após, toque sobre o botão 'LER PESO SALVO'. > Digite no campo o valor do peso que será utilizado para calibrar a balança! >Colocar o peso de calibração dentro da máquina. > Por fim, clique no botão 'CALIBRAR COM PESO'.")
                    .setPositiveButton("OK", (dialog, which) -> {
                        dialog.dismiss();

                    });
            alerta = builder.create();
            alerta.show();

        });

        sair = findViewById(R.id.btn_calibra_sair);
        sair.setOnClickListener(view -> {
            this.finish();
        });
    }

    @Override
    protected void onResume() {
        try {
            // A new Server is made on each resume and given mainHandler, the handler whose
            // callback is handleMessage. onPause closes it.
            ser = new Server(6554, mainHandler);
            ser.start();

        } catch(Exception e){
            e.printStackTrace();
        }

        // postAtTime takes an absolute uptime in milliseconds, so 100 is already past and the
        // first poll runs on the next turn of the looper.
        handler.postAtTime(runnable, 100);
        super.onResume();
    }

    @Override
    public void onPause() {
        // Polling stops first so nothing is sent while paused. onResume starts it again.
        handler.removeCallbacks(runnable);
        try {
            if(ser != null){
                ser.close();
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        super.onPause();
    }

    private void alerta(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("ERRO DE CONEXÃO\n\nVerifique o wi-fi e a balança. Pressione ok para continuar.");
        // The dialog cannot be cancelled, so the user must pick OK, which restarts polling with n
        // at 0, or FECHAR, which closes the screen.
        builder.setCancelable(false);
        builder.setPositiveButton("OK", (dialog, id) -> {
            n = 0;
            handler.postAtTime(runnable, 500);
        });
        builder.setNegativeButton("FECHAR", (dialog, id) -> {
            AjusteBalanca.this.finish();

        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // getButton is called after show because the dialog's buttons do not exist until it is
        // shown.
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.GREEN);
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.GREEN);

    }

    private View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Pressing CALIBRAR ZERO PESO with 500 in the field sends 99,99,500,1,0,1,C once. LER
            // PESO SALVO only copies the last saved weight reported by the scale into the field
            // and sends nothing.
            switch (view.getId()){
                case R.id.btn_calibra_zero_peso:
                    zeroPeso = 1;
                    gravaouconsulta = 99;
                    pesoCalibrar = peso_calibracao.getText().toString();
                    atualizaString();
                    break;
                case R.id.btn_calibra_com_peso:
                    comPeso = 1;
                    gravaouconsulta = 99;
                    pesoCalibrar = peso_calibracao.getText().toString();
                    atualizaString();
                    break;
                case R.id.btn_calibra_peso_salvo:
                    peso_calibracao.setText(pesoSalvoMemoria);
            }
            // These are reset after every click, so only the one string sent inside the switch
            // carries a command. Later polls go back to the 98 value with both flags at 0.
            zeroPeso = 0;
            comPeso = 0;
            gravaouconsulta = 98;
        }
    };

    private void atualizaString(){
        StringBuilder sb = new StringBuilder();
        // Field order is 99, the 98 or 99 mode, the typed weight, the zero flag, the weighted
        // flag, then a constant 1 and C.
        sb.append("99").append(",").append(gravaouconsulta).append(",").append(pesoCalibrar).append(",").append(zeroPeso).append(",").append(comPeso).append(",");

        sb.append("1").append(",");
        sb.append("C");
        String dadoEnvio = sb.toString();

        // A new Client is created and started for every send.
        Client c = new Client(dadoEnvio);
        c.start();
    }

    @Override
    public boolean handleMessage(Message msg) {
        String recebido = (String) msg.obj;
        n = 0;
        atualizachegou(recebido);
        // Returning false lets the Handler go on to its own handleMessage, which does nothing for
        // a plain Handler.
        return false;
    }

    private void atualizachegou(String chg){
        if(chg != null){
            try {
                // A reply needs at least four comma-separated fields. Index 2 is shown as the
                // current weight and index 3 is kept for LER PESO SALVO. For example, a,b,123,500
                // shows 123 and stores 500, while a shorter reply is logged and ignored.
                String[] comando = chg.split(",");
                peso_atual_string = comando[2];
                pesoSalvoMemoria = comando[3];
                peso_atual_text.setText(peso_atual_string);
            } catch (ArrayIndexOutOfBoundsException e){
                e.printStackTrace();
            }
        }
    }
}
