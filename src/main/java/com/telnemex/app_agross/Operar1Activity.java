/*
 * Runs an operator screen that exchanges short comma-separated text frames with a control panel:
 * the on-screen button states are packed into a bit mask and sent through Client, and
 * weight/status frames arrive through a Server on port 6554, which hands them to mainHandler, then
 * handleMessage, then atualiza. With iscarga set, the screen loads the items of a Realm Carga
 * recipe, otherwise it unloads the lots of a Descarga, and each btpesoitem press records one step
 * in a Realm transaction. The field bloqueioSePeso sequences each step: 0 means a chooser dialog
 * is due, 1 means waiting or finished, and 2 means tracking the target weight. A 200 ms runnable
 * resends the state, samples Wi-Fi RSSI and counts ticks in n, and handleMessage resets n to zero.
 */
package com.telnemex.app_agross;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StrictMode;
import android.os.Vibrator;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import conn.Client;
import conn.Server;

import io.realm.Realm;

import java.util.ArrayList;

import models.BitsPacote;
import models.Carga;
import models.Descarga;
import models.ItemDaReceita;
import models.Lote;

/**
 * Implements Handler.Callback so that frames posted by the Server to mainHandler reach
 * handleMessage on the looper that created the activity, where views may be touched.
 */
public class Operar1Activity extends AppCompatActivity implements Handler.Callback {

