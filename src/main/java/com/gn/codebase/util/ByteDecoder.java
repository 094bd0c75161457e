package com.gn.codebase.util;

/**
 * Decodes the stored ad unit ids for SecureDialog. The ids stay hidden in this build: the key
 * part is a placeholder and decode refuses every value.
 */
public class ByteDecoder {
    // Placeholder key bytes
    public static byte[] keyBytes = new byte[]{0, 0, 0, 0};

    public static byte[] decode(byte[] encoded) throws CryptoException {
        // Every call throws, so for callers CryptoException is the normal outcome.
        throw new CryptoException("Stored values are not decoded in this build");
    }
}
