// Stands in for the app's servers, on 127.0.0.1 (stubs/hosts maps their names there):
// http://appmaker.example/api/ (update.php, feedback.php), https://app.example/api/resources.php
// and the licence server http://sms.example/Api.asmx, which always refuses.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Servers {
    static final String DIR = "stubs/servers/", RUNNING = "stubs.servers";
    static final Map<String, List<String>> stored = new HashMap<>();

    /** Starts both servers once per JVM (the mark lives in the system properties, which all class loaders share). */
    public static synchronized void start() throws Exception {
        if (System.getProperties().get(RUNNING) != null)
            return;
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        http.createContext("/api/update.php", Servers::update);
        http.createContext("/api/feedback.php", Servers::feedback);
        http.createContext("/Api.asmx", Servers::licence);
        http.createContext("/", x -> answer(x, x.getRequestURI().getPath().equals("/") ? 200 : 404, ""));
        char[] pass = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("target/stubs/server.p12")) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/api/resources.php", Servers::resources);
        http.start();
        https.start();
        System.getProperties().put(RUNNING, new HttpServer[]{http, https});
    }

    public static synchronized void stop() {
        HttpServer[] all = (HttpServer[]) System.getProperties().remove(RUNNING);
        if (all != null)
            for (HttpServer s : all)
                s.stop(0);
    }

    static void update(HttpExchange x) throws IOException {
        String key = form(x).get("appKey");
        Map<String, String> app = data("apps.properties").get(key);
        answer(x, 200, "<update>" + (app == null ? "" : element(key, app, "")) + "</update>");
    }

    static void feedback(HttpExchange x) throws IOException {
        StringBuilder s = new StringBuilder();
        for (Map.Entry<String, String> f : form(x).entrySet())
            s.append(f.getKey()).append(": ").append(f.getValue()).append('\n');
        Path dir = Files.createDirectories(Paths.get("target/feedback"));
        Files.write(Files.createTempFile(dir, "feedback-", ".txt"), s.toString().getBytes(StandardCharsets.UTF_8));
        answer(x, 200, "OK");
    }

    static void resources(HttpExchange x) throws IOException {
        Map<String, String> f = form(x);
        StringBuilder s = new StringBuilder("<resources>");
        if ("languages".equals(f.get("type"))) {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            // Every language gets the same blank 16x16 PNG, Base64-encoded as the element text;
            // only its id and the attributes from languages.properties differ.
            ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "png", png);
            String image = Base64.getEncoder().encodeToString(png.toByteArray());
            for (Map.Entry<String, Map<String, String>> l : data("languages.properties").entrySet()) {
                Map<String, String> a = new LinkedHashMap<>();
                a.put("id", l.getKey());
                a.putAll(l.getValue());
                s.append(element("language", a, image));
            }
        } else {
            String content = f.get("content");
            // Uploads are kept only in this in-memory map, keyed by p/lang/type/name (a missing
            // field reads as "null"), so they are gone when the JVM stops. A request with
            // non-empty content appends to the list and answers OK; any other request lists every
            // item stored under that key.
            List<String> list = stored.computeIfAbsent(f.get("p") + "/" + f.get("lang") + "/" + f.get("type") + "/" + f.get("name"), k -> new ArrayList<>());
            if (content != null && !content.isEmpty()) {
                list.add(content);
                answer(x, 200, "OK");
                return;
            }
            for (String c : list)
                s.append(element("item", new HashMap<String, String>(), c));
        }
        answer(x, 200, s + "</resources>");
    }

    static void licence(HttpExchange x) throws IOException {
        Document d;
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(true);
            d = dbf.newDocumentBuilder().parse(x.getRequestBody());
        } catch (Exception e) {
            throw new IOException(e);
        }
        Element env = d.getDocumentElement(), call = null;
        for (Node n = env.getElementsByTagNameNS(env.getNamespaceURI(), "Body").item(0).getFirstChild(); call == null; n = n.getNextSibling())
            if (n instanceof Element)
                call = (Element) n;
        String m = call.getLocalName();
        Node key = call.getElementsByTagNameNS("*", "key").item(0);
        // The reply carries Status 1 and echoes the request's key as Cuphap, whatever method was
        // called. Its response and result element names come from the call's local name.
        answer(x, 200, "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + env.getNamespaceURI()
                + "\"><soap:Body><" + m + "Response xmlns=\"" + call.getNamespaceURI() + "\"><" + m + "Result><Status>1</Status>"
                + "<DieuKhoan>Registration is closed.</DieuKhoan><SoDt>0</SoDt><Cuphap>" + esc(key == null ? "" : key.getTextContent())
                + "</Cuphap></" + m + "Result></" + m + "Response></soap:Body></soap:Envelope>");
    }

    /** Lines "<key>.<attribute>=<value>" grouped by key, in file order. */
    static Map<String, Map<String, String>> data(String file) throws IOException {
        Map<String, Map<String, String>> m = new LinkedHashMap<>();
        for (String l : Files.readAllLines(Paths.get(DIR + file), StandardCharsets.UTF_8)) {
            int e = l.indexOf('='), d = l.lastIndexOf('.', e);
            if (!l.startsWith("#") && d > 0)
                m.computeIfAbsent(l.substring(0, d), k -> new LinkedHashMap<>()).put(l.substring(d + 1, e), l.substring(e + 1));
        }
        return m;
    }

    /** The url-encoded form body; its charset is the Content-Type's, else ISO-8859-1 as the app's HTTP client sends it. */
    static Map<String, String> form(HttpExchange x) throws IOException {
        String type = x.getRequestHeaders().getFirst("Content-Type");
        String cs = type != null && type.contains("charset=") ? type.substring(type.indexOf("charset=") + 8) : "ISO-8859-1";
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = x.getRequestBody().read(buf)) > 0; )
            b.write(buf, 0, n);
        Map<String, String> m = new LinkedHashMap<>();
        for (String kv : b.toString("ISO-8859-1").split("&")) {
            int i = kv.indexOf('=');
            if (i > 0)
                m.put(URLDecoder.decode(kv.substring(0, i), cs), URLDecoder.decode(kv.substring(i + 1), cs));
        }
        return m;
    }

    static String element(String name, Map<String, String> attributes, String text) {
        StringBuilder s = new StringBuilder("<").append(name);
        for (Map.Entry<String, String> a : attributes.entrySet())
            s.append(' ').append(a.getKey()).append("=\"").append(esc(a.getValue())).append('"');
        return s.append('>').append(esc(text)).append("</").append(name).append('>').toString();
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static void answer(HttpExchange x, int code, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", (body.startsWith("<") ? "text/xml" : "text/plain") + "; charset=utf-8");
        // An empty body is sent with length -1, which HttpServer takes as no response body.
        x.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        x.getResponseBody().write(b);
        x.close();
    }
}
