/*
 * Enters state 202 through playSound and leaves it with the right soft key (-7) back to state 3.
 * It then enters state 200 and leaves it with the same key, which ends the MIDlet. Neither path
 * may request a URL.
 */
package jobs;

import static org.junit.Assert.assertTrue;

import harness.Emu;
import java.util.List;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.launcher.Launcher;

/** Back on the more-games screen: 202 returns to the game, 200 (the exit screen) ends the MIDlet. */
public class MoreGamesExitTest {
    @Test
    public void backReturnsFrom202AndExitsFrom200() {
        List<String> urls = MoreGamesTest.requests();
        Emu.start();
        Emu.waitState(5, 40000);
        Emu.call("app.game.GameCanvas", "playSound", 202);
        Emu.waitState(202, 3000);
        Emu.key(-7);
        Emu.waitState(3, 3000);
        Emu.call(Emu.get("app.game.GameCanvas", "effects"), "enter");
        Emu.waitState(200, 3000);
        Emu.key(-7);
        Emu.waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof Launcher, 3000);
        assertTrue(urls.isEmpty());
    }
}
