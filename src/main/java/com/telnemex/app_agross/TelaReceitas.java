/*
 * Lists the stored recipes (Receita) in id order and keeps the list and its header label in step
 * with the database through a Realm change listener. A short click opens EditarReceitas with the
 * recipe id. A long click asks for confirmation, deletes the recipe and then renumbers the
 * remaining ids. The add button opens EditarReceitas with no id, but only when at least one Item
 * exists. The Realm instance opened in onCreate is shared by all handlers and is closed in
 * onDestroy.
 */
package com.telnemex.app_agross;

import adapters.ReceitaAdapter;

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
import models.Receita;

public class TelaReceitas extends Activity {

	Realm realm;
	RealmResults<Receita> itens;
	TextView tv_receitas;
	ReceitaAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tela_receitas);

		tv_receitas = (TextView) findViewById(R.id.tv_receitas);
		realm = Realm.getDefaultInstance();

		// The results are live: later deletes and id changes re-run this query and fire the
		// listener registered below.
		itens = realm.where(Receita.class).sort("id", Sort.ASCENDING).findAll();
		adapter = new ReceitaAdapter();
		ListView lista = (ListView) findViewById(R.id.lista_receitas);
		lista.setAdapter(adapter);
		adapter.setData(itens);

		if (!itens.isEmpty()) {
			tv_receitas.setText("SELECIONE UMA RECEITA:");
		} else {
			tv_receitas.setText("NÃO HÁ RECEITAS ADICIONADAS.");

		}

		// Keeps the label and adapter current after deletes and renumbering, so the handlers below
		// never refresh the list themselves.
		itens.addChangeListener(realmChangeListener);

		lista.setOnItemClickListener((parent, view, position, id) -> {
			Receita i = (Receita)parent.getItemAtPosition(position);
			Intent intent = new Intent(this, EditarReceitas.class);
			// The id goes in the "codigo" extra; the add button starts the same screen without it.
			intent.putExtra("codigo", i.getId());
			startActivity(intent);
		});

		lista.setOnItemLongClickListener((parent, view, position, id) -> {

			final Receita i = (Receita)parent.getItemAtPosition(position);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Atenção")
					.setMessage("Você deseja deletar esta receita?")
					.setNegativeButton("NÃO", (dialog, which) -> dialog.dismiss())
					.setPositiveButton("SIM", (dialog, which) -> {

						// The delete is committed before renumbering so the query below no longer
						// sees the removed recipe.
						realm.beginTransaction();
						i.deleteFromRealm();
						realm.commitTransaction();

						// Renumera os ids restantes em sequência a partir de 1
						List<Receita> receitas_bd = realm.where(Receita.class).greaterThan("id", 0).sort("id").findAll();

						// Each recipe in sorted order gets its position plus one as its id, so
						// after deleting id 2 from 1, 2, 3 the remaining ids 1 and 3 become 1 and
						// 2.
						for(int j=0; j<receitas_bd.size(); j++) {
							realm.beginTransaction();
							receitas_bd.get(j).setId(j+1);
							realm.commitTransaction();
						}

						Toast.makeText(this, "Receita removido!", Toast.LENGTH_SHORT).show();

					});

			Dialog alerta = builder.create();
			alerta.show();

			// Returning true consumes the long click, so the short-click handler does not also
			// open the editor.
			return true;
		});

		Button bt_add = findViewById(R.id.btn_receitas_add);

		bt_add.setOnClickListener(view -> {
			if(realm.where(Item.class).findAll().size() > 0) {
				startActivity(new Intent(this, EditarReceitas.class));
			} else {
				Toast.makeText(this, "Não há itens cadastrados!", Toast.LENGTH_SHORT).show();
			}
		});

		Button btsair = findViewById(R.id.btn_receitas_sair);
		btsair.setOnClickListener(view -> finish());

	}

	private RealmChangeListener<RealmResults<Receita>> realmChangeListener = itens -> {
		if (!itens.isEmpty()) {
			tv_receitas.setText("SELECIONE UMA RECEITA:");
		} else {
			tv_receitas.setText("NÃO HÁ RECEITAS ADICIONADAS.");
		}

		adapter.setData(itens);
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Listeners are removed before close, so none fires against a closed Realm.
		realm.removeAllChangeListeners();
		realm.close();
	}
}
