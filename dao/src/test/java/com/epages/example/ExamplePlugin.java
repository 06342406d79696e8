package com.epages.example;

import com.epages.dao.jpa.EPagesJAbstractJpaPlugin;
import com.google.inject.servlet.ServletModule;

/**
 * An example caller: one entity in the epagesj unit, served at /items.
 */
public class ExamplePlugin extends EPagesJAbstractJpaPlugin {
    @Override
    protected void configure() {
        bindJpaManagedClasses(Item.class);
        install(new ServletModule() {
            @Override
            protected void configureServlets() {
                serve("/items").with(ItemServlet.class);
            }
        });
    }
}
