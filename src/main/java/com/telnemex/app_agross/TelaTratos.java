/*
 * Lists feedings (Trato) in id order and keeps the list and its header label updated through a
 * Realm change listener. A click opens EditarTratos with the feeding id, and the add button opens
 * it with no id. Adding needs at least one Receita and at least one Lote. The Realm instance
 * opened in onCreate serves every handler and is closed in onDestroy.
 */
package com.telnemex.app_agross;

import adapters.TratoAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;
import io.realm.Sort;

import models.Lote;
import models.Receita;
import models.Trato;

public class TelaTratos extends AppCompatActivity {

	Realm realm;
	RealmResults<Trato> itens;
	TextView tv_tratos;
	TratoAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tela_tratos);

		tv_tratos = (TextView) findViewById(R.id.tv_tratos);
		realm = Realm.getDefaultInstance();

		// Live results: later changes to Trato rows re-run this query and fire
		// realmChangeListener.
		itens = realm.where(Trato.class).sort("id", Sort.ASCENDING).findAll();
		System.out.println("tamanho " + itens.size());

		adapter = new TratoAdapter();
		ListView lista = (ListView) findViewById(R.id.lista_tratos);
		lista.setAdapter(adapter);
		adapter.setData(itens);

		if (!itens.isEmpty()) {
			tv_tratos.setText("SELECIONE UM TRATO:");
		} else {
			tv_tratos.setText("NÃO HÁ TRATOS ADICIONADOS.");

		}

		itens.addChangeListener(realmChangeListener);

		lista.setOnItemClickListener((parent, view, position, id) -> {
			Trato i = (Trato)parent.getItemAtPosition(position);
			Intent intent = new Intent(this, EditarTratos.class);
			// The id travels in the "codigo" extra; the add button opens EditarTratos without it.
			intent.putExtra("codigo", i.getId());
			startActivity(intent);
		});

		Button bt_add = findViewById(R.id.btn_tratos_add);

		bt_add.setOnClickListener(view -> {
			// Recipes are checked first, so with neither recipes nor lots only the recipe message
			// appears.
			if(realm.where(Receita.class).findAll().size() > 0) {
				if(realm.where(Lote.class).findAll().size() > 0) {
					startActivity(new Intent(this, EditarTratos.class));
				} else {
					Toast.makeText(this, "Não há lotes cadastrados!", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, "Não há receitas cadastradas!", Toast.LENGTH_SHORT).show();
			}
		});

		Button btsair = findViewById(R.id.btn_tratos_sair);
		btsair.setOnClickListener(view -> finish());
	}

	private RealmChangeListener<RealmResults<Trato>> realmChangeListener = tratos -> {
		if (!tratos.isEmpty()) {
			tv_tratos.setText("SELECIONE UM TRATO:");
		} else {
			tv_tratos.setText("NÃO HÁ TRATOS ADICIONADOS.");
		}

		adapter.setData(tratos);
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Listeners are removed before the Realm closes, so none fires on a closed instance.
		realm.removeAllChangeListeners();
		realm.close();
	}

}
