package com.epages.dao.jpa;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

/**
 * Encrypts the String fields that name it in @Convert with AES under the secret key, Base64 in the
 * column, and decrypts them on read.
 */
@Converter
public class CryptoConverter implements AttributeConverter<String, String> {
    private static volatile SecretKeySpec key;

    /** Takes the key unless it is null or empty; the AES key is the SHA-256 of its bytes. */
    public static boolean setSecretKey(String secretKey) {
        if (secretKey == null || secretKey.isEmpty()) {
            return false;
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(secretKey.getBytes(StandardCharsets.UTF_8));
            key = new SecretKeySpec(digest, "AES");
        }
        catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        return true;
    }

    @Override
    public String convertToDatabaseColumn(String attribute) {
        return attribute == null ? null
                : Base64.getEncoder().encodeToString(crypt(Cipher.ENCRYPT_MODE, attribute.getBytes(StandardCharsets.UTF_8)));
    }

    @Override
    public String convertToEntityAttribute(String dbData) {
        return dbData == null ? null
                : new String(crypt(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(dbData)), StandardCharsets.UTF_8);
    }

    private static byte[] crypt(int mode, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(mode, key);
            return cipher.doFinal(data);
        }
        catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
