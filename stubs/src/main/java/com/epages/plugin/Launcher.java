package com.epages.plugin;

import com.epages.commons.health.HealthCheck;
import com.epages.configuration.file.EPagesJDirConfiguration;
import com.epages.datasource.Configurator;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Module;
import com.google.inject.TypeLiteral;
import com.google.inject.servlet.GuiceFilter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.Properties;

import javax.annotation.Priority;
import javax.servlet.DispatcherType;

import org.apache.tomcat.jdbc.pool.DataSourceFactory;
import org.apache.tomcat.jdbc.pool.PoolConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;

/**
 * Stand-in for the platform that hosts the plugins. Takes plugin class names, makes one injector
 * with them, runs the health checks and serves HTTP through GuiceFilter on the port that the
 * system property "port" names (8080 by default). The config directory is EPAGESJ_CONF.
 */
public final class Launcher {

    private Launcher() {
    }

    public static void main(String[] args) throws Exception {
        Injector injector = createInjector(args);
        for (HealthCheck check : healthChecks(injector)) {
            HealthCheck.Result result = check.check();
            System.out.println(check.getName() + ": " + (result.isHealthy() ? "healthy" : "unhealthy") + ", "
                    + result.getMessage());
        }
        serve(injector, Integer.getInteger("port", 8080)).join();
    }

    /**
     * Makes the plugins, which runs their static blocks, then the injector. Each data source's pool
     * is read from the lines "name.key=value" of datasource.conf in the config directory.
     */
    public static Injector createInjector(String... pluginClassNames) throws ReflectiveOperationException {
        List<Module> modules = new ArrayList<>();
        for (String name : pluginClassNames) {
            modules.add((Module) Class.forName(name).getConstructor().newInstance());
        }
        Properties all = AbstractPlugin.load(new Properties(),
                new File(new EPagesJDirConfiguration().getConfigDir(), "datasource.conf"));
        Configurator<PoolConfiguration> pools = name -> {
            Properties pool = new Properties();
            for (String key : all.stringPropertyNames()) {
                if (key.startsWith(name + ".")) {
                    pool.setProperty(key.substring(name.length() + 1), all.getProperty(key));
                }
            }
            return DataSourceFactory.parsePoolProperties(pool);
        };
        modules.add(binder -> binder.bind(new TypeLiteral<Configurator<PoolConfiguration>>() {
        }).toInstance(pools));
        return Guice.createInjector(modules);
    }

    /**
     * The health checks named in the META-INF/services/com.epages.commons.health.HealthCheck
     * resources, taken from the injector, in @Priority order.
     */
    public static List<HealthCheck> healthChecks(Injector injector) throws IOException, ClassNotFoundException {
        List<HealthCheck> checks = new ArrayList<>();
        ClassLoader loader = Launcher.class.getClassLoader();
        for (URL list : Collections.list(loader.getResources("META-INF/services/" + HealthCheck.class.getName()))) {
            try (InputStream input = list.openStream()) {
                for (String name : new String(input.readAllBytes(), StandardCharsets.UTF_8).trim().split("\\s+")) {
                    checks.add((HealthCheck) injector.getInstance(Class.forName(name, true, loader)));
                }
            }
        }
        checks.sort(Comparator.comparingInt(check -> check.getClass().getAnnotation(Priority.class).value()));
        return checks;
    }

    /** Starts serving every request through GuiceFilter, so the plugins' ServletModules apply. */
    public static Server serve(Injector injector, int port) throws Exception {
        Server server = new Server(port);
        new ServletContextHandler(server, "/").addFilter(new FilterHolder(injector.getInstance(GuiceFilter.class)),
                "/*", EnumSet.of(DispatcherType.REQUEST));
        server.start();
        return server;
    }
}
