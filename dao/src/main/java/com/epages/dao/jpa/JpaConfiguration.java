package com.epages.dao.jpa;

/**
 * The JPA settings that every persistence unit's EntityManagerFactory is built with.
 */
public interface JpaConfiguration {

    String getProfiler();

    String getSchemaGenerationScriptAction();

    String getSchemaGenerationScriptsCreateTarget();

    String getSchemaGenerationScriptsDropTarget();
}
