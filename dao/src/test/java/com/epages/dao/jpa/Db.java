package com.epages.dao.jpa;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * The test server, from the setting jdbc.url, and config directories for it.
 */
final class Db {
    static final String URL = System.getProperty("jdbc.url", "jdbc:mariadb://localhost:3306/test?useMysqlMetadata=true");

    private Db() {
    }

    /** Runs the statements; returns the first column of the first row that the last one gives. */
    static String sql(String... statements) throws SQLException {
        try (Connection connection = DriverManager.getConnection(URL, "root", "");
                Statement statement = connection.createStatement()) {
            String result = null;
            for (String sql : statements) {
                if (statement.execute(sql)) {
                    ResultSet rows = statement.getResultSet();
                    result = rows.next() ? rows.getString(1) : null;
                }
            }
            return result;
        }
    }

    /**
     * Makes a config directory the EPAGESJ_CONF, with a new empty database of the same name for
     * each store in its datasource.conf.
     */
    static Path conf(String... stores) throws Exception {
        Path dir = Files.createTempDirectory("conf");
        StringBuilder datasources = new StringBuilder();
        for (String store : stores) {
            sql("DROP DATABASE IF EXISTS " + store, "CREATE DATABASE " + store);
            datasources.append(store).append(".url=").append(URL.replaceFirst("/[^/?]*(\\?|$)", "/" + store + "$1"))
                    .append('\n').append(store).append(".username=root\n")
                    .append(store).append(".password=\n")
                    .append(store).append(".driverClassName=org.mariadb.jdbc.Driver\n");
        }
        Files.writeString(dir.resolve("datasource.conf"), datasources);
        System.setProperty("EPAGESJ_CONF", dir.toString());
        return dir;
    }
}
