/*
 * Edits or creates a Trato that ties one Receita to a list of Lote entries. onCreate fills a Lote
 * spinner and a Receita spinner from every stored Lote and Receita, then loads the Trato named by
 * the "codigo" extra, copying its lots into lotes_aux and moving the Receita spinner to its
 * Receita. The lot list works as a small editor: the button adds the spinner's Lote or, after a
 * row tap set posicao_lote, replaces that row, and a long press offers removal. Saving writes
 * Receita, name and lots in one Realm transaction and closes the screen; the Realm instance from
 * onCreate is closed in onDestroy.
 */
package com.telnemex.app_agross;

import adapters.LoteAdapter;
import adapters.ReceitaAdapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import models.FiltroTexto;
import models.Lote;
import models.Receita;
import models.Trato;

public class EditarTratos extends AppCompatActivity
{
     /**
      * Backs the list view of chosen lots; lote_adapter is a separate instance feeding the Lote
      * spinner.
      */
     LoteAdapter adapter_lista;
     LoteAdapter lote_adapter;
     ReceitaAdapter receitaAdapter;
     /**
      * Working copy of the chosen lots; adds, replacements and removals act on it, and save copies
      * it into the Trato.
      */
     List<Lote> lotes_aux = new ArrayList<>();
     Spinner spinLote;
     Spinner spinReceita;
     Button adiciona;
     ListView listView;
     Realm realm;
     RealmResults<Lote> todos_lotes;
     RealmResults<Receita> todos_receitas;
     /**
      * Index in lotes_aux being replaced; -1 means the button appends. Each completed add, replace
      * or removal, and a declined removal, returns it to -1.
      */
     int posicao_lote = -1;
     EditText edit_nome;
     AlertDialog alerta;

     /**
      * Both follow their spinners through the selection listeners; save stores receita_atual and
      * the button adds lote_atual.
      */
     Receita receita_atual;
     Lote lote_atual;
     /**
      * Null in create mode; the loaded Trato in edit mode, or a new one from the first save on.
      */
     Trato trato;

     @Override
     protected void onCreate(Bundle savedInstanceState)
     {
          super.onCreate(savedInstanceState);
          setContentView(R.layout.activity_editar_tratos);

          realm = Realm.getDefaultInstance();

          listView = (ListView) findViewById(R.id.lista_addtratos_lotes);
          adapter_lista = new LoteAdapter();

          spinLote = (Spinner) findViewById(R.id.spinner_lotes);
          spinReceita = (Spinner) findViewById(R.id.spinner_receitas);
          edit_nome = (EditText) findViewById(R.id.edit_addtrato_nome);

          todos_lotes = realm.where(Lote.class).findAll();

          lote_adapter = new LoteAdapter();
          lote_adapter.setData(todos_lotes);
          spinLote.setAdapter(lote_adapter);

          spinLote.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
          {
               @Override
               public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
               {
                    lote_atual = (Lote) parent.getItemAtPosition(position);
               }

               @Override
               public void onNothingSelected(AdapterView<?> parentView)
               {
               }
          });

          todos_receitas = realm.where(Receita.class).findAll();

          receitaAdapter = new ReceitaAdapter();
          receitaAdapter.setData(todos_receitas);
          spinReceita.setAdapter(receitaAdapter);

