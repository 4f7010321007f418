/*
 * Stand-in for the outside servers the app talks to, which can't be had here:
 *  - the content server (http://content.example): the JSON of a table's records in a language
 *    dated after a time, or "none", read from content.tsv beside this file; the images those
 *    texts name, drawn as small PNGs; the contact form at /contact;
 *  - the comment handlers of www.knowledgebase.example and www.reference-site.example;
 *  - the link shortener (https://www.googleapis.com/urlshortener/v1/url), which gives each long
 *    URL a short one on this server and sends a GET of it on to the long URL.
 * The app's URLs stay as they are: the JVM that runs the app takes this server as its http and
 * https proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT, the same for https). An https
 * CONNECT is answered here and served with TLS under keystore.p12, a certificate for
 * www.googleapis.com that the app's JVM trusts through -Djavax.net.ssl.trustStore=truststore.p12
 * (password "stubpass", type PKCS12).
 * Every form it is sent is printed as a line "POST <url> <form>".
 *
 * Run from the project's root: java stubs/server/ContentServer.java [port, 18089]
 */

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Answers exactly one request on each accepted connection, each on its own thread, and then closes
 * that connection. A CONNECT is not relayed to the named host as a real proxy would relay it;
 * instead it is decrypted and answered here. Hosts that answer does not match get 400 for a POST
 * and 404 for anything else.
 */
public class ContentServer {

    private static final String DIR = "stubs/server/";
    private static final Pattern CONTENT = Pattern.compile("/ru/json/info/([^/]+)/(tutorials|articles|glossary)/(-?\\d+)");
    private static final Pattern SHORT = Pattern.compile("/s/(\\d+)");

    private static final List<String[]> records = new ArrayList<>();
    private static final Map<String, String> shortLinks = new ConcurrentHashMap<>();
    private static SSLSocketFactory tls;

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18089;
        for (String line : Files.readAllLines(Paths.get(DIR + "content.tsv"), StandardCharsets.UTF_8)) {
            if (!line.startsWith("#") && !line.trim().isEmpty()) {
                records.add(line.split("\t", -1));
            }
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(DIR + "keystore.p12")) {
            keys.load(in, "stubpass".toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, "stubpass".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);
        tls = context.getSocketFactory();

        try (ServerSocket server = new ServerSocket(port, 50, java.net.InetAddress.getLoopbackAddress())) {
            System.out.println("listening on " + port);
            System.out.flush();
            while (true) {
                Socket socket = server.accept();
                new Thread(() -> serve(socket)).start();
            }
        }
    }

