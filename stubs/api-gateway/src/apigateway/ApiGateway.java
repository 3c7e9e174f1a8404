package apigateway;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.util.Base64;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the EVOTION API gateway (mobile engine), which cannot be had: an HTTPS server on
 * 127.0.0.1 serving the paths of IRequests with a self-signed certificate for "EVOTION"
 * (res/raw/mobile_engine). It cannot decrypt the payloads or check credentials, since the app
 * encrypts for the real server's RSA key, whose private half is not to be had: it only checks the
 * shape of each request, logs the accepted ones to its data folder and answers version and
 * download requests from gateway.properties (any setting may be overridden by a system property
 * "apigateway." + name). Paths are resolved from the working directory, the project root.
 */
public class ApiGateway {

    private static final String DIR = "stubs/api-gateway";
    private static final String P = "/patientstorage/";
    private static final String REGISTER = P + "register/device";
    private static final String HEARING_AID = P + "593fa49b1000003b06cd0ff4";
    private static final Set<String> SIGNED = Set.of(P + "/upload/environmental_data",
            P + "upload/TTSNIHL_episodes", P + "/upload/audiometry_record", P + "/upload/audiological_result",
            P + "/upload/cognitive_result", P + "/upload/sensor_data", P + "/upload/hearing_training",
            P + "/upload/social_media", P + "/upload/person_log", P + "/upload/user_rating",
            P + "/upload/problem_reports", P + "/upload/problem_report", P + "/upload/haenvironment_data");
    // Block sizes: RSA-1024 server key (Security.getServerPublicKey()) and AES
    private static final int RSA_BLOCK = 128;
    private static final int AES_BLOCK = 16;

    /**
     * Starts the server unless it already runs (here, in another class loader or another process)
     */
    public static void start() {
        try {
            HttpsServer server = HttpsServer.create(
                    new InetSocketAddress("127.0.0.1", Integer.parseInt(setting("port"))), 0);
            SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
            KeyStore keyStore = KeyStore.getInstance("PKCS12", "SUN");
            char[] password = setting("keyStorePassword").toCharArray();
            try (InputStream in = new FileInputStream(file("keyStore").toFile())) {
                keyStore.load(in, password);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            kmf.init(keyStore, password);
            context.init(kmf.getKeyManagers(), null, null);
            server.setHttpsConfigurator(new HttpsConfigurator(context));
            server.createContext("/", ApiGateway::handle);
            server.start();
        } catch (BindException e) {
            // already running
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Accepted requests so far, one "METHOD\tpath\tbody" line each
     */
    public static List<String> received() {
        try {
            Path log = log();
            return Files.exists(log) ? Files.readAllLines(log) : List.of();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Forgets the accepted requests
     */
    public static void clear() {
        try {
            Files.deleteIfExists(log());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) {
        start(); // the server thread keeps the JVM running
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getRawPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int code = 200;
        String type = "application/json";
        byte[] out = "{\"status\":\"OK\"}".getBytes(StandardCharsets.UTF_8);
        boolean known = true;
        boolean valid = true;
        if (method.equals("GET") && path.equals(P + "/version")) {
            out = ("{\"versionCode\": " + setting("versionCode") + "}").getBytes(StandardCharsets.UTF_8);
        } else if (method.equals("GET") && path.equals(P + "/download/evotion_update")) {
            out = Files.readAllBytes(file("apk"));
            type = "application/vnd.android.package-archive";
        } else if (method.equals("POST") && path.equals(REGISTER)) {
            valid = encrypted(body);
        } else if (method.equals("POST") && path.equals(HEARING_AID)) {
            valid = body.trim().startsWith("{") && body.trim().endsWith("}")
                    && array(body, "environmentData") && array(body, "usageData") && array(body, "audiologicalData");
        } else if (method.equals("POST") && SIGNED.contains(path)) {
            valid = encrypted(body) && blocks(body, "signature", AES_BLOCK) && blocks(body, "deviceId", AES_BLOCK);
        } else {
            known = false;
        }
        if (!known) {
            code = 404;
            type = "text/plain";
            out = "Not found".getBytes(StandardCharsets.UTF_8);
        } else if (!valid) {
            code = 400;
            type = "text/plain";
            out = "Malformed request".getBytes(StandardCharsets.UTF_8);
        } else {
            Files.createDirectories(log().getParent());
            Files.writeString(log(), method + "\t" + path + "\t" + body + "\n",
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, out.length);
        exchange.getResponseBody().write(out);
        exchange.close();
    }

    /**
     * An EncryptedRequest: data in AES blocks, key and IV in RSA blocks
     */
    private static boolean encrypted(String body) {
        return blocks(body, "data", AES_BLOCK) && blocks(body, "key", RSA_BLOCK) && blocks(body, "IV", RSA_BLOCK);
    }

    /**
     * Whether the JSON string field is Base64 of a whole, non-zero number of blocks
     */
    private static boolean blocks(String body, String field, int block) {
        Matcher m = Pattern.compile("\"" + field + "\"\\s*:\\s*\"([^\"]*)\"").matcher(body);
        try {
            int length = m.find() ? Base64.getDecoder().decode(m.group(1)).length : 0;
            return length > 0 && length % block == 0;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private static boolean array(String body, String field) {
        return Pattern.compile("\"" + field + "\"\\s*:\\s*\\[").matcher(body).find();
    }

    private static String setting(String name) throws IOException {
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(DIR + "/gateway.properties")) {
            properties.load(in);
        }
        return System.getProperty("apigateway." + name, properties.getProperty(name));
    }

    private static Path file(String name) throws IOException {
        return Paths.get(DIR, setting(name));
    }

    private static Path log() throws IOException {
        return file("dataDir").resolve("received.tsv");
    }
}
