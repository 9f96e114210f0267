/*
 * Stand-in for the ad server (www.adserver.example) that util.Http's URLs name: an outside ad
 * service, not rebuilt here. The module reaches it through the JVM's proxy setting
 * (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT). JDK only; run: java stubs/AdServer.java PORT
 *
 * POST /pservers/oper: prints the stat that its token carries and answers 200, or 400 for a token
 * it cannot read. The token is "random.Base64(AES(json))", its key the hex MD5 of the random string.
 * GET of any other path: the file of that name from stubs/ (the example's icons), or 404.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AdServer {
    private static final Path FILES = Paths.get("stubs");

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/pservers/oper", AdServer::oper);
        server.createContext("/", AdServer::file);
        server.start();
        System.out.println("ad server stand-in on 127.0.0.1:" + port);
    }

    private static void oper(HttpExchange exchange) throws IOException {
        String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String field : form.split("&")) {
            if (field.startsWith("token=")) {
                try {
                    String json = readToken(URLDecoder.decode(field.substring(6), StandardCharsets.UTF_8));
                    System.out.println("stat: " + json);
                    answer(exchange, 200, "ok".getBytes(StandardCharsets.UTF_8));
                    return;
                } catch (Exception e) {
                    break;
                }
            }
        }
        System.out.println("stat with a token it cannot read: " + form);
        answer(exchange, 400, "bad token".getBytes(StandardCharsets.UTF_8));
    }

    private static String readToken(String token) throws Exception {
        int dot = token.indexOf('.');
        byte[] digest = MessageDigest.getInstance("MD5")
                .digest(token.substring(0, dot).getBytes(StandardCharsets.UTF_8));
        StringBuilder key = new StringBuilder();
        for (byte b : digest) {
            key.append(String.format("%02x", b));
        }
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE,
                new SecretKeySpec(key.toString().getBytes(StandardCharsets.UTF_8), "AES"));
        byte[] json = cipher.doFinal(Base64.getDecoder().decode(token.substring(dot + 1)));
        return new String(json, StandardCharsets.UTF_8);
    }

    private static void file(HttpExchange exchange) throws IOException {
        Path name = Paths.get(exchange.getRequestURI().getPath()).getFileName();
        Path file = name == null ? null : FILES.resolve(name);
        if (!"GET".equals(exchange.getRequestMethod()) || file == null || !Files.isRegularFile(file)) {
            System.out.println("not found: " + exchange.getRequestMethod() + " " + exchange.getRequestURI());
            answer(exchange, 404, new byte[0]);
            return;
        }
        System.out.println("served " + file);
        answer(exchange, 200, Files.readAllBytes(file));
    }

    private static void answer(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
