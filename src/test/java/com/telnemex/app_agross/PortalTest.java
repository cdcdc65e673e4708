/*
 * Tests login, export and import against a local MockWebServer, whose URL becomes the app's base
 * URL before each test. Responses are queued in the order the app asks for them. Recorded requests
 * come back in that same order, so earlier requests are taken with takeRequest before the one
 * under check. The token and e-mail are kept in the app_agross shared preferences. The file screen
 * sends the user to login when there is no token and after a 401.
 */
package com.telnemex.app_agross;

import static com.telnemex.app_agross.Telas.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PortalTest {

    /**
     * A fresh server for each test instance, started before each test and shut down after it.
     */
    MockWebServer portal = new MockWebServer();

    @Before
    public void portal() throws Exception {
        portal.start();
        MyApplication.base_url = portal.url("/").toString();
    }

    @After
    public void fecha() throws Exception {
        portal.shutdown();
    }

    SharedPreferences preferencias() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("app_agross", Context.MODE_PRIVATE);
    }

    @Test
    public void loginGuardaOTokenDoPortal() throws Exception {
        LoginActivity a = abre(LoginActivity.class);
        clica(a, "ENTRAR");
        // Empty fields are refused with a toast before any request is made.
        assertEquals("Todos os campos são obrigatórios!", ShadowToast.getTextOfLatestToast());

        portal.enqueue(new MockResponse().setResponseCode(401));
        digita(a, R.id.edit_login_email, "operador@fazenda.example");
        digita(a, R.id.edit_login_senha, "errada");
        clica(a, "ENTRAR");
        // A 401 gives the invalid-credentials toast, and the login screen stays open.
        espera(() -> "E-mail ou senha inválidos!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());

        portal.enqueue(new MockResponse().setBody("{\"token\":\"abc123\"}"));
        digita(a, R.id.edit_login_senha, "1234");
        clica(a, "ENTRAR");
        // On success the screen finishes, and the returned token is stored along with the e-mail
        // that was typed.
        espera(a::isFinishing);
        assertEquals("abc123", preferencias().getString("token", ""));
        assertEquals("operador@fazenda.example", preferencias().getString("email", ""));
        // The first recorded request is the failed attempt; the second is the successful one, sent
        // form-encoded with @ written as %40.
        portal.takeRequest();
        RecordedRequest r = portal.takeRequest();
        assertEquals("/api/login", r.getPath());
        assertEquals("email=operador%40fazenda.example&senha=1234", r.getBody().readUtf8());
    }

    private TelaArquivo comToken() {
        // commit writes the preferences at once, so the screen opened next already sees the token.
        preferencias().edit().putString("token", "abc123").putString("email", "operador@fazenda.example").commit();
        return abre(TelaArquivo.class);
    }

    @Test
    public void exportaParaOPainelEscolhido() throws Exception {
        // Without a token, EXPORTAR goes straight to login.
        TelaArquivo semToken = abre(TelaArquivo.class);
        clica(semToken, "EXPORTAR");
        iniciou(semToken, LoginActivity.class);

        OperarTest.trato(realm);
        // A load whose trato has no recipe is stored next to the full trato; the export still
        // completes, and its body contains the recipe ENGORDA.
        models.Trato semReceita = new models.Trato();
        semReceita.setId(2);
        models.Carga c = new models.Carga();
        c.setId(1);
        c.setTrato(OperarTest.guarda(realm, semReceita));
        OperarTest.guarda(realm, c);
        TelaArquivo a = comToken();
        // The panel list is answered first, then the upload with 201.
        portal.enqueue(new MockResponse().setBody("[{\"id\":3,\"nome\":\"RECRIA\"},{\"id\":7,\"nome\":\"CONFINAMENTO\"}]"));
        portal.enqueue(new MockResponse().setResponseCode(201));
        clica(a, "EXPORTAR");
        espera("CONFINAMENTO");
        android.app.AlertDialog lista = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        // Position 1 picks CONFINAMENTO, whose id 7 appears in the upload path.
        lista.getListView().performItemClick(null, 1, 1);
        responde("OK");
        espera("Exportação concluída.");

        RecordedRequest paineis = portal.takeRequest();
        // The panel list is requested by e-mail with the token in a Bearer header, and the upload
        // repeats that header.
        assertEquals("/api/paineis?email=operador%40fazenda.example", paineis.getPath());
        assertEquals("Bearer abc123", paineis.getHeader("Authorization"));
        RecordedRequest envio = portal.takeRequest();
        assertEquals("POST /api/paineis/7/dados HTTP/1.1", envio.getRequestLine());
        assertEquals("Bearer abc123", envio.getHeader("Authorization"));
        assertTrue(envio.getBody().readUtf8().contains("\"nome\":\"ENGORDA\""));

        // A 401 on the next export sends the user to login; the wait is needed because the login
        // screen starts only after the reply arrives.
        portal.enqueue(new MockResponse().setResponseCode(401));
        clica(a, "EXPORTAR");
        espera(() -> org.robolectric.Shadows.shadowOf(a).peekNextStartedActivity() != null);
        iniciou(a, LoginActivity.class);
    }

    /**
     * Field initializers run when the instance is built, wherever they sit in the class, so this
     * Realm is ready for every test.
     */
    io.realm.Realm realm = io.realm.Realm.getDefaultInstance();

    @Test
    public void importaOPainelEscolhidoOuAvisaQueNaoHaPainel() throws Exception {
        TelaArquivo a = comToken();
        // An empty panel list ends the import with a message.
        portal.enqueue(new MockResponse().setBody("[]"));
        clica(a, "IMPORTAR");
        espera("Usuário não possui painel.");

        portal.enqueue(new MockResponse().setBody("[{\"id\":7,\"nome\":\"CONFINAMENTO\"}]"));
        // The data names item 2 and lot 0, which it does not define; only item 1 with weight 2.5
        // and the lot VACAS reach the stored trato.
        portal.enqueue(new MockResponse().setBody("{\"itens\":[{\"id\":1,\"nome\":\"MILHO\"}],"
                + "\"lotes\":[{\"id\":1,\"nome\":\"VACAS\",\"animais\":50,\"peso\":20.0}],"
                + "\"receitas\":[{\"id\":1,\"nome\":\"ENGORDA\",\"items\":[1,2],\"pesos\":[2.5,1.0]}],"
                + "\"tratos\":[{\"id\":1,\"receita\":1,\"lotes\":[1,0],\"nome\":\"MANHA\"}]}"));
        clica(a, "IMPORTAR");
        espera("CONFINAMENTO");
        responde("OK");
        espera("Importação feita.");
        // The first two requests are the panel lists of both imports; the third fetches panel 7's
        // data.
        portal.takeRequest();
        portal.takeRequest();
        assertEquals("/api/paineis/7/dados", portal.takeRequest().getPath());
        models.Trato t = realm.where(models.Trato.class).findFirst();
        assertEquals("MANHA", t.getNome());
        assertEquals("ENGORDA", t.getReceita().getNome());
        assertEquals("MILHO", t.getReceita().getItems().get(0).getNome());
        assertEquals(java.util.List.of(2.5), t.getReceita().getPesos());
        assertEquals("VACAS", t.getLotes().get(0).getNome());
    }
}
