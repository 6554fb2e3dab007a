/*
 * Records every request path and decoded ping-back query for later checks. Replies are fixed:
 * plugin.check always offers the one apk with force_update "1" and that apk's versionCode and MD5,
 * game.info always names GAME_NAME, and other paths get 404.
 */
package stub;

import android.content.Context;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the remote game servers (plugin check and download, game.info, ping-back) on loopback.
 * start() points http.proxyHost/http.proxyPort at it, so the code's fixed http URLs reach it, and
 * https.proxyHost/https.proxyPort at a closed loopback port. It serves one plugin apk.
 */
public class GameServer {

    public static final String GAME_NAME = "xingchen";

    /** the path of each request, in order */
    public final List<String> paths = new CopyOnWriteArrayList<>();
    /** the query of each ping-back (/v5/yx/yxfc), decoded */
    public final List<Map<String, String>> pingBacks = new CopyOnWriteArrayList<>();

    private final File apk;
    private final String version;
    private final String md5;
    private HttpServer server;

    /** context: reads the apk's versionCode through PackageManager */
    public GameServer(Context context, File apk) throws IOException, NoSuchAlgorithmException {
        this.apk = apk;
        version = String.valueOf(context.getPackageManager().getPackageArchiveInfo(apk.getPath(), 0).versionCode);
        byte[] digest = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(apk.toPath()));
        md5 = String.format("%032x", new BigInteger(1, digest));
    }

    public void start() throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        server = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        server.createContext("/", this::handle);
        server.start();
        // Binding and then closing a port gives a loopback port with no listener, so https
        // requests sent through that proxy find nothing to connect to.
        ServerSocket closed = new ServerSocket(0, 1, loopback);
        closed.close();
        System.setProperty("http.proxyHost", loopback.getHostAddress());
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        System.setProperty("https.proxyHost", loopback.getHostAddress());
        System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
    }

    /** afterwards the proxy port is closed: the servers cannot be reached */
    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        paths.add(path);
        int code = 200;
        byte[] body;
        if (path.endsWith("/plugin.check")) {
            String url = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/plugin/" + apk.getName();
            body = ("{\"ret\":\"200\",\"data\":{\"url\":\"" + url + "\",\"version\":\"" + version
                    + "\",\"force_update\":\"1\",\"md5\":\"" + md5 + "\",\"sdk_version\":\"5.7.0\"}}").getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("/plugin/" + apk.getName())) {
            body = Files.readAllBytes(apk.toPath());
        } else if (path.endsWith("/game.info")) {
            body = ("{\"ret\":\"200\",\"data\":{\"game_name\":\"" + GAME_NAME
                    + "\",\"qipu_id\":\"204\",\"game_type\":\"rpg\",\"op_mode\":\"single\"}}").getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("/v5/yx/yxfc")) {
            Map<String, String> query = new HashMap<>();
            for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
                int i = pair.indexOf('=');
                query.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
            pingBacks.add(query);
            body = "ok".getBytes(StandardCharsets.UTF_8);
        } else {
            code = 404;
            body = "not found".getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(code, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
