package com.epages.dao.jpa;

import com.epages.plugin.AbstractPlugin;
import com.google.inject.servlet.ServletModule;

import org.apache.onami.persist.PersistenceFilter;

public class JpaPlugin extends AbstractPlugin {
    @Override
    protected void configure() {
        bind(JpaConfiguration.class).to(JpaConfigutationImpl.class);
        install(new ServletModule() {
            protected void configureServlets() {
                // Every request path passes through the persistence filter.
                filter("/*").through(PersistenceFilter.class);
            }
        });
        bindToDefaultConfig("conf/jpa.conf");
    }
}
