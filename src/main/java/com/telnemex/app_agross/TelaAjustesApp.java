/*
 * Edits two flags in the "app_agross" preferences, "senha" and "eixo", through toggle buttons that
 * start from the stored values (false by default). Changes are written only by the exit button;
 * leaving with back discards them.
 */
package com.telnemex.app_agross;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ToggleButton;

public class TelaAjustesApp extends Activity {
    ToggleButton tg_senha;
    ToggleButton tg_eixo;
    Button sair;
    boolean b_senha;
    SharedPreferences preferences;
    boolean eixo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tela_ajustes_app);

        preferences = getSharedPreferences("app_agross", MODE_PRIVATE);
        eixo = preferences.getBoolean("eixo",false);
        b_senha = preferences.getBoolean("senha", false);
        tg_senha = findViewById(R.id.toggle_ajustesapp_demo);
        tg_senha.setChecked(b_senha);
        tg_eixo = findViewById(R.id.toggle_comandos);
        tg_eixo.setChecked(eixo);



        sair = findViewById(R.id.btn_ajustes_app_sair);
        // Writes both toggles together, then closes the screen.
        sair.setOnClickListener( v -> {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("eixo", tg_eixo.isChecked());
            editor.putBoolean("senha", tg_senha.isChecked());
            editor.apply();
            finish();
        });

    }

    /**
     * Closes without writing, so toggle changes are lost.
     */
    @Override
    public void onBackPressed() {
      finish();
    }
}
