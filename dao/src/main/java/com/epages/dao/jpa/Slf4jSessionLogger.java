/*
 * Sends each EclipseLink log entry to one slf4j logger named org.eclipse.persistence, mapping
 * SEVERE to error, WARNING to warn, INFO to info and every finer level to debug.
 */
package com.epages.dao.jpa;

import org.eclipse.persistence.logging.AbstractSessionLog;
import org.eclipse.persistence.logging.SessionLog;
import org.eclipse.persistence.logging.SessionLogEntry;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Writes EclipseLink's log entries to slf4j.
 */
public class Slf4jSessionLogger extends AbstractSessionLog {
    private static final Logger log = LoggerFactory.getLogger("org.eclipse.persistence");

    @Override
    public void log(SessionLogEntry entry) {
        String message = formatMessage(entry);
        // Each test takes its level and all above it, so the order matters: testing INFO first
        // would send SEVERE entries to info.
        if (entry.getLevel() >= SessionLog.SEVERE) {
            log.error(message, entry.getException());
        }
        else if (entry.getLevel() >= SessionLog.WARNING) {
            log.warn(message, entry.getException());
        }
        else if (entry.getLevel() >= SessionLog.INFO) {
            log.info(message, entry.getException());
        }
        else {
            log.debug(message, entry.getException());
        }
    }
}
