/*
 * Builds a JPA EntityManagerFactory for one persistence unit. get() combines JDBC settings looked
 * up in the injected pool configurator with profiler and schema-script settings from the injected
 * JpaConfiguration, adds the managed class list, and hands everything to
 * Persistence.createEntityManagerFactory. Both setters must be called before get(), because
 * createProperties dereferences both fields. Each call to get() builds a new factory.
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

public abstract class AbstractManagerFactoryProvider implements
        Provider<EntityManagerFactory> {
    private static final Logger log = LoggerFactory
            .getLogger(AbstractManagerFactoryProvider.class);
    public static final String MANAGED_CLASS_NAMES_KEY = "jpa.ManagedClassNames";
    private final String persistenceUnitName;
    private final Set<String> managedClassNames;
    private JpaConfiguration jpaConfig;
    private Configurator<PoolConfiguration> configurator;

    public AbstractManagerFactoryProvider(String persistenceUnitName,
            Set<String> managedClassNames) {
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
     * The unit name is both the configurator lookup key and the suffix of the script file targets.
     * For example, a create-target prefix of "/tmp/" and unit "shop" give "/tmp/shop_create".
     * Schema generation against the database is fixed to "none", while script generation follows
     * JpaConfiguration.
     */
    private Map<Object, Object> createProperties(String persistenceUnitName) {
        PoolConfiguration poolConfig = configurator.get(persistenceUnitName);
        Map<Object, Object> properties = Maps.newHashMap();
        properties.put("javax.persistence.jdbc.driver",
                poolConfig.getDriverClassName());
        properties.put("javax.persistence.jdbc.url", poolConfig.getUrl());
        properties.put("javax.persistence.jdbc.user", poolConfig.getUsername());
        properties.put("javax.persistence.jdbc.password",
                poolConfig.getPassword());
        properties.put("eclipselink.cache.shared.default", "false");
        properties.put("eclipselink.logging.logger",
                Slf4jSessionLogger.class.getName());
        properties.put("eclipselink.profiler", jpaConfig.getProfiler());
        properties
                .put("javax.persistence.schema-generation.database.action",
                        "none");
        properties.put("javax.persistence.schema-generation.scripts.action",
                jpaConfig.getSchemaGenerationScriptAction());
        properties
                .put("javax.persistence.schema-generation.scripts.create-target",
                        jpaConfig.getSchemaGenerationScriptsCreateTarget()
                                + persistenceUnitName + "_create");
        properties
                .put("javax.persistence.schema-generation.scripts.drop-target",
                        jpaConfig.getSchemaGenerationScriptsDropTarget()
                                + persistenceUnitName + "_drop");
        // Makes EclipseLink end each generated DDL statement with a terminator, so the written
        // create and drop scripts can be run as is.
        properties.put("eclipselink.ddlgen-terminate-statements", "true");
        return properties;
    }

    @Override
    public EntityManagerFactory get() {
        Map<Object, Object> properties = createProperties(persistenceUnitName);
        // The list is stored under the custom key next to the standard properties. It is a fresh
        // copy, so the injected set is not modified.
        properties.put(MANAGED_CLASS_NAMES_KEY,
                addCommonConverters(managedClassNames));
        EntityManagerFactory entityManagerFactory = Persistence
                .createEntityManagerFactory(persistenceUnitName, properties);
        log.info("cretated {}", entityManagerFactory);
        return entityManagerFactory;
    }

    /**
     * Copies the set in its iteration order, then appends the three converter class names.
     * Duplicates are not filtered, so a converter already in the set appears twice. An empty set
     * yields just the three converters.
     */
    private List<String> addCommonConverters(Set<String> managedClassNames) {
        List<String> results = Lists.newArrayList(managedClassNames);
        results.add(JodaDateTimeConverter.class.getName());
        results.add(GUIDConverter.class.getName());
        results.add(CryptoConverter.class.getName());
        return results;
    }
}
