/*
 * Lists every stored Lote in id order and keeps the list current through a Realm change listener.
 * A tap opens AlteraLote with the Lote's id, the add button opens AlteraLote without one, and a
 * long press asks to delete the Lote and then renumbers the remaining ones. The Realm instance is
 * opened in onCreate and closed in onDestroy.
 */
package com.telnemex.app_agross;

import adapters.LoteAdapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.List;

import models.Lote;

public class TelaLotes extends Activity {

    Realm realm;
    RealmResults<Lote> itens;
    LoteAdapter adapter;
    TextView tv_lotes;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tela_lotes);
        tv_lotes = findViewById(R.id.tv_lotes);
        realm = Realm.getDefaultInstance();
        // Live results, re-queried by Realm after each commit, so edits made in AlteraLote show up
        // here on return.
        itens = realm.where(Lote.class).sort("id", Sort.ASCENDING).findAll();
        adapter = new LoteAdapter();
        ListView lista = findViewById(R.id.lista_lotes);
        lista.setAdapter(adapter);
        adapter.setData(itens);
        if(!itens.isEmpty()) {
            tv_lotes.setText("SELECIONE UM LOTE:");
        }else{
            tv_lotes.setText("NÃO HÁ LOTES ADICIONADOS.");
        }
        // Keeps the header text and adapter in step with any later change to these results.
        itens.addChangeListener(realmChangeListener);

        lista.setOnItemClickListener( (adapterView, view, i, l)  -> {
            Lote i1 = (Lote) adapterView.getItemAtPosition(i);
            Intent intent = new Intent(this, AlteraLote.class);
            // AlteraLote receives the Lote id under "codigo".
            intent.putExtra("codigo", i1.getId());
            startActivity(intent);
        });

        lista.setOnItemLongClickListener((parent, view, position, id)  -> {
            Lote i = (Lote) parent.getItemAtPosition(position);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Atenção")
                    .setMessage("Você deseja deletar este lote?")
                    .setNegativeButton("NÃO", (dialog, which) -> {
                        dialog.dismiss();
                    })
                    .setPositiveButton("SIM", (dialog, which) -> {
                        // The deletion is committed first. Then the remaining lots with id > 0 are
                        // renumbered 1..n in id order; for example, deleting id 1 from ids 1,
                        // 2, 3 leaves ids 1 and 2. Each id change is committed in its own
                        // transaction.
                        realm.beginTransaction();
                        i.deleteFromRealm();
                        realm.commitTransaction();
                        // Lotes with id 0 or below are not renumbered and keep their ids.
                        List<Lote> lotes_bd = realm.where(Lote.class).greaterThan("id",0).sort("id").findAll();
                        for(int j=0;j<lotes_bd.size();j++){
                            realm.beginTransaction();
                            lotes_bd.get(j).setId(j+1);
                            realm.commitTransaction();
                        }
                        Toast.makeText(this,"Lote removido!",Toast.LENGTH_SHORT).show();
                    });
            Dialog alerta = builder.create();
            alerta.show();
            return true;
        });

        Button bt_add = findViewById(R.id.btn_lotes_add);
        bt_add.setOnClickListener( view  -> {
            // Opened without "codigo", unlike a tap on an existing Lote.
            startActivity(new Intent(this, AlteraLote.class));
        });

        Button btsair = findViewById(R.id.btn_lotes_sair);
        btsair.setOnClickListener( view  -> {
            finish();
        });
    }

    /**
     * Created with the activity object, before onCreate runs, so it can be registered there.
     */
    private RealmChangeListener<RealmResults<Lote>> realmChangeListener = lotes -> {
        if(!lotes.isEmpty()) {
            tv_lotes.setText("SELECIONE UM LOTE:");
        }else{
            tv_lotes.setText("NÃO HÁ LOTES ADICIONADOS.");
        }
        adapter.setData(lotes);
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        realm.removeAllChangeListeners();
        // Closes the Realm opened in onCreate.
        realm.close();
    }
}
