package com.epages.dao.flyway;

import com.epages.commons.health.HealthCheck;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import javax.annotation.Priority;
import javax.inject.Inject;
import javax.inject.Provider;

import org.flywaydb.core.Flyway;
import org.flywaydb.core.api.FlywayException;
import org.flywaydb.core.api.MigrationInfo;
import org.flywaydb.core.api.callback.FlywayCallback;
import org.flywaydb.core.internal.dbsupport.FlywaySqlScriptException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs Flyway migrate on every datastore in the list and reports healthy only when every one of
 * them succeeds.
 */
@Priority(1000)
final class SchemaMigrationHealthCheck implements HealthCheck {
    private static final Logger log = LoggerFactory
            .getLogger(SchemaMigrationHealthCheck.class);
    private final Provider<List<Flyway>> flywayProvider;

    @Inject
    public SchemaMigrationHealthCheck(Provider<List<Flyway>> flywayProvider) {
        this.flywayProvider = flywayProvider;
    }

    @Override
    public String getName() {
        return "EPagesj Stores Flyway Migration Service";
    }

    @Override
    public Result check() {
        List<Flyway> flyways = flywayProvider.get();
        int okCounter = 0;
        for (Flyway flyway : flyways) {
            try {
                // The callback must be set before migrate() so that its beforeMigrate step runs in
                // this same run.
                flyway.setCallbacks(FLYWAY_CALLBACK_INNODB);
                // This applies pending migrations rather than only inspecting them. It returns the
                // number applied, which is 0 when the schema is already current.
                int migrations = flyway.migrate();
                ++okCounter;
                log.info("OK. Applied {} migrations", migrations);
            } catch (FlywaySqlScriptException fse) {
                log.error("sqlScript error please fix it!", fse);
            } catch (FlywayException fe) {
                log.error("flyway migration failure", fe);
            }
        }
        // An empty list gives 0 == 0 and counts as healthy.
        if (flyways.size() == okCounter) {
            return Result.healthy("OK, checked %d datastore(s)", okCounter);
        } else {
            return Result.unhealthy("%d migration(s) failed",
                    flyways.size() - okCounter);
        }
    }

    /**
     * Only beforeMigrate does anything. The other hooks are empty because the interface requires
     * all of them.
     */
    private static final FlywayCallback FLYWAY_CALLBACK_INNODB = new FlywayCallback() {
        public void beforeValidate(Connection connection) {
        }

        public void beforeRepair(Connection connection) {
        }

        // Make sure every flyway migration is using Innodb
        public void beforeMigrate(Connection connection) {
            try {
                connection.prepareStatement("SET storage_engine=InnoDB")
                        .execute();
            } catch (SQLException e) {
                // The failure is only logged, so the migration still runs with the session's
                // existing engine setting.
                log.error("failed to set innodb into session", e);
            }
        }

        public void beforeInit(Connection connection) {
        }

        public void beforeInfo(Connection connection) {
        }

        public void beforeEachMigrate(Connection connection, MigrationInfo info) {
        }

        public void beforeClean(Connection connection) {
        }

        public void beforeBaseline(Connection connection) {
        }

        public void afterValidate(Connection connection) {
        }

        public void afterRepair(Connection connection) {
        }

        public void afterMigrate(Connection connection) {
        }

        public void afterInit(Connection connection) {
        }

        public void afterInfo(Connection connection) {
        }

        public void afterEachMigrate(Connection connection, MigrationInfo info) {
        }

        public void afterClean(Connection connection) {
        }

        public void afterBaseline(Connection connection) {
        }
    };
}
