package com.renrenix.rememberdreams.util;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128 (CBC, PKCS5 padding) for the request codes that the backend checks. The key and the IV
 * are placeholders, like CallPhpServer's "YOUR_SERVER_CODE": the server holds the same pair.
 */
public class MCrypt {
    public static final String KEY = "YOUR_KEY_16BYTES";
    public static final String IV = "YOUR_IV_16_BYTES";

    public byte[] encrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // Both strings must be 16 bytes in UTF-8. A 16-byte key selects AES-128, and an IV of any
        // other length makes init throw.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8)));
        return cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
    }

    public static String bytesToHex(byte[] data) {
        StringBuilder hex = new StringBuilder();
        for (byte b : data) {
            // Each byte becomes two lowercase hex digits, even when negative: {0x0a, -1} gives
            // "0aff". The output is twice the byte count.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
