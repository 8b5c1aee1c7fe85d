/*
 * Starts an embedded Tomcat on port 8080 that serves the working directory through the default
 * servlet at "/", with a TomcatRequestLogger valve and no filters.
 */
package com.jalrenor.logging.request.tomcat;

import java.io.File;
import java.util.List;

import org.apache.catalina.servlets.DefaultServlet;
import org.apache.catalina.startup.Tomcat;

public class Example {

    public static void main(String[] args) throws Exception {
        Tomcat tomcat = new Tomcat();
        tomcat.setPort(8080);
        // Called only for its side effect of creating the default HTTP connector before start.
        tomcat.getConnector();
        var context = tomcat.addContext("", new File(".").getAbsolutePath());
        Tomcat.addServlet(context, "default", new DefaultServlet());
        context.addServletMappingDecoded("/", "default");
        tomcat.getHost().getPipeline().addValve(new TomcatRequestLogger(List.of()));
        tomcat.start();
        // Blocks main until the server is shut down.
        tomcat.getServer().await();
    }
}
