package com.zalsaza.video;

import com.zalsaza.video.ui.main.WelcomeAct;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as Android would (the Application, then the launcher WelcomeAct) under
 * Robolectric against the replacement server, and prints the activity on top and the texts the
 * screen shows after each step. Each argument is a text the user taps, in order. Not a test.
 */
public class Launcher {
    /**
     * Exits with 0 only when the run passes, so a script can check the exit status of a tapping
     * session.
     */
    public static void main(String[] args) {
        // Robolectric loads the run in its own class loader: the taps go there as a property.
        System.setProperty("launcher.taps", String.join("\n", args));
        // JUnitCore runs Run under the Robolectric runner named on it, so the app gets its Android
        // environment.
        Result result = JUnitCore.runClasses(Run.class);
        result.getFailures().forEach(f -> System.out.println("stopped: " + f.getTrace()));
        // System.exit ends the JVM even if the app left threads running.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Run {
        @Test
        public void run() {
            AppHost host = new AppHost();
            host.launch(WelcomeAct.class, null);
            System.out.println("start: " + host.screen());
            for (String text : System.getProperty("launcher.taps").split("\n")) {
                // With no arguments the joined text is empty, and splitting it yields one empty
                // entry, which must not be tapped.
                if (text.isEmpty()) continue;
                host.tap(text);
                System.out.println("tap " + text + ": " + host.screen());
            }
            // Stops the host after the last tap so a later run starts fresh.
            host.stop();
        }
    }
}
