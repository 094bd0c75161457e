/*
 * Checked exception for decryption failures, with or without a message.
 */
package com.gn.codebase.util;

public class CryptoException extends Exception {
    public CryptoException() {
    }

    public CryptoException(String msg) {
        super(msg);
    }
}
