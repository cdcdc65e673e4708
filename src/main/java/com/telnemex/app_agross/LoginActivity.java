/*
 * Builds one Retrofit LoginService when the screen is created and reuses it for every tap on the
 * sign-in button. A tap checks the two fields locally, then sends the request asynchronously. The
 * callback runs later, reports the result in a toast and closes the screen only when the sign-in
 * succeeds.
 */
package com.telnemex.app_agross;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.JsonObject;

import conn.NetworkHandler;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import services.LoginService;

/**
 * Signs in to the portal and stores the answered token and the e-mail in the "app_agross"
 * preferences, where TelaArquivo reads them.
 */
public class LoginActivity extends Activity {
    EditText email;
    EditText senha;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        email = findViewById(R.id.edit_login_email);
        senha = findViewById(R.id.edit_login_senha);

        // The client comes from NetworkHandler, and the Gson converter turns the answer body into
        // the JsonObject the callback reads.
        Retrofit retrofit = new Retrofit
                .Builder()
                .baseUrl(MyApplication.base_url)
                .addConverterFactory(GsonConverterFactory.create())
                .client(NetworkHandler.getOkHttpClient())
                .build();
        LoginService api_login = retrofit.create(LoginService.class);

        Button entrar = findViewById(R.id.btn_login_entrar);
        entrar.setOnClickListener(v -> {
            // Only the e-mail is trimmed; the password is sent exactly as typed, spaces included.
            String e = email.getText().toString().trim();
            String s = senha.getText().toString();
            // Empty input never reaches the network: a blank field, or an e-mail of only spaces,
            // shows a toast and stops here.
            if (e.length() < 1 || s.length() < 1) {
                Toast.makeText(this, "Todos os campos são obrigatórios!", Toast.LENGTH_SHORT).show();
                return;
            }
            api_login.login(e, s).enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    // Codes up to 201 with a non-null body count as success, so both 200 and 201
                    // store the token.
                    if (response.code() <= 201 && response.body() != null) {
                        // apply writes the preferences in the background, so the finish that
                        // follows does not wait for the disk.
                        getSharedPreferences("app_agross", Context.MODE_PRIVATE).edit()
                                .putString("token", response.body().get("token").getAsString())
                                .putString("email", e)
                                .apply();
                        Toast.makeText(LoginActivity.this, "Login feito.", Toast.LENGTH_SHORT).show();
                        finish();
                    } else if (response.code() == 401) {
                        Toast.makeText(LoginActivity.this, "E-mail ou senha inválidos!", Toast.LENGTH_SHORT).show();
                    } else {
                        // Every other outcome lands here with its code appended, e.g. 500 shows
                        // "Erro no login. 500", as does a 200 with no body.
                        Toast.makeText(LoginActivity.this, "Erro no login. " + response.code(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    // Runs when no HTTP answer arrives at all, such as with no network or a failed
                    // TLS handshake.
                    Toast.makeText(LoginActivity.this, "Erro ao conectar ao portal. Verifique a conexão com a internet.", Toast.LENGTH_SHORT).show();
                }
            });
        });

        Button sair = findViewById(R.id.btn_login_sair);
        // Leaving stores nothing; any token saved earlier stays as it was.
        sair.setOnClickListener(v -> finish());
    }
}
