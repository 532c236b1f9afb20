package net.cytenix.minjus;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.host.AppHost;

/**
 * Base of the job tests: runs the app from its launcher activity through the start command's host
 * (stubs/host) against the stand-in server, and hands back what the host shows after each step.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected final AppHost host = new AppHost();
    private ByteArrayOutputStream screen;

    /** Launches the app and returns its first screen. */
    protected String launch() throws Exception {
        screen = host.capture();
        host.launch();
        return shown();
    }

    /** Launches the app, answers the rate prompt with Later and closes the intro help: the news home. */
    protected String home() throws Exception {
        launch();
        run("tap Later");
        return run("tap Sluiten");
    }

    /** Runs the host's commands in turn and returns the screen after the last. */
    protected String run(String... commands) throws Exception {
        for (String command : commands) {
            screen.reset();
            host.perform(command);
        }
        return shown();
    }

    private String shown() {
        return new String(screen.toByteArray(), StandardCharsets.UTF_8);
    }
}