    private static void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            String[] requestLine = readLine(in).split(" ");
            Map<String, String> headers = readHeaders(in);
            if (requestLine[0].equals("CONNECT")) {
                // https through the proxy: accept the tunnel, then speak TLS on it
                s.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                String[] hostPort = requestLine[1].split(":");
                SSLSocket secure = (SSLSocket) tls.createSocket(s, hostPort[0], Integer.parseInt(hostPort[1]), true);
                secure.setUseClientMode(false);
                InputStream secureIn = secure.getInputStream();
                String[] innerLine = readLine(secureIn).split(" ");
                Map<String, String> innerHeaders = readHeaders(secureIn);
                answer(innerLine[0], "https://" + innerHeaders.get("host") + innerLine[1], innerHeaders, secureIn, secure.getOutputStream());
                secure.close();
            } else {
                String target = requestLine[1].startsWith("http") ? requestLine[1] : "http://" + headers.get("host") + requestLine[1];
                answer(requestLine[0], target, headers, in, s.getOutputStream());
            }
        } catch (IOException e) {
            System.err.println("stand-in server: " + e);
        }
    }

    private static void answer(String method, String url, Map<String, String> headers, InputStream in, OutputStream out) throws IOException {
        URI uri = URI.create(url);
        String host = uri.getHost();
        String path = uri.getRawPath();
        if (method.equals("POST")) {
            byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
            Map<String, String> form = parseForm(new String(body, StandardCharsets.UTF_8));
            System.out.println("POST " + url + " " + form);
            System.out.flush();
            // The real shortener took a JSON body holding longUrl and answered with kind, id and
            // longUrl. This stub reads longUrl from a form-encoded body and answers with id alone.
            // It numbers links 1, 2, 3 in order of arrival, on content.example rather than on the
            // service's own short domain.
            if (host.equals("www.googleapis.com") && path.equals("/urlshortener/v1/url") && form.containsKey("longUrl")) {
                String id = String.valueOf(shortLinks.size() + 1);
                shortLinks.put(id, form.get("longUrl"));
                send(out, 200, "application/json", ("{\"id\": \"" + jsonEscape("http://content.example/s/" + id) + "\"}").getBytes(StandardCharsets.UTF_8), null);
            } else if (host.equals("content.example") && path.equals("/contact")
                    && hasFields(form, "name", "email", "subject", "comment") && "1".equals(form.get("contact")) && "mobile".equals(form.get("device"))) {
                send(out, 200, "text/plain", "send_complete".getBytes(StandardCharsets.UTF_8), null);
            } else if ((host.equals("www.knowledgebase.example") || host.equals("www.reference-site.example"))
                    && hasFields(form, "name", "email", "comment", "id", "type") && "mobile".equals(form.get("device"))) {
                send(out, 200, "text/plain", "send_complete".getBytes(StandardCharsets.UTF_8), null);
            } else {
                send(out, 400, "text/plain", "error".getBytes(StandardCharsets.UTF_8), null);
            }
            return;
        }
        Matcher content = CONTENT.matcher(path);
        Matcher shortLink = SHORT.matcher(path);
        if (host.equals("content.example") && content.matches()) {
            send(out, 200, "application/json", records(content.group(1), content.group(2), Long.parseLong(content.group(3))).getBytes(StandardCharsets.UTF_8), null);
        } else if (host.equals("content.example") && path.endsWith(".png")) {
            send(out, 200, "image/png", image(path), null);
        } else if (host.equals("content.example") && shortLink.matches() && shortLinks.containsKey(shortLink.group(1))) {
            send(out, 301, "text/plain", new byte[0], shortLinks.get(shortLink.group(1)));
        } else {
            send(out, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8), null);
        }
    }

    /**
     * The records of one table and language dated after since, as one JSON object keyed by _id,
     * or "none" when there are none.
     */
    static String records(String lang, String table, long since) {
        StringBuilder json = new StringBuilder();
        for (String[] r : records) {
            if (r[0].equals(lang) && r[1].equals(table) && Long.parseLong(r[3]) > since) {
                json.append(json.length() == 0 ? "{" : ",").append('"').append(r[2]).append("\":{")
                        .append("\"head\":\"").append(jsonEscape(r[6])).append("\",")
                        .append("\"text\":\"").append(jsonEscape(r[7])).append("\",")
                        .append("\"date\":\"").append(r[3]).append("\",")
                        .append("\"translate_id\":\"").append(r[5]).append('"');
                if (!table.equals("glossary")) {
                    json.append(",\"topic\":\"").append(r[4]).append('"');
                }
                json.append('}');
            }
        }
        return json.length() == 0 ? "none" : json.append('}').toString();
    }

    /** A small PNG for an image path, its colour taken from the name. */
    private static byte[] image(String path) throws IOException {
        BufferedImage image = new BufferedImage(64, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(path.hashCode() & 0x7f7f7f));
        g.fillRect(0, 0, 64, 40);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private static boolean hasFields(Map<String, String> form, String... names) {
        for (String name : names) {
            if (form.get(name) == null || form.get(name).isEmpty()) {
                return false;
            }
        }
        return true;
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (!pair.isEmpty()) {
                String[] kv = pair.split("=", 2);
                form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return form;
    }

    private static String jsonEscape(String s) {
        StringBuilder out = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < 0x20) {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    private static void send(OutputStream out, int status, String type, byte[] body, String location) throws IOException {
        String head = "HTTP/1.1 " + status + (status < 300 ? " OK" : status < 400 ? " Moved Permanently" : " Error") + "\r\n"
                + "Content-Type: " + type + "; charset=utf-8\r\n"
                + (location != null ? "Location: " + location + "\r\n" : "")
                + "Content-Length: " + body.length + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }

    private static Map<String, String> readHeaders(InputStream in) throws IOException {
        Map<String, String> headers = new LinkedHashMap<>();
        for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
            int colon = line.indexOf(':');
            headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
        }
        return headers;
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }
}
