/*
 * Stand-in for the billing SDK's factory, which is not in the project: it hands out a FeeHelper
 * stand-in that answers every request unpaid.
 */
package billing;

import app.engine.fee.FeeHelper;
import app.engine.fee.ScreenListener;

public final class FeeFactory {

    private FeeFactory() {
    }

    /** Type 0 sends premium SMS, type 3 uses the SDK's pay(); the stand-in treats both alike. */
    public static FeeHelper create(ScreenListener listener, int type) {
        return new FeeHelper(listener, type);
    }
}
