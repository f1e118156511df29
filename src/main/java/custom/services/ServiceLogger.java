/*
 * Logs each message at FINE level on the custom.services logger, so it shows only when FINE is
 * enabled.
 */
package custom.services;

import java.util.logging.Logger;

/**
 * The services' log, through java.util.logging.
 */
public class ServiceLogger {
    private static final Logger logger = Logger.getLogger("custom.services");

    public static void log(String message) {
        logger.fine(message);
    }
}
