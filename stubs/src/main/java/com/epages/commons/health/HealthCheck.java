package com.epages.commons.health;

/**
 * Stand-in for the platform's health check: a named check that the platform runs at start.
 */
public interface HealthCheck {

    String getName();

    Result check();

    final class Result {
        private final boolean healthy;
        private final String message;

        private Result(boolean healthy, String message) {
            this.healthy = healthy;
            this.message = message;
        }

        public static Result healthy(String format, Object... args) {
            return new Result(true, String.format(format, args));
        }

        public static Result unhealthy(String format, Object... args) {
            return new Result(false, String.format(format, args));
        }

        public boolean isHealthy() {
            return healthy;
        }

        public String getMessage() {
            return message;
        }
    }
}
