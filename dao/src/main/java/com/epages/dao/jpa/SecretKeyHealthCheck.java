/*
 * Reports whether the CryptoConverter encryption key can be set. The key is read once from the
 * reader at construction. Each check() passes it to CryptoConverter.setSecretKey and maps true to
 * healthy and false to an unhealthy result naming the expected configuration property.
 */
package com.epages.dao.jpa;

import com.epages.commons.health.HealthCheck;

import javax.annotation.Priority;
import javax.inject.Inject;

@Priority(1000)
final class SecretKeyHealthCheck implements HealthCheck {
    private final String secretKey;

    @Inject
    public SecretKeyHealthCheck(SecretKeyPropertyReader reader) {
        this.secretKey = reader.getSecretKey();
    }

    @Override
    public String getName() {
        return "EPagesj Encryption Service";
    }

    @Override
    public Result check() {
        if (CryptoConverter.setSecretKey(secretKey)) {
            return Result.healthy("OK, secret key set");
        } else {
            return Result
                    .unhealthy("Please check that in '$EPAGESJ_CONF/application-secret-key.conf' property 'secret.key' is defined");
        }
    }
}
