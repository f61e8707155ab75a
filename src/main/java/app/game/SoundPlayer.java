/*
 * Wraps one media Player built from a resource under GameEngine.mediaPath, picking the MIME type
 * from the file extension and setting its volume. start plays only when music is enabled, and stop
 * deallocates first on the "V8" device. A creation failure leaves player null, which turns start
 * and stop into no-ops.
 */
package app.game;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer {

	private Player player;
	private String mimeType = "";

	public SoundPlayer(String fileName) {
		this.player = this.createPlayer(fileName, -1);
	}

	private Player createPlayer(String fileName, int loopMode) {
		Player created = null;
		int dotIndex;
		// The first dot is used, so "a.b.mid" gives "b.mid". That matches no mapping and is passed
		// on unchanged; with no dot the type stays "".
		if((dotIndex = fileName.indexOf(".")) >= 0) {
			this.mimeType = fileName.substring(dotIndex + 1, fileName.length());
			if(this.mimeType.equals("mid")) {
				this.mimeType = "audio/midi";
			} else if(this.mimeType.equals("wav")) {
				this.mimeType = "audio/x-wav";
			} else if(this.mimeType.equals("mp3")) {
				this.mimeType = "audio/mpeg";
			}
		}

		try {
			created = Manager.createPlayer(this.getClass().getResourceAsStream(GameEngine.mediaPath + fileName), this.mimeType);
			created.realize();
			// MIDI loops forever, while wav and mp3 are reset below to play once.
			created.setLoopCount(-1);
			// Without a VolumeControl, getControl returns null and the next call throws, so the
			// catch discards the player.
			VolumeControl volume = (VolumeControl) ((Controllable) created).getControl("VolumeControl");
			volume.setLevel(GameEngine.volumeLevel);
			if(this.mimeType.equals("audio/x-wav") || this.mimeType.equals("audio/mpeg")) {
				created.setLoopCount(1);
			}
		} catch (Exception e) {
			e.printStackTrace();
			created = null;
		}

		return created;
	}

	public final void start() {
		if(GameEngine.musicEnabled) {
			if(this.player == null) {
				return;
			} else {
				try {
					this.player.start();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}

	public final void stop() {
		if(this.player == null) {
			return;
		} else {
			try {
				if(DeviceInfo.isDevice("V8")) {
					this.player.deallocate();
				}

				this.player.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
}
