/*
 * Decrypts a stored string with AES. The input's bytes first pass through ByteDecoder.decode and
 * are then deciphered with a key built by joining three byte arrays. The result is turned back
 * into a String.
 */
package com.gn.codebase.util;

import android.app.Dialog;

import com.gn.codebase.fragment.PromotionFragment;
import com.gn.codebase.promotion.PromotionAdapter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class SecureDialog extends Dialog {
    public static String decrypt(String msg)
            throws CryptoException, InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {

        // The AES key is assembled from three parts kept in separate classes
        SecretKeySpec key = new SecretKeySpec(concatBytes(PromotionAdapter.keyBytes, PromotionFragment.keyBytes, ByteDecoder.keyBytes), "AES");
        Cipher c = Cipher.getInstance("AES");
        // AES accepts only 16-, 24- or 32-byte keys, so the joined arrays must add up to one of
        // those lengths, or init throws InvalidKeyException.
        c.init(Cipher.DECRYPT_MODE, key);
        byte[] decodedValue = ByteDecoder.decode(msg.getBytes());
        byte[] decryptedVal = c.doFinal(decodedValue);
        // new String, like getBytes above, uses the platform default charset.
        return new String(decryptedVal);
    }

    /**
     * Writes the arrays in argument order, so the key depends on that order. Writes to a
     * ByteArrayOutputStream do not actually fail, so the catch is not expected to run.
     */
    private static byte[] concatBytes(byte[] first, byte[] second, byte[] third) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try {
            output.write(first);
            output.write(second);
            output.write(third);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return output.toByteArray();
    }

    protected SecureDialog() {
        super(null);
    }
}
