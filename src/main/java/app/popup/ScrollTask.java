/*
 * Runs ProgressTimer.loadNow and then ProgressTimer.stopWorker, in that order.
 */
package app.popup;

import app.game.ProgressTimer;

public final class ScrollTask implements Runnable {
    public final void run() {
        ProgressTimer.loadNow();
        ProgressTimer.stopWorker();
    }
}
