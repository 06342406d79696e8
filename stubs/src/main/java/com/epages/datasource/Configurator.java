package com.epages.datasource;

/**
 * Stand-in for the platform's source of named settings, such as one data source's pool.
 */
public interface Configurator<T> {

    T get(String name);
}
