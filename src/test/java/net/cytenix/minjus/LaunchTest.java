/*
 * Launches from the splash screen, taps Later, closes the welcome dialog and checks the news home
 * with its two entries and no dialog left.
 */
package net.cytenix.minjus;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LaunchTest extends AppTest {

    @Test
    public void launchesToTheNewsHome() throws Exception {
        assertTrue(launch().contains("== SplashActivity =="));
        String help = run("tap Later");
        assertTrue(help, help.contains("== MainNavActivity ==") && help.contains("Welkom"));
        String home = run("tap Sluiten");
        // An asterisk after a tab name in the bar dump marks the selected tab.
        assertTrue(home, home.contains("Nieuws") && home.contains("Campagnes") && home.contains("Actueel* | Onderwerpen | Contact | Info"));
        assertTrue(home, !home.contains("dialog:"));
    }
}
