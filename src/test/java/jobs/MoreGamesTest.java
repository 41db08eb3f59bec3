/*
 * Opens the more-games screen, moves the selection both ways with wrap-round, confirms a game
 * through its dialog, then checks the URL given to platformRequest and what was saved. requests()
 * also serves the game-centre and exit tests; each test calls it before Emu.start so no request is
 * missed.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import harness.Emu;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.launcher.Launcher;
import org.microemu.app.ui.Message;

/** More games (state 200): move between the three, confirm one, the JAD's URL goes to platformRequest. */
public class MoreGamesTest {
    /** MicroEmulator reports each platformRequest as an info message naming the URL. */
    static List<String> requests() {
        // A CopyOnWriteArrayList lets the test poll and read the list while the listener adds to
        // it.
        List<String> urls = new CopyOnWriteArrayList<>();
        Message.addListener((level, title, text, e) -> {
            if (text.startsWith("MIDlet requests that the device handle the following URL: ")) {
                // The URL is the rest of the message after the first ": ", which ends the fixed
                // prefix.
                urls.add(text.substring(text.indexOf(": ") + 2));
            }
        });
        return urls;
    }

    @Test
    public void confirmOpensTheGamesUrlAndEnds() {
        List<String> urls = requests();
        Emu.start();
        Emu.waitState(5, 40000);
        Object fx = Emu.get("app.game.GameCanvas", "effects");
        Emu.call(fx, "enter");
        Emu.waitState(200, 3000);
        int[] order = (int[]) Emu.get(fx, "gameOrder");
        // selectedIndex runs 1 to 3: from 1 two right keys reach 3, a third wraps to 1, and a left
        // key from 1 wraps back to 3.
        assertEquals(1, Emu.get(fx, "selectedIndex"));
        Emu.key(-4);
        Emu.key(-4);
        assertEquals(3, Emu.get(fx, "selectedIndex"));
        Emu.key(-4);                                  // wraps round to the first
        Emu.key(-3);                                  // and back round to the last
        assertEquals(3, Emu.get(fx, "selectedIndex"));
        Emu.key(-3);
        assertEquals(2, Emu.get(fx, "selectedIndex"));
        // With selectedIndex 2 the chosen game is order[1], so gameOrder is indexed from zero.
        int game = order[1];
        Emu.key(-6);                                  // "may leave the game, sure?"
        // The second left soft key only confirms once the dialog is active and has finished
        // opening.
        Emu.waitFor(() -> (Boolean) Emu.get("app.popup.DialogManager", "active")
                && !(Boolean) Emu.get("app.popup.DialogManager", "opening"), 2000);
        Emu.key(-6);
        Emu.waitFor(() -> urls.size() == 1, 5000);
        assertEquals(Emu.call(Emu.get("app.game.STA", "instance"), "getAppProperty", "Tj" + game + "Url"), urls.get(0));
        Emu.waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof Launcher, 3000);
        Emu.call("st.core.SaveStore", "loadRecord");
        // readBits(161, 3) must give the chosen game and readBits(161, 0 to 2) the three entries
        // of gameOrder.
        assertEquals(game, Emu.call("st.core.SaveStore", "readBits", 161, 3));
        for (int i = 0; i < 3; i++) {
            assertEquals(order[i], Emu.call("st.core.SaveStore", "readBits", 161, i));
        }
        assertTrue(urls.size() == 1);
    }
}
