package com.epages.dao.jpa;

import com.epages.plugin.EPagesj;

import javax.inject.Inject;
import javax.inject.Provider;

import org.apache.onami.persist.EntityManagerProvider;
import org.springframework.data.jpa.repository.support.JpaRepositoryFactory;

/**
 * A repository factory over the EntityManager of the current unit of work of the epagesj unit.
 */
final class JpaEPagesJRepositoryFactoryProvider implements Provider<JpaRepositoryFactory> {
    private final EntityManagerProvider entityManagerProvider;

    @Inject
    JpaEPagesJRepositoryFactoryProvider(@EPagesj EntityManagerProvider entityManagerProvider) {
        this.entityManagerProvider = entityManagerProvider;
    }

    @Override
    public JpaRepositoryFactory get() {
        return new JpaRepositoryFactory(entityManagerProvider.get());
    }
}