    Button btsobefre, btdescefre, btavanca, btrecua, btliga, btdesceeixo, btsobeeixo, btabretampa, btfechatampa, btsobetampa, btdescetampa, tpeso, btpesoitem, btligades;
    Button[] buttons;
    TextView tnomeitem, tv_peso_atual_parcial, tpesoitem, txt_eixo, terro, tv_aguarde;
    WifiManager wifiManager;
    WifiInfo w;
    /**
     * n counts polling ticks since the last received frame; i holds the index chosen in lista or
     * lista_lotes; peso_tara is subtracted from the raw reading in load mode.
     */
    int n = 0, i = 0, peso_tara = 0, peso_chegar, n_animais, peso_restante, peso_objetivo, peso_tara_parcial;
    Realm realm;
    /**
     * Each 0/1 flag maps to one bit in atualizaString; alarme drives bit 11; db holds the last
     * RSSI in dBm; pesoTotal is the weight computed from the last frame.
     */
    int alarme = 0, vibra = 0, value = 0, ligafresa = 0, sobefresa = 0, descefresa = 0, avancafresa = 0, recuafresa = 0, sobetampa = 0, descetampa = 0, fechatampa = 0,
            abretampa = 0, ligaesteira = 0, db, pesoTotal;
    double peso_item;
    double kg_animal;
    double[] pesos;
    double peso_total_receita;
    int[] animais;
    String nomeitem;
    Server ser;
    boolean isCarga;
    ArrayList<ItemDaReceita> lista;
    ArrayList<Lote> lista_lotes = new ArrayList<>();
    CountDownTimer timer;
    /**
     * tarou makes the tare question appear once; bloq_timer stops atualiza from restarting an
     * alarm timer on every frame; sirene gates the alarm bit; total selects total versus partial
     * weight display.
     */
    boolean semreceita, semlote, tarou = false, bloq_timer = false, sirene = true, total = true;
    /**
     * Step state read by atualiza: 0 opens the item or lot chooser, 1 blocks further choosers, and
     * 2 compares the live weight with peso_objetivo.
     */
    short bloqueioSePeso;
    long datainicio;
    Dialog mDialog;
    CountDownTimer countDownTimer;
    Carga carga;
    Descarga descarga;
    SharedPreferences sharedPreferences;
    /**
     * Built on Looper.myLooper() at field initialisation, so messages run on the thread that
     * constructs the activity.
     */
    public Handler mainHandler = new Handler(Looper.myLooper(), this);
    /**
     * Press sets a movement flag and release clears it, and every change is pushed at once through
     * atualizaString. A press refused because the opposite direction is active leaves the flags
     * unchanged and returns false.
     */
    private View.OnTouchListener pressionado = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent motionEvent) {
            switch (v.getId()) {
                // Raising clears any lowering; with ligafresa on it also stops forward and back
                // movement.
                case R.id.btn_car_sobe:
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        sobefresa = 1;
                        descefresa = 0;
                        if (ligafresa == 1) {
                            avancafresa = 0;
                            recuafresa = 0;
                        }
                        atualizaString();
                        return true;
                    } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        sobefresa = 0;
                        atualizaString();
                        return true;
                    }
                    break;
                // Unlike the other buttons, a press toggles descefresa, so the descent latches
                // until pressed again; it is refused while sobefresa is held.
                case R.id.btn_car_desce:
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        if (ligafresa == 1) {
                            avancafresa = 0;
                            recuafresa = 0;
                        }
                        if (sobefresa == 1)
                            break;
                        if (descefresa == 1)
                            descefresa = 0;
                        else
                            descefresa = 1;

                        atualizaString();
                        return true;
                    } else if (ligafresa == 0 || vibra == 1) {
                        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                            descefresa = 0;
                            atualizaString();
                            return true;
                        }
                    }
                    // sem break: continua no caso do avanço
                case R.id.btn_car_avanca:
                    // Forward is refused while recuafresa is set; it also ends any descent.
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        if (ligafresa == 1)
                            sobefresa = 0;
                        if (recuafresa == 1)
                            break;
                        avancafresa = 1;
                        descefresa = 0;
                        atualizaString();
                        return true;
                    } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        avancafresa = 0;
                        atualizaString();
                        return true;
                    }
                    break;
                case R.id.btn_car_recua:
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        if (ligafresa == 1)
                            sobefresa = 0;
                        if (avancafresa == 1)
                            break;
                        recuafresa = 1;
                        descefresa = 0;
                        atualizaString();
                        return true;
                    } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        recuafresa = 0;
                        atualizaString();
                        return true;
                    }
                    break;
                // Each tampa pair (desce/sobe and abre/fecha) is mutually exclusive: a press is
                // ignored while the opposite flag is 1.
                case R.id.btn_des_desce:
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        if (sobetampa == 1)
                            break;
                        descetampa = 1;
                        atualizaString();
                        return true;
                    } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        descetampa = 0;
                        atualizaString();
                        return true;
                    }
                    break;
                case R.id.btn_des_sobe:
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        if (descetampa == 1)
                            break;
                        sobetampa = 1;
                        atualizaString();
                        return true;
                    } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        sobetampa = 0;
                        atualizaString();
                        return true;
                    }
                    break;
                // The eixo buttons reuse recuafresa and avancafresa, that is bits 4 and 3, which
                // matches atualiza mirroring btdesceeixo on bit 4 and btsobeeixo on bit 3.
                case R.id.btn_eixo_desce:
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        if (ligafresa == 1) {
                            sobefresa = 0;
                            descefresa = 0;
                        }
                        if (avancafresa == 1)
                            break;
                        recuafresa = 1;
                        atualizaString();
                        return true;
                    } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        recuafresa = 0;
                        atualizaString();
                        return true;
                    }
                    break;
                case R.id.btn_eixo_sobe:
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        if (ligafresa == 1) {
                            sobefresa = 0;
                            descefresa = 0;
                        }
                        if (recuafresa == 1)
                            break;
                        avancafresa = 1;
                        atualizaString();
                        return true;
                    } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        avancafresa = 0;
                        atualizaString();
                        return true;
                    }
                    break;
                case R.id.btn_des_abre:
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        if (fechatampa == 1)
                            break;
                        abretampa = 1;
                        atualizaString();
                        return true;
                    } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        abretampa = 0;
                        atualizaString();
                        return true;
                    }
                    break;
                case R.id.btn_des_fecha:
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        if (abretampa == 1)
                            break;
                        fechatampa = 1;
                        atualizaString();
                        return true;
                    } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        fechatampa = 0;
                        atualizaString();
                        return true;
                    }
                    break;
            }
            // Any event that no branch consumed, including refused presses, ends up here.
            return false;
        }
    };
    private Handler handler = new Handler(Looper.myLooper());
    /**
     * Every 200 ms this increments n, resends the current state and reads RSSI into db. Because
     * handleMessage sets n back to 0 on each frame, reaching 10 means about two seconds with no
     * frame, so polling stops and the connection dialog opens.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (n == 10) {
                handler.removeCallbacks(runnable);
                alerta();
            } else {
                n++;
                atualizaString();
                w = wifiManager.getConnectionInfo();
                db = w.getRssi();
                handler.postDelayed(this, 200);
            }
        }
    };
    /**
     * Cleared while alertaCheguei is open, so tpeso keeps its last value instead of following the
     * scale.
     */
    boolean libera_peso_total = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_operar1);
        Window v = this.getWindow();
        v.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // permitAll lifts every StrictMode thread check for this thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        sharedPreferences = getSharedPreferences("app_agross", MODE_PRIVATE);
        realm = Realm.getDefaultInstance();
        // Must be read before initViews, which uses isCarga to choose the eixo layout.
        isCarga = getIntent().getBooleanExtra("iscarga", false);
        initViews();
        if (isCarga) {
            terro = findViewById(R.id.txt_carregar_erro);
            long id_carga = getIntent().getLongExtra("codigo", 0);
            // A codigo of 0 means load mode without a recipe: only the weight, the manual tare and
            // the controls are active.
            semreceita = id_carga == 0;
            if (!semreceita) {
                carga = realm.where(Carga.class).equalTo("id", id_carga).findFirst();
                // pesos and animais are parallel per-lot arrays, indexed like the trato's lots,
                // that calculaPesos uses to scale each item.
                pesos = new double[carga.getTrato().getLotes().size()];
                animais = new int[carga.getTrato().getLotes().size()];
                double peso;
                for (int i = 0; i < carga.getTrato().getLotes().size(); i++) {
                    Lote lote = carga.getTrato().getLotes().get(i);
                    pesos[i] = lote.getPeso();
                    animais[i] = lote.getAnimais();
                }
                for (int n : animais)
                    n_animais += n;
                lista = new ArrayList<>();
                ItemDaReceita itens;
                // Items and their kg are paired by index, bounded by the size of getPesos;
                // peso_total_receita sums every item's kg and is the divisor in calculaPesos.
                for (int i = 0; i < carga.getTrato().getReceita().getPesos().size(); i++) {
                    itens = new ItemDaReceita();
                    itens.setId_item(carga.getTrato().getReceita().getItems().get(i).getId());
                    itens.setNome(carga.getTrato().getReceita().getItems().get(i).getNome());
                    peso = carga.getTrato().getReceita().getPesos().get(i);
                    peso_total_receita = peso_total_receita + peso;
                    itens.setKg(peso);
                    lista.add(itens);
                }
            } else {
                btpesoitem.setVisibility(View.INVISIBLE);
                tpesoitem.setVisibility(View.INVISIBLE);
                tnomeitem.setVisibility(View.INVISIBLE);
            }
        } else {
            terro = findViewById(R.id.txt_erro_comu);
            LinearLayout ll = findViewById(R.id.ll_carregar);
            ll.setVisibility(View.GONE);
            ll = findViewById(R.id.ll_descarregar);
            ll.setVisibility(View.VISIBLE);
            semlote = getIntent().getBooleanExtra("semlote", false);
            if (!semlote) {
                long ndescarga = getIntent().getLongExtra("id_descarga", 0);
                descarga = realm.where(Descarga.class).equalTo("id", ndescarga).findFirst();
                // Only lots with both animals and weight above zero are offered, so a zero target
                // is never chosen.
                for (Lote lote : descarga.getC().getTrato().getLotes()) {
                    if (lote.getAnimais() > 0 && lote.getPeso() > 0)
                        lista_lotes.add(lote);
                }
            } else {
                btpesoitem.setVisibility(View.INVISIBLE);
                tpesoitem.setVisibility(View.INVISIBLE);
                tnomeitem.setVisibility(View.INVISIBLE);
            }
        }
        // Confirms the current item or lot by appending name, target, actual weight and start/end
        // hours in a single transaction. Because calculaPesos or selecionaLote already removed the
        // chosen entry, a non-empty list means more remain, and bloqueioSePeso 0 lets the next
        // frame open the chooser. sirene is re-enabled because alarme(2) turns it off.
        btpesoitem.setOnClickListener(v1 -> {
            sirene = true;
            if (isCarga) {
                realm.beginTransaction();
                carga.getItems().add(nomeitem);
                carga.getPesos_rec().add((int) peso_item);
                // calculaPesoCarga reads peso_restante as left by the last frame, so it must run
                // before anything resets it.
                carga.getPesos_car().add(calculaPesoCarga());
                carga.getHora_inicial().add(carga.hourConverted(datainicio));
                carga.getHora_final().add(carga.hourConverted(System.currentTimeMillis()));
                realm.commitTransaction();
                if (lista.size() > 0) {
                    bloqueioSePeso = 0;
                } else {
                    // Set to 1 so atualiza neither opens another chooser nor tracks a target after
                    // the last item.
                    bloqueioSePeso = 1;
                    tnomeitem.setText("CARGA CONCLUÍDA");
                    btpesoitem.setVisibility(View.INVISIBLE);
                    tpesoitem.setVisibility(View.INVISIBLE);
                    insereOpCarga();
                    bloq_timer = false;
                    alarme(0);
                    // After the last item the mixing time is asked, and its countdown ends with a
                    // two-second alarm.
                    tempoMistura();
                }
            } else {
                realm.beginTransaction();
                descarga.getLotes().add(nomeitem);
                descarga.getAnimais().add(n_animais);
                descarga.getPesos_car().add((int) peso_item);
                descarga.getPesos_des().add(calculaPesoDescarga());
                descarga.getHora_inicial().add(descarga.getC().hourConverted(datainicio));
                descarga.getHora_final().add(descarga.getC().hourConverted(System.currentTimeMillis()));
                realm.commitTransaction();
                if (lista_lotes.size() > 0)
                    bloqueioSePeso = 0;
                else {
                    bloqueioSePeso = 1;
                    // A separate second transaction marks the parent Carga as closed once every
                    // lot is unloaded.
                    realm.beginTransaction(); //commit 2 - fim da carga
                    descarga.getC().setStatus(Carga.STATUS_CARGA_ENCERRADA);
                    realm.commitTransaction();
                    insereOpDescarga();
                    tnomeitem.setText("DESCARGA CONCLUÍDA");
                    btpesoitem.setVisibility(View.INVISIBLE);
                    tpesoitem.setVisibility(View.INVISIBLE);
                    bloq_timer = false;
                    alarme(0);
                }
            }
        });
        // Total versus partial display is offered only in load mode with a recipe; in every other
        // case total stays true.
        tpeso.setOnClickListener(view -> {
            if (isCarga && !semreceita) {
                total = !total;
                if (total) {
                    tv_peso_atual_parcial.setText("PESO TOTAL");
                } else {
                    tv_peso_atual_parcial.setText("PESO PARCIAL");
                }
            }
        });
        // Without a recipe, a long press adds the shown weight to the tare. For example, with a
        // raw reading of 1500 and tare 0, pesoTotal is 1500, the tare becomes 1500, and the next
        // frame shows 0.
        tpeso.setOnLongClickListener(view -> {
            if (semreceita) {
                peso_tara = peso_tara + pesoTotal;
            }
            return true;
        });
    }

    void initViews() {
        tnomeitem = findViewById(R.id.txt_nome_item);
        tpeso = findViewById(R.id.txt_peso_carregar);
        tpesoitem = findViewById(R.id.txt_peso_item);
        btpesoitem = findViewById(R.id.btn_peso_item);
        btrecua = findViewById(R.id.btn_car_recua);
        btavanca = findViewById(R.id.btn_car_avanca);
        btdescefre = findViewById(R.id.btn_car_desce);
        btsobefre = findViewById(R.id.btn_car_sobe);
        btliga = findViewById(R.id.btn_car_liga);
        tv_peso_atual_parcial = findViewById(R.id.txt_peso_total);
        // Toggles ligafresa, and switching off also releases a latched descent. The click does not
        // call atualizaString, so the change goes out on the next 200 ms tick or the next touch.
        btliga.setOnClickListener(view -> {
            if (ligafresa == 1) {
                ligafresa = 0;
                descefresa = 0;
            } else
                ligafresa = 1;
        });
        // With the eixo preference, load mode relabels avanca/recua as SOBE/DESCE, and unload mode
        // shows the separate eixo controls.
        if (getSharedPreferences("app_agross", MODE_PRIVATE).getBoolean("eixo", false)) {
            if (isCarga) {
                txt_eixo = findViewById(R.id.txt_eixo);
                txt_eixo.setVisibility(View.VISIBLE);
                txt_eixo.setText("COMANDOS EIXO");
                btavanca.setText("SOBE");
                btrecua.setText("DESCE");
            } else {
                LinearLayout ll = findViewById(R.id.layout_desc_eixo);
                ll.setVisibility(View.VISIBLE);
            }
        }
        btsobeeixo = findViewById(R.id.btn_eixo_sobe);
        btdesceeixo = findViewById(R.id.btn_eixo_desce);
        btabretampa = findViewById(R.id.btn_des_abre);
        btfechatampa = findViewById(R.id.btn_des_fecha);
        btsobetampa = findViewById(R.id.btn_des_sobe);
        btdescetampa = findViewById(R.id.btn_des_desce);
        btligades = findViewById(R.id.btn_des_desliga);
        // Like btliga, this only flips ligaesteira; bit 5 is sent on the next tick.
        btligades.setOnClickListener(view -> {
            if (ligaesteira == 1)
                ligaesteira = 0;
            else
                ligaesteira = 1;
        });
        // Only these ten buttons get the press/release listener; btliga and btligades act on
        // click.
        Button[] buttons = {btsobefre, btdescefre, btavanca, btrecua, btsobeeixo, btdesceeixo, btabretampa, btfechatampa, btsobetampa, btdescetampa};
        this.buttons = buttons;
        for (Button b : buttons)
            b.setOnTouchListener(pressionado);
    }

    /**
     * Builds the control mask from the flags at bits 0 to 9 plus the alarm at bit 11, and bit 10
     * is never written. The mask goes in the third field of a "10,10,<bits>,1,C" frame, and a new
     * Client thread is started on each call.
     */
    public void atualizaString() {
        BitsPacote b = new BitsPacote();
        int bits = 0x0;
        bits = b.bitWrite(bits, 0, ligafresa == 1);
        bits = b.bitWrite(bits, 1, sobefresa == 1);
        bits = b.bitWrite(bits, 2, descefresa == 1);
        bits = b.bitWrite(bits, 3, avancafresa == 1);
        bits = b.bitWrite(bits, 4, recuafresa == 1);
        bits = b.bitWrite(bits, 5, ligaesteira == 1);
        bits = b.bitWrite(bits, 6, abretampa == 1);
        bits = b.bitWrite(bits, 7, fechatampa == 1);
        bits = b.bitWrite(bits, 8, sobetampa == 1);
        bits = b.bitWrite(bits, 9, descetampa == 1);
        // The alarm bit is sent only while sirene is true, which lets alarme(2) silence it after
        // three seconds until the next confirmation.
        bits = b.bitWrite(bits, 11, alarme == 1 && sirene);
        Client cl = new Client("10,10," + bits + ",1,C");
        cl.start();
    }

    @Override
    public boolean handleMessage(Message message) {
        String data;
        data = (String) message.obj;
        n = 0;
        atualiza(data);
        return false;
    }

    /**
     * Handles frames of the form "20,20,weight,state,error" with at least five fields; a frame
     * whose weight or state is not an integer is dropped whole.
     */
    public void atualiza(String data) {
        if (data == null)
            return;
        String[] separa;
        separa = data.split(",");
        if (separa.length >= 5 && separa[0].equals("20") && separa[1].equals("20")) {
            int pesoLido, estado;
            try {
                pesoLido = Integer.parseInt(separa[2]);
                estado = Integer.parseInt(separa[3]);
            } catch (NumberFormatException e) {
                return;
            }
            if (isCarga) {
                // In load mode the reading is tared. Progress is peso_restante = peso_objetivo -
                // pesoTotal, and the warning band is the last tenth of peso_item.
                pesoTotal = (pesoLido - peso_tara);
                if (!semreceita) {
                    // Set to 1 before the chooser opens so that later frames, which keep arriving,
                    // do not open it again.
                    if (bloqueioSePeso == 0) {
                        bloqueioSePeso = 1;
                        selecionaItem();
                    } else if (bloqueioSePeso == 2) {
                        // Example: with peso_item 200 and target 1200, a total of 1000 leaves 200
                        // (normal), a total of 1185 leaves 15, which is within 20 (warning:
                        // vibrate and blink), and a total of 1210 leaves -10 (reached: steady
                        // alarm).
                        peso_restante = (peso_objetivo - pesoTotal);
                        if (peso_restante <= 0) {
                            btpesoitem.setBackgroundResource(R.drawable.redondo_emergencia);
                            if (!bloq_timer) {
                                alarme(2);
                                bloq_timer = true;
                            }
                        } else if (peso_restante <= (peso_item / 10)) {
                            btpesoitem.setBackgroundResource(R.drawable.redondo_emergencia);
                            if (vibra == 0) {
                                chamaVibrar();
                                // Entering the warning band in load mode also ends a latched
                                // descent, and vibra keeps the vibration to one per approach.
                                descefresa = 0;
                                vibra = 1;
                            }
                            if (!bloq_timer) {
                                alarme(1);
                                bloq_timer = true;
                            }
                        } else {
                            btpesoitem.setBackgroundResource(R.drawable.redondo);
                            vibra = 0;
                            bloq_timer = false;
                            alarme(0);
                        }
                        btpesoitem.setText(String.valueOf(peso_restante));
                    }
                }
                // The tare question is asked only once, after the first frame, and only when a
                // recipe is loaded.
                if (!tarou && !semreceita) {
                    tarou = true;
                    alertaTara();
                }
            } else {
                // Unloading uses the raw reading, and progress is pesoTotal - peso_objetivo
                // because the weight falls. For example, 5000 kg minus an 800 kg lot gives a
                // target of 4200; at 4250 the remaining 50 is within 80, so the warning starts.
                pesoTotal = pesoLido;
                tpeso.setText(String.valueOf(pesoTotal));
                if (!semlote) {
                    if (bloqueioSePeso == 0) {
                        selecionaLote();
                        bloqueioSePeso = 1;
                    }
                    if (bloqueioSePeso == 2) {
                        peso_restante = (pesoTotal - peso_objetivo);
                        if (peso_restante <= 0) {
                            btpesoitem.setBackgroundResource(R.drawable.redondo_emergencia);
                            if (!bloq_timer) {
                                alarme(2);
                                bloq_timer = true;
                            }
                        } else if (peso_restante <= (peso_item / 10)) {
                            btpesoitem.setBackgroundResource(R.drawable.redondo_emergencia);
                            if (vibra == 0) {
                                chamaVibrar();
                                vibra = 1;
                            }
                            if (!bloq_timer) {
                                alarme(1);
                                bloq_timer = true;
                            }
                        } else {
                            btpesoitem.setBackgroundResource(R.drawable.redondo);
                            vibra = 0;
                            bloq_timer = false;
                            alarme(0);
                        }
                        btpesoitem.setText(String.valueOf(peso_restante));
                    }
                }
            }
            // Partial weight subtracts peso_tara_parcial, which alertaCheguei sets to the weight
            // at the start of the item, so it shows only what this item has added.
            if (total) {
                if (libera_peso_total)
                    tpeso.setText(String.valueOf(pesoTotal));
            } else {
                if (libera_peso_total)
                    tpeso.setText(String.valueOf(pesoTotal - peso_tara_parcial));
            }
            // The state field mirrors the panel's own bits. For example, a state of 9 sets bits 0
            // and 3, so btliga reads DESLIGA and btavanca is shown pressed.
            value = estado;
            if (isCarga) {
                if (getBit(value, 0))
                    btliga.setText("DESLIGA");
                else
                    btliga.setText("LIGA");
                btsobefre.setPressed(getBit(value, 1));
                btdescefre.setPressed(getBit(value, 2));
                btavanca.setPressed(getBit(value, 3));
                btrecua.setPressed(getBit(value, 4));
            } else {
                if (getBit(value, 5))
                    btligades.setText("DESLIGA");
                else
                    btligades.setText("LIGA");
                btsobeeixo.setPressed(getBit(value, 3));
                btdesceeixo.setPressed(getBit(value, 4));
                btabretampa.setPressed(getBit(value, 6));
                btfechatampa.setPressed(getBit(value, 7));
                btsobetampa.setPressed(getBit(value, 8));
                btdescetampa.setPressed(getBit(value, 9));
            }
            // An error field of "0" means no fault, and then the Wi-Fi check applies: at -80 dBm
            // or lower the banner warns of a weak signal. Codes 1 to 4 have messages, and any
            // other non-zero code turns the banner red but keeps its previous text.
            if (separa[4].equals("0")) {
                if (db <= -80) {
                    terro.setBackgroundColor(Color.RED);
                    terro.setText("SINAL Wi-Fi FRACO");
                } else {
                    terro.setBackgroundColor(Color.TRANSPARENT);
                    terro.setTextColor(Color.WHITE);
                    terro.setText("COMANDOS FRESA");
                }
            } else {
                terro.setBackgroundColor(Color.RED);
                if (separa[4].equals("1"))
                    terro.setText("VOLTAGEM BAIXA!");
                if (separa[4].equals("2"))
                    terro.setText("VOLTAGEM ALTA!");
                if (separa[4].equals("3"))
                    terro.setText("ERRO COMUNICAÇÃO![3]");
                if (separa[4].equals("4"))
                    terro.setText("CURTO NA PLACA!");
            }
        } else {
            // A frame that starts with 999 is shown as a communication error; all other malformed
            // frames are ignored.
            if (separa[0].equals("999")) {
                terro.setTextColor(Color.WHITE);
                terro.setBackgroundColor(Color.RED);
                terro.setText("ERRO COMUNICAÇÃO![999]");
            }
        }
    }

    /**
     * Uses an unsigned shift, so bit 31 of a negative value also reads correctly. For example,
     * valor 10 (binary 1010) at posicao 1 shifts to 5, and 5 & 1 is 1, which gives true.
     */
    public boolean getBit(int valor, int posicao) {
        return ((valor >>> posicao) & 1) != 0;
    }


    /**
     * A full-screen, non-cancellable list of the remaining recipe items. The chosen index goes
     * into the field this.i, not the local counter, and confirmation follows in alertaCheguei.
     */
    public void selecionaItem() {
        ContextThemeWrapper cw = new ContextThemeWrapper(this, R.style.AlertDialogTheme);
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(cw);
        builderSingle.setCancelable(false);
        builderSingle.setTitle("Escolha o item para carregar:");
        String[] itens = new String[lista.size()];
        int i = 0;
        for (ItemDaReceita itemDaReceita : lista) {
            itens[i] = itemDaReceita.getNome();
            i++;
        }
        builderSingle.setItems(itens, (dialog, which) -> {
            this.i = which;
            nomeitem = lista.get(which).getNome();
            alertaCheguei();
        });
        AlertDialog alert = builderSingle.create();
        Window window = alert.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ListView listView = alert.getListView();
        listView.setDivider(new ColorDrawable(Color.YELLOW));
        listView.setDividerHeight(3);
        alert.show();
    }

    /**
     * Each option "m:ss" becomes milliseconds: "1:30" gives 1 × 60000 + 30 × 1000 = 90000.
     * Cancelar closes the list without starting any countdown.
     */
    public void tempoMistura() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle("Escolha o tempo de mistura:");

        String[] itens = new String[]{"0:30", "1:00", "1:30", "2:00", "3:00", "4:00", "5:00"};

        builder.setItems(itens, (dialog, which) -> {
            String[] separa = itens[which].split(":");
            long tempo = (Integer.parseInt(separa[0]) * 60000) + (Integer.parseInt(separa[1]) * 1000);
            // Must run before the timer is created, because onTick writes to tv_aguarde and
            // onFinish cancels mDialog, and both are created here.
            alertaTempoMistura();
            countDownTimer = new CountDownTimer(tempo, 1000) {
                public void onTick(long milisegundos) {
                    // Remaining time as minutes and seconds; for example, 90000 ms left shows
                    // 1:30.
                    String time = "Tempo restante:\n" + milisegundos / 1000 / 60 + ":" + (milisegundos / 1000) % 60;
                    tv_aguarde.setText(time);
                }

                public void onFinish() {
                    mDialog.cancel();
                    // At the end the alarm flag stays on for two seconds; it reaches the panel
                    // through the next atualizaString calls made by the polling runnable.
                    alarme = 1;
                    new CountDownTimer(2000, 1000) {

                        @Override
                        public void onTick(long millisUntilFinished) {
                        }

                        @Override
                        public void onFinish() {
                            alarme = 0;
                        }
                    }.start();
                }
            }.start();
        });

        //IMPLEMENTANDO O BOTÃO CANCEL COMO NEGATIVO
        builder.setNegativeButton("Cancelar", (dialog, which) -> dialog.cancel());

        AlertDialog alert = builder.create();
        ListView listView = alert.getListView();
        listView.setDivider(new ColorDrawable(Color.YELLOW));
        listView.setDividerHeight(3);
        alert.show();
    }

    public void alertaTara() {
        final Dialog dialog = new Dialog(this);
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_alert_add);

        TextView tv = dialog.findViewById(R.id.text_message);
        tv.setText("DESEJA TARAR?");

        EditText et = dialog.findViewById(R.id.et_alert);
        et.setVisibility(View.GONE);

        Button nao = dialog.findViewById(R.id.bt_alert_nao);
        Button sim = dialog.findViewById(R.id.bt_alert_sim);

        nao.setOnClickListener(view -> dialog.cancel());
        sim.setOnClickListener(view -> {
            // Taking the current weight as the tare makes pesoTotal zero now, and the next frame
            // subtracts the new tare from the raw reading.
            peso_tara = pesoTotal;
            pesoTotal = pesoTotal - peso_tara;
            dialog.cancel();
        });
        dialog.show();
    }

    public void alertaTempoMistura() {
        mDialog = new Dialog(this);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.layout_dialog);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.setCancelable(false);
        tv_aguarde = mDialog.findViewById(R.id.tv_aguarde);
        Button cancelar = mDialog.findViewById(R.id.cancelar);
        cancelar.setOnClickListener(view -> {
            // Cancelling stops the countdown, so the final two-second alarm never fires.
            countDownTimer.cancel();
            mDialog.cancel();
        });
        mDialog.show();
    }

    /**
     * Records the weight as the dialog opens and freezes the display, so that anything loaded
     * while the operator positions the equipment can be left out of the item.
     */
    public void alertaCheguei() {
        libera_peso_total = false;
        peso_chegar = pesoTotal;
        final Dialog dialog = new Dialog(this);
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_alert_add);

        TextView tv = dialog.findViewById(R.id.text_message);
        tv.setText("EQUIPAMENTO POSICIONADO PARA CARREGAR O ITEM " + nomeitem + "?\n");

        EditText et = dialog.findViewById(R.id.et_alert);
        et.setVisibility(View.GONE);

        Button nao = dialog.findViewById(R.id.bt_alert_nao);
        nao.setText("NÃO");
        nao.setOnClickListener(view -> {
            // Declining sets the state back to 0, so the next frame reopens the item chooser.
            bloqueioSePeso = 0;
            dialog.cancel();
        });

        Button sim = dialog.findViewById(R.id.bt_alert_sim);
        sim.setOnClickListener(view -> {
            // The change since the dialog opened is moved into the tare. For example, opening at
            // 500 and confirming at 520 gives peso_chegar 20, the tare grows by 20, and pesoTotal
            // stays at 500, which becomes the base of the target and of the partial display.
            peso_chegar = pesoTotal - peso_chegar;
            peso_tara = peso_tara + peso_chegar;
            pesoTotal = pesoTotal - peso_chegar;
            calculaPesos();
            bloqueioSePeso = 2;
            libera_peso_total = true;
            peso_tara_parcial = pesoTotal;
            dialog.cancel();
        });
        dialog.show();
    }

    /**
     * Must run while i still points at the chosen item, because it ends by removing that item from
     * lista.
     */
    public void calculaPesos() {
        datainicio = System.currentTimeMillis();
        kg_animal = lista.get(i).getKg();   //kg/animal na receita do respectivo item

        peso_item = 0;
        for (int j = 0; j < pesos.length; j++) {
            // The item's share of the recipe is scaled by each lot's weight times its animals.
            // Example: an item of 20 kg in a 100 kg recipe, with lots of 10 kg × 30 animals and 5
            // kg × 40 animals, gives 0.2 × 300 + 0.2 × 200 = 100.
            peso_item = peso_item + ((kg_animal / peso_total_receita) * pesos[j] * animais[j]);
        }
        //peso alvo
        peso_objetivo = (int) peso_item + pesoTotal;

        tnomeitem.setText(nomeitem);
        bloq_timer = false;
        lista.remove(i);
        alarme(0);
    }

    public void insereOpCarga() {
        Toast.makeText(getApplicationContext(), "Carga finalizada.", Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns the weight actually loaded, (int) peso_item - peso_restante, in both branches. The
     * overshoot branch also stores peso_restante as a positive value: item 100 with -7 remaining
     * gives 107, and with 5 remaining gives 95.
     */
    public int calculaPesoCarga() {
        if (peso_restante < 0) {
            peso_restante = peso_restante * -1;
            return (int) peso_item + peso_restante;
        } else {
            return (int) peso_item - peso_restante;
        }
    }

    /**
     * Works like selecionaItem but needs no confirmation. The weights are computed before the
     * chosen lot is removed, because calculaPesosDescarga reads lista_lotes at index i.
     */
    public void selecionaLote() {
        ContextThemeWrapper cw = new ContextThemeWrapper(this, R.style.AlertDialogTheme);
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(cw);
        builderSingle.setCancelable(false);
        builderSingle.setTitle("Escolha o lote para descarregar:");
        String[] nomesLote = new String[lista_lotes.size()];
        for (int i = 0; i < lista_lotes.size(); i++) {
            nomesLote[i] = lista_lotes.get(i).getNome();
        }
        builderSingle.setItems(nomesLote, (dialog, which) -> {
            datainicio = System.currentTimeMillis();
            this.i = which;
            calculaPesosDescarga();
            // Here i is the field just set to which, so the int overload removes by position.
            lista_lotes.remove(i);
            bloqueioSePeso = 2;
        });
        AlertDialog alert = builderSingle.create();
        Window window = alert.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ListView listView = alert.getListView();
        listView.setDivider(new ColorDrawable(Color.YELLOW));
        listView.setDividerHeight(3);
        alert.show();
    }

    /**
     * The lot's weight is animals × kg per animal, truncated, and the target is that much below
     * the current reading. For example, 100 animals × 8 kg from 5000 gives a target of 4200.
     */
    private void calculaPesosDescarga() {
        nomeitem = lista_lotes.get(i).getNome();
        n_animais = lista_lotes.get(i).getAnimais();
        kg_animal = lista_lotes.get(i).getPeso();
        peso_item = (int) (n_animais * kg_animal);
        peso_objetivo = (int) (pesoTotal - peso_item);
        tnomeitem.setText(nomeitem);
        bloq_timer = false;
        alarme(0);
    }

    /**
     * Same arithmetic as calculaPesoCarga, applied to the amount unloaded for the lot.
     */
    public int calculaPesoDescarga() {
        if (peso_restante < 0) {
            peso_restante = peso_restante * -1;
            return (int) peso_item + peso_restante;
        } else {
            return (int) peso_item - peso_restante;
        }
    }

    private void insereOpDescarga() {
        Toast.makeText(getApplicationContext(), "Descarga finalizada.", Toast.LENGTH_SHORT).show();
    }

    /**
     * Mode 1 toggles alarme once after 500 ms and clears bloq_timer, so the next frame still in
     * the warning band starts another toggle, which makes a blink driven by incoming frames. Mode
     * 2 holds the alarm for 3 s and then turns sirene off. Any other value stops the timer and
     * turns the alarm off.
     */
    public void alarme(int alerta) {
        if (alerta == 1) {
            timer = new CountDownTimer(500, 500) {
                public void onTick(long milisegundos) {
                }

                public void onFinish() {
                    bloq_timer = false;
                    if (alarme == 1) {
                        alarme = 0;
                    } else alarme = 1;
                }
            }.start();
        } else if (alerta == 2) {
            // Cancels a pending blink so that it cannot turn alarme off during the steady alarm.
            if (timer != null) {
                timer.cancel();
            }
            alarme = 1;
            timer = new CountDownTimer(3000, 3000) {
                public void onTick(long milisegundos) {
                }

                public void onFinish() {
                    alarme = 0;
                    sirene = false;
                }
            }.start();
        } else {
            if (timer != null) {
                timer.cancel();
            }
            alarme = 0;
        }
    }

    public void chamaVibrar() {
        // Only alerts when a target is being tracked, that is in load mode with a recipe or in
        // unload mode with lots.
        if ((!semreceita && isCarga) || (!semlote && !isCarga)) {
            try {
                Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(2000);
                ToneGenerator tg = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
                tg.startTone(100);
                tg.startTone(ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD, 2000);
                // The tone generator is released only after its 2 s tone has had time to play.
                handler.postDelayed(tg::release, 2000);
            } catch (Exception e) {
                e.getMessage();
            }
        }
    }

    /**
     * Offers a retry, which resets n and reposts the polling runnable, or closing the screen.
     */
    private void alerta() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("ERRO DE CONEXÃO\n\nVerifique o Wifi e o painel. Desligue os dados móveis.\nSenha Wifi: <WIFI_PASSWORD>.\nPressione ok para continuar.");
        builder.setCancelable(false);
        builder.setPositiveButton("OK",
                (dialog, id) -> {
                    n = 0;
                    handler.postAtTime(runnable, 500);
                });
        builder.setNegativeButton("FECHAR", (dialog, id) -> finish());
        AlertDialog alert = builder.create();
        alert.show();
        // The dialog buttons exist only after show, which is why they are coloured here.
        Button bp = alert.getButton(DialogInterface.BUTTON_POSITIVE);
        bp.setTextColor(Color.GREEN);
        Button bn = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
        bn.setTextColor(Color.GREEN);
    }

    @Override
    protected void onResume() {
        try {
            // A new Server is started on every resume, bound to port 6554 and delivering frames to
            // mainHandler.
            ser = new Server(6554, mainHandler);
            ser.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Restarts polling; onPause removes it, so two copies of the runnable do not run at once.
        handler.postAtTime(runnable, 100);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // carga and descarga belong to this Realm instance, so it stays open for the activity's
        // whole life.
        realm.close();
    }

    @Override
    public void onPause() {
        // Polling stops and the Server is closed while paused, and onResume creates a fresh one.
        handler.removeCallbacks(runnable);
        try {
            if (ser != null)
                ser.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    /**
     * Asks for confirmation before leaving; only the Sim button finishes the activity.
     */
    public void sair1(View vi) {
        final Dialog dialog = new Dialog(this);
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_alert_add);

        TextView tv = dialog.findViewById(R.id.text_message);
        tv.setText("DESEJA SAIR?\n");

        EditText et = dialog.findViewById(R.id.et_alert);
        et.setVisibility(View.GONE);

        Button nao = dialog.findViewById(R.id.bt_alert_nao);
        nao.setText("NÃO");

        nao.setOnClickListener(view -> dialog.cancel());

        Button sim = dialog.findViewById(R.id.bt_alert_sim);
        sim.setOnClickListener(view -> Operar1Activity.this.finish());
        dialog.show();
    }
}
