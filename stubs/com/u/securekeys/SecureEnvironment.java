/*
 * The lookup key is the 64-character lowercase hex SHA-256 digest of the name's UTF-8 bytes.
 */
package com.u.securekeys;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stand-in for the secure-keys library's lookup. Returns the value ProcessedMap stores under the
 * SHA-256 hex of the name, exactly as stored (nothing is decoded), or null when there is none.
 */
public final class SecureEnvironment {
    private SecureEnvironment() {
    }

    public static String a(String name) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(name.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format("%02x", b));
            }
            return (String) ProcessedMap.retrieve().get(hex.toString());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
