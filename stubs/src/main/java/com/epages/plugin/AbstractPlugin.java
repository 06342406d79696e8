package com.epages.plugin;

import com.epages.configuration.file.EPagesJDirConfiguration;
import com.google.inject.AbstractModule;
import com.google.inject.name.Names;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * Stand-in for the platform's plugin base: a Guice module that can bind its default settings.
 */
public abstract class AbstractPlugin extends AbstractModule {

    /**
     * Binds each key of the classpath properties file as a @Named constant. A file of the same name
     * in the config directory overrides its keys.
     */
    protected void bindToDefaultConfig(String resource) {
        Properties properties = new Properties();
        try (InputStream input = getClass().getClassLoader().getResourceAsStream(resource)) {
            properties.load(input);
        }
        catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        File override = new File(new EPagesJDirConfiguration().getConfigDir(), new File(resource).getName());
        Names.bindProperties(binder(), load(properties, override));
    }

    /** Adds the keys of the file, where there is one, to the properties. */
    static Properties load(Properties properties, File file) {
        if (file.isFile()) {
            try (InputStream input = new FileInputStream(file)) {
                properties.load(input);
            }
            catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return properties;
    }
}
