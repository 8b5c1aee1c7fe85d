/*
 * Times each request through the rest of the Tomcat pipeline and, once downstream valves finish,
 * logs request and response details at info level unless a filter rejects it. While logging, the
 * MDC map stored on the request as an attribute is installed, then the thread's previous MDC is
 * put back.
 */
package com.jalrenor.logging.request.tomcat;

import com.jalrenor.logging.request.RequestDetails;
import com.jalrenor.logging.request.ResponseDetails;
import com.jalrenor.logging.request.ServerRequestLoggingFilter;
import com.jalrenor.logging.request.servlet.ServletRequestDetails;
import com.jalrenor.logging.request.servlet.ServletResponseDetails;

import jakarta.servlet.ServletException;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.LongSupplier;

import lombok.Getter;
import lombok.Setter;

import org.apache.catalina.connector.Request;
import org.apache.catalina.connector.Response;
import org.apache.catalina.valves.ValveBase;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

/**
 * See also org.apache.catalina.valves.AccessLogValve
 */
@Getter
@Setter
public class TomcatRequestLogger extends ValveBase {

    protected Logger requestLog = LoggerFactory.getLogger("SERVICE_REQUEST_LOG");
    /**
     * Filters are asked in list order; an empty list logs every request.
     */
    protected final List<ServerRequestLoggingFilter> filters;

    /**
     * Milliseconds clock, replaceable through the generated setter.
     */
    private LongSupplier timeProvider = System::currentTimeMillis;

    public TomcatRequestLogger(List<ServerRequestLoggingFilter> filters) {
        // Copied, so later changes to the caller's list don't reach this valve.
        this.filters = new ArrayList<>(filters);
    }

    @Override
    public void invoke(Request request, Response response) throws IOException, ServletException {
        long timeStart = timeProvider.getAsLong();
        try {
            // Logging sits in finally so failed requests are still logged.
            getNext().invoke(request, response);
        } finally {
            // log the request within the MDC context captured on the request, then restore the original context
            Map<String, String> original = MDC.getCopyOfContextMap();
            // The attribute keyed by the MDC class name is used only when it is a Map; otherwise
            // the thread's current MDC stays.
            if (request.getAttribute(MDC.class.getName()) instanceof Map<?,?> capture) {
                MDC.setContextMap((Map<String, String>) capture);
            }
            // E.g. start 1000 and end 1250 give 250 ms, covering all downstream processing.
            logRequest(request, response, Duration.ofMillis(timeProvider.getAsLong() - timeStart));
            MDC.setContextMap(original);
        }
    }

    protected void logRequest(Request request, Response response, Duration duration) {
        RequestDetails requestDetails = new ServletRequestDetails(request);
        ResponseDetails responseDetails = new ServletResponseDetails(response, duration, response.getContentWritten());
        for (ServerRequestLoggingFilter filter : filters) {
            if (!filter.shouldLogRequest(requestDetails, responseDetails, duration)) {
                // The first filter returning false suppresses the line; later filters are skipped.
                return;
            }
        }
        requestLog.atInfo()
                .addArgument(requestDetails)
                .addArgument(responseDetails).log();
    }

}
