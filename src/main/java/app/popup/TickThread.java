/*
 * Plays short sounds on a background loop that wakes every 100 ms. trigger records the state from
 * the caller's thread, and run passes it to Events.playShort on its next pass. After a trigger,
 * further triggers are ignored for six ticks, about 600 ms.
 */
package app.popup;

public final class TickThread extends Thread {
	private int state;

	private volatile boolean hasPending = false;

	private boolean running = true;

	private int frames;

	private volatile boolean active;

	public TickThread() {
		state = -1;
	}

	public final void trigger(int s) {
		if (active)
			return;
		setState(s);
		hasPending = true;
		active = true;
		frames = 0;
	}

	private synchronized int readState() {
		return state;
	}

	private synchronized void setState(int s) {
		state = s;
	}

	public final void run() {
		while (running) {
			if (hasPending) {
				Events.playShort(readState());
				hasPending = false;
			}
			if (active) {
				// new triggers are ignored for six ticks
				++frames;
				if (frames >= 6) {
					active = false;
				}
			}
			try {
				Thread.sleep(100L);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
