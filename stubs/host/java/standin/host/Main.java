// Stand-in for the phone: starts the stand-in server and runs the app under Robolectric through AppHost, outside any test runner's output.
package standin.host;

import java.io.PrintStream;
import java.util.Arrays;

import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import standin.server.StandInServer;

public class Main {

    public static void main(String[] args) throws Exception {
        PrintStream err = System.err;
        // The screen goes to the real standard output (AppHost opens it itself); anything else printed goes to the log.
        System.setOut(err);
        if (System.getProperty("minjus.server") == null) {
            System.setProperty("minjus.server", "http://localhost:" + StandInServer.start(0));
        }
        boolean tablet = Arrays.asList(args).contains("--tablet");
        Result result = new JUnitCore().run(Request.aClass(tablet ? AppHost.Tablet.class : AppHost.class));
        for (Failure failure : result.getFailures()) {
            err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
