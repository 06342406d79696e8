/*
 * Builds an EclipseLink EntityManagerFactory from a list of class names given in the properties
 * map. When the map is null or lacks the key, the call goes on unchanged to EclipseLink's own
 * lookup. Otherwise an SEPersistenceUnitInfo is filled by hand and passed to the container
 * creation path with the same properties.
 */
package com.epages.dao.jpa;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import javax.persistence.EntityManagerFactory;
import javax.persistence.spi.PersistenceUnitTransactionType;

import org.eclipse.persistence.internal.jpa.deployment.SEPersistenceUnitInfo;
import org.eclipse.persistence.jpa.PersistenceProvider;

/**
 * Builds a persistence unit, with no persistence.xml, of the class names passed under
 * MANAGED_CLASS_NAMES_KEY. Other units are left to EclipseLink.
 */
public class ManagedClassesPersistenceProvider extends PersistenceProvider {

    @Override
    @SuppressWarnings({"rawtypes", "unchecked"})
    public EntityManagerFactory createEntityManagerFactory(String emName, Map properties) {
        if (properties == null || !properties.containsKey(AbstractEntityManagerFactoryProvider.MANAGED_CLASS_NAMES_KEY)) {
            return super.createEntityManagerFactory(emName, properties);
        }
        SEPersistenceUnitInfo info = new SEPersistenceUnitInfo();
        info.setPersistenceUnitName(emName);
        // The value is copied into a new list; a value that is not a Collection makes this cast
        // throw ClassCastException.
        info.setManagedClassNames(new ArrayList<>(
                (Collection<String>) properties.get(AbstractEntityManagerFactoryProvider.MANAGED_CLASS_NAMES_KEY)));
        // Only the listed classes are managed, even if other annotated entities sit under the root
        // URL.
        info.setExcludeUnlistedClasses(true);
        // RESOURCE_LOCAL means the unit manages its own transactions, with no JTA.
        info.setTransactionType(PersistenceUnitTransactionType.RESOURCE_LOCAL);
        info.setClassLoader(Thread.currentThread().getContextClassLoader());
        // The root is the jar or directory holding this class.
        info.setPersistenceUnitRootUrl(getClass().getProtectionDomain().getCodeSource().getLocation());
        return createContainerEntityManagerFactory(info, properties);
    }
}
