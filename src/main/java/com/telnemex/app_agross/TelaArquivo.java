/*
 * Lets the user move farm data between the local Realm database and a remote portal or a JSON
 * file. Exporting reads items, lotes, receitas, tratos, cargas and descargas from Realm and writes
 * them as one JSON document to external storage. That file is then uploaded to a painel chosen
 * from the portal, or offered through the share sheet. Importing takes the same document shape,
 * either from the portal or from a file the user picks, and upserts items, lotes, receitas and
 * tratos in that order so each block can resolve references to the blocks before it. Heavy work
 * runs on a one-shot executor thread, results come back to the main thread through a Handler, and
 * the shared progressDialog and res fields carry state between the two.
 */
package com.telnemex.app_agross;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import conn.NetworkHandler;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import models.Carga;
import models.CargaAux;
import models.Descarga;
import models.DescargaAux;
import models.Item;
import models.Lote;
import models.Painel;
import models.Receita;
import models.Trato;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import services.PainelService;
import services.ShareService;

/**
 * Activity behind the file screen. Methods that take a single View have the signature Android uses
 * for layout click handlers. Every portal call reads its bearer token, and the painel list also
 * reads the email, from the "app_agross" preferences.
 */
public class TelaArquivo extends AppCompatActivity {
    /**
     * Content URI of the file chosen in the picker; onActivityResult sets it just before
     * importar_arquivo() reads it on the worker thread.
     */
    Uri uri;
    /**
     * Request code that ties the picker result in onActivityResult back to the request started by
     * importar_arquivo(View).
     */
    private static final int ACTIVITY_CHOOSE_FILE = 1;
    /**
     * One dialog shared by every operation; each start overwrites this field, and later callbacks
     * cancel whatever dialog the field holds at that moment.
     */
    ProgressDialog progressDialog;
    SharedPreferences sharedPreferences;
    /**
     * Result message written on the worker thread and read in the main-thread post; text
     * containing "Erro" marks failure for the export paths and for alerta(String, String).
     */
    String res;
    /**
     * Index of the painel highlighted in the chooser; alertaList resets it to 0 and its OK button
     * reads it.
     */
    int x = 0;
    /**
     * Retrofit services held statically; carregarAPI rebuilds both on every onCreate, so they are
     * null until the first activity creation.
     */
    public static ShareService api_share = null;
    public static PainelService api_painel = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tela_arquivo);
        sharedPreferences = getSharedPreferences("app_agross", Context.MODE_PRIVATE);
        carregarAPI();
    }

    /**
     * Builds one Retrofit instance with the base URL from MyApplication, Gson conversion and the
     * OkHttp client from NetworkHandler. Both service interfaces come from that instance, so they
     * share the same configuration.
     */
    private void carregarAPI(){
        Retrofit retrofit = new Retrofit
                .Builder()
                .baseUrl(MyApplication.base_url)
                .addConverterFactory(GsonConverterFactory.create())
                .client(NetworkHandler.getOkHttpClient())
                .build();
        api_painel = retrofit.create(PainelService.class);
        api_share = retrofit.create(ShareService.class);
    }

    /**
     * Formats epoch milliseconds as day-month-year in the device's default time zone. Cargas and
     * descargas are exported with this text date, so the same instant can give different days on
     * devices set to different zones.
     */
    public String converteLongToData(long s){
        SimpleDateFormat f = new SimpleDateFormat("dd-MM-yyyy");
        java.util.Date d = new java.util.Date(s);
        return f.format(d);
    }

    /**
     * Both buttons go through getPaineis; the flag decides whether the chosen painel is exported
     * to or imported from.
     */
    public void exportar(View v){
        getPaineis(true);
    }
    public void importar(View v){
        getPaineis(false);
    }

    /**
     * Asks the portal for the user's painéis and hands them, with the export flag, to alertaList.
     * With no stored token it opens the login screen and makes no network call.
     */
    public void getPaineis(boolean exp){
        // An empty string is the default, so a missing token and an empty one are both treated as
        // logged out.
        String token = sharedPreferences.getString("token","");
        if(token.equals(""))
            startActivity(new Intent(this, LoginActivity.class));
        else {
            // The dialog is cancelable, so the user may dismiss it while the request is still
            // pending; the callback still runs afterwards.
            progressDialog = ProgressDialog.show(TelaArquivo.this, "Aguarde.", "Buscando painéis...", true, true);
            String email = sharedPreferences.getString("email","");
            // Retrofit's enqueue runs the call off the main thread and delivers both callbacks on
            // Android's main thread, so dialogs can be shown directly in them.
            api_painel.paineis(email, "Bearer " + token).enqueue(new Callback<List<Painel>>() {
                @Override
                public void onResponse(Call<List<Painel>> call, Response<List<Painel>> response) {
                    // Codes up to 201 count as success. Codes from 202 to 400 match no branch
                    // below and only close the dialog; for example, 204 shows nothing.
                    if(response.code() <= 201){
                        List<Painel> painels = response.body();
                        if(painels != null){
                            // An empty list gets a message instead of an empty chooser, so
                            // alertaList always receives at least one painel.
                            if(painels.size() < 1)
                                alerta("Usuário não possui painel.");
                            else
                                alertaList(painels, exp);
                        }
                        else
                            alerta("Erro ao buscar dados do portal.\n"+response.body());
                    }
                    else if(response.code() == 401){
                        // The dialog is closed here because the return skips the shared cancel
                        // call at the end.
                        progressDialog.cancel();
                        startActivity(new Intent(TelaArquivo.this, LoginActivity.class));
                        return;
                    }
                    else if(response.code() > 401)
                        alerta("Erro ao buscar dados do portal.\n"+response.code());
                    // Every path except 401 ends here, so success, a null body and other errors
                    // all finish with the dialog closed.
                    progressDialog.cancel();
                }
                @Override
                public void onFailure(Call<List<Painel>> call, Throwable t) {
                    progressDialog.cancel();
                    alerta("Erro ao buscar painéis. " +
                            "Verifique a conexão com a internet.\n" + t.getMessage());
                }
            });
        }
    }

    /**
     * Downloads the selected painel's data as raw text and passes it to importar(String). On
     * success the progress dialog stays open, and importar(String) closes it once the database
     * work is done.
     */
    public void importar(Painel painel){
        progressDialog = ProgressDialog.show(TelaArquivo.this, "Aguarde.", "Importando...", true, true);
        String token = sharedPreferences.getString("token","");
        // The painel id selects which data the portal returns; the token is sent as a Bearer
        // Authorization value.
        api_share.importar("Bearer " + token, painel.getId()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Uses the same success rule as getPaineis: any code up to 201 is read as a body.
                if(response.code() <= 201){
                    if(response.body() != null) {
                        try {
                            // string() reads the whole body into memory on the main thread.
                            // Parsing and the database writes then happen on the worker thread
                            // inside importar(String).
                            importar(response.body().string());
                        } catch (IOException e) {
                            progressDialog.cancel();
                            alerta("Erro ao importar." + e.getMessage());
                            e.printStackTrace();
                        }
                    }
                    else
                        alerta("Erro ao receber dados do portal.");
                }
                else{
                    // Every non-success code closes the dialog first. Only 401 and codes above it
                    // do anything more; 202 to 400 end without a message.
                    progressDialog.cancel();
                    if(response.code() == 401){
                        startActivity(new Intent(TelaArquivo.this, LoginActivity.class));
                        return;
                    }
                    else if(response.code() > 401)
                    alerta("Erro requisição importar. "+response.code());
                }
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                progressDialog.cancel();
                alerta("Erro ao importar. " +
                        "Verifique a conexão com a internet.\n" + t.getMessage());
            }
        });
    }

    /**
     * Parses the portal's JSON text and upserts its items, lotes, receitas and tratos into Realm
     * on a worker thread, then shows res on the main thread. The blocks run in dependency order:
     * receitas look up items by id, and tratos look up lotes and receitas. Each block therefore
     * sees what the earlier blocks have just written.
     */
    public void importar(String texto){
        // Each call creates a fresh single-thread executor; the shutdown below lets the queued
        // task finish and then releases the thread.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());
        // Everything inside this lambda runs off the main thread; UI work is posted back through
        // handler.
        executor.execute(() -> {
        Gson gson = new Gson();
        try {
            java.lang.reflect.Type collectionTypeItem = new TypeToken<List<Item>>(){}.getType();
            java.lang.reflect.Type collectionTypeLote = new TypeToken<List<Lote>>(){}.getType();
            java.lang.reflect.Type collectionTypeReceita = new TypeToken<List<ReceitaAux>>(){}.getType();
            java.lang.reflect.Type collectionTypeTrato = new TypeToken<List<TratoAux>>(){}.getType();

            // The text must be a JSON object whose "itens", "lotes", "receitas" and "tratos"
            // members are arrays. Other members, such as "cargas" and "descargas", are never read.
            // A malformed document throws, and the catch turns the exception into an error
            // message.
            JsonObject json = JsonParser.parseString(texto).getAsJsonObject();
            JsonArray jitens = json.getAsJsonObject().getAsJsonArray("itens");
            JsonArray jlotes = json.getAsJsonObject().getAsJsonArray("lotes");
            System.out.println(jlotes);
            JsonArray jreceitas = json.getAsJsonObject().getAsJsonArray("receitas");
            JsonArray jtratos = json.getAsJsonObject().getAsJsonArray("tratos");

            List<Item> itens = gson.fromJson(
                    jitens,
                    collectionTypeItem
            );
            List<Lote> lotes = gson.fromJson(
                    jlotes,
                    collectionTypeLote
            );
            List<ReceitaAux> receitas_aux = gson.fromJson(
                    jreceitas,
                    collectionTypeReceita
            );
            List<TratoAux> tratos_aux = gson.fromJson(
                    jtratos,
                    collectionTypeTrato
            );

            // The Realm instance is opened on this worker thread because Realm instances may only
            // be used on the thread that opened them; the same task closes it at the end.
            Realm realm = Realm.getDefaultInstance();
            // Items are matched by id: an existing item only has its name replaced, and a new id
            // is inserted. Each item gets its own transaction, so an exception later on leaves
            // earlier committed items saved.
            for(int i = 0; i < itens.size(); i++){
                Item item = realm.where(Item.class)
                        .equalTo("id",itens.get(i).getId()).findFirst();
                if(item != null) {
                    realm.beginTransaction();
                    item.setNome(itens.get(i).getNome());
                    realm.commitTransaction();
                }
                else if(itens.get(i) != null){
                    Item new_item = new Item();
                    new_item.setId(itens.get(i).getId());
                    new_item.setNome(itens.get(i).getNome());
                    realm.beginTransaction();
                    realm.insertOrUpdate(new_item);
                    realm.commitTransaction();
                }
            }

            // Lotes follow the same id-based upsert, but also replace the head count and the
            // weight.
            for(int i = 0; i < lotes.size(); i++){
                // Only lotes with at least one animal and a positive weight are kept. For example,
                // a lote with 10 animais and peso 0.0 is skipped, and any stored lote with that id
                // stays as it was.
                if(!(lotes.get(i).getAnimais() > 0 && lotes.get(i).getPeso() > 0.0))
                    continue;
                Lote lote = realm.where(Lote.class)
                        .equalTo("id",lotes.get(i).getId()).findFirst();
                if(lote != null) {
                    realm.beginTransaction();
                    lote.setNome(lotes.get(i).getNome());
                    lote.setAnimais(lotes.get(i).getAnimais());
                    lote.setPeso(lotes.get(i).getPeso());
                    realm.commitTransaction();
                }
                else if(lotes.get(i) != null){
                    Lote new_lote = new Lote();
                    new_lote.setId(lotes.get(i).getId());
                    new_lote.setNome(lotes.get(i).getNome());
                    new_lote.setAnimais(lotes.get(i).getAnimais());
                    new_lote.setPeso(lotes.get(i).getPeso());
                    realm.beginTransaction();
                    realm.insertOrUpdate(new_lote);
                    realm.commitTransaction();
                }
            }

            // Each receita lists item ids and weights as parallel arrays; they become Realm item
            // links plus a list of weights.
            for(int i = 0; i < receitas_aux.size(); i++){
                RealmList<Item> items = new RealmList<>();
                RealmList<Double> pesos = new RealmList<>();
                boolean have = false;
                // pesos must hold at least as many entries as items, because both arrays are read
                // at index j.
                for(int j = 0; j < receitas_aux.get(i).items.length; j++){
                    // A pair is dropped when its item id is 0 or less, its weight is not positive,
                    // or no stored item has that id. For example, items [3, 0] with pesos [12.5,
                    // 4.0] keep only item 3 with 12.5, provided item 3 exists.
                    if(!(receitas_aux.get(i).items[j] > 0 && receitas_aux.get(i).pesos[j] > 0.0))
                        continue;
                    Item item = realm.where(Item.class)
                            .equalTo("id",receitas_aux.get(i).items[j]).findFirst();
                    if(item == null)
                        continue;
                    items.add(item);
                    pesos.add(receitas_aux.get(i).pesos[j]);
                    have = true;
                }
                // The receita is looked up before the branch so that an existing one is updated in
                // place instead of replaced.
                Receita receita = realm.where(Receita.class)
                        .equalTo("id",receitas_aux.get(i).id).findFirst();
                // have is true once at least one pair has survived. A receita with no surviving
                // pair is not written at all, so an existing receita keeps its old composition.
                if(have) {
                    if (receita != null) {
                        realm.beginTransaction();
                        receita.setNome(receitas_aux.get(i).nome);
                        receita.setPesos(pesos);
                        receita.setItems(items);
                        realm.commitTransaction();
                    } else if (receitas_aux.get(i) != null) {
                        Receita new_receita = new Receita();
                        new_receita.setId(receitas_aux.get(i).id);
                        new_receita.setNome(receitas_aux.get(i).nome);
                        new_receita.setPesos(pesos);
                        new_receita.setItems(items);
                        realm.beginTransaction();
                        realm.insertOrUpdate(new_receita);
                        realm.commitTransaction();
                    }
                }
            }

            // Tratos link to lotes by id and to one receita by id, so this block has to come after
            // the lotes and receitas blocks.
            for(int i = 0; i < tratos_aux.size(); i++){
                RealmList<Lote> lotess = new RealmList<>();
                boolean have = false;
                for(int j = 0; j < tratos_aux.get(i).lotes.length; j++){
                    // Ids of 0 or less, and ids with no stored lote, are skipped; the trato is
                    // written only if at least one lote resolved.
                    if(tratos_aux.get(i).lotes[j] <= 0)
                        continue;
                    Lote lote = realm.where(Lote.class)
                            .equalTo("id",tratos_aux.get(i).lotes[j]).findFirst();
                    if(lote == null)
                        continue;
                    lotess.add(lote);
                    have = true;
                }
                // If no receita has this id, the trato is saved with a null receita, which the
                // export later writes as receita 0.
                Receita receita = realm.where(Receita.class)
                        .equalTo("id",tratos_aux.get(i).receita).findFirst();
                Trato trato = realm.where(Trato.class)
                        .equalTo("id",tratos_aux.get(i).id).findFirst();
                if(have) {
                    if (trato != null) {
                        realm.beginTransaction();
                        trato.setNome(tratos_aux.get(i).nome);
                        trato.setReceita(receita);
                        trato.setLotes(lotess);
                        realm.commitTransaction();
                    } else if (tratos_aux.get(i) != null) {
                        Trato new_trato = new Trato();
                        new_trato.setId(tratos_aux.get(i).id);
                        new_trato.setNome(tratos_aux.get(i).nome);
                        new_trato.setReceita(receita);
                        new_trato.setLotes(lotess);
                        realm.beginTransaction();
                        realm.insertOrUpdate(new_trato);
                        realm.commitTransaction();
                    }
                }
            }
            // Closing here, after the last block, ends this thread's use of the database before
            // the result message is set.
            realm.close();
            res = "Importação feita.";
        }
        catch (Exception e){
            e.printStackTrace();
            // Any exception during parsing or writing lands here; per-record transactions that had
            // already committed stay saved.
            res = "Erro: " + e.getMessage();
        }
        // Posts to the main looper because dialogs may only be touched on the UI thread; this is
        // where the progress dialog opened by importar(Painel) gets closed.
        handler.post(() -> {
            progressDialog.cancel();
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(res).setTitle("Atenção");
            builder.setPositiveButton("OK", null);
            AlertDialog dialog = builder.create();
            dialog.show();
        });
    });
        // shutdown does not cancel the running task; it only stops the executor from accepting new
        // ones, so the thread ends after the task.
        executor.shutdown();
    }

    /**
     * Builds the export file on a worker thread and, if the write succeeds, uploads it as
     * multipart to the chosen painel. Items, lotes, receitas and tratos are limited to ids 1
     * through 15, while cargas and descargas take every positive id.
     */
    public void exportar(Painel painel){
        progressDialog = ProgressDialog.show(TelaArquivo.this, "Aguarde.", "Exportando...", true, true);
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());
        executor.execute(() -> {
            // The instance is opened and closed on the worker thread, since Realm instances are
            // bound to the thread that opened them.
            Realm realm = Realm.getDefaultInstance();
            RealmResults<Item> itens = realm.where(Item.class)
                    .greaterThan("id",0).lessThanOrEqualTo("id",15).findAll();
            RealmResults<Lote> lotes = realm.where(Lote.class)
                    .greaterThan("id",0).lessThanOrEqualTo("id",15).findAll();
            RealmResults<Receita> receitas = realm.where(Receita.class)
                    .greaterThan("id",0).lessThanOrEqualTo("id",15).findAll();
            RealmResults<Trato> tratos = realm.where(Trato.class)
                    .greaterThan("id",0).lessThanOrEqualTo("id",15).findAll();
            // Cargas and descargas have no upper id bound, unlike the four catalog tables above.
            RealmResults<Carga> carga = realm.where(Carga.class).greaterThan("id",0).findAll();
            RealmResults<Descarga> descarga = realm.where(Descarga.class).greaterThan("id",0).findAll();
            // Tratos are written by hand as JSON text so that the receita and lotes appear as ids
            // rather than as nested objects.
            List<String> tratoAux = new ArrayList<>();
            for(int i = 0; i < tratos.size(); i++){
                long id_receita = 0;
                if(tratos.get(i).getReceita() != null)
                    id_receita = tratos.get(i).getReceita().getId();
                List<Long> lotesAux = new ArrayList<>();
                for(int j = 0; j < tratos.get(i).getLotes().size(); j++)
                    lotesAux.add(tratos.get(i).getLotes().get(j).getId());
                // Gson encodes the name as a quoted, escaped JSON string, and disableHtmlEscaping
                // leaves characters such as < and & unchanged. lotesAux prints as, for example,
                // [1, 2], and the list of trato strings prints inside square brackets separated by
                // commas.
                tratoAux.add("\n{\n" +
                        "\"id\":" + tratos.get(i).getId()
                        + ",\n" +
                        "\"receita\":" + id_receita + ",\n" +
                        "\"lotes\":" + lotesAux + ",\n" +
                        "\"nome\":" + new GsonBuilder().disableHtmlEscaping().create().toJson(tratos.get(i).getNome()) + "\n}");
            }
            // Cargas with no trato are left out because each exported carga needs an idtrato.
            List<CargaAux> cargaAux = new ArrayList<>();
            for(int i = 0; i < carga.size(); i++){
                if(carga.get(i).getTrato() != null) {
                    CargaAux carga_aux = new CargaAux();
                    // The arrays start empty, so a carga with no items ends with length 0 and is
                    // dropped by the check below.
                    int[] itens_int = new int[0];
                    int[] pesos_car_int = new int[0];
                    int[] pesos_rec_int = new int[0];
                    String[] hr_ini_string = new String[0];
                    String[] hr_fim_string = new String[0];
                    carga_aux.setId(carga.get(i).getId());
                    carga_aux.setIdtrato(carga.get(i).getTrato().getId());
                    if (carga.get(i).getTrato().getReceita() != null)
                        carga_aux.setIdreceita(carga.get(i).getTrato().getReceita().getId());
                    carga_aux.setData(converteLongToData(carga.get(i).getData()));
                    // Items inside a carga are stored by name; each name is turned into the
                    // current id of the item with that name.
                    for (int j = 0; j < carga.get(i).getItems().size(); j++) {
                        // On the first pass the arrays are sized to the carga's item count, which
                        // keeps all five arrays aligned by index j.
                        if (j == 0) {
                            itens_int = new int[carga.get(i).getItems().size()];
                            pesos_car_int = new int[carga.get(i).getItems().size()];
                            pesos_rec_int = new int[carga.get(i).getItems().size()];
                            hr_ini_string = new String[carga.get(i).getItems().size()];
                            hr_fim_string = new String[carga.get(i).getItems().size()];
                        }
                        // findFirst returns the first item with a given name, so two items that
                        // share a name both map to one id.
                        Item item = realm.where(Item.class).equalTo("nome",
                                carga.get(i).getItems().get(j)).findFirst();
                        // An unknown name leaves slot j at its defaults: 0 for numbers and null
                        // for times. For example, three items whose middle name is not found
                        // export item ids like [4, 0, 7].
                        if (item != null) {
                            itens_int[j] = (int) item.getId();
                            hr_ini_string[j] = carga.get(i).getHora_inicial().get(j);
                            hr_fim_string[j] = carga.get(i).getHora_final().get(j);
                            pesos_car_int[j] = carga.get(i).getPesos_car().get(j);
                            pesos_rec_int[j] = carga.get(i).getPesos_rec().get(j);
                        }
                    }
                    // The length follows the item count, not the number of names that resolved, so
                    // a carga whose names all fail is still exported, with zeroed entries.
                    if (itens_int.length > 0) {
                        carga_aux.setHora_inicial(hr_ini_string);
                        carga_aux.setHora_final(hr_fim_string);
                        carga_aux.setIditem(itens_int);
                        carga_aux.setPeso_car(pesos_car_int);
                        carga_aux.setPeso_rec(pesos_rec_int);
                        cargaAux.add(carga_aux);
                    }
                }
            }
            // Descargas reach their trato through getC(), the linked carga; a descarga without
            // that link, or whose carga has no trato, is skipped.
            List<DescargaAux> descargaAux = new ArrayList<>();
            for(int i = 0; i < descarga.size(); i++) {
                if(descarga.get(i).getC() == null || descarga.get(i).getC().getTrato() == null)
                    continue;
                DescargaAux descarga_aux = new DescargaAux();
                long[] lotes_des = new long[0];
                int[] pesos_car = new int[0];
                int[] pesos_des = new int[0];
                int[] animais = new int[0];
                String[] hr_ini_des = new String[0];
                String[] hr_fim_des = new String[0];
                descarga_aux.setId(descarga.get(i).getId());
                descarga_aux.setIdtrato(descarga.get(i).getC().getTrato().getId());
                descarga_aux.setData(converteLongToData(descarga.get(i).getData()));
                // Uses the same pattern as the cargas: lote names are mapped to ids by name, and
                // the per-lote lists are copied index by index.
                for(int j = 0; j < descarga.get(i).getLotes().size(); j++){
                    if(j == 0){
                        lotes_des = new long[descarga.get(i).getLotes().size()];
                        pesos_car = new int[descarga.get(i).getLotes().size()];
                        pesos_des = new int[descarga.get(i).getLotes().size()];
                        animais = new int[descarga.get(i).getLotes().size()];
                        hr_ini_des = new String[descarga.get(i).getLotes().size()];
                        hr_fim_des = new String[descarga.get(i).getLotes().size()];
                    }
                    Lote lote = realm.where(Lote.class).equalTo("nome",
                            descarga.get(i).getLotes().get(j)).findFirst();
                    // An unmatched lote name leaves zeros and nulls in that slot.
                    if(lote != null) {
                        lotes_des[j] = lote.getId();
                        animais[j] = descarga.get(i).getAnimais().get(j);
                        hr_ini_des[j] = descarga.get(i).getHora_inicial().get(j);
                        hr_fim_des[j] = descarga.get(i).getHora_final().get(j);
                        pesos_car[j] = descarga.get(i).getPesos_car().get(j);
                        pesos_des[j] = descarga.get(i).getPesos_des().get(j);
                    }
                }
                // Only descargas with at least one lote entry are exported.
                if(lotes_des.length > 0) {
                    descarga_aux.setHora_inicial(hr_ini_des);
                    descarga_aux.setHora_final(hr_fim_des);
                    descarga_aux.setIdlote(lotes_des);
                    descarga_aux.setAnimais(animais);
                    descarga_aux.setPeso_car(pesos_car);
                    descarga_aux.setPeso_des(pesos_des);
                    descargaAux.add(descarga_aux);
                }
            }
            // The document is assembled by string concatenation. The item, lote and receita
            // results and the carga and descarga lists are inserted through their toString forms,
            // so the file's content depends on those forms. importar(String) and
            // importar_arquivo() read back the same four catalog keys.
            String texto = "{" +
                    "\"itens\":" + itens.toString() + "," +
                    "\"lotes\":" + lotes.toString() + "," +
                    "\"receitas\":" + receitas.toString() + "," +
                    "\"tratos\":" + tratoAux + "," +
                    "\"cargas\":" + cargaAux.toString() + "," +
                    "\"descargas\":" + descargaAux.toString() + "" +
                    "}";
            realm.close();

            // The file name holds the day, month, year and time down to the second, so two exports
            // within the same second write to the same path.
            SimpleDateFormat f = new SimpleDateFormat("dd-MM-yyyy'_'HH:mm:ss");
            java.util.Date date = new java.util.Date(System.currentTimeMillis());
            String d = f.format(date);
            String filename;
            // From Android 11 (API R) on, the file goes into the app-specific external directory;
            // earlier versions use the shared external storage root. Both branches add the same
            // subfolder.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                filename = getExternalFilesDir(null).getAbsolutePath() + "/Agross App Mixer/" + d + ".json";
            else
                filename = Environment.getExternalStorageDirectory() + "/Agross App Mixer/" + d + ".json";
            // This message is set in advance; the catch below replaces it with text containing
            // "Erro" if the write fails.
            res = "Arquivo gerado";
            File file = new File(filename);
            // Creates the subfolder on first use; mkdirs only returns false when the folder
            // already exists.
            if (!file.exists())
                file.getParentFile().mkdirs();
            // try-with-resources closes the writer even when append throws.
            try (FileWriter writer = new FileWriter(file)) {
                writer.append(texto);
                writer.flush();
            } catch (Exception e) {
                e.printStackTrace();
                res = "Erro: " + e.getMessage();
            }

            // Preparing the upload runs on the main thread, and Retrofit's enqueue moves the
            // request off it again.
            handler.post(() -> {
                // The "Erro" text in res is the only way the worker reports a failure to this
                // step.
                if(res.contains("Erro")){
                    progressDialog.cancel();
                    alerta(res);
                    return;
                }
                String token = sharedPreferences.getString("token","");
                // The file itself is streamed as the request body; the part is named "file" and
                // carries the generated file name.
                RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"),file);
                MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), requestFile);

                // The painel id selects the destination. This callback closes the dialog on every
                // path: directly for 401, and at the end for all other cases.
                api_share.exportar_("Bearer " + token, painel.getId(), body).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // Codes 202 to 399 show no message and only close the dialog.
                        if(response.code() <= 201){
                            alerta("Exportação concluída.");
                        }
                        else if(response.code() == 400){
                            alerta("Erro ao enviar dados ao portal.\n"+response.toString());
                        }
                        else if(response.code() == 401){
                            progressDialog.cancel();
                            startActivity(new Intent(TelaArquivo.this, LoginActivity.class));
                            return;
                        }
                        else if(response.code() > 401)
                            alerta("Erro ao enviar dados ao portal.\n"+response.toString());
                        progressDialog.cancel();
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        progressDialog.cancel();
                        alerta("Erro ao exportar. " +
                                "Verifique a conexão com a internet.\n" + t.getMessage());
                    }
                });
            });
        });
        executor.shutdown();
    }

    /**
     * Builds the same JSON document as exportar(Painel), with the same filters and file location.
     * Instead of uploading it, it hands the file path to alerta(String, String) so the user can
     * share the file.
     */
    public void exportar_arquivo(View v){
        progressDialog = ProgressDialog.show(TelaArquivo.this, "Aguarde.", "Processando...", true, true);
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());
        executor.execute(() -> {
            Realm realm = Realm.getDefaultInstance();
            RealmResults<Item> itens = realm.where(Item.class)
                    .greaterThan("id",0).lessThanOrEqualTo("id",15).findAll();
            RealmResults<Lote> lotes = realm.where(Lote.class)
                    .greaterThan("id",0).lessThanOrEqualTo("id",15).findAll();
            RealmResults<Receita> receitas = realm.where(Receita.class)
                    .greaterThan("id",0).lessThanOrEqualTo("id",15).findAll();
            RealmResults<Trato> tratos = realm.where(Trato.class)
                    .greaterThan("id",0).lessThanOrEqualTo("id",15).findAll();
            RealmResults<Carga> carga = realm.where(Carga.class).greaterThan("id",0).findAll();
            RealmResults<Descarga> descarga = realm.where(Descarga.class).greaterThan("id",0).findAll();
            List<String> tratoAux = new ArrayList<>();
            for(int i = 0; i < tratos.size(); i++){
                long id_receita = 0;
                if(tratos.get(i).getReceita() != null)
                    id_receita = tratos.get(i).getReceita().getId();
                List<Long> lotesAux = new ArrayList<>();
                for(int j = 0; j < tratos.get(i).getLotes().size(); j++)
                    lotesAux.add(tratos.get(i).getLotes().get(j).getId());
                tratoAux.add("\n{\n" +
                        "\"id\":" + tratos.get(i).getId()
                        + ",\n" +
                        "\"receita\":" + id_receita + ",\n" +
                        "\"lotes\":" + lotesAux + ",\n" +
                        "\"nome\":" + new GsonBuilder().disableHtmlEscaping().create().toJson(tratos.get(i).getNome()) + "\n}");
            }
            List<CargaAux> cargaAux = new ArrayList<>();
            for(int i = 0; i < carga.size(); i++){
                if(carga.get(i).getTrato() != null) {
                    CargaAux carga_aux = new CargaAux();
                    int[] itens_int = new int[0];
                    int[] pesos_car_int = new int[0];
                    int[] pesos_rec_int = new int[0];
                    String[] hr_ini_string = new String[0];
                    String[] hr_fim_string = new String[0];
                    carga_aux.setId(carga.get(i).getId());
                    carga_aux.setIdtrato(carga.get(i).getTrato().getId());
                    if (carga.get(i).getTrato().getReceita() != null)
                        carga_aux.setIdreceita(carga.get(i).getTrato().getReceita().getId());
                    carga_aux.setData(converteLongToData(carga.get(i).getData()));
                    for (int j = 0; j < carga.get(i).getItems().size(); j++) {
                        if (j == 0) {
                            itens_int = new int[carga.get(i).getItems().size()];
                            pesos_car_int = new int[carga.get(i).getItems().size()];
                            pesos_rec_int = new int[carga.get(i).getItems().size()];
                            hr_ini_string = new String[carga.get(i).getItems().size()];
                            hr_fim_string = new String[carga.get(i).getItems().size()];
                        }
                        Item item = realm.where(Item.class).equalTo("nome",
                                carga.get(i).getItems().get(j)).findFirst();
                        if (item != null) {
                            itens_int[j] = (int) item.getId();
                            hr_ini_string[j] = carga.get(i).getHora_inicial().get(j);
                            hr_fim_string[j] = carga.get(i).getHora_final().get(j);
                            pesos_car_int[j] = carga.get(i).getPesos_car().get(j);
                            pesos_rec_int[j] = carga.get(i).getPesos_rec().get(j);
                        }
                    }
                    if (itens_int.length > 0) {
                        carga_aux.setHora_inicial(hr_ini_string);
                        carga_aux.setHora_final(hr_fim_string);
                        carga_aux.setIditem(itens_int);
                        carga_aux.setPeso_car(pesos_car_int);
                        carga_aux.setPeso_rec(pesos_rec_int);
                        cargaAux.add(carga_aux);
                    }
                }
            }
            List<DescargaAux> descargaAux = new ArrayList<>();
            for(int i = 0; i < descarga.size(); i++) {
                if(descarga.get(i).getC() == null || descarga.get(i).getC().getTrato() == null)
                    continue;
                DescargaAux descarga_aux = new DescargaAux();
                long[] lotes_des = new long[0];
                int[] pesos_car = new int[0];
                int[] pesos_des = new int[0];
                int[] animais = new int[0];
                String[] hr_ini_des = new String[0];
                String[] hr_fim_des = new String[0];
                descarga_aux.setId(descarga.get(i).getId());
                descarga_aux.setIdtrato(descarga.get(i).getC().getTrato().getId());
                descarga_aux.setData(converteLongToData(descarga.get(i).getData()));
                for(int j = 0; j < descarga.get(i).getLotes().size(); j++){
                    if(j == 0){
                        lotes_des = new long[descarga.get(i).getLotes().size()];
                        pesos_car = new int[descarga.get(i).getLotes().size()];
                        pesos_des = new int[descarga.get(i).getLotes().size()];
                        animais = new int[descarga.get(i).getLotes().size()];
                        hr_ini_des = new String[descarga.get(i).getLotes().size()];
                        hr_fim_des = new String[descarga.get(i).getLotes().size()];
                    }
                    Lote lote = realm.where(Lote.class).equalTo("nome",
                            descarga.get(i).getLotes().get(j)).findFirst();
                    if(lote != null) {
                        lotes_des[j] = lote.getId();
                        animais[j] = descarga.get(i).getAnimais().get(j);
                        hr_ini_des[j] = descarga.get(i).getHora_inicial().get(j);
                        hr_fim_des[j] = descarga.get(i).getHora_final().get(j);
                        pesos_car[j] = descarga.get(i).getPesos_car().get(j);
                        pesos_des[j] = descarga.get(i).getPesos_des().get(j);
                    }
                }
                if(lotes_des.length > 0) {
                    descarga_aux.setHora_inicial(hr_ini_des);
                    descarga_aux.setHora_final(hr_fim_des);
                    descarga_aux.setIdlote(lotes_des);
                    descarga_aux.setAnimais(animais);
                    descarga_aux.setPeso_car(pesos_car);
                    descarga_aux.setPeso_des(pesos_des);
                    descargaAux.add(descarga_aux);
                }
            }
            String texto = "{" +
            "\"itens\":" + itens.toString() + "," +
            "\"lotes\":" + lotes.toString() + "," +
            "\"receitas\":" + receitas.toString() + "," +
            "\"tratos\":" + tratoAux + "," +
            "\"cargas\":" + cargaAux.toString() + "," +
            "\"descargas\":" + descargaAux.toString() + "" +
            "}";
            realm.close();

            SimpleDateFormat f = new SimpleDateFormat("dd-MM-yyyy'_'HH:mm:ss");
            java.util.Date date = new java.util.Date(System.currentTimeMillis());
            String d = f.format(date);
            String filename;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                filename = getExternalFilesDir(null).getAbsolutePath() + "/Agross App Mixer/" + d + ".json";
            else
                filename = Environment.getExternalStorageDirectory() + "/Agross App Mixer/" + d + ".json";
            // If the write fails, this text is replaced, and alerta(String, String) then offers no
            // sharing.
            res = "Arquivo gerado";
            File file = new File(filename);
            if (!file.exists()) {
                file.getParentFile().mkdirs();
            }
            try (FileWriter writer = new FileWriter(file)) {
                writer.append(texto);
                writer.flush();
            } catch (Exception e) {
                e.printStackTrace();
                res = "Erro: " + e.getMessage();
            }
            // Copied into an effectively final local variable so that the lambda can capture it.
            String caminho = filename;
            // The post waits until the file is fully written, so the share chooser never sees a
            // partial file.
            handler.post(() -> {
                progressDialog.cancel();
                alerta(res, caminho);
            });
    });
        executor.shutdown();
    }

    /**
     * Reads the file at uri and imports it with the same rules and the same order as
     * importar(String): items, lotes, receitas, then tratos. It must run after uri is set, which
     * onActivityResult ensures.
     */
    public void importar_arquivo(){
        progressDialog = ProgressDialog.show(TelaArquivo.this, "Aguarde.", "Processando...", true, true);
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());
        executor.execute(() -> {
            // The whole file is collected in memory before parsing.
            StringBuilder result = new StringBuilder();

            InputStream ler = null;
            Gson gson = new Gson();
            // The instance is opened before the try so the finally block can close it on both
            // success and failure.
            Realm realm = Realm.getDefaultInstance();
            try {
                // Going through the content resolver lets this read any URI a provider hands back
                // from the picker, not only plain file paths.
                ler = getContentResolver().openInputStream(uri);
                InputStreamReader leitor = new InputStreamReader(ler, StandardCharsets.UTF_8);
                int current;
                // Reads one UTF-8 character at a time until -1 marks the end of the stream.
                while ((current = leitor.read()) != -1) {
                    result.append((char) current);
                }
                java.lang.reflect.Type collectionTypeItem = new TypeToken<List<Item>>(){}.getType();
                java.lang.reflect.Type collectionTypeLote = new TypeToken<List<Lote>>(){}.getType();
                java.lang.reflect.Type collectionTypeReceita = new TypeToken<List<ReceitaAux>>(){}.getType();
                java.lang.reflect.Type collectionTypeTrato = new TypeToken<List<TratoAux>>(){}.getType();

                JsonObject json = JsonParser.parseString(result.toString()).getAsJsonObject();
                JsonArray jitens = json.getAsJsonObject().getAsJsonArray("itens");
                JsonArray jlotes = json.getAsJsonObject().getAsJsonArray("lotes");
                JsonArray jreceitas = json.getAsJsonObject().getAsJsonArray("receitas");
                JsonArray jtratos = json.getAsJsonObject().getAsJsonArray("tratos");

                List<Item> itens = gson.fromJson(jitens, collectionTypeItem);
                List<Lote> lotes = gson.fromJson(jlotes, collectionTypeLote);
                List<ReceitaAux> receitas_aux = gson.fromJson(jreceitas, collectionTypeReceita);
                List<TratoAux> tratos_aux = gson.fromJson(jtratos, collectionTypeTrato);

                // From here on, the upsert logic matches importar(String); see there for the
                // filtering rules.
                for (int i = 0; i < itens.size(); i++) {
                    Item item = realm.where(Item.class)
                            .equalTo("id", itens.get(i).getId()).findFirst();
                    if (item != null) {
                        realm.beginTransaction();
                        item.setNome(itens.get(i).getNome());
                        realm.commitTransaction();
                    } else if (itens.get(i) != null) {
                        Item new_item = new Item();
                        new_item.setId(itens.get(i).getId());
                        new_item.setNome(itens.get(i).getNome());
                        realm.beginTransaction();
                        realm.insertOrUpdate(new_item);
                        realm.commitTransaction();
                    }
                }

                for (int i = 0; i < lotes.size(); i++) {
                    if (!(lotes.get(i).getAnimais() > 0 && lotes.get(i).getPeso() > 0.0))
                        continue;
                    Lote lote = realm.where(Lote.class)
                            .equalTo("id", lotes.get(i).getId()).findFirst();
                    if (lote != null) {
                        realm.beginTransaction();
                        lote.setNome(lotes.get(i).getNome());
                        lote.setAnimais(lotes.get(i).getAnimais());
                        lote.setPeso(lotes.get(i).getPeso());
                        realm.commitTransaction();
                    } else if (lotes.get(i) != null) {
                        Lote new_lote = new Lote();
                        new_lote.setId(lotes.get(i).getId());
                        new_lote.setNome(lotes.get(i).getNome());
                        new_lote.setAnimais(lotes.get(i).getAnimais());
                        new_lote.setPeso(lotes.get(i).getPeso());
                        realm.beginTransaction();
                        realm.insertOrUpdate(new_lote);
                        realm.commitTransaction();
                    }
                }
                // Receita pairs are kept only when both the id and the weight are positive and the
                // item exists, exactly as in importar(String).
                for (int i = 0; i < receitas_aux.size(); i++) {
                    RealmList<Item> items = new RealmList<>();
                    RealmList<Double> pesos = new RealmList<>();
                    boolean have = false;
                    for (int j = 0; j < receitas_aux.get(i).items.length; j++) {
                        if (!(receitas_aux.get(i).items[j] > 0 && receitas_aux.get(i).pesos[j] > 0.0))
                            continue;
                        Item item = realm.where(Item.class)
                                .equalTo("id", receitas_aux.get(i).items[j]).findFirst();
                        if (item == null)
                            continue;
                        items.add(item);
                        pesos.add(receitas_aux.get(i).pesos[j]);
                        have = true;
                    }
                    Receita receita = realm.where(Receita.class)
                            .equalTo("id", receitas_aux.get(i).id).findFirst();
                    if (have) {
                        if (receita != null) {
                            realm.beginTransaction();
                            receita.setNome(receitas_aux.get(i).nome);
                            receita.setPesos(pesos);
                            receita.setItems(items);
                            realm.commitTransaction();
                        } else if (receitas_aux.get(i) != null) {
                            Receita new_receita = new Receita();
                            new_receita.setId(receitas_aux.get(i).id);
                            new_receita.setNome(receitas_aux.get(i).nome);
                            new_receita.setPesos(pesos);
                            new_receita.setItems(items);
                            realm.beginTransaction();
                            realm.insertOrUpdate(new_receita);
                            realm.commitTransaction();
                        }
                    }
                }
                // Trato lotes resolve by id, and a missing receita leaves the trato's receita link
                // null.
                for (int i = 0; i < tratos_aux.size(); i++) {
                    RealmList<Lote> lotess = new RealmList<>();
                    boolean have = false;
                    for (int j = 0; j < tratos_aux.get(i).lotes.length; j++) {
                        if (tratos_aux.get(i).lotes[j] <= 0)
                            continue;
                        Lote lote = realm.where(Lote.class)
                                .equalTo("id", tratos_aux.get(i).lotes[j]).findFirst();
                        if (lote == null)
                            continue;
                        lotess.add(lote);
                        have = true;
                    }
                    Receita receita = realm.where(Receita.class)
                            .equalTo("id", tratos_aux.get(i).receita).findFirst();
                    Trato trato = realm.where(Trato.class)
                            .equalTo("id", tratos_aux.get(i).id).findFirst();
                    if (have) {
                        if (trato != null) {
                            realm.beginTransaction();
                            trato.setNome(tratos_aux.get(i).nome);
                            trato.setReceita(receita);
                            trato.setLotes(lotess);
                            realm.commitTransaction();
                        } else if (tratos_aux.get(i) != null) {
                            Trato new_trato = new Trato();
                            new_trato.setId(tratos_aux.get(i).id);
                            new_trato.setNome(tratos_aux.get(i).nome);
                            new_trato.setReceita(receita);
                            new_trato.setLotes(lotess);
                            realm.beginTransaction();
                            realm.insertOrUpdate(new_trato);
                            realm.commitTransaction();
                        }
                    }
                }
                res = "Importação feita.";
            } catch (Exception e) {
                e.printStackTrace();
                res = "Erro: " + e.getMessage();
            } finally {
                // Runs on both outcomes and releases the Realm instance and the input stream on
                // the worker thread that opened them.
                realm.close();
                try {
                    if (ler != null)
                        ler.close();
                } catch (IOException ignored) {
                }
            }
            // Back on the main thread, this closes the dialog and shows res, whether it reports
            // success or an error.
            handler.post(() -> {
                progressDialog.cancel();
                AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
                builder1.setMessage(res).setTitle("Atenção");
                builder1.setPositiveButton("OK", null);
                AlertDialog dialog = builder1.create();
                dialog.show();
            });
        });
        executor.shutdown();
    }

    /**
     * Opens a system chooser limited to openable content. Every MIME type is allowed, so the user
     * may pick any file, and a non-JSON file fails during parsing.
     */
    public void importar_arquivo(View v){
        Intent chooseFile = new Intent(Intent.ACTION_GET_CONTENT);
        // Requests read permission on the returned URI so the content resolver can open it later.
        chooseFile.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        chooseFile.addCategory(Intent.CATEGORY_OPENABLE);
        chooseFile.setType("*/*");
        Intent intent = Intent.createChooser(chooseFile, "Escolha um arquivo JSON");
        startActivityForResult(intent, ACTIVITY_CHOOSE_FILE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick returns a different result code and is ignored; data is read only for
        // RESULT_OK on this request code.
        if (requestCode == ACTIVITY_CHOOSE_FILE && resultCode == RESULT_OK) {
            uri = data.getData();
            importar_arquivo();
        }
    }

    /**
     * Shows res and, when it contains no "Erro", uses the OK button to offer the file through a
     * share chooser.
     */
    public void alerta(String res, String filename){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(res).setTitle("Atenção");
        builder.setPositiveButton("OK", (dialog, which) -> {
            if(!res.contains("Erro")){
                Intent sendIntent = new Intent();
                // FileProvider turns the file path into a content URI under the authority made of
                // the package name plus ".provider"; other apps can read it only because of the
                // grant flag below.
                Uri contentUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(filename));
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                sendIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                sendIntent.setType("text/plain");
                Intent shareIntent = Intent.createChooser(sendIntent, "Escolha uma opção de envio");
                startActivity(shareIntent);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Shows the painéis as single-choice items with the first one preselected. OK routes the
     * chosen painel to export or import according to exp, and LOGIN opens the login screen.
     */
    public void alertaList(List<Painel> painels, boolean exp){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("Selecione o painel:");
        String[] items = new String[painels.size()];
        int i = 0;
        // Reset each time the list is shown so that an earlier selection cannot point past the end
        // of a shorter list.
        x = 0;
        for(Painel p: painels) {
            items[i] = p.toString();
            i++;
        }
        // Create a single-choice dialog
        alertDialog.setSingleChoiceItems(items, x, (dialog, which) -> x = which);

        // Named action "OK"
        alertDialog.setPositiveButton("OK", (dialog, which) -> {
            // x holds the last tapped index, or 0 if the user pressed OK without tapping anything.
            Painel painel = painels.get(x);
            if(exp)
                exportar(painel);
            else
                importar(painel);
        });
        // "Cancel" action
        alertDialog.setNegativeButton("CANCELAR", (dialog, which) -> {

        });
        // Lets the user switch accounts; no export or import runs from this button.
        alertDialog.setNeutralButton("LOGIN", (dialog, which) -> {
            startActivity(new Intent(this, LoginActivity.class));
        });
        // Showing alert dialog
        AlertDialog alert = alertDialog.create();
        alert.show();
    }

    /**
     * Plain message dialog used for status and error texts; its only action is closing.
     */
    public void alerta(String texto){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("Atenção");
        alertDialog.setMessage(texto);
        alertDialog.setPositiveButton("OK", null);
        AlertDialog alert = alertDialog.create();
        alert.show();
    }

    /**
     * Closes this screen and returns to the previous activity.
     */
    public void voltar(View v){
        finish();
    }

    /**
     * Shape that Gson fills from each "receitas" entry: item ids and weights as parallel arrays
     * rather than linked objects.
     */
    class ReceitaAux{
        public long id;
        public String nome;
        /**
         * When the entry supplies an array, Gson sets this field to an array of that length; the
         * 15-slot array is only the constructor default.
         */
        public int[] items = new int[15];
        public double[] pesos = new double[15];

        public ReceitaAux() {}
    }
    /**
     * Shape that Gson fills from each "tratos" entry: lote ids plus a single receita id.
     */
    class TratoAux{
        public long id;
        public String nome;
        /**
         * Receita id held as an int; importar(String) and importar_arquivo() match it against the
         * ids of stored Receita records.
         */
        public int receita;
        public int[] lotes = new int[15];

        public TratoAux() {}
    }
}
