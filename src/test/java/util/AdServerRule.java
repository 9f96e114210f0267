/*
 * Runs a MockWebServer for each test and points the JVM's HTTP proxy properties at it, so image
 * downloads and posts to http hosts both reach it. GET requests get a 4x4 PNG, and all other
 * methods get the body ok. nextPost skips GETs to find stat posts. readStat undoes the token built
 * by Util: it strips the field name, URL-decodes the value, splits at the first dot, rebuilds the
 * key from the prefix and decrypts.
 */
package util;

import static org.junit.Assert.assertNotNull;

import android.util.Base64;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;

/**
 * A local ad server for the tests, reached through the JVM's proxy setting as the fixed host
 * www.adserver.example: a GET gets a small PNG icon, a POST the answer "ok".
 */
public class AdServerRule extends ExternalResource {
    public final MockWebServer server = new MockWebServer();

    @Override
    protected void before() throws IOException {
        // Built once before the server starts, so every GET returns the same bytes.
        final byte[] icon = png();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if ("GET".equals(request.getMethod())) {
                    return new MockResponse().setBody(new Buffer().write(icon));
                }
                return new MockResponse().setBody("ok");
            }
        });
        // The server must be started before getPort returns a real port.
        server.start();
        // Set after start so the proxy points at the live port; the default java.net proxy
        // handling reads these properties.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    @Override
    protected void after() {
        // Cleared before shutdown so later tests do not route to a closed port.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        try {
            server.shutdown();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The next POST that reaches the server within 5 s, or null. */
    public RecordedRequest nextPost() throws InterruptedException {
        RecordedRequest request;
        do {
            // The 5 s limit applies to each take, so GETs that arrive in between, such as icon
            // downloads, restart the wait.
            request = server.takeRequest(5, TimeUnit.SECONDS);
        } while (request != null && !"POST".equals(request.getMethod()));
        return request;
    }

    /** The JSON that the token of the next posted stat carries. */
    public JSONObject nextStat() throws Exception {
        RecordedRequest request = nextPost();
        assertNotNull("no stat was posted", request);
        return readStat(request);
    }

    /** The JSON that the token of a posted stat carries. */
    public static JSONObject readStat(RecordedRequest request) throws Exception {
        String body = request.getBody().readUtf8();
        // Form encoding escapes the Base64 characters +, / and =, so the value is URL-decoded
        // before it is split.
        String token = URLDecoder.decode(body.substring("token=".length()), "UTF-8");
        int dot = token.indexOf('.');
        // The prefix before the first dot is the random string, which Util.getKeyValue turns back
        // into the key the client used.
        String key = Util.getKeyValue(token.substring(0, dot));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        byte[] json = cipher.doFinal(Base64.decode(token.substring(dot + 1), Base64.NO_WRAP));
        return new JSONObject(new String(json, StandardCharsets.UTF_8));
    }

    private static byte[] png() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A new TYPE_INT_RGB image starts with every pixel at zero, so this writes a 4 by 4 black
        // PNG.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }
}
