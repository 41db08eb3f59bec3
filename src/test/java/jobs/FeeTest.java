package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import harness.Emu;
import org.junit.Before;
import org.junit.Test;

/** The fee panel (state 203) against the billing stand-in, unpaid unless the test sets it paid. */
public class FeeTest {
    private Object fx;
    private int from;

    @Before
    public void menu() {
        Emu.start();
        // The game may settle on either state 5 or 20. Whichever it is becomes from, the state a
        // paid or cancelled fee returns to.
        Emu.waitFor(() -> Emu.state() == 5 || Emu.state() == 20, 40000);
        from = Emu.state();
        fx = Emu.get("app.game.GameCanvas", "effects");
        // An answer of -1 makes every send come back unpaid. A test that needs a paid send sets it
        // to 1 itself.
        Emu.set("app.engine.fee.FeeHelper", "answer", -1);
    }

    private int panel() {
        return (Integer) Emu.get(fx, "actionCode");
    }

    /** Pages the offer to its end, as the player does before the left soft key takes effect. */
    private void confirmOffer() {
        Object pager = Emu.get(fx, "pager");
        // Setting position to length - 1 puts the pager on its last page, so the next left soft
        // key confirms instead of paging.
        Emu.set(pager, "position", ((String[]) Emu.get(pager, "pages")).length - 1);
        Emu.key(-6);
    }

    private int sent(int item) {
        return ((int[]) Emu.get(fx, "sentCounts"))[item];
    }

    @Test
    public void buyActivationUnpaidRetryThenBack() {
        // It returns true because nothing is paid yet. A paid permanent item makes it return
        // false.
        assertTrue((Boolean) Emu.call(fx, "requestFee", 0));
        Emu.waitState(203, 3000);
        assertEquals(1, panel());
        String offer = String.join("", (String[]) Emu.get(Emu.get(fx, "pager"), "pages"));
        assertTrue(offer, offer.contains("只需支付信息费4元") && offer.contains("需发送1条短信"));
        confirmOffer();
        Emu.waitFor(() -> panel() == 11, 2000);  // sending, answered unpaid
        Emu.key(-6);                               // retry: the offer again
        Emu.waitFor(() -> panel() == 1, 2000);
        confirmOffer();
        Emu.waitFor(() -> panel() == 11, 2000);
        Emu.key(-7);                               // back: the trial gate holds
        Emu.waitState(20, 3000);
        assertFalse((Boolean) Emu.call(fx, "isPaid", 0));
        assertEquals(0, sent(0));
    }

    @Test
    public void permanentItemNeedsEveryMessageConsumableNever() {
        ((int[]) Emu.get("st.core.Config", "rewards"))[3] = 2;
        Emu.set("app.engine.fee.FeeHelper", "answer", 1);
        Emu.call(fx, "requestFee", 3);
        Emu.waitState(203, 3000);
        confirmOffer();
        Emu.waitFor(() -> panel() == 10, 2000);   // one of two sent: "still 1 to send"
        assertEquals(1, sent(3));
        assertFalse((Boolean) Emu.call(fx, "isPaid", 3));
        confirmOffer();
        Emu.waitFor(() -> panel() == 12, 2000);
        assertEquals(2, sent(3));
        assertTrue((Boolean) Emu.call(fx, "isPaid", 3));
        Emu.call("st.core.SaveStore", "loadRecord");
        // The record, read back from storage, holds 2 for item 3: the count of messages sent.
        assertEquals(2, Emu.call("st.core.SaveStore", "readBits", 1, 3));
        Emu.key(-6);
        Emu.waitState(from, 3000);                    // paid: back where it was asked for
        // Once paid, a permanent item is not offered again.
        assertFalse((Boolean) Emu.call(fx, "requestFee", 3));

        Emu.call(fx, "requestFee", 2);             // 500 diamonds, consumable
        Emu.waitState(203, 3000);
        confirmOffer();
        Emu.waitFor(() -> panel() == 12, 2000);
        // A consumable counts no messages and never becomes paid, so it can be requested again
        // below.
        assertEquals(0, sent(2));
        assertFalse((Boolean) Emu.call(fx, "isPaid", 2));
        Emu.key(-6);
        Emu.waitState(from, 3000);
        assertTrue((Boolean) Emu.call(fx, "requestFee", 2));
        Emu.waitState(203, 3000);
        Emu.key(-7);                                // cancel on the offer
        Emu.waitState(from, 3000);
    }
}
