/*
 * Builds the stats token in three steps that the caller runs in order: getRandomStr makes the
 * prefix, getKeyValue derives the key from it, and getTokenValue encrypts the JSON with that key.
 * getMap then wraps the token as the only form field.
 */
package util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 统计token：随机串 + "." + Base64(AES(json))，AES的密钥是随机串的MD5（十六进制），
 * 服务端用token里的随机串重新算出密钥，解出json
 */
public class Util {
    /**
     * None of these 62 characters is a dot, so the first dot in a token always ends the random
     * prefix, which is where AdServerRule.readStat splits it.
     */
    private static final String CHARS =
            "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";
    private static final SecureRandom RANDOM = new SecureRandom();

    public static String getRandomStr(int length) {
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            builder.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return builder.toString();
    }

    public static String getKeyValue(String randomStr) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest(randomStr.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                // Formatter treats a byte as unsigned here, so -1 becomes ff and 10 becomes 0a;
                // the 16 MD5 bytes give a 32-character key.
                builder.append(String.format("%02x", b));
            }
            return builder.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * @return token，加密失败时为null
     */
    public static String getTokenValue(String key, String json, String randomStr) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE,
                    new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            byte[] encrypted = cipher.doFinal(json.getBytes(StandardCharsets.UTF_8));
            // NO_WRAP keeps the Base64 part on one line, with no newline inside the token.
            return randomStr + "." + Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Map<String, String> getMap(String token) {
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        return map;
    }
}
