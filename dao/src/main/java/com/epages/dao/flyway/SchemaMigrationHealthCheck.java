/*
 * Migrates every Flyway instance that the provider returns and reports healthy only when all of
 * them succeed. Each check asks the provider for the list again, puts the shared InnoDB callback
 * on each instance, runs migrate and counts the successes. A FlywayException, including its script
 * subclass, is logged and counted as a failure, and the loop moves on. Any other exception is not
 * caught and ends the check. The callback's beforeMigrate runs on Flyway's migration connection,
 * so the engine it sets applies to that session's CREATE TABLE statements that name no ENGINE.
 */
package com.epages.dao.flyway;

import java.sql.Connection;
import java.sql.PreparedStatement;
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
 * Each Flyway instance is migrated on its own, so a failure in one never stops the others from
 * being attempted.
 */
@Priority(1000)
final class SchemaMigrationHealthCheck implements com.epages.commons.health.HealthCheck {

    private static final Logger log = LoggerFactory.getLogger(SchemaMigrationHealthCheck.class);
    /**
     * Called once per check, so each check migrates whatever list the provider gives at that
     * moment.
     */
    private final Provider<List<Flyway>> flywayProvider;

    /**
     * Only beforeMigrate does work; every other hook is a no-op.
     */
    private static final FlywayCallback FLYWAY_CALLBACK_INNODB = new FlywayCallback() {

        @Override
        public void beforeValidate(Connection connection) {
        }

        @Override
        public void beforeRepair(Connection connection) {
        }

        @Override
        public void beforeMigrate(Connection connection) {
            // Try-with-resources closes this statement before the catch block runs, so at most one
            // statement is open on the connection at a time.
            try (PreparedStatement statement = connection.prepareStatement("SET storage_engine=InnoDB")) {
                // The older variable name is tried first; if the server rejects it, the newer name
                // is tried.
                statement.execute();
            }
            catch (SQLException e) {
                // Reached only when the first SET throws, for example on a server that no longer
                // knows storage_engine.
                try (PreparedStatement statement = connection.prepareStatement("SET default_storage_engine=InnoDB")) {
                    statement.execute();
                }
                catch (SQLException ex) {
                    // Both failures are chained and logged, and migration then goes ahead with the
                    // session's default storage engine.
                    e.setNextException(ex);
                    log.error("failed to set innodb into session", e);
                }
            }
        }

        @Override
        public void beforeInit(Connection connection) {
        }

        @Override
        public void beforeInfo(Connection connection) {
        }

        @Override
        public void beforeEachMigrate(Connection connection, MigrationInfo info) {
        }

        @Override
        public void beforeClean(Connection connection) {
        }

        @Override
        public void beforeBaseline(Connection connection) {
        }

        @Override
        public void afterValidate(Connection connection) {
        }

        @Override
        public void afterRepair(Connection connection) {
        }

        @Override
        public void afterMigrate(Connection connection) {
        }

        @Override
        public void afterInit(Connection connection) {
        }

        @Override
        public void afterInfo(Connection connection) {
        }

        @Override
        public void afterEachMigrate(Connection connection, MigrationInfo info) {
        }

        @Override
        public void afterClean(Connection connection) {
        }

        @Override
        public void afterBaseline(Connection connection) {
        }
    };

    @Inject
    public SchemaMigrationHealthCheck(Provider<List<Flyway>> flywayProvider) {
        // Field holds the provider itself rather than a list, so the list is not fixed when the
        // check is constructed.
        this.flywayProvider = flywayProvider;
    }

    @Override
    public String getName() {
        // SchemaMigrationTest finds this check by this exact string, so renaming it breaks that
        // lookup.
        return "EPagesj Stores Flyway Migration Service";
    }

    @Override
    public com.epages.commons.health.HealthCheck.Result check() {
        List<Flyway> flyways = flywayProvider.get();
        // Counts only instances whose migrate returned without a FlywayException; the failure
        // count is derived from it at the end.
        int okCounter = 0;

        for (Flyway flyway : flyways) {
            try {
                // This replaces any callbacks already on the instance, on every check.
                flyway.setCallbacks(FLYWAY_CALLBACK_INNODB);
                // Returns the number of migrations applied; 0 when the schema is already current,
                // which still counts as a success.
                int migrated = flyway.migrate();
                okCounter++;
                log.info("OK. Applied {} migrations", migrated);
            }
            catch (FlywaySqlScriptException fse) {
                log.error("sqlScript error please fix it!", fse);
            }
            catch (FlywayException fe) {
                log.error("flyway migration failure", fe);
            }
        }
        // An empty list gives 0 == 0, so with no datastores the check is healthy with "OK, checked
        // 0 datastore(s)".
        if (flyways.size() == okCounter) {
            return com.epages.commons.health.HealthCheck.Result.healthy("OK, checked %d datastore(s)", okCounter);
        }
        // Example: with 3 datastores and 2 succeeding, this reports "1 migration(s) failed".
        return com.epages.commons.health.HealthCheck.Result.unhealthy("%d migration(s) failed", flyways.size() - okCounter);
    }
}
