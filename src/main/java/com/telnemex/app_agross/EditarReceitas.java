/*
 * Edits or creates a Receita as an ordered list of items, each with a kilogram weight, kept in
 * memory as ItemAux rows until saved. onCreate loads the Receita named by the "codigo" extra, if
 * any, then wires a spinner of every stored Item, an add/save button and a list of rows. A tap on
 * a row loads it into the spinner and weight field and, through posicao_receita, switches the
 * button to replace mode; a long press offers removal. Save writes the name, items and weights as
 * two parallel Realm lists in one transaction, then shows the total weight before closing. The
 * Realm instance opened in onCreate is shared by every handler and closed in onDestroy.
 */
package com.telnemex.app_agross;

import adapters.ItemAdapter;
import adapters.ItemAuxAdapter;

import android.app.Activity;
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

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import models.FiltroTexto;
import models.Item;
import models.ItemAux;
import models.Receita;

public class EditarReceitas extends Activity
{
     /**
      * Working copy of the rows; the list view, the add button and the save button all read and
      * change it, and nothing reaches the database until save.
      */
     List<ItemAux> items_aux = new ArrayList<>();

     Spinner spinItem;
     ItemAdapter item_adapter;
     Receita receita;
     Button adiciona;
     ItemAuxAdapter adapter_lista;
     EditText edit_nome;
     EditText edit_kg_animal;
     ListView listView;
     /**
      * Set only by the spinner's selection listener; the add button pairs it with the typed
      * weight.
      */
     Item item_atual;

     /**
      * Index in items_aux of the row being edited; -1 means the add button appends instead of
      * replacing. Every completed add, replace or removal, and a declined removal, puts it back to
      * -1 and restores the button text.
      */
     int posicao_receita = -1;

     //BANCO
     Realm realm;
     /**
      * Live while realm is open; its order is the spinner's order, so a spinner position is an
      * index here.
      */
     RealmResults<Item> todos_itens;
     AlertDialog alerta;

     @Override
     protected void onCreate(Bundle savedInstanceState)
     {
          super.onCreate(savedInstanceState);
          setContentView(R.layout.activity_editar_receitas);

          spinItem = (Spinner) findViewById(R.id.spinner_itens);
          edit_nome = (EditText) findViewById(R.id.edit_addreceitas_nome);
          edit_kg_animal = (EditText) findViewById(R.id.edit_addreceitas_kg);
          listView = (ListView) findViewById(R.id.lista_addreceitas_itens);

          // A missing extra yields 0, which selects create mode; any positive id loads that
          // Receita.
          long codigo = getIntent().getLongExtra("codigo", 0);

          realm = Realm.getDefaultInstance();

          if (codigo > 0)
          {
               // The result is a managed Realm object tied to realm, so later changes to it must
               // happen inside a write transaction.
               receita = realm.where(Receita.class).equalTo("id", codigo).findFirst();

               edit_nome.setText(receita.getNome());

               // items and pesos are parallel lists, the weight at index i belonging to the item
               // at index i: items [A, B] with pesos [2.0, 0.5] give rows (2.0, A) and (0.5, B).
               for (int i = 0; i < receita.getItems().size(); i++)
               {
                    items_aux.add(new ItemAux(receita.getPesos().get(i), receita.getItems().get(i)));
               }
          }

          todos_itens = realm.where(Item.class).findAll();

          item_adapter = new ItemAdapter();
          item_adapter.setData(todos_itens);
          spinItem.setAdapter(item_adapter);

          // Android calls this once the adapter is set and on later selections, including ones
          // made in code through setSelection, so item_atual follows the spinner.
          spinItem.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
          {

               @Override
               public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
               {
                    item_atual = (Item) parent.getItemAtPosition(position);
               }

               @Override
               public void onNothingSelected(AdapterView<?> parentView)
               {
               }
          });

          adiciona = (Button) findViewById(R.id.btn_criarreceitas_additem);
          // Appends a row, or replaces the row at posicao_receita when a row tap put the button
          // into save mode; an empty Item table or an empty weight field stops before anything
          // changes.
          adiciona.setOnClickListener(v -> {

               if (todos_itens.size() < 1)
               {
                    Toast.makeText(this, "Não há item para adicionar!", Toast.LENGTH_SHORT).show();
               }
               else if (edit_kg_animal.getText().toString().length() < 1)
               {
                    Toast.makeText(this, "Todos os campos são obrigatórios!", Toast.LENGTH_SHORT).show();
               }
               else
               {
                    // The weight field must hold text that Double.parseDouble accepts, such as
                    // "12.5".
                    double peso = Double.parseDouble(edit_kg_animal.getText().toString());
                    ItemAux it = new ItemAux(peso, item_atual);

                    String res = "";

                    if (posicao_receita >= 0)
                    {
                         items_aux.set(posicao_receita, it);
                         res = "Item alterado.";
                    }
                    else
                    {
                         items_aux.add(it);
                         res = "Item adicionado.";
                    }

                    // Passing the list again and re-setting the adapter makes the list view redraw
                    // with the changed rows.
                    adapter_lista.setData(items_aux);
                    listView.setAdapter(adapter_lista);

                    Toast.makeText(this, res, Toast.LENGTH_SHORT).show();

                    // Clearing the field and going back to -1 leaves the form in append mode for
                    // the next entry.
                    edit_kg_animal.setText("");
                    adiciona.setText("ADICIONAR ITEM");
                    posicao_receita = -1;
               }

          });

          // Created after the add listener is registered but still inside onCreate, before any
          // click can run, so the listener finds it set.
          adapter_lista = new ItemAuxAdapter();
          adapter_lista.setData(items_aux);
          listView.setAdapter(adapter_lista);

