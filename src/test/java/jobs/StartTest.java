package jobs;

import static org.junit.Assert.assertNotNull;

import harness.Emu;
import org.junit.Test;

/** The MIDlet starts in the emulator and gets through the splash and the boot loading. */
public class StartTest {

    @Test
    public void startsAndLoads() {
        Emu.start();
        assertNotNull(Emu.get("app.game.STA", "instance"));
        Emu.waitState(6, 20000);
        Emu.waitState(5, 30000);
    }
}
