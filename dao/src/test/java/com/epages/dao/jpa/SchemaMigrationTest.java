/*
 * Checks that the migration health check migrates only the recorded stores and can run again
 * without change. It also checks that one failing store is counted while the stores after it still
 * migrate.
 */
package com.epages.dao.jpa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.epages.commons.health.HealthCheck;
import com.epages.plugin.Launcher;

import org.junit.Test;

/**
 * The Flyway stores that plugins record, migrated by the health check through JpaPlugin.
 */
public class SchemaMigrationTest {

    @Test
    public void migratesEachStoreOnceAndCountsTheFailedOnes() throws Exception {
        // Recreates all four databases empty; which of them get migrated depends on the names
        // recorded next.
        Db.conf("flyway_a", "flyway_b", "flyway_broken", "flyway_c");
        AbstractJpaPlugin.addStorenameToFlyway("flyway_a");
        AbstractJpaPlugin.addStorenameToFlyway("flyway_b");
        HealthCheck check = migrationCheck();
        // The second run must also be healthy; the single row counted below in flyway_b.t shows
        // its data migration ran once, not twice.
        for (int run = 0; run < 2; run++) {
            HealthCheck.Result result = check.check();
            assertTrue(result.isHealthy());
            assertEquals("OK, checked 2 datastore(s)", result.getMessage());
        }
        assertEquals("1", Db.sql("SELECT COUNT(*) FROM flyway_b.t"));

        // The recorded names are static and accumulate, so this check covers all four stores: 4
        // stores with 3 succeeding gives "1 migration(s) failed".
        AbstractJpaPlugin.addStorenameToFlyway("flyway_broken");
        AbstractJpaPlugin.addStorenameToFlyway("flyway_c");
        HealthCheck.Result result = migrationCheck().check();
        assertFalse(result.isHealthy());
        assertEquals("1 migration(s) failed", result.getMessage());
        // flyway_c is recorded after flyway_broken, so its row shows that the loop went on past
        // the failure.
        assertEquals("1", Db.sql("SELECT COUNT(*) FROM flyway_c.t"));
    }

    private static HealthCheck migrationCheck() throws Exception {
        // Builds a new injector with only JpaPlugin on each call and returns the migration check
        // from it.
        for (HealthCheck check : Launcher.healthChecks(Launcher.createInjector(JpaPlugin.class.getName()))) {
            if (check.getName().equals("EPagesj Stores Flyway Migration Service")) {
                return check;
            }
        }
        throw new AssertionError("the migration check is not listed");
    }
}
