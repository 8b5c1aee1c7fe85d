/*
 * Immutable snapshot of a response for logging: the convenience constructor reads only the status
 * from the servlet response, while duration and content length come from its caller.
 */
package com.jalrenor.logging.request.servlet;

import com.jalrenor.logging.request.ResponseDetails;

import jakarta.servlet.http.HttpServletResponse;

import java.time.Duration;

public record ServletResponseDetails(int status, Duration duration, long contentLength) implements ResponseDetails {

    public ServletResponseDetails(HttpServletResponse response, Duration duration, long contentWritten) {
        this(response.getStatus(), duration, contentWritten);
    }
}
