/*
 * Creates or renames an Item stored in Realm, using the codigo extra to decide which. A positive
 * id loads that item's name into the field, and 0, the default, leaves the field empty for a new
 * item. Saving checks the name and then writes it inside a Realm transaction.
 */
package com.telnemex.app_agross;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import io.realm.Realm;

import models.FiltroTexto;
import models.Item;

public class AlteraItem extends Activity {

    private EditText nome;
    Item item;
    Realm realm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_item);

        Intent intent = getIntent();
        long codigo = intent.getLongExtra("codigo", 0);
        realm = Realm.getDefaultInstance();
        nome = (EditText) findViewById(R.id.edit_item_nome);

        if (codigo > 0) {
            item = realm.where(Item.class).equalTo("id", codigo).findFirst();
            nome.setText(item.getNome());
        }

        Button alterar = (Button) findViewById(R.id.btn_addintens_salvar);
        alterar.setOnClickListener(v -> {
            if (nome.getText().toString().trim().length() < 1) {
                Toast.makeText(this, "Todos os campos são obrigatórios!", Toast.LENGTH_SHORT).show();
            }else if(!new FiltroTexto().verifica(nome.getText().toString().trim())){
                // The transaction is opened before setNome because an item loaded by findFirst is
                // managed and can only be changed inside a transaction.
                realm.beginTransaction();
                if (item == null) {
                    item = new Item();
                    // A new id is the current maximum plus one, or 1 for an empty table. With ids
                    // 1, 2 and 5, the new item gets 6.
                    Number id = realm.where(Item.class).max("id");
                    long nextId = (id == null) ? 1 : id.longValue() + 1;
                    item.setId(nextId);
                }
                item.setNome(nome.getText().toString().trim());
                realm.insertOrUpdate(item);
                realm.commitTransaction();
                Toast.makeText(this, "Item salvo.", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                new FiltroTexto().alerta(AlteraItem.this).show();
            }
        });

        Button sair = findViewById(R.id.btn_additens_sair);
        sair.setOnClickListener(view -> this.finish());


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the Realm instance opened in onCreate.
        realm.close();
    }
}