          // Returning true consumes the long press, so the tap listener below does not also run
          // for it.
          listView.setOnItemLongClickListener((parent, view, position, id) -> {

               // Set before the dialog opens; both answers put it back to -1.
               posicao_receita = position;

               AlertDialog.Builder builder = new AlertDialog.Builder(EditarReceitas.this);

               builder.setTitle("Atenção")
                       .setMessage("Você deseja remover este item da receita?")
                       .setNegativeButton("NÃO", (dialog, which) -> {

                            posicao_receita = -1;
                            adiciona.setText("ADICIONAR ITEM");
                            dialog.dismiss();
                       })
                       .setPositiveButton("SIM", (dialog, which) -> {

                            // Removes by the pressed row's position captured when the dialog was
                            // built, not by posicao_receita.
                            items_aux.remove(position);
                            adapter_lista.setData(items_aux);
                            listView.setAdapter(adapter_lista);
                            posicao_receita = -1;
                            adiciona.setText("ADICIONAR ITEM");

                            Toast.makeText(EditarReceitas.this, "Item removido!", Toast.LENGTH_SHORT).show();
                       });

               alerta = builder.create();
               alerta.show();

               return true;
          });

          // Loads the tapped row into the form, so that pressing the button next replaces this row
          // instead of adding one.
          listView.setOnItemClickListener((parent, view, position, id) -> {

               posicao_receita = position;

               ItemAux item = (ItemAux) parent.getItemAtPosition(position);

               int pos = 0;

               for (int i = 0; i < todos_itens.size(); i++)
               {
                    if (todos_itens.get(i).getId() == item.getItem().getId())
                    {
                         pos = i;
                    }
               }

               spinItem.setSelection(pos);

               double peso = item.getPeso();


               edit_kg_animal.setText(String.valueOf(peso));
               adiciona.setText("SALVAR ITEM");

          });

          Button btsair = findViewById(R.id.btn_criarreceitas_sair);
          btsair.setOnClickListener(view -> finish());

          Button btsalvar = findViewById(R.id.btn_criarreceitas_salvar);
          // Checks run in order: a non-empty trimmed name, FiltroTexto accepting it (verifica
          // returning true shows the filter's alert instead), then at least one row; only then is
          // confirmation asked.
          btsalvar.setOnClickListener(v -> {

               if (edit_nome.getText().toString().trim().length() > 0)
               {
                    if (!new FiltroTexto().verifica(edit_nome.getText().toString().trim()))
                    {

                         if (items_aux.size() > 0)
                         {
                              AlertDialog.Builder builder = new AlertDialog.Builder(EditarReceitas.this);

                              builder.setTitle("Atenção")
                                      .setMessage("Você deseja salvar esta receita?")
                                      .setNegativeButton("NÃO", (dialog, which) -> {

                                           dialog.dismiss();
                                      })
                                      .setPositiveButton("SIM", (dialog, which) -> {

                                           // Built from items_aux in row order so item i and
                                           // weight i stay paired when stored; soma adds the
                                           // weights for the final message.
                                           RealmList<Item> itens = new RealmList<>();
                                           RealmList<Double> pesos = new RealmList<>();
                                           double soma = 0d;

                                           for (ItemAux aux : items_aux)
                                           {
                                                itens.add(aux.getItem());
                                                pesos.add(aux.getPeso());
                                                soma += aux.getPeso();
                                           }

                                           // The transaction opens before any setter because a
                                           // loaded receita is managed and can only change inside
                                           // a write transaction.
                                           realm.beginTransaction();

                                           if (receita == null)
                                           {
                                                receita = new Receita();
                                                // A new Receita takes the largest stored id plus
                                                // one, or 1 when the table is empty; with ids 1, 2
                                                // and 7 stored it gets 8.
                                                Number id = realm.where(Receita.class).max("id");

                                                long nextID;
                                                if (id == null) {
                                                     nextID = 1L;
                                                } else {
                                                     nextID = id.longValue() + 1L;
                                                }

                                                receita.setId(nextID);
                                           }

                                           receita.setNome(edit_nome.getText().toString().trim());
                                           receita.setItems(itens);
                                           receita.setPesos(pesos);

                                           // Inserts a new Receita or overwrites the stored one
                                           // with the same id, replacing its item and weight lists
                                           // as a whole.
                                           realm.insertOrUpdate(receita);

                                           realm.commitTransaction();

                                           alertaSoma(soma);
                                      });

                              alerta = builder.create();
                              alerta.show();

                         }
                         else
                         {
                              Toast.makeText(EditarReceitas.this, "Adicione ao menos 1 item na receita!", Toast.LENGTH_SHORT).show();
                         }
                    }
                    else
                    {
                         new FiltroTexto().alerta(EditarReceitas.this).show();
                    }
               }
               else
               {
                    Toast.makeText(this, "Digite o nome!", Toast.LENGTH_SHORT).show();
               }
          });

     }

     /**
      * Shows the total weight with two decimals in the device's default locale and finishes the
      * activity on OK; weights 1.5 and 2.25 read 3.75, or 3,75 under a comma-decimal locale.
      */
     public void alertaSoma(double soma)
     {
          AlertDialog.Builder builder = new AlertDialog.Builder(EditarReceitas.this);

          builder.setTitle("Atenção")
                  .setMessage(("RECEITA SALVA.\n\n" +
                          "SOMA DOS ITENS: " + String.format("%.2f",soma) + " kgs" + "\n\n" +
                          "Utilize essa soma em 'KG POR ANIMAL' no lote desejado.").toUpperCase())
                  .setPositiveButton("OK", (dialog, which) -> finish());

          Dialog dialog = builder.create();

          dialog.show();
     }

     @Override
     protected void onDestroy()
     {
          super.onDestroy();

          realm.close();
     }
}
