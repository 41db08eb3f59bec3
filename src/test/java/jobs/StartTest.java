package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import harness.Emu;
import org.junit.Test;

/** #2: the MIDlet starts in the emulator and gets through the splash and the boot loading. */
public class StartTest {

    @Test
    public void startsAndLoads() {
        Emu.start();
        assertNotNull(Emu.get("app.game.STA", "instance"));
        assertEquals(640, Emu.call(Emu.canvas(), "getWidth"));
        assertEquals(360, Emu.call(Emu.canvas(), "getHeight"));
        Emu.waitState(6, 20000);
        Emu.waitState(5, 30000);
        assertNotNull(Emu.get(Emu.get("app.game.GameCanvas", "effects"), "screenHost"));
    }
}
