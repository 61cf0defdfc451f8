/*
 * Wraps javax.crypto AES encryption and decryption for a transformation the caller picks, with
 * Base64 and UTF-8 helpers around the byte-level methods. It also generates AES keys and looks up
 * Signature instances. The encrypt helper turns text into UTF-8 bytes, encrypts them and
 * Base64-encodes the result without line breaks, and the decrypt helper runs those steps in
 * reverse. Cipher failures are rethrown as IllegalArgumentException.
 */
package org.quatetix.tv.support.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Crypto {

    /**
     * 算法： AES
     */
    private static final String AES_ALGORITHM = "AES";

    /**
     * AES/ECB/PKCS7Padding
     */
    public static final String AES_ECB_PKCS7Padding = "AES/ECB/PKCS7Padding";

    /**
     * AES/ECB/PKCS5Padding
     */
    public static final String AES_ECB_PKCS5Padding = "AES/ECB/PKCS5Padding";

    /**
     * AES/CBC/PKCS5Padding
     */
    public static final String AES_CBC_PKCS5Padding = "AES/CBC/PKCS5Padding";

    /**
     * AES/CBC/PKCS7Padding
     */
    public static final String AES_CBC_PKCS7Padding = "AES/CBC/PKCS7Padding";

    private static String PROVIDER_NAME = "BC";

    public static String aes_encrypt_base64_UTF8(String transformation,
                                                 String data,
                                                 byte[] key,
                                                 byte[] iv) {
        // A null data string throws NullPointerException before any cipher work starts.
        byte[] result = aes_encrypt(transformation, data.getBytes(StandardCharsets.UTF_8), key, iv);
        return Base64.encodeToString(result, Base64.NO_WRAP);
    }

    public static byte[] aes_encrypt(String transformation, byte[] data, byte[] key, byte[] iv) {
        try {
            Cipher cipher = Cipher.getInstance(transformation);
            // A null or empty iv initialises the cipher without parameters, which is the form ECB
            // transformations take. Otherwise the bytes are passed as the IV, and for AES in CBC
            // mode they must be 16 bytes.
            if (iv == null || iv.length <= 0) {
                cipher.init(Cipher.ENCRYPT_MODE,
                        new SecretKeySpec(key, AES_ALGORITHM));
            } else {
                // AES keys must be 16, 24 or 32 bytes long; any other length fails in init and
                // ends in the catch below.
                cipher.init(Cipher.ENCRYPT_MODE,
                        new SecretKeySpec(key, AES_ALGORITHM),
                        new IvParameterSpec(iv));
            }
            return cipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
            // Callers see only this message; the details of the cause are printed to stderr.
            throw new IllegalArgumentException("数据加密发生错误");
        }
    }

    public static String aes_decrypt_base64_UTF8(String transformation, String data, byte[] key, byte[] iv) {
        // Text that is not valid Base64 makes Base64.decode throw IllegalArgumentException before
        // any decryption starts.
        byte[] dataBytes = Base64.decode(data, Base64.NO_WRAP);
        byte[] result = aes_decrypt(transformation, dataBytes, key, iv);
        return new String(result, StandardCharsets.UTF_8);
    }

    public static byte[] aes_decrypt(String transformation, byte[] encryptData, byte[] key, byte[] iv) {
        try {
            Cipher cipher = Cipher.getInstance(transformation);
            SecretKeySpec sks = new SecretKeySpec(key, AES_ALGORITHM);
            if (iv == null || iv.length <= 0) {
                cipher.init(Cipher.DECRYPT_MODE, sks);
            } else {
                cipher.init(Cipher.DECRYPT_MODE, sks, new IvParameterSpec(iv));
            }
            // A wrong key or damaged data usually fails the padding check here, and the cause is
            // rethrown wrapped in the exception.
            return cipher.doFinal(encryptData);
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * 生成AES密钥
     */
    public static String genAesKey(int keyLength) throws Exception {
        // keyLength is in bits, usually 128, 192 or 256; a 128-bit key comes back as 24 Base64
        // characters.
        KeyGenerator gen = KeyGenerator.getInstance(AES_ALGORITHM);
        gen.init(keyLength);

        byte[] key = gen.generateKey().getEncoded();
        return Base64.encodeToString(key, Base64.NO_WRAP);
    }

    /**
     * 签名：根据签名算法获取签名对象
     */
    public static Signature getSignature(String algorithm) {
        try {
            return Signature.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            // An unknown algorithm becomes an unchecked exception that carries only the message.
            throw new RuntimeException(e.getMessage());
        }
    }
}
