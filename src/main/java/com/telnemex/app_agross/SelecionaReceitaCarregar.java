/*
 * Lets the operator pick a Trato from a spinner, shows its receita name and its lotes, and, after
 * checks and a confirmation, stores a new open Carga in Realm and opens Operar1Activity with that
 * Carga's id. One Realm instance is opened in onCreate, shared by the listeners and helpers, and
 * closed in onDestroy. The chosen spinner position is kept in the "app_agross" preferences and
 * restored at the end of onCreate. After that, any Carga still open makes a dialog appear that
 * either cancels it with a reason or leaves this screen.
 */
package com.telnemex.app_agross;

import adapters.LoteAdapter;
import adapters.TratoAdapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import io.realm.Realm;
import io.realm.RealmResults;

import models.Carga;
import models.Lote;
import models.Trato;

public class SelecionaReceitaCarregar extends Activity {
    Spinner spinTratos;
    Button sair;
    ListView listview_lotes_carga;
    TextView tv_nenhum_lote;
    TextView  tv_receita;
    SharedPreferences sharedPreferences;
    /**
     * Opened in onCreate and closed in onDestroy; every query and write here goes through it.
     */
    Realm realm;
    String equipamento;
    int modelo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seleciona_receita_carregar);
        realm = Realm.getDefaultInstance();
        sharedPreferences = getSharedPreferences("app_agross", Context.MODE_PRIVATE);
        modelo = sharedPreferences.getInt("modelo", 1);
        equipamento = getIntent().getStringExtra("equipamento");
        spinTratos = findViewById(R.id.spinner_seleciona_trato);
        listview_lotes_carga = findViewById(R.id.lista_lotes_carga);
        tv_nenhum_lote = findViewById(R.id.tv_nenhum_lote);
        tv_receita = findViewById(R.id.tv_rec_car);

        // Only Tratos with id > 0 are listed, in id order, so a spinner position maps to that
        // order and the position saved under "posicao_spin" refers to it.
        RealmResults<Trato> todo_tratos = realm.where(Trato.class).sort("id").greaterThan("id", 0).findAll();
        TratoAdapter adapter = new TratoAdapter();
        adapter.setData(todo_tratos);
        spinTratos.setAdapter(adapter);
        spinTratos.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                Trato t = (Trato) adapterView.getItemAtPosition(i);
                // When the Trato has no receita the label is left unchanged, so it can still show
                // the previous Trato's receita name.
                if(t.getReceita()!=null) {
                    tv_receita.setText(t.getReceita().getNome());
                }
                // An empty lote list hides the ListView and shows the "no lotes" text instead.
                if(t.getLotes().size() > 0) {
                    LoteAdapter adapter = new LoteAdapter();
                    adapter.setData(t.getLotes());
                    listview_lotes_carga.setAdapter(adapter);
                    listview_lotes_carga.setVisibility(View.VISIBLE);
                    tv_nenhum_lote.setVisibility(View.GONE);
                }else{
                    listview_lotes_carga.setVisibility(View.GONE);
                    tv_nenhum_lote.setVisibility(View.VISIBLE);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });


        Button iniciar = findViewById(R.id.btn_seleciona_iniciar);
        iniciar.setOnClickListener( v -> {
            // Spinner.getSelectedItem returns null when nothing is selected, which is the case
            // when no Trato is listed.
            Trato t = (Trato) spinTratos.getSelectedItem();
            if(t == null){
                Toast.makeText(this, "NENHUM TRATO CADASTRADO! ENTRE EM AJUSTES PARA CRIAR.", Toast.LENGTH_SHORT).show();
            }
            else if(t.getReceita() == null ){
                Toast.makeText(this, "NÃO HÁ RECEITA INSERIDA NO TRATO!", Toast.LENGTH_SHORT).show();
            }
            else if(t.getReceita().getPesos().size() < 1){
                Toast.makeText(this, "NÃO HÁ ITENS INSERIDOS NA RECEITA!", Toast.LENGTH_SHORT).show();
            }
            else if(t.getLotes().size() < 1){
                Toast.makeText(this, "NÃO HÁ LOTES INSERIDOS NO TRATO!", Toast.LENGTH_SHORT).show();
            }
            else {
                // Both totals must be positive to go on. For example, pesos 10.0 and 5.5 give soma
                // 15.5, and lotes of 20 and 30 animais give 50; a receita whose pesos are all 0.0
                // passes the size check above but fails here.
                Double soma = 0.0;
                int animais = 0;
                for(Double peso : t.getReceita().getPesos()){
                    soma += peso;
                }
                for(Lote l : t.getLotes()){
                    animais += l.getAnimais();
                }
                if(soma > 0.0) {
                    if (animais > 0) {
                        // Reuses layout_alert_add with its text field hidden; it cannot be
                        // cancelled by back or an outside touch, so only the two buttons close it.
                        Dialog dialog = new Dialog(this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setCancelable(false);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setContentView(R.layout.layout_alert_add);
                        TextView tv = dialog.findViewById(R.id.text_message);
                        tv.setText("Atenção\n\nINICIAR CARGA?\n".toUpperCase());
                        EditText et = dialog.findViewById(R.id.et_alert);
                        et.setVisibility(View.GONE);
                        Button nao = dialog.findViewById(R.id.bt_alert_nao);
                        Button sim = dialog.findViewById(R.id.bt_alert_sim);
                        nao.setOnClickListener(view -> {
                            dialog.cancel();
                        });
                        sim.setOnClickListener(view -> {
                            dialog.cancel();
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            // Saves the chosen spinner position under "posicao_spin" before leaving.
                            editor.putInt("posicao_spin", spinTratos.getSelectedItemPosition());
                            editor.apply();
                            // The Carga is committed before the next screen starts, which receives
                            // its id under "codigo" with "iscarga" set to true.
                            long n_carga = criarCarga(t);
                            Intent it = new Intent(this, Operar1Activity.class);
                            it.putExtra("iscarga", true);
                            it.putExtra("codigo", n_carga);
                            // finish() only schedules this activity to end, so startActivity on
                            // the next line still runs.
                            finish();
                            startActivity(it);
                        });
                        dialog.show();
                    } else {
                        Toast.makeText(this, "NÃO HÁ ANIMAIS INSERIDOS NO TRATO!", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(this, "NÃO HÁ PESO DE ITENS INSERIDOS NA RECEITA!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        sair = findViewById(R.id.btn_seleciona_sair);
        sair.setOnClickListener( v -> {
            finish();
        });
        // Defaults to position 0 when nothing was saved; the selection listener set above then
        // fills the receita label and lote list.
        int pos = sharedPreferences.getInt("posicao_spin", 0);
        spinTratos.setSelection(pos);
        // Runs after the screen is built, so the open-Carga dialog appears over it.
        verificaCargasEmAberto();
    }

    /**
     * The new id is the current maximum Carga id plus one, or 1 when there is no Carga; for
     * example, max 7 gives 8. The Trato and receita names are also copied as text into the Carga,
     * which is inserted as open with the current time in milliseconds and committed in one
     * transaction.
     */
    private long criarCarga(Trato t){
        long id;
        Number n = realm.where(Carga.class).max("id");
        if (n == null) {
            id = 1;
        } else {
            // Realm's max returns a Number; the cast to Long holds only while the id field is
            // stored as a long.
            id = (Long) n + 1;
        }
        Carga c = new Carga();
        c.setId(id);
        c.setTrato(t);
        c.setTrato_nome(t.getNome());
        c.setReceita_nome(t.getReceita().getNome());
        c.setStatus(Carga.STATUS_CARGA_ABERTA);
        c.setData(System.currentTimeMillis());
        realm.beginTransaction();
        realm.insert(c);
        realm.commitTransaction();
        return id;
    }
    private void verificaCargasEmAberto(){
        // A Carga counts as open only while its status equals STATUS_CARGA_ABERTA.
        RealmResults<Carga> cargas = realm.where(Carga.class).equalTo("status", Carga.STATUS_CARGA_ABERTA).findAll();
        if(cargas.size() > 0){
            Dialog dialog = new Dialog(this);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentView(R.layout.layout_alert_add);
            // Keeps the soft keyboard hidden on the activity window when the dialog appears.
            getWindow().setSoftInputMode (WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            TextView tv = dialog.findViewById(R.id.text_message);
            tv.setText("atenção\n\nHá uma Carga em aberto, deseja cancelar essa carga? Se não, faça o descarregamento no menu anterior.".toUpperCase());
            EditText et = dialog.findViewById(R.id.et_alert);
            // The dialog's text field is reused here to collect the cancel reason over three
            // lines.
            et.setHint("Digite aqui o motivo do cancelamento");
            et.setLines(3);
            Button nao = dialog.findViewById(R.id.bt_alert_nao);
            Button sim = dialog.findViewById(R.id.bt_alert_sim);
            // Declining leaves this screen, matching the message that asks to unload from the
            // previous menu.
            nao.setOnClickListener(v -> {
                finish();
                dialog.cancel();
            });
            sim.setOnClickListener(v -> {
                try {
                    String motivo;
                    // An empty field stores "NÃO ESPECIFICADO" as the reason.
                    if(et.getText().length() > 0){
                        motivo = et.getText().toString();
                    }else{
                        motivo = "NÃO ESPECIFICADO";
                    }
                    // Only the last result is cancelled; if more than one Carga is open, the
                    // others keep open status.
                    Carga carga = cargas.last();
                    realm.beginTransaction();
                    carga.setStatus(Carga.STATUS_CARGA_CANCELADA);
                    carga.setComentario(motivo);
                    realm.insertOrUpdate(carga);
                    realm.commitTransaction();
                    Toast.makeText(getApplicationContext(),"CARGA CANCELADA!",Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(),"ERRO AO CANCELAR!"+e.getMessage(),Toast.LENGTH_SHORT).show();
                }
                dialog.cancel();
            });
            dialog.show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the Realm opened in onCreate.
        realm.close();
    }
}
