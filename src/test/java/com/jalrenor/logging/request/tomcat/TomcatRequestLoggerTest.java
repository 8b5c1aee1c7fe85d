/*
 * Tests TomcatRequestLogger by giving it a stub next valve that stores an MDC map as a request
 * attribute, sets status 404 and throws. They then check what reached the SERVICE_REQUEST_LOG
 * logger through a list appender. Each test first calls invoke, which attaches the appender and
 * runs the valve once.
 */
package com.jalrenor.logging.request.tomcat;

import static org.junit.Assert.*;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;
import com.jalrenor.logging.request.ServerRequestLoggingFilter;
import com.jalrenor.logging.request.servlet.ServletRequestDetails;
import com.jalrenor.logging.request.servlet.ServletResponseDetails;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.apache.catalina.connector.Connector;
import org.apache.catalina.connector.Request;
import org.apache.catalina.connector.Response;
import org.apache.catalina.valves.ValveBase;
import org.junit.Test;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

public class TomcatRequestLoggerTest {

    private final ListAppender<ILoggingEvent> events = new ListAppender<>();

    private void invoke(ServerRequestLoggingFilter... filters) {
        events.start();
        ((Logger) LoggerFactory.getLogger("SERVICE_REQUEST_LOG")).addAppender(events);
        Request request = new Request(new Connector(), new org.apache.coyote.Request());
        request.getCoyoteRequest().setMethod("GET");
        request.getCoyoteRequest().requestURI().setString("/a");
        TomcatRequestLogger valve = new TomcatRequestLogger(List.of(filters));
        long[] clock = {0};
        // Each clock read adds 250, so a read before and a read after the next valve return 250
        // and 500, matching the expected 250 ms duration.
        valve.setTimeProvider(() -> clock[0] += 250);
        valve.setNext(new ValveBase() {
            public void invoke(Request request, Response response) {
                request.setAttribute(MDC.class.getName(), Map.of("user", "u1"));
                response.setStatus(404);
                throw new IllegalStateException();
            }
        });
        // Set beforehand so the first test can check that the caller's own MDC is restored
        // afterwards and not replaced by the captured map.
        MDC.put("own", "x");
        // The valve must let the next valve's exception propagate to the caller.
        assertThrows(IllegalStateException.class,
                () -> valve.invoke(request, new Response(new org.apache.coyote.Response())));
    }

    @Test
    public void logsDetailsInCapturedMdcAndRethrows() {
        invoke();
        ILoggingEvent event = events.list.get(0);
        assertArrayEquals(new Object[] {new ServletRequestDetails("GET", "/a"),
                new ServletResponseDetails(404, Duration.ofMillis(250), 0)}, event.getArgumentArray());
        // The event carries the map stored under the MDC class name attribute, not the caller's
        // MDC.
        assertEquals(Map.of("user", "u1"), event.getMDCPropertyMap());
        assertEquals(Map.of("own", "x"), MDC.getCopyOfContextMap());
    }

    @Test
    public void refusingFilterAfterAcceptingOneLogsNothing() {
        // The first filter accepts and the second refuses; an empty log shows that a later refusal
        // still suppresses the line.
        invoke((q, r, d) -> true, (q, r, d) -> false);
        assertTrue(events.list.isEmpty());
    }
}
