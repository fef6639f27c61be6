/*
 * Holds the network config in a static field and encrypts strings with the AES key it supplies.
 * initConfig must be called before encry.
 */
package com.common.network;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Request bodies go to the API encrypted: AES (ECB, PKCS5 padding) with the config's key, then
 * Base64 without line breaks.
 */
public class HttpUtils {

    private static NetWorkConfig netWorkConfig;

    public static void initConfig(NetWorkConfig config) {
        netWorkConfig = config;
    }

    public static String encry(String content) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // The key is the UTF-8 bytes of getEncryKey, so the string must encode to 16, 24 or 32
            // bytes, or init throws.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(
                    netWorkConfig.getEncryKey().getBytes(StandardCharsets.UTF_8), "AES"));
            byte[] encrypted = cipher.doFinal(content.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            // Every failure, including a bad key length or a missing config, surfaces as this
            // unchecked exception with the cause attached.
            throw new IllegalStateException("encry failed", e);
        }
    }
}
