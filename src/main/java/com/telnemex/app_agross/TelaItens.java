/*
 * Lists every stored Item in id order and keeps the list current through a Realm change listener.
 * A tap opens AlteraItem for that Item, the add button opens AlteraItem for a new one, and a long
 * press asks to delete the Item and then renumbers the rest. The Realm instance is opened in
 * onCreate and closed in onDestroy.
 */
package com.telnemex.app_agross;

import adapters.ItemAdapter;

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

import models.Item;

public class TelaItens extends Activity {

    Realm realm;
    RealmResults<Item> itens;
    ItemAdapter adapter;
    TextView tv_tela_itens;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tela_itens);
        tv_tela_itens = findViewById(R.id.tv_tela_itens);
        realm = Realm.getDefaultInstance();
        // Live results; Realm updates them after each commit, including ones made in AlteraItem.
        itens = realm.where(Item.class).sort("id", Sort.ASCENDING).findAll();
        adapter = new ItemAdapter();
        ListView lista = findViewById(R.id.lista_itens);
        lista.setAdapter(adapter);
        adapter.setData(itens);
        if(!itens.isEmpty()) {
            tv_tela_itens.setText("SELECIONE UM ITEM:");
        }else{
            tv_tela_itens.setText("NÃO HÁ ITENS ADICIONADOS.");
        }
        // The listener refreshes the header text and the adapter whenever these results change.
        itens.addChangeListener(realmChangeListener);

        lista.setOnItemClickListener( (adapterView, view, i, l)  -> {
            Item i1 = (Item) adapterView.getItemAtPosition(i);
            Intent intent = new Intent(this, AlteraItem.class);
            // The Item id is passed under "codigo" for AlteraItem to load.
            intent.putExtra("codigo", i1.getId());
            startActivity(intent);
        });

        lista.setOnItemLongClickListener((parent, view, position, id)  -> {
            Item item = (Item) parent.getItemAtPosition(position);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Atenção")
                    .setMessage("Você deseja deletar este item?")
                    .setNegativeButton("NÃO", (dialog, which) -> {
                        dialog.dismiss();
                    })
                    .setPositiveButton("SIM", (dialog, which) -> {
                        // The deletion is committed first. Then the remaining items with id > 0
                        // are renumbered 1..n in id order; for example, deleting id 2 from ids
                        // 1, 2, 3 leaves ids 1 and 2. Each id change is committed in its own
                        // transaction.
                        realm.beginTransaction();
                        item.deleteFromRealm();
                        realm.commitTransaction();
                        // Items with id 0 or below are left out of the renumbering and keep their
                        // ids.
                        List<Item> items_bd = realm.where(Item.class).greaterThan("id",0).sort("id").findAll();
                        for(int i=0;i<items_bd.size();i++){
                            realm.beginTransaction();
                            items_bd.get(i).setId(i+1);
                            realm.commitTransaction();
                        }
                        Toast.makeText(this,"Item removido!",Toast.LENGTH_SHORT).show();
                    });
            Dialog alerta = builder.create();
            alerta.show();
            return true;
        });

        Button bt_add = findViewById(R.id.btn_itens_add);
        bt_add.setOnClickListener( view  -> {
            // No "codigo" extra is sent, unlike a tap on an existing Item.
            startActivity(new Intent(this, AlteraItem.class));
        });

        Button btsair = findViewById(R.id.btn_itens_sair);
        btsair.setOnClickListener( view  -> {
            finish();
        });
    }

    /**
     * Initialized with the object, before onCreate, so it already exists when registered there;
     * its parameter is the updated result set.
     */
    private RealmChangeListener<RealmResults<Item>> realmChangeListener = itens -> {
        if(!itens.isEmpty()) {
            tv_tela_itens.setText("SELECIONE UM ITEM:");
        }else{
            tv_tela_itens.setText("NÃO HÁ ITENS ADICIONADOS.");
        }
        adapter.setData(itens);
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        realm.removeAllChangeListeners();
        // Closes the Realm opened in onCreate.
        realm.close();
    }
}
