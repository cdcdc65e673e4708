// Stand-in for the web portal (a sign-in service, not rebuilt here), run with
// `java stubs/portal/Portal.java [port]`. It serves HTTPS on 127.0.0.1 with a certificate that it
// makes at start with the JDK's keytool, in target/portal.p12 (password "agross"; the app's run
// trusts it as its trust store), and the routes that the app's services declare. Users and their
// panels come from usuarios.txt beside this file.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Portal {
    static final Map<String, String[]> usuarios = new HashMap<>();
    static final Map<String, String> tokens = new ConcurrentHashMap<>();
    static final Map<String, byte[]> dados = new ConcurrentHashMap<>();

    public static void main(String[] args) throws Exception {
        int porta = args.length > 0 ? Integer.parseInt(args[0]) : 8443;
        Path pasta = Path.of("stubs/portal");
        for (String linha : Files.readAllLines(pasta.resolve("usuarios.txt"))) {
            if (!linha.isBlank() && !linha.startsWith("#"))
                usuarios.put(linha.split(";")[0], (linha + " ").split(";"));
        }
        File chaves = new File("target/portal.p12");
        chaves.getParentFile().mkdirs();
        chaves.delete();
        new ProcessBuilder("keytool", "-genkeypair", "-alias", "portal", "-keyalg", "RSA", "-keystore", chaves.getPath(),
                "-storetype", "PKCS12", "-storepass", "agross", "-dname", "CN=localhost", "-validity", "30",
                "-ext", "SAN=ip:127.0.0.1,dns:localhost")
                .inheritIO().start().waitFor();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(new FileInputStream(chaves), "agross".toCharArray());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "agross".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", porta), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/api/", Portal::atende);
        server.start();
        System.out.println("Portal: https://127.0.0.1:" + porta + "/");
    }

    static void atende(HttpExchange ex) {
        try {
            String rota = ex.getRequestURI().getPath();
            byte[] corpo = ex.getRequestBody().readAllBytes();
            if (rota.equals("/api/login") && ex.getRequestMethod().equals("POST")) {
                Map<String, String> form = parametros(new String(corpo, StandardCharsets.UTF_8));
                String[] u = usuarios.get(form.get("email"));
                if (u == null || !u[1].equals(form.get("senha"))) {
                    responde(ex, 401, "{\"erro\":\"login inválido\"}");
                    return;
                }
                String token = UUID.randomUUID().toString();
                tokens.put(token, u[0]);
                responde(ex, 200, "{\"token\":\"" + token + "\"}");
                return;
            }
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            String email = auth == null ? null : tokens.get(auth.replaceFirst("^Bearer ", ""));
            if (email == null) {
                responde(ex, 401, "{\"erro\":\"não autorizado\"}");
                return;
            }
            if (rota.equals("/api/paineis")) {
                if (!email.equals(parametros(ex.getRequestURI().getRawQuery()).get("email"))) {
                    responde(ex, 401, "{\"erro\":\"não autorizado\"}");
                    return;
                }
                StringBuilder lista = new StringBuilder("[");
                for (String p : usuarios.get(email)[2].trim().split(",")) {
                    if (p.isEmpty())
                        continue;
                    String[] idNome = p.split(":", 2);
                    lista.append(lista.length() > 1 ? "," : "").append("{\"id\":").append(idNome[0]).append(",\"nome\":\"").append(idNome[1]).append("\"}");
                }
                responde(ex, 200, lista.append("]").toString());
                return;
            }
            String[] partes = rota.split("/");
            if (partes.length == 5 && partes[2].equals("paineis") && partes[4].equals("dados")) {
                if (ex.getRequestMethod().equals("POST")) {
                    dados.put(partes[3], arquivo(ex.getRequestHeaders().getFirst("Content-Type"), corpo));
                    responde(ex, 201, "{}");
                } else if (dados.containsKey(partes[3])) {
                    ex.sendResponseHeaders(200, dados.get(partes[3]).length);
                    ex.getResponseBody().write(dados.get(partes[3]));
                    ex.close();
                } else {
                    responde(ex, 404, "{\"erro\":\"painel sem dados\"}");
                }
                return;
            }
            responde(ex, 404, "{\"erro\":\"rota inexistente\"}");
        } catch (Exception e) {
            e.printStackTrace();
            ex.close();
        }
    }

    /** The content of the multipart body's first part. */
    static byte[] arquivo(String tipo, byte[] corpo) {
        String texto = new String(corpo, StandardCharsets.ISO_8859_1);
        String limite = "--" + tipo.substring(tipo.indexOf("boundary=") + 9);
        int inicio = texto.indexOf("\r\n\r\n", texto.indexOf(limite)) + 4;
        int fim = texto.indexOf("\r\n" + limite, inicio);
        return texto.substring(inicio, fim).getBytes(StandardCharsets.ISO_8859_1);
    }

    static Map<String, String> parametros(String texto) {
        Map<String, String> m = new HashMap<>();
        if (texto != null)
            for (String par : texto.split("&")) {
                String[] kv = par.split("=", 2);
                if (kv.length == 2)
                    m.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        return m;
    }

    static void responde(HttpExchange ex, int codigo, String json) throws Exception {
        byte[] b = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(codigo, b.length);
        ex.getResponseBody().write(b);
        ex.close();
    }
}
