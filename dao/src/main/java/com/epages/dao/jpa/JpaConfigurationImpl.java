/*
 * Exposes four JPA settings, each filled by Guice field injection from the @Named string constant
 * of the same key.
 */
package com.epages.dao.jpa;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * The JPA settings from conf/jpa.conf.
 */
final class JpaConfigurationImpl implements JpaConfiguration {
    /**
     * Guice sets these fields after construction; an unbound key makes creating the injector fail
     * instead of leaving null.
     */
    @Inject
    @Named("jpa.profiler")
    private String profiler;
    @Inject
    @Named("jpa.schemaGeneration.scriptAction")
    private String scriptAction;
    @Inject
    @Named("jpa.schemaGeneration.scriptsCreateTarget")
    private String scriptsCreateTarget;
    @Inject
    @Named("jpa.schemaGeneration.scriptsDropTarget")
    private String scriptsDropTarget;

    @Override
    public String getProfiler() {
        return profiler;
    }

    @Override
    public String getSchemaGenerationScriptAction() {
        return scriptAction;
    }

    @Override
    public String getSchemaGenerationScriptsCreateTarget() {
        return scriptsCreateTarget;
    }

    @Override
    public String getSchemaGenerationScriptsDropTarget() {
        return scriptsDropTarget;
    }
}
