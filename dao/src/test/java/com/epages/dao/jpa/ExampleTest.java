/*
 * Runs the example plugin end to end against a fresh epagesj database. It writes the config files,
 * builds the injector and requires every health check to pass. It then posts one item over HTTP
 * and reads it back. Last, it checks the raw secret column and the generated create script.
 */
package com.epages.dao.jpa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.epages.commons.health.HealthCheck;
import com.epages.example.ExamplePlugin;
import com.epages.plugin.Launcher;
import com.google.inject.Injector;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.util.UUID;

import org.eclipse.jetty.server.Server;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;

/**
 * The example plugin with JpaPlugin, as the README starts them.
 */
public class ExampleTest {

    @Test
    public void postedRowComesBackOnGetAndIsStoredEncrypted() throws Exception {
        Path conf = Db.conf("epagesj");
        Files.copy(Paths.get("src/test/conf/application-secret-key.conf"), conf.resolve("application-secret-key.conf"));
        // The create target is the config directory with a trailing slash; the last assertion
        // expects the script there under the name epagesj_create.
        Files.writeString(conf.resolve("jpa.conf"), "jpa.schemaGeneration.scriptAction=create\n"
                + "jpa.schemaGeneration.scriptsCreateTarget=" + conf + "/\n");
        Injector injector = Launcher.createInjector(JpaPlugin.class.getName(), ExamplePlugin.class.getName());
        // Every check must be healthy before serving starts; the check's name becomes the failure
        // message.
        for (HealthCheck check : Launcher.healthChecks(injector)) {
            assertTrue(check.getName(), check.check().isHealthy());
        }
        // In UTC a DateTime prints with Z, which needs no encoding in the query.
        DateTimeZone.setDefault(DateTimeZone.UTC);
        // The row takes the form Item.toString prints, for example "2026-12-17T10:00:00.000Z
        // 2026-12-17T11:30 <uuid> hush", so the GET body compares as plain text.
        String row = new DateTime(2026, 12, 17, 10, 0) + " " + LocalDateTime.of(2026, 12, 17, 11, 30) + " "
                + UUID.randomUUID() + " hush";
        String[] values = row.split(" ");
        // Port 0 lets Jetty choose a free port, which is read back from the server's URI.
        Server server = Launcher.serve(injector, 0);
        try {
            URI items = URI.create("http://localhost:" + server.getURI().getPort() + "/items");
            HttpClient http = HttpClient.newHttpClient();
            http.send(HttpRequest.newBuilder(URI.create(items + "?created=" + values[0] + "&updated=" + values[1]
                    + "&guid=" + values[2] + "&secret=" + values[3])).POST(HttpRequest.BodyPublishers.noBody()).build(),
                    HttpResponse.BodyHandlers.discarding());
            // The leading 1 is the id, expected because the IDENTITY column starts at 1 in the
            // database that Db.conf just recreated.
            assertEquals("1 " + row + "\n", http.send(HttpRequest.newBuilder(items).build(),
                    HttpResponse.BodyHandlers.ofString()).body());
        }
        finally {
            server.stop();
        }
        // The column must hold something other than the plain text, which shows the converter ran
        // on write.
        assertNotEquals("hush", Db.sql("SELECT secret FROM epagesj.example_item"));
        assertTrue(Files.readString(conf.resolve("epagesj_create")).contains("example_item"));
    }
}
