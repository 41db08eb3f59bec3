/*
 * Starts the MIDlet, waits for state 5 and enters state 201 through playSound. The test checks
 * that exactly one platformRequest carries the game-centre URL and that the launcher becomes
 * current.
 */
package jobs;

import static org.junit.Assert.assertEquals;

import harness.Emu;
import java.util.List;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.launcher.Launcher;

/** The game centre (state 201) opens the JAD's GameCenterUrl through platformRequest and ends. */
public class GameCentreTest {
    @Test
    public void opensGameCenterUrl() {
        // The listener must be registered before start, or the request would not be seen.
        List<String> urls = MoreGamesTest.requests();
        Emu.start();
        Emu.waitState(5, 40000);
        Emu.call("app.game.GameCanvas", "playSound", 201);
        Emu.waitFor(() -> urls.size() == 1, 5000);
        assertEquals("http://localhost:8765/center", urls.get(0));
        Emu.waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof Launcher, 3000);
    }
}