          spinReceita.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
          {
               @Override
               public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
               {
                    receita_atual = (Receita) parent.getItemAtPosition(position);

               }

               @Override
               public void onNothingSelected(AdapterView<?> parentView)
               {
               }
          });

          // A missing extra gives 0 and create mode; an id with no stored Trato leaves trato null,
          // so the screen then acts as create mode too.
          long codigo = getIntent().getLongExtra("codigo", 0);

          if (codigo > 0)
          {
               trato = realm.where(Trato.class).equalTo("id", codigo).findFirst();

               if (trato != null)
               {
                    edit_nome.setText(trato.getNome());
                    // lotes_aux gets the same Lote objects as the stored list, so later edits
                    // change only the in-memory list until save.
                    lotes_aux.addAll(trato.getLotes());
                    // Until the first edit the list view shows the stored list itself; any later
                    // change switches it to lotes_aux, which starts with the same entries.
                    adapter_lista.setData(trato.getLotes());

                    if (trato.getReceita() != null)
                    {
                         int pos = 0;

                         for (int i = 0; i < todos_receitas.size(); i++)
                         {
                              if (todos_receitas.get(i).getId() == trato.getReceita().getId())
                              {
                                   pos = i;
                              }
                         }

                         spinReceita.setSelection(pos);

                    }
                    else
                    {
                         // A Trato whose Receita reference is null only gets a warning; it stays
                         // editable and is saved with the Receita picked in the spinner.
                         AlertDialog.Builder builder = new AlertDialog.Builder(EditarTratos.this);

                         builder.setTitle("Atenção")
                                 .setMessage("A RECEITA DESSE TRATO NÃO ESTÁ MAIS DISPONÍVEL! SALVE O TRATO COM OUTRA RECEITA DE SUA ESCOLHA.")
                                 .setPositiveButton("OK", (dialog, which) -> {
                                 });

                         Dialog dialog = builder.create();

                         dialog.show();
                    }
               }
          }

          adiciona = (Button) findViewById(R.id.btn_criartratos_addlote);
          // Only requires at least one stored Lote; there is no check for a Lote already in the
          // list, so the same Lote can be added twice.
          adiciona.setOnClickListener(v -> {

               if (todos_lotes.size() < 1)
               {
                    Toast.makeText(this, "Não há lote para adicionar!", Toast.LENGTH_SHORT).show();
               }
               else
               {

                    String res = "";

                    // posicao_lote is 0 or more only after a row tap or while a removal prompt is
                    // open, each of which sets it to the row's index.
                    if (posicao_lote >= 0)
                    {
                         lotes_aux.set(posicao_lote, lote_atual);
                         res = "Lote alterado.";
                    }
                    else
                    {
                         lotes_aux.add(lote_atual);
                         res = "Lote adicionado.";
                    }

                    // Re-setting the adapter after setData makes the list view redraw with the
                    // changed rows.
                    adapter_lista.setData(lotes_aux);
                    listView.setAdapter(adapter_lista);

                    Toast.makeText(this, res, Toast.LENGTH_SHORT).show();

                    adiciona.setText("ADICIONAR LOTE");
                    posicao_lote = -1;
               }

          });

          // Set after the edit-mode branch above, so a loaded Trato's lots show on first display.
          listView.setAdapter(adapter_lista);

          // Returning true consumes the long press, so the tap listener does not also run.
          listView.setOnItemLongClickListener((parent, view, position, id) -> {

               posicao_lote = position;

               AlertDialog.Builder builder = new AlertDialog.Builder(EditarTratos.this);

               builder.setTitle("Atenção")
                       .setMessage("Você deseja remover este lote?")
                       .setNegativeButton("NÃO", (dialog, which) -> {

                            posicao_lote = -1;
                            adiciona.setText("ADICIONAR LOTE");
                            dialog.dismiss();
                       })
                       .setPositiveButton("SIM", (dialog, which) -> {

                            // Removes by the captured position of the pressed row, independent of
                            // posicao_lote.
                            lotes_aux.remove(position);
                            adapter_lista.setData(lotes_aux);
                            listView.setAdapter(adapter_lista);
                            adiciona.setText("ADICIONAR LOTE");
                            posicao_lote = -1;

                            Toast.makeText(EditarTratos.this, "Lote removido!", Toast.LENGTH_SHORT).show();
                       });

               alerta = builder.create();
               alerta.show();

               return true;
          });

          // There is no value to load here: the tap only moves the Lote spinner to the row's Lote
          // and puts the button into replace mode.
          listView.setOnItemClickListener((parent, view, position, id) -> {

               posicao_lote = position;

               Lote l = (Lote) parent.getItemAtPosition(position);

               int pos = 0;

               // The last matching id wins; no match leaves pos at 0, the spinner's first Lote.
               for (int i = 0; i < todos_lotes.size(); i++)
               {
                    if (todos_lotes.get(i).getId() == l.getId())
                    {
                         pos = i;
                    }
               }

               spinLote.setSelection(pos);
               adiciona.setText("SALVAR LOTE");

          });

          Button btsair = findViewById(R.id.btn_criartratos_sair);
          btsair.setOnClickListener(view -> finish());

          Button bt_salvar = (Button) findViewById(R.id.btn_criartratos_salvar);
          // Checks run in order: a Receita is selected, the trimmed name is non-empty, FiltroTexto
          // accepts it (verifica returning true shows the filter's alert), and at least one Lote
          // is listed; only then is confirmation asked.
          bt_salvar.setOnClickListener(v -> {

               // receita_atual is set only by the Receita spinner's listener, so it is null until
               // a selection has reached it.
               if (receita_atual == null)
               {
                    Toast.makeText(this, "Não há receita para salvar!", Toast.LENGTH_SHORT).show();
               }
               else
               {
                    if (edit_nome.getText().toString().trim().length() > 0)
                    {
                         if (!new FiltroTexto().verifica(edit_nome.getText().toString().trim()))
                         {
                              if (lotes_aux.size() > 0)
                              {

                                   AlertDialog.Builder builder = new AlertDialog.Builder(EditarTratos.this);

                                   builder.setTitle("Atenção")
                                           .setMessage("Você deseja salvar esse trato?")
                                           .setNegativeButton("NÃO", (dialog, which) -> {

                                                dialog.dismiss();
                                           })
                                           .setPositiveButton("SIM", (dialog, which) -> {

                                                // A fresh RealmList from lotes_aux replaces the
                                                // stored list as a whole at save.
                                                RealmList<Lote> lotes = new RealmList<>();

                                                lotes.addAll(lotes_aux);

                                                // The transaction opens before the setters because a
                                                // loaded trato is managed and can only change inside
                                                // a write transaction.
                                                realm.beginTransaction();

                                                if (trato == null)
                                                {
                                                     trato = new Trato();

                                                     // A new Trato gets the largest stored id plus one,
                                                     // or 1 for an empty table; stored ids 3 and 4 give
                                                     // 5.
                                                     Number id = realm.where(Trato.class).max("id");

                                                     long nextID;
                                                     if (id == null) {
                                                          nextID = 1L;
                                                     } else {
                                                          nextID = id.longValue() + 1L;
                                                     }

                                                     trato.setId(nextID);
                                                }

                                                trato.setReceita(receita_atual);
                                                trato.setNome(edit_nome.getText().toString().trim());
                                                trato.setLotes(lotes);

                                                // Inserts the new Trato or overwrites the stored one
                                                // with the same id.
                                                realm.insertOrUpdate(trato);

                                                realm.commitTransaction();

                                                Toast.makeText(EditarTratos.this, "Trato salvo!", Toast.LENGTH_SHORT).show();
                                                finish();

                                           });

                                   alerta = builder.create();
                                   alerta.show();
                              }
                              else
                              {
                                   Toast.makeText(this, "Adicione ao menos 1 lote ao trato!", Toast.LENGTH_SHORT).show();
                              }
                         }
                         else
                         {
                              new FiltroTexto().alerta(EditarTratos.this).show();
                         }
                    }
                    else
                    {
                         Toast.makeText(this, "Digite o nome!", Toast.LENGTH_SHORT).show();
                    }
               }

          });
     }

     @Override
     protected void onDestroy()
     {
          super.onDestroy();

          realm.close();
     }
}
