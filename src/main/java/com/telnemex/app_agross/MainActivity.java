/*
 * Home screen that keeps the display on and routes to the load, unload, instructions and settings
 * screens; long presses on load and unload start manual runs after a confirmation. On creation it
 * requests the listed runtime permissions through TedPermission, and on resume it sends the user
 * to the location settings once if GPS is off. isConnected tests whether the current Wi-Fi name
 * contains ssid and records that name in equipamento.
 */
package com.telnemex.app_agross;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.isupatches.wisefy.WiseFy;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.List;

import models.Trato;

public class MainActivity extends Activity
{
     SharedPreferences sharedPreferences;
     /**
      * Last Wi-Fi name read by isConnected.
      */
     String equipamento;

     /**
      * Text that the current Wi-Fi name must contain for isConnected to return true.
      */
     public String ssid = "AGROSS";

     AlertDialog alerta;

     /**
      * Set once the location settings screen has been opened, so later resumes do not open it
      * again.
      */
     boolean ativaGps = false;

     @Override
     protected void onCreate(Bundle savedInstanceState)
     {
          super.onCreate(savedInstanceState);
          setContentView(R.layout.activity_main);

          getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

          sharedPreferences = getSharedPreferences("app_agross", MODE_PRIVATE);

          Button btcarregar = findViewById(R.id.btn_carregar);
          Button btdescarregar = findViewById(R.id.btn_descarregar);

          btcarregar.setOnClickListener(v -> {

               // Opens a Realm instance only for this check and closes it before the listener
               // returns, since the activity holds none of its own.
               Realm realm = Realm.getDefaultInstance();
               RealmResults<Trato> tratos = realm.where(Trato.class).sort("id", Sort.ASCENDING).findAll();

               // A load run needs at least one Trato; with none the user is pointed to the
               // settings screen instead.
               if (tratos.size() < 1) {
                    Toast.makeText(MainActivity.this, "NENHUM TRATO CADASTRADO! ENTRE EM AJUSTES PARA CRIAR.", Toast.LENGTH_SHORT).show();
               } else {

                    Intent it = new Intent(MainActivity.this, SelecionaReceitaCarregar.class);
                    startActivity(it);
               }
               realm.close();
          });

          btcarregar.setOnLongClickListener(v -> {

               AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);

               builder.setTitle("Atenção")
                       .setMessage("INICIAR CARGA MANUAL?")
                       .setNegativeButton("NÃO", (dialog, which) -> dialog.cancel())
                       .setPositiveButton("SIM", (dialog, which) -> {

                            // Manual load goes straight to Operar1Activity with codigo 0 and
                            // iscarga true instead of through SelecionaReceitaCarregar.
                            Intent it = new Intent(MainActivity.this, Operar1Activity.class);
                            it.putExtra("codigo", 0);
                            it.putExtra("iscarga", true);
                            startActivity(it);
                       });

               Dialog dialog = builder.create();
               dialog.show();

               return true;
          });

          btdescarregar.setOnLongClickListener(view -> {

               AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);

               builder.setTitle("Atenção")
                       .setMessage("INICIAR DESCARGA MANUAL?")
                       .setNegativeButton("NÃO", (dialog, which) -> dialog.cancel())
                       .setPositiveButton("SIM", (dialog, which) -> {

                            // Manual unload passes only semlote true and skips
                            // SelecionaCargaDescarregar.
                            Intent it = new Intent(MainActivity.this, Operar1Activity.class);
                            it.putExtra("semlote", true);
                            startActivity(it);
                       });

               Dialog dialog = builder.create();
               dialog.show();

               return true;
          });

          btdescarregar.setOnClickListener(view -> {

               Intent it = new Intent(MainActivity.this, SelecionaCargaDescarregar.class);
               startActivity(it);
          });

          Button btinstrucoes = (Button) findViewById(R.id.btn_instrucoes);
          btinstrucoes.setOnClickListener(v -> {

               Intent intent = new Intent(this, TelaInstrucoes.class);
               startActivity(intent);
          });

          TextView sobre = (TextView) findViewById(R.id.txt_sobre);
          sobre.setOnClickListener(v -> {

               AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);

               builder.setTitle("Sobre")
                       .setMessage("EMPRESA AUTOMAÇÃO\nCIDADE - UF, BRASIL\n(00) 0000 - 0000\nwww.empresa.example\ncontato@empresa.example")
                       .setPositiveButton("OK", (dialog, which) -> dialog.dismiss());

               alerta = builder.create();
               alerta.show();
          });

          Button btajustes = (Button) findViewById(R.id.btn_menu);
          btajustes.setOnClickListener(view -> {

               Intent it = new Intent(MainActivity.this, TelaAjustes.class);
               // toque tells TelaAjustes how it was opened: 0 for a tap, 1 for a long press.
               it.putExtra("toque", 0);
               startActivity(it);
          });

          btajustes.setOnLongClickListener(v -> {

               Intent it = new Intent(this, TelaAjustes.class);
               it.putExtra("toque", 1);
               startActivity(it);

               return true;
          });

          Button btsair = findViewById(R.id.btn_sair);
          btsair.setOnClickListener(view -> finish());

          // Asks for all listed permissions each time the screen is created; refusals only produce
          // the toast from permissionlistener.
          TedPermission.with(this)
                  .setPermissionListener(permissionlistener)
                  .setDeniedMessage("Rejeitando permissões o sistema pode relatar erros!")
                  .setPermissions(Manifest.permission.VIBRATE,
                          Manifest.permission.CHANGE_WIFI_STATE,
                          Manifest.permission.ACCESS_WIFI_STATE,
                          Manifest.permission.INTERNET,
                          Manifest.permission.ACCESS_NETWORK_STATE,
                          Manifest.permission.READ_EXTERNAL_STORAGE,
                          Manifest.permission.WRITE_EXTERNAL_STORAGE,
                          Manifest.permission.ACCESS_COARSE_LOCATION,
                          Manifest.permission.ACCESS_FINE_LOCATION)
                  .check();
     }

     PermissionListener permissionlistener = new PermissionListener()
     {
          @Override
          public void onPermissionGranted()
          {
          }

          @Override
          public void onPermissionDenied(List<String> deniedPermissions)
          {
               // The toast lists the refused permission names.
               Toast.makeText(MainActivity.this, "Permissão negada\n" + deniedPermissions.toString(), Toast.LENGTH_SHORT).show();
          }
     };

     /**
      * Blocks the calling thread for one second before reading the network, then returns whether
      * the current Wi-Fi name contains ssid; a name such as AGROSS_02 gives true.
      */
     boolean isConnected()
     {
          WiseFy wisefy = new WiseFy.Brains(this).getSmarts();

          try {
               Thread.sleep(1000);
          } catch (InterruptedException e) {
               e.printStackTrace();
          }

          // The network is queried twice, once to record the name and once for the test.
          equipamento = wisefy.getCurrentNetwork().getSSID();

          return wisefy.getCurrentNetwork().getSSID().contains(ssid);
     }

     @Override
     public void onResume()
     {
          super.onResume();

          LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
          // The flag allows one prompt per activity instance: coming back from settings with GPS
          // still off does not reopen them.
          if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)&&!ativaGps) {

               Toast.makeText(getApplicationContext(), "Ative a localização", Toast.LENGTH_SHORT).show();
               Intent callGPSSettingIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
               startActivity(callGPSSettingIntent);

               ativaGps = true;
          }
     }
}
