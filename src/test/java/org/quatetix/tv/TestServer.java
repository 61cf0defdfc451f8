package org.quatetix.tv;

import java.io.File;

import gateway.Gateway;

/**
 * Starts the server stand-in (stubs/gateway) once for the test JVM and points the app's URLs at
 * it through the tv.server setting.
 */
public final class TestServer {
    private static Gateway gateway;

    private TestServer() {
    }

    public static synchronized Gateway start() throws java.io.IOException {
        if (gateway == null) {
            gateway = Gateway.start(0, new File("stubs/gateway/data"));
        }
        System.setProperty("tv.server", gateway.baseUrl());
        return gateway;
    }
}
