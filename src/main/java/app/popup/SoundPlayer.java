/*
 * Wraps one MIDP Player built from a stream whose first byte picks the content type (0 WAV, 1
 * MIDI, 2 AMR, 3 MP3), followed by the audio bytes. Call prepare before play, and release when
 * done. Any other format byte leaves player null, and prepare then returns false.
 */
package app.popup;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer {

	private VolumeControl volume;

	public Player player;

	private byte[] data;

	public SoundPlayer(InputStream is) {
		try {
			// the first byte selects the audio format
			int format = is.read();
			// The rest of the stream is buffered, so the player reads from memory after the stream
			// is closed.
			data = new byte[is.available()];
			is.read(data);
			is.close();
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			switch (format) {
			case 0:
				player = Manager.createPlayer(bais, "audio/x-wav");
				break;
			case 1:
				player = Manager.createPlayer(bais, "audio/midi");
				break;
			case 2:
				player = Manager.createPlayer(bais, "audio/amr");
				break;
			case 3:
				player = Manager.createPlayer(bais, "audio/mpeg");
				break;
			}
		} catch (Throwable th) {
			// Failures escape unchecked, so the constructor needs no throws clause.
			throw sneakyThrow(th);
		}
	}

	public final boolean prepare(int vol) throws MediaException {
		if (player == null)
			return false;
		player.realize();
		player.prefetch();
		setVolume(vol);
		return true;
	}

	public final boolean play() throws MediaException {
		player.setLoopCount(1);
		player.start();
		return true;
	}

	public final void setVolume(int vol) {
		try {
			// The volume control is looked up once and cached; a player without one skips setting
			// the level.
			if (volume == null)
				volume = (VolumeControl) player.getControl("VolumeControl");
			if (volume != null)
				volume.setLevel(vol);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void release() {
		try {
			data = null;
			volume = null;
			if (player != null) {
				// The player is stepped back through stop, deallocate and close before the
				// reference is dropped.
				player.stop();
				player.deallocate();
				player.close();
				player = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Rethrows a checked exception without declaring it.
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
