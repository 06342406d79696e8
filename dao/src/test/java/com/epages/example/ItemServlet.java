/*
 * Serves /items from a single servlet instance. Each request asks the injected provider for a
 * repository factory and takes an ItemRepository from it, so no repository is held across
 * requests. POST builds an item from the query parameters and saves it. GET prints every item, one
 * per line.
 */
package com.epages.example;

import com.epages.plugin.EPagesj;

import java.io.IOException;
import java.time.LocalDateTime;
import java.util.UUID;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.onami.persist.Transactional;
import org.joda.time.DateTime;
import org.springframework.data.jpa.repository.support.JpaRepositoryFactory;

/**
 * POST adds an item from the parameters created, updated, guid and secret; GET lists the items,
 * one a line.
 */
@Singleton
public class ItemServlet extends HttpServlet {
    /**
     * A Provider lets the singleton servlet fetch a new factory on each call instead of keeping
     * one from injection time.
     */
    @Inject
    @EPagesj
    private Provider<JpaRepositoryFactory> repositoryFactory;

    @Override
    @Transactional
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
        Item item = new Item();
        // A missing or badly formed parameter makes the parse throw, and nothing is saved.
        item.created = DateTime.parse(request.getParameter("created"));
        item.updated = LocalDateTime.parse(request.getParameter("updated"));
        item.guid = UUID.fromString(request.getParameter("guid"));
        item.secret = request.getParameter("secret");
        // Prints the saved item, which by then carries the id the database assigned.
        response.getWriter().println(repository().saveAndFlush(item));
    }

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
        for (Item item : repository().findAll()) {
            response.getWriter().println(item);
        }
    }

    private ItemRepository repository() {
        return repositoryFactory.get().getRepository(ItemRepository.class);
    }
}
