/*
 * Read-only view of an HTTP request's method and URI for logging.
 */
package com.jalrenor.logging.request;

public interface RequestDetails {
    String method();

    String uri();
}
