/*
 * Reads a properties file from the configured directory once, at construction. It keeps the secret
 * key per instance, defaulting to an empty string, and the JWT key as UTF-8 bytes in a static
 * field. Because that field is static, each new instance overwrites it for all callers, even with
 * null. The static getters report null and false until an instance has been built from a file that
 * has the property.
 */
package com.epages.dao.jpa;

import com.epages.configuration.file.EPagesJDirConfiguration;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SecretKeyPropertyReader {
    private static final Logger log = LoggerFactory.getLogger(SecretKeyPropertyReader.class);

    private static final String FILENAME = "application-secret-key.conf";
    private final String secretKey;
    private static byte[] jwtSecretKey;


    @Inject
    public SecretKeyPropertyReader(EPagesJDirConfiguration dirConfig) {
        final Properties props = new Properties();
        File secretKeyFile = new File(dirConfig.getConfigDir(), FILENAME);
        // A missing or unreadable file is only logged; props then stays empty or partial, and the
        // defaults below apply.
        try (InputStream input = new FileInputStream(secretKeyFile)) {
            props.load(input);
        }
        catch (IOException e) {
            log.warn("cannot read {}: {}", secretKeyFile.getAbsolutePath(), e.getMessage());
        }
        secretKey = props.getProperty("secret.key", "");
        jwtSecretKey = props.getProperty("jwt.secret.key") != null ? props.getProperty("jwt.secret.key").getBytes(StandardCharsets.UTF_8) : null;

    }

    public String getSecretKey() {
        return secretKey;
    }

    public static byte[] getJwtSecretKey() {
        return jwtSecretKey;
    }

    /**
     * True whenever jwt.secret.key was present in the last file read, even if its value was empty.
     */
    public static boolean isJwtSecretKeyDefined() {
        return jwtSecretKey != null ? true : false;
    }
}
