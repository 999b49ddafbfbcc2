/*
 * Sends sample events to Sentry. A breadcrumb and a user are set first, so the test message and
 * the exception caught from unsafeMethod, which always throws, both carry them.
 */
package com.draratra.driver95128.utils;

import io.sentry.core.Sentry;
import io.sentry.core.protocol.User;

public class DemoClass {

    public static void unsafeMethod() {
        // throw an unchecked exception
        throw new RuntimeException();
    }

    public static void logWithStaticAPI() {
        Sentry.addBreadcrumb("User made an action.");
        User user = new User();
        user.setEmail("hello@sentry.io");
        Sentry.setUser(user);
        Sentry.captureMessage("This is a test");

        try {
            unsafeMethod();
        } catch (Exception e) {
            Sentry.captureException(e);
        }
    }
}
