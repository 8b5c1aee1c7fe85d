/*
 * Immutable snapshot of a servlet request's method and request URI; the convenience constructor
 * reads both values directly from the servlet request.
 */
package com.jalrenor.logging.request.servlet;

import com.jalrenor.logging.request.RequestDetails;

import jakarta.servlet.http.HttpServletRequest;

public record ServletRequestDetails(String method, String uri) implements RequestDetails {

    public ServletRequestDetails(HttpServletRequest request) {
        this(request.getMethod(), request.getRequestURI());
    }
}
