/*
 * Decides, once a request has finished, whether to write its log line.
 */
package com.jalrenor.logging.request;

import java.time.Duration;

public interface ServerRequestLoggingFilter {
    boolean shouldLogRequest(RequestDetails request, ResponseDetails response, Duration duration);
}
