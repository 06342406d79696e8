/*
 * Installs the shared JPA setup into Guice. configure binds JpaConfiguration and installs one
 * PersistenceModule that binds a container-managed persistence unit for each qualifier and
 * provider pair in AbstractJpaPlugin.PERSISTENCE_UNITS. It also sends servlet requests through
 * PersistenceFilter and loads defaults from conf/jpa.conf. provideFlyways builds a Flyway for each
 * name in AbstractJpaPlugin.FLYWAY_STORE_NAMES. Both registries are read only once, when the
 * bindings are configured or the singleton is first provided, so entries added after that are not
 * picked up.
 */
package com.epages.dao.jpa;

import com.epages.datasource.Configurator;
import com.epages.plugin.AbstractPlugin;
import com.google.inject.Provides;
import com.google.inject.servlet.ServletModule;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Singleton;

import org.apache.onami.persist.PersistenceFilter;
import org.apache.onami.persist.PersistenceModule;
import org.apache.tomcat.jdbc.pool.DataSource;
import org.apache.tomcat.jdbc.pool.PoolConfiguration;
import org.flywaydb.core.Flyway;

public class JpaPlugin extends AbstractPlugin {
    @Override
    protected void configure() {
        bind(JpaConfiguration.class).to(JpaConfigurationImpl.class);
        // One module for the units that all plugins recorded; it also binds PersistenceFilter.
        install(new PersistenceModule() {
            @Override
            protected void configurePersistence() {
                AbstractJpaPlugin.PERSISTENCE_UNITS.forEach((qualifier, factoryProvider) ->
                        bindContainerManagedPersistenceUnitProvidedBy(factoryProvider).annotatedWith(qualifier));
            }
        });
        install(new ServletModule() {
            protected void configureServlets() {
                // Every request path passes through the persistence filter.
                filter("/*").through(PersistenceFilter.class);
            }
        });
        bindToDefaultConfig("conf/jpa.conf");
    }

    @Provides
    @Singleton
    List<Flyway> provideFlyways(Configurator<PoolConfiguration> poolConfigurator) {
        List<Flyway> flyways = new ArrayList<>();
        // Each store name selects both its pool configuration, which gives a new DataSource per
        // store, and its migration folder. For example, store "epagesj" reads its scripts from
        // db/migration/epagesj.
        for (String storeName : AbstractJpaPlugin.FLYWAY_STORE_NAMES) {
            Flyway flyway = new Flyway();
            flyway.setDataSource(new DataSource(poolConfigurator.get(storeName)));
            flyway.setLocations("db/migration/" + storeName);
            flyways.add(flyway);
        }
        return flyways;
    }
}
