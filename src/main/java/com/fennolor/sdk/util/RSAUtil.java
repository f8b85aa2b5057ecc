package com.fennolor.sdk.util;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA with the app key, which is an RSA public key: the standard Base64 of its X.509
 * (SubjectPublicKeyInfo) DER encoding.
 * <p>
 * Format, shared with the server, which holds the private half:
 * <ul>
 * <li>RSAEncode: the UTF-8 bytes of the text are cut into chunks of (key size in bytes - 11)
 * bytes; each chunk is encrypted on its own with RSA/ECB/PKCS1Padding and the public key, giving
 * one block of key-size bytes; the blocks are joined in order and the whole is standard Base64
 * (padding, no line breaks). The server Base64-decodes, cuts it into key-size blocks, decrypts
 * each with RSA/ECB/PKCS1Padding and the private key, and joins the results as UTF-8.</li>
 * <li>RSAShortDecode: the reverse direction for one short value: the server encrypts it (at most
 * key size - 11 bytes of UTF-8) with RSA/ECB/PKCS1Padding and the private key and sends the one
 * block as standard Base64; the client decrypts it with the public key.</li>
 * <li>getPasswordWithTime: text + "|" + the current Unix time in seconds; the server takes the
 * part after the last "|" as the time and the part before it as the text.</li>
 * </ul>
 */
public class RSAUtil {

    private static final String TAG = "RSAUtil";
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";
    private static final int PKCS1_PADDING_BYTES = 11;
    private static final String TIME_SEPARATOR = "|";

    private static RSAPublicKey getPublicKey(String base64Key) throws Exception {
        byte[] encoded = Base64.decode(base64Key.trim());
        return (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encoded));
    }

    private static int getBlockSize(RSAPublicKey key) {
        return (key.getModulus().bitLength() + 7) / 8;
    }

    /**
     * @param base64PublicKey the app key
     * @param text            the text to encrypt
     * @return the Base64 cipher text, or "" on failure
     */
    public static String RSAEncode(String base64PublicKey, String text) {
        if (StringUtil.isEmpty(base64PublicKey) || text == null) {
            LogUtil.LogE(TAG + " RSAEncode params error");
            return "";
        }
        try {
            RSAPublicKey key = getPublicKey(base64PublicKey);
            int chunkSize = getBlockSize(key) - PKCS1_PADDING_BYTES;
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key);

            byte[] plain = text.getBytes(StandardCharsets.UTF_8);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int offset = 0; offset < plain.length; offset += chunkSize) {
                int length = Math.min(chunkSize, plain.length - offset);
                out.write(cipher.doFinal(plain, offset, length));
            }
            return Base64.encode(out.toByteArray());
        } catch (Exception e) {
            LogUtil.LogE(TAG + " RSAEncode error", e);
            return "";
        }
    }

    /**
     * @param base64PublicKey the app key
     * @param base64Cipher    one block encrypted with the private key, as Base64
     * @return the decrypted text, or "" on failure
     */
    public static String RSAShortDecode(String base64PublicKey, String base64Cipher) {
        if (StringUtil.isEmpty(base64PublicKey) || StringUtil.isEmpty(base64Cipher)) {
            LogUtil.LogE(TAG + " RSAShortDecode params error");
            return "";
        }
        try {
            RSAPublicKey key = getPublicKey(base64PublicKey);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key);
            return new String(cipher.doFinal(Base64.decode(base64Cipher.trim())), StandardCharsets.UTF_8);
        } catch (Exception e) {
            LogUtil.LogE(TAG + " RSAShortDecode error", e);
            return "";
        }
    }

    /**
     * The text with the current time appended: text + "|" + Unix seconds.
     */
    public static String getPasswordWithTime(String text) {
        return StringUtil.formatString(text) + TIME_SEPARATOR + (System.currentTimeMillis() / 1000);
    }
}
