/*
 * Stand-in for the security SDK's implementation of IKSecurityBase (the SDK can't be had here).
 * It is made with the app's key and refuses an empty one; it records every call it is sent
 * ("method:name/key/mode"), signs with HMAC-SHA256 under the app's key (hex; Lite keeps the first
 * 16 characters), encrypts with AES under a key derived from the app's key, and finds no risk in
 * the environment.
 */
package com.dranorix.security.wrapper;

import com.dranorix.security.configs.IMXSecInitParams;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class KSecurityWrapper implements IKSecurityBase {
    private final String appKey;
    private final List<String> recorded = Collections.synchronizedList(new ArrayList<String>());

    public KSecurityWrapper(IMXSecInitParams params) {
        if (params == null || params.getAppKey() == null || params.getAppKey().isEmpty()) {
            throw new IllegalArgumentException("the security SDK needs the app's key");
        }
        this.appKey = params.getAppKey();
    }

    /** The calls received so far, oldest first. */
    public List<String> recorded() {
        synchronized (recorded) {
            return new ArrayList<>(recorded);
        }
    }

    private void record(String method, String name, String key, int mode) {
        recorded.add(method + ":" + name + "/" + key + "/" + mode);
    }

    @Override
    public String challenge(String name, String key, int mode, String input) {
        record("challenge", name, key, mode);
        return hmac(input);
    }

    @Override
    public String localChallenge(String name, String key, int mode) {
        record("localChallenge", name, key, mode);
        return hmac(name + "/" + key);
    }

    @Override
    public String getSecurityValue(String name, String key, int mode, int flag) {
        record("getSecurityValue", name, key, mode);
        return hmac(name + "/" + key + "/" + flag);
    }

    @Override
    public String atlasSign(String name, String key, int mode, String input) {
        record("atlasSign", name, key, mode);
        return hmac(input);
    }

    @Override
    public String atlasSignLite(String name, String key, int mode, String input) {
        record("atlasSignLite", name, key, mode);
        return hmac(input).substring(0, 16);
    }

    @Override
    public byte[] atlasEncrypt(String name, String key, int mode, byte[] data) {
        record("atlasEncrypt", name, key, mode);
        return aes(Cipher.ENCRYPT_MODE, data);
    }

    @Override
    public byte[] atlasDecrypt(String name, String key, int mode, byte[] data) {
        record("atlasDecrypt", name, key, mode);
        return aes(Cipher.DECRYPT_MODE, data);
    }

    @Override
    public byte[] uEncrypt(String name, String key, int mode, byte[] data) {
        record("uEncrypt", name, key, mode);
        return aes(Cipher.ENCRYPT_MODE, data);
    }

    @Override
    public byte[] uDecrypt(String name, String key, int mode, byte[] data) {
        record("uDecrypt", name, key, mode);
        return aes(Cipher.DECRYPT_MODE, data);
    }

    @Override
    public boolean detectEnvironment(String name, String key, int mode, int flag) {
        record("detectEnvironment", name, key, mode);
        return false;
    }

    private String hmac(String input) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(appKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] digest = mac.doFinal((input == null ? "" : input).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** An empty array for null input or data that does not decrypt. */
    private byte[] aes(int cipherMode, byte[] data) {
        if (data == null) {
            return new byte[0];
        }
        try {
            byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256")
                    .digest(appKey.getBytes(StandardCharsets.UTF_8)), 16);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(cipherMode, new SecretKeySpec(key, "AES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            return new byte[0];
        }
    }
}
