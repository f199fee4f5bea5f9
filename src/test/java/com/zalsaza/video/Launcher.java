package com.zalsaza.video;

import com.zalsaza.video.ui.main.WelcomeAct;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as Android would (the Application, then the launcher WelcomeAct) under
 * Robolectric against the replacement server, and prints the activity on top and the texts the
 * screen shows after each step. Each argument is a text the user taps, in order. Not a test.
 */
public class Launcher {
    static String[] taps = new String[0];

    public static void main(String[] args) {
        taps = args;
        System.exit(JUnitCore.runClasses(Run.class).wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Run {
        @Test
        public void run() {
            AppHost host = new AppHost();
            host.launch(WelcomeAct.class, null);
            System.out.println("start: " + host.screen());
            for (String text : taps) {
                host.tap(text);
                System.out.println("tap " + text + ": " + host.screen());
            }
            host.stop();
        }
    }
}
