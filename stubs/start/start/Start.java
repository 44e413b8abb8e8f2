/*
 * The start command's main class (not part of the app): runs the app as its host would, outside
 * the test suite: has Robolectric run LauncherScreen, which starts the chat server stand-in, opens
 * the launcher activity, prints what the screen shows and saves target/start.png.
 */
package start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Runs the launcher screen, then exits (0 when it was shown), since the server's threads would
 * keep the JVM running.
 */
public final class Start {
    private Start() {
    }

    public static void main(String[] args) throws Exception {
        Result result = JUnitCore.runClasses(LauncherScreen.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
