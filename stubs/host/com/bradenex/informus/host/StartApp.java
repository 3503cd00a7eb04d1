// The host's part of a run of InformUs on this machine (the README's start command): starts the
// InformUs API stand-in on 127.0.0.1, points the app at it through its settings, and runs AppHost
// under Robolectric, which starts the app and prints the screen it reaches.
package com.bradenex.informus.host;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

public final class StartApp {
    public static void main(String[] args) throws Exception {
        InformUsApiStandIn api = new InformUsApiStandIn(0).start();
        System.setProperty("informus.api.url", api.baseUrl());
        System.setProperty("informus.api.host", "127.0.0.1");
        System.setProperty("informus.api.port", String.valueOf(api.port()));
        Result result = JUnitCore.runClasses(AppHost.class);
        api.stop();
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
