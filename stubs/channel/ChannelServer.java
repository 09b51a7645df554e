// Working replacement for the ad channel server: an HTTPS server that answers
// GET /reyun/getChannel?value=<Base64 of the imei> from a properties data file.
package channel;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Properties;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ChannelServer {
    private static final String PATH = "/reyun/getChannel";
    private final HttpsServer server;
    private final Properties channels;

    private ChannelServer(HttpsServer server, Properties channels) {
        this.server = server;
        this.channels = channels;
    }

    /**
     * Starts the server on the port; dataFile maps the value parameter, exactly as sent, to the
     * channel; keyStore is a PKCS12 file whose store and key use the one password.
     */
    public static ChannelServer start(int port, String dataFile, String keyStore, char[] password) throws Exception {
        Properties channels = new Properties();
        try (Reader reader = new InputStreamReader(new FileInputStream(dataFile), StandardCharsets.UTF_8)) {
            channels.load(reader);
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(keyManagers.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress(port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        final ChannelServer channelServer = new ChannelServer(server, channels);
        server.createContext(PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                channelServer.answer(exchange);
            }
        });
        server.start();
        return channelServer;
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String channel = null;
        if (PATH.equals(exchange.getRequestURI().getPath())) {
            String value = valueParameter(exchange.getRequestURI().getRawQuery());
            if (value != null) {
                channel = channels.getProperty(value);
            }
        }
        int status;
        String body;
        if (channel != null) {
            status = 200;
            body = "{\"code\":200,\"data\":{\"channel\":\"" + jsonEscape(channel) + "\"}}";
        } else {
            status = 404;
            body = "{\"code\":404,\"data\":null}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * The raw (not decoded) "value" parameter, so a Base64 '+' stays a '+'.
     */
    private static String valueParameter(String rawQuery) {
        if (rawQuery == null) {
            return null;
        }
        for (String pair : rawQuery.split("&")) {
            if (pair.startsWith("value=")) {
                return pair.substring("value=".length());
            }
        }
        return null;
    }

    private static String jsonEscape(String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /**
     * Manual start: port, data file, key store path, password.
     */
    public static void main(String[] args) throws Exception {
        if (args.length != 4) {
            System.err.println("usage: ChannelServer <port> <data file> <key store> <password>");
            System.exit(2);
        }
        start(Integer.parseInt(args[0]), args[1], args[2], args[3].toCharArray());
        System.out.println("channel server listening on port " + args[0]);
    }
}
