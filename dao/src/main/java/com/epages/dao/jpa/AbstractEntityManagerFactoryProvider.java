/*
 * Builds a JPA EntityManagerFactory for one persistence unit. JDBC settings come from a pool
 * configuration looked up by the unit's name, and EclipseLink and schema-generation settings come
 * from the injected JpaConfiguration. Both injected setters must have run before get(), because
 * createProperties reads both fields. Each get() call builds a fresh property map, adds the
 * managed class names plus four converter classes, and asks Persistence for a new factory.
 */
package com.epages.dao.jpa;

import com.epages.datasource.Configurator;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import org.apache.tomcat.jdbc.pool.PoolConfiguration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractEntityManagerFactoryProvider implements Provider<EntityManagerFactory> {
    private static final Logger log = LoggerFactory.getLogger(AbstractEntityManagerFactoryProvider.class);

    /**
     * Key under which get() hands the provider the list of managed class names, including the
     * added converters.
     */
    public static final String MANAGED_CLASS_NAMES_KEY = "jpa.ManagedClassNames";

    private final String persistenceUnitName;
    private final Set<String> managedClassNames;
    private JpaConfiguration jpaConfig;
    private Configurator<PoolConfiguration> configurator;

    public AbstractEntityManagerFactoryProvider(String persistenceUnitName, Set<String> managedClassNames) {
        this.persistenceUnitName = persistenceUnitName;
        this.managedClassNames = managedClassNames;
    }

    @Inject
    public void setJpaConfiguration(JpaConfiguration jpaConfig) {
        this.jpaConfig = jpaConfig;
    }

    @Inject
    public void setPoolConfigurator(Configurator<PoolConfiguration> configurator) {
        this.configurator = configurator;
    }

    /**
     * The unit name selects which pool configuration supplies the driver, URL and credentials.
     */
    private Map<Object, Object> createProperties(String persistenceUnitName) {
        PoolConfiguration poolConfig = configurator.get(persistenceUnitName);

        Map<Object, Object> properties = Maps.newHashMap();
        properties.put("javax.persistence.jdbc.driver", poolConfig.getDriverClassName());
        properties.put("javax.persistence.jdbc.url", poolConfig.getUrl());
        properties.put("javax.persistence.jdbc.user", poolConfig.getUsername());
        properties.put("javax.persistence.jdbc.password", poolConfig.getPassword());
        // Turns off EclipseLink's shared cache as the default for all entities.
        properties.put("eclipselink.cache.shared.default", "false");
        properties.put("eclipselink.logging.logger", Slf4jSessionLogger.class.getName());
        properties.put("eclipselink.profiler", jpaConfig.getProfiler());
        // ddl schema generation
        properties.put("javax.persistence.schema-generation.database.action", "none");
        properties.put("javax.persistence.schema-generation.scripts.action", jpaConfig.getSchemaGenerationScriptAction());
        // The target is the configured prefix plus the unit name plus a suffix; for example,
        // prefix "ddl/" and unit "shop" give "ddl/shop_create", and the drop target below gives
        // "ddl/shop_drop".
        properties.put("javax.persistence.schema-generation.scripts.create-target", jpaConfig.getSchemaGenerationScriptsCreateTarget() + persistenceUnitName + "_create");
        properties.put("javax.persistence.schema-generation.scripts.drop-target", jpaConfig.getSchemaGenerationScriptsDropTarget() + persistenceUnitName + "_drop");

        // Makes generated DDL end each statement with a terminator so the script files can be run
        // as they are.
        properties.put("eclipselink.ddlgen-terminate-statements", "true");
        return properties;
    }

    @Override
    public EntityManagerFactory get() {
        Map<Object, Object> properties = createProperties(persistenceUnitName);
        // The value is a List rather than the constructor's Set, and createProperties never sets
        // this key, so nothing is overwritten.
        properties.put(MANAGED_CLASS_NAMES_KEY, addCommonConverters(managedClassNames));
        EntityManagerFactory entityManagerFactory = Persistence.createEntityManagerFactory(persistenceUnitName, properties);
        log.info("cretated {}", entityManagerFactory);
        return entityManagerFactory;
    }

    /**
     * Copies the set into a new list, so the field's set is left unchanged, then appends the four
     * converter names. Duplicates are not removed, so a converter already in the set appears
     * twice.
     */
    private List<String> addCommonConverters(Set<String> managedClassNames) {
        List<String> results = Lists.newArrayList(managedClassNames);
        results.add(JodaDateTimeConverter.class.getName());
        results.add(LocalDateTimeConverter.class.getName());
        results.add(GUIDConverter.class.getName());
        results.add(CryptoConverter.class.getName());
        return results;
    }
}
