package com.epages.configuration.file;

import java.io.File;

/**
 * Stand-in for the platform's configuration directory: the one that EPAGESJ_CONF names, as a
 * system property or else as an environment variable.
 */
public class EPagesJDirConfiguration {

    public File getConfigDir() {
        return new File(System.getProperty("EPAGESJ_CONF", System.getenv("EPAGESJ_CONF")));
    }
}
