/*
 * Shows a fixed layout of instructions with one button that closes the screen; it keeps no state
 * and reads nothing.
 */
package com.telnemex.app_agross;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;

/**
 * Short operating instructions, opened from the home screen.
 */
public class TelaInstrucoes extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tela_instrucoes);

        Button btsair = findViewById(R.id.btn_instrucoes_sair);
        btsair.setOnClickListener(view -> finish());
    }
}
