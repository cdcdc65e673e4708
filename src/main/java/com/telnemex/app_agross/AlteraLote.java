/*
 * Creates or edits a Lote stored in Realm. A positive codigo extra loads that lote's name, animal
 * count and weight into the fields, and 0, the default, starts a new lote. Saving needs all three
 * fields filled and a name that FiltroTexto does not refuse. It then writes everything in one
 * transaction and closes the screen.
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
import models.Lote;

public class AlteraLote extends Activity {

    private EditText nome;
    private EditText n_animais;
    private EditText kg_animal;
    Lote lote;
    Realm realm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_lotes);

        Intent intent = getIntent();
        long codigo = intent.getLongExtra("codigo", 0);
        realm = Realm.getDefaultInstance();
        nome = (EditText) findViewById(R.id.edit_lote_nome);
        n_animais = (EditText) findViewById(R.id.edit_lote_animais);
        kg_animal = (EditText) findViewById(R.id.edit_lote_kg);

        if (codigo > 0) {
            lote = realm.where(Lote.class).equalTo("id", codigo).findFirst();
            nome.setText(lote.getNome());
            // Numbers are shown with String.valueOf, so a weight of 350 appears as 350.0.
            n_animais.setText(String.valueOf(lote.getAnimais()));
            kg_animal.setText(String.valueOf(lote.getPeso()));
        }

        Button alterar = findViewById(R.id.btn_addlotes_salvar);
        alterar.setOnClickListener(v -> {
            // This checks the trimmed text, so a field holding only spaces fails this test.
            if(nome.getText().toString().trim().length() >= 1 && n_animais.getText().toString().trim().length() >= 1 && kg_animal.getText().toString().trim().length() >= 1){
                // When verifica returns true, control goes to the alert branch and nothing is
                // written.
                if (!new FiltroTexto().verifica(nome.getText().toString().trim())) {
                    // The transaction is opened before any setter runs because a lote loaded by
                    // findFirst is managed and may only change inside a transaction.
                    realm.beginTransaction();
                    if (lote == null) {
                        lote = new Lote();
                        Number id = realm.where(Lote.class).max("id");
                        // The new id is the highest id plus one, or 1 when no lote exists yet.
                        long nextId = (id == null) ? 1 : id.longValue() + 1;
                        lote.setId(nextId);
                    }

                    lote.setNome(nome.getText().toString().trim());
                    // The count and weight are parsed from the trimmed text, for example 12
                    // animals and 350.5 kg.
                    lote.setAnimais(Integer.parseInt(n_animais.getText().toString().trim()));
                    lote.setPeso(Double.parseDouble(kg_animal.getText().toString().trim()));
                    realm.insertOrUpdate(this.lote);
                    realm.commitTransaction();
                    Toast.makeText(this, "Lote salvo.", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    new FiltroTexto().alerta(AlteraLote.this).show();
                }
            }else{
                Toast.makeText(this, "Todos os campos são obrigatórios!", Toast.LENGTH_SHORT).show();
            }
        });

        Button btsair = findViewById(R.id.btn_addlotes_sair);
        btsair.setOnClickListener(view -> this.finish());

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the Realm instance opened in onCreate. All writes were already committed in the
        // click handler.
        realm.close();
    }
}
