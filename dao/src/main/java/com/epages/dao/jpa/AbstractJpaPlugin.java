package com.epages.dao.jpa;

import com.epages.plugin.AbstractPlugin;
import com.google.inject.multibindings.Multibinder;

import java.lang.annotation.Annotation;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.inject.Provider;
import javax.persistence.EntityManagerFactory;

import org.apache.onami.persist.PersistenceModule;

/**
 * A plugin with persistence units. Plugins record their units and Flyway stores from their static
 * blocks, before the injector is made; JpaPlugin binds them all.
 */
public abstract class AbstractJpaPlugin extends AbstractPlugin {
    static final Map<Class<? extends Annotation>, Class<? extends Provider<EntityManagerFactory>>> PERSISTENCE_UNITS = new LinkedHashMap<>();
    static final Set<String> FLYWAY_STORE_NAMES = new LinkedHashSet<>();

    protected static void addPersistanceUnit(Class<? extends Annotation> qualifier,
            Class<? extends Provider<EntityManagerFactory>> factoryProvider) {
        PERSISTENCE_UNITS.put(qualifier, factoryProvider);
    }

    /** Flyway migrates the store from db/migration/&lt;store&gt; on the classpath. */
    protected static void addStorenameToFlyway(String storeName) {
        FLYWAY_STORE_NAMES.add(storeName);
    }

    protected abstract PersistenceModule create();

    @Override
    protected void configure() {
        install(create());
    }

    /** Adds the entities' class names to the Set&lt;String&gt; bound with the qualifier. */
    protected void bindToJPAEntity(Class<? extends Annotation> qualifier, Class<?>... entities) {
        Multibinder<String> managedClassNames = Multibinder.newSetBinder(binder(), String.class, qualifier);
        for (Class<?> entity : entities) {
            managedClassNames.addBinding().toInstance(entity.getName());
        }
    }
}
