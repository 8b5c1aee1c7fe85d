/*
 * Read-only view of a response's status, elapsed time and body length.
 */
package com.jalrenor.logging.request;

import java.time.Duration;

public interface ResponseDetails {
    int status();

    Duration duration();

    long contentLength();
}
