package app.web;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-encrypts the token that web pages get in their URL.
 */
public class AesEncryptor {

    /**
     * The key's UTF-8 bytes are the AES key (16, 24 or 32 bytes); the result is the Base64 of the
     * AES/ECB/PKCS5Padding cipher text, on one line. A key that AES does not accept gives null.
     */
    public static String encrypt(String key, String plain) throws UnsupportedEncodingException {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
            return Base64.encodeToString(cipher.doFinal(plain.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }
}
