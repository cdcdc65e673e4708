/*
 * Settings menu whose buttons each open a management or configuration screen. The "toque" intent
 * extra chooses the button set: 0, the default, shows data screens (lotes, itens, status,
 * receitas, tratos, arquivo, relatórios) and hides app settings and scale adjustment, while any
 * other value shows only app settings, scale adjustment and exit. When the "senha" preference,
 * written by TelaAjustesApp, is true, onCreate ends by asking for a password. A wrong password
 * closes the menu.
 */
package com.telnemex.app_agross;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class TelaAjustes extends Activity {

    String senha;
    Button btreceita,btitem,btarquivo, btstatus, bttrato;
    /**
     * Set from the intent in onCreate and read again by the password dialog's cancel button.
     */
    int toque;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tela_ajustes);

        Button btlote = findViewById(R.id.btn_menu_lotes);
        btitem = findViewById(R.id.btn_menu_itens);
        btstatus = findViewById(R.id.btn_menu_status);
        btreceita = findViewById(R.id.btn_menu_receitas);
        bttrato = findViewById(R.id.btn_menu_tratos);
        btarquivo = findViewById(R.id.btn_menu_arquivo);
        Button ajustesapp = findViewById(R.id.btn_menu_ajustes_app);
        Button calibra = findViewById(R.id.btn_menu_ajustes_calibra);
        Button btRelatorios = findViewById(R.id.btn_menu_relatorios);

        toque = getIntent().getIntExtra("toque", 0);
        // For example, toque 0 leaves lotes, itens, status, receitas, tratos, arquivo and
        // relatórios visible; toque 1 leaves only app settings, calibration and exit.
        if(toque == 0){
            ajustesapp.setVisibility(View.GONE);
            calibra.setVisibility(View.GONE);
        }else{
            btlote.setVisibility(View.GONE);
            btstatus.setVisibility(View.GONE);
            btitem.setVisibility(View.GONE);
            btreceita.setVisibility(View.GONE);
            bttrato.setVisibility(View.GONE);
            btRelatorios.setVisibility(View.GONE);
            btarquivo.setVisibility(View.GONE);
        }
        btRelatorios.setOnClickListener( v -> {
            Intent it = new Intent(this, Relatorios.class);
            startActivity(it);
        });
        btitem.setOnClickListener(view -> {
            Intent it = new Intent(this, TelaItens.class);
            startActivity(it);
        });
        btlote.setOnClickListener(view -> {
            Intent it = new Intent(this, TelaLotes.class);
            startActivity(it);
        });
        btreceita.setOnClickListener(view -> {
            Intent it = new Intent(this, TelaReceitas.class);
            startActivity(it);
        });
        bttrato.setOnClickListener(view -> {
            Intent it = new Intent(this, TelaTratos.class);
            startActivity(it);
        });
        btarquivo.setOnClickListener(view -> {
            Intent it = new Intent(this, TelaArquivo.class);
            startActivity(it);
        });
        ajustesapp.setOnClickListener(v -> {
            Intent it = new Intent(this, TelaAjustesApp.class);
            startActivity(it);
        });
        // Scale adjustment opens only on a long press; returning true marks the long press as
        // handled.
        calibra.setOnLongClickListener(v -> {
            Intent it = new Intent(this, AjusteBalanca.class);
            startActivity(it);
            return true;
        });
        // A short tap only shows a hint to hold the button.
        calibra.setOnClickListener( v -> {
            Toast.makeText(getApplicationContext(),"Para AJUSTE DE BALANÇA mantenha o botão pressionado.", Toast.LENGTH_SHORT).show();
        });
        btstatus.setOnClickListener(v -> {
            Intent it = new Intent(this, TelaStatus.class);
            startActivity(it);
        });

        Button btsair = findViewById(R.id.btn_menu_sair);
        btsair.setOnClickListener(view -> {
            finish();
        });
        // The "senha" flag is toggled in TelaAjustesApp and defaults to false, so no password is
        // asked until it is set.
        SharedPreferences sp = getSharedPreferences("app_agross", Context.MODE_PRIVATE);
        if(sp.getBoolean("senha",false)){
            alertaSenha();
        }
    }


         /**
          * Builds a non-cancellable dialog with a text field, so only its two buttons close it.
          */
         public void alertaSenha() {
             AlertDialog.Builder builder = new AlertDialog.Builder(this);

             builder.setTitle("Digite a senha");
             builder.setMessage("Digite a senha para ter acesso as configurações.");

             final EditText input = new EditText(this);

             input.setInputType(InputType.TYPE_TEXT_VARIATION_URI);
             builder.setView(input);
             builder.setCancelable(false);
             // With toque 1 the menu closes. Otherwise it stays open with the status, itens,
             // receitas and tratos buttons hidden, while lotes, relatórios and arquivo remain.
             builder.setNegativeButton("Cancelar", (dialog, which) -> {
                 if(toque == 1) {
                     finish();
                 }
                 btstatus.setVisibility(View.GONE);
                 btitem.setVisibility(View.GONE);
                 btreceita.setVisibility(View.GONE);
                 bttrato.setVisibility(View.GONE);
             });

             builder.setPositiveButton("Ok", (dialog, which) -> {
                senha = input.getText().toString();
                // The entry must match a fixed code exactly. A match only closes the dialog and
                // leaves the menu usable; any other entry shows a toast and closes the menu.
                if(senha.equals("0000")){
                    dialog.cancel();
                }else{
                    Toast.makeText(getApplicationContext(),"SENHA INVÁLIDA!", Toast.LENGTH_SHORT).show();
                    finish();
                }
             });

             builder.show();
         }

}
