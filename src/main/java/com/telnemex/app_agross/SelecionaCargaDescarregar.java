/*
 * Starts an unload by creating a Descarga record in Realm and opening Operar1Activity for it.
 * Setup shows the last open Carga in the query results, with its number, trato, date, total loaded
 * weight and the trato's lotes. With no open Carga, a dialog lets the user quit or start anyway
 * without a Carga. The Realm instance opened in onCreate is reused by iniciar and closed in
 * onDestroy.
 */
package com.telnemex.app_agross;

import adapters.LoteAdapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import io.realm.Realm;
import io.realm.RealmResults;

import models.Carga;
import models.Descarga;

public class SelecionaCargaDescarregar extends Activity {
    Realm realm;
    SharedPreferences sharedPreferences;
    TextView txt_n_carga;
    TextView txt_data;
    TextView txt_trato;
    TextView txt_peso_total;
    ListView list_lotes;
    /**
     * Stays null when no open Carga exists, and iniciar then stores a Descarga with no Carga
     * linked.
     */
    Carga carga;
    int modelo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seleciona_carga_descarregar);
        realm = Realm.getDefaultInstance();
        sharedPreferences = getSharedPreferences("app_agross", Activity.MODE_PRIVATE);
        modelo = sharedPreferences.getInt("modelo", 1);

        txt_n_carga     = (TextView)findViewById(R.id.txt_seleciona_carga_ncarga);
        txt_data        = (TextView)findViewById(R.id.txt_seleciona_carga_data);
        txt_trato       = (TextView)findViewById(R.id.txt_seleciona_carga_trato);
        txt_peso_total  = (TextView)findViewById(R.id.txt_seleciona_carga_peso_total);
        list_lotes      = (ListView) findViewById(R.id.lista_seleciona_lotes_descarga);

        // Only open Carga records are offered for unloading.
        RealmResults<Carga> cargas = realm.where(Carga.class).equalTo("status", Carga.STATUS_CARGA_ABERTA).findAll();

        if(cargas.size()>0){
            carga = cargas.last();
            txt_n_carga.setText(String.valueOf(carga.getId()));
            txt_trato.setText(carga.getTrato_nome());
            txt_data.setText(carga.dataConverted());
            // Total loaded weight is the plain sum of the Carga's pesos_car entries.
            int soma = 0;
            for(int peso: carga.getPesos_car()){
                soma = soma + peso;
            }
            txt_peso_total.setText(String.valueOf(soma));

            LoteAdapter adapter = new LoteAdapter();
            adapter.setData(carga.getTrato().getLotes());
            list_lotes.setAdapter(adapter);
        }else {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog can't be dismissed by back or outside taps, so the user must choose one
            // of its two buttons.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentView(R.layout.layout_alert_add);
            TextView tv = dialog.findViewById(R.id.text_message);
            tv.setText("atenção\n\nNão existe Carga em aberto para descarregar. Deseja descarregar mesmo assim?".toUpperCase());
            EditText editText = dialog.findViewById(R.id.et_alert);
            editText.setVisibility(View.GONE);
            Button nao = dialog.findViewById(R.id.bt_alert_nao);
            Button sim = dialog.findViewById(R.id.bt_alert_sim);

            nao.setOnClickListener(v -> {
                dialog.cancel();
                finish();
            });
            sim.setOnClickListener(v -> {
                dialog.cancel();
                iniciar(true);
            });
            dialog.show();
        }

        Button bt_iniciar = (Button)findViewById(R.id.btn_seleciona_carga_iniciar);
        bt_iniciar.setOnClickListener(v -> iniciar(false));

        Button bt_sair = (Button)findViewById(R.id.btn_seleciona_carga_sair);
        bt_sair.setOnClickListener(v -> finish());
    }

    public void iniciar(boolean semlote){
        // New ids continue from the highest stored id: a maximum of 7 gives 8. With no Descarga
        // stored, max returns null and the id stays 1.
        Number n = realm.where(Descarga.class).max("id");

        long id = 1;
        if(n!= null){
            id = (long)n + id;
        }
        Descarga descarga = new Descarga();
        descarga.setId(id);
        descarga.setC(carga);
        descarga.setData(System.currentTimeMillis());

        // The insert runs inside a write transaction, as Realm requires, and is committed before
        // the next screen reads it by id.
        realm.beginTransaction();
        realm.insert(descarga);
        realm.commitTransaction();

        Intent intent = new Intent(this, Operar1Activity.class);

        intent.putExtra("id_descarga", id);
        // Tells Operar1Activity whether the Descarga was started through the no-open-Carga dialog.
        intent.putExtra("semlote", semlote);
        finish();
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // Closes the instance opened in onCreate, which iniciar used while the screen was open.
        super.onDestroy();
        realm.close();
    }
}
