/*
 * Checks the secret key handling first against an empty config directory, then against one that
 * defines only a JWT key.
 */
package com.epages.dao.jpa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.epages.commons.health.HealthCheck;
import com.epages.configuration.file.EPagesJDirConfiguration;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

public class SecretKeyTest {

    @Test
    public void missingKeyIsUnhealthyAndJwtKeyIsReadWhenDefined() throws Exception {
        Path conf = Files.createTempDirectory("conf");
        System.setProperty("EPAGESJ_CONF", conf.toString());
        // With no application-secret-key.conf in the directory, the check must be unhealthy with
        // exactly the message below.
        HealthCheck.Result result = new SecretKeyHealthCheck(new SecretKeyPropertyReader(new EPagesJDirConfiguration())).check();
        assertFalse(result.isHealthy());
        assertEquals("Please check that in '$EPAGESJ_CONF/application-secret-key.conf' property 'secret.key' is defined",
                result.getMessage());
        assertFalse(SecretKeyPropertyReader.isJwtSecretKeyDefined());

        Files.writeString(conf.resolve("application-secret-key.conf"), "jwt.secret.key=jwt-key\n");
        // Built only for what its constructor does: the object is dropped, and the static query
        // after it must see the newly written file.
        new SecretKeyPropertyReader(new EPagesJDirConfiguration());
        assertTrue(SecretKeyPropertyReader.isJwtSecretKeyDefined());
        // The key comes back as the UTF-8 bytes of the value after the equals sign.
        assertArrayEquals("jwt-key".getBytes(StandardCharsets.UTF_8), SecretKeyPropertyReader.getJwtSecretKey());
    }
}
