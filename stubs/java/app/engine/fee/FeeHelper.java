/*
 * Stand-in for the billing SDK's fee helper, which is not in the project. Nothing is sent and
 * nothing is charged: every request is answered onFeeResult(-1), unpaid. Only a test may set
 * answer to 1 to play a paid reply.
 */
package app.engine.fee;

import javax.microedition.midlet.MIDlet;

public final class FeeHelper {

    /** The reply given to every request; -1 (unpaid) unless a test sets it. */
    public static int answer = -1;

    private final ScreenListener listener;

    public FeeHelper(ScreenListener listener, int type) {
        this.listener = listener;
    }

    public void init(MIDlet midlet) {
    }

    public void sendSms(String port, String body) {
        listener.onFeeResult(answer);
    }

    public void pay(int price, String payCode, String itemCode) {
        listener.onFeeResult(answer);
    }
}
