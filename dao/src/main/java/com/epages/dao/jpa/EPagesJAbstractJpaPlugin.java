/*
 * Gives plugins a base for binding JPA entity classes to the "epagesj" persistence unit under the
 * EPagesj qualifier. When the class is initialized, the static block registers that unit's factory
 * provider and its Flyway store name. Subclasses then call bindJpaManagedClasses to add their
 * entities and expose an EPagesj-qualified JpaRepositoryFactory.
 */
package com.epages.dao.jpa;

import com.epages.plugin.EPagesj;
import com.google.inject.Scopes;

import java.util.Set;

import javax.inject.Inject;

import org.apache.onami.persist.PersistenceModule;
import org.springframework.data.jpa.repository.support.JpaRepositoryFactory;

public abstract class EPagesJAbstractJpaPlugin extends AbstractJpaPlugin {
    static final String PERSISTENCE_UNIT_NAME = "epagesj";
    static {
        addPersistanceUnit(EPagesj.class,
                EPagesJManagerFactoryProvider.class);
        addStorenameToFlyway(PERSISTENCE_UNIT_NAME);
    }

    /**
     * Takes the EPagesj-qualified set of managed class names from injection and passes it, with
     * the fixed unit name "epagesj", to the base provider.
     */
    public static final class EPagesJManagerFactoryProvider extends
            AbstractEntityManagerFactoryProvider {
        @Inject
        public EPagesJManagerFactoryProvider(
                @EPagesj Set<String> managedClassNames) {
            super(PERSISTENCE_UNIT_NAME, managedClassNames);
        }
    }

    @Override
    protected PersistenceModule create() {
        // This always throws, so subclasses register entities through bindJpaManagedClasses
        // instead.
        throw new UnsupportedOperationException("keep off!");
    }

    protected void bindJpaManagedClasses(Class<?>... entities) {
        super.bindToJPAEntity(EPagesj.class, entities);
        // A singleton ensures every EPagesj-qualified JpaRepositoryFactory comes from one provider
        // instance.
        bind(JpaEPagesJRepositoryFactoryProvider.class).in(Scopes.SINGLETON);
        bind(JpaRepositoryFactory.class).annotatedWith(EPagesj.class)
                .toProvider(JpaEPagesJRepositoryFactoryProvider.class);
    }
}
