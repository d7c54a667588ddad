/*
 * Plays MMAPI sound for the slots in EntryCache's shared entry table. Each slot has 11 ints there,
 * and its Player is cached at the same index here. EntryCache calls the Handler methods: press
 * creates and prefetches a player, release starts it from the beginning at the set volume, and
 * repeat stops it. The field values 0, 1 and 3 mark a track as playing, stopped or suspended.
 * playerUpdate reports end of media back to EntryCache.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer implements PlayerListener, Handler {
	// 11 ints per track: [0] state, [1] flags, [2] format, [7] volume setting, [9] load mode
	private static int[] tracks = null;
	private static Player[] mediaPlayers = null;

	public SoundPlayer() {
		tracks = EntryCache.entryTable;
		mediaPlayers = new Player[tracks.length / 11];
	}

	/**
	 * Makes the player only when none exists and the flags are not -1. The format code picks the
	 * MIME type, and realize or prefetch failures are ignored.
	 */
	public final void handleKeyPress(int slot) {
		try {
			Player player = null;
			int baseIndex = slot * 11;
			int trackFlags = tracks[baseIndex + 1];

			player = mediaPlayers[slot];

			if (player == null && trackFlags != -1) {
				String mimeType = null;

				switch (tracks[baseIndex + 2]) {
				case 1:
					mimeType = "audio/midi";
					break;
				case 2:
					mimeType = "audio/amr";
					break;
				case 4:
					mimeType = "audio/mmf";
					break;
				case 6:
					mimeType = "audio/x-wav";
					break;
				case 7:
					mimeType = "audio/mpeg";
					break;
				}

				player = Manager.createPlayer(EntryCache.openEntry(slot),
						mimeType);

				mediaPlayers[slot] = player;
				if (player != null) {
					try {
						player.realize();
					} catch (Throwable ignore) {
					}
					try {
						player.prefetch();
					} catch (Throwable ignore) {
					}
					player.addPlayerListener(this);
				}
			}
		} catch (Throwable err) {
			err.printStackTrace();
		}
	}

	// A player may be gone (pause() closes those of load mode 0, even while their track plays) or have no volume
	// control (MMAPI allows getControl to return null): it then plays at its own level
	private static void setLevel(Player player, int level) {
		if (player == null) {
			return;
		}
		VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
		if (control != null) {
			control.setLevel(level);
		}
	}

	public final void handleKeyRelease(int slot) {
		try {
			Player player = mediaPlayers[slot];
			int state = 0;
			if (player != null) {
				state = player.getState();
			}

			if (player == null) {
				return;
			}

			// The numbers are MMAPI Player states: 0 CLOSED, 100 UNREALIZED, 200 REALIZED, 300
			// PREFETCHED, 400 STARTED.
			if (state != 300 && state != 0) {
				player.prefetch();
			}

			try {
				player.setMediaTime(0);
			} catch (Throwable ignore) {
			}

			int baseIndex = slot * 11;

			if (tracks[baseIndex + 7] != -1) {
				int volume;
				// When both bits 0x10 and 0x20 are set, the louder of settings 4 and 5 is used.
				// Otherwise the track's own setting index is used.
				if ((tracks[baseIndex + 1] & 0x30) == 0x30) {
					volume = Math.max(HG.getUserDefinedLevel(4),
							HG.getUserDefinedLevel(5));
				} else {
					volume = HG.getUserDefinedLevel(tracks[baseIndex + 7]);
				}
				setLevel(player, volume);
			}

			player.start();
			// Marks the slot as playing, which start(), setPosition() and reset() look for.
			tracks[baseIndex] = 0;
		} catch (Throwable err) {
			err.printStackTrace();
		}
	}

	public final void handleKeyRepeat(int slot) {
		try {
			int baseIndex = slot * 11;
			Player player = mediaPlayers[slot];

			tracks[baseIndex] = 1;

			if (player == null || player.getState() == 0) {
				// a closed player never plays again: the next play of this track makes a new one
				mediaPlayers[slot] = null;
				return;
			}

			if (player.getState() == 400) {
				try {
					player.stop();
				} catch (Throwable ignore) {
				}
			}

			// players flagged with bit 1 stay allocated after stopping
			if ((tracks[baseIndex + 1] & 2) == 0) {
				try {
					player.removePlayerListener(this);
					if (player.getState() == 300) {
						player.deallocate();
					}

					if (player.getState() == 200 || player.getState() == 100) {
						player.close();
					}

					mediaPlayers[slot] = null;
				} catch (Throwable ignore) {
				}
			}
		} catch (Throwable err) {
		}
	}

	/**
	 * Mutes and releases each playing slot and marks it 3, so that stop() can play it again later.
	 */
	public final void start() {
		for (int i = 0; i < EntryCache.entryCount; ++i) {
			if (tracks[i * 11] == 0) {
				setLevel(mediaPlayers[i], 0);
				EntryCache.releaseEntry(i);

				tracks[i * 11] = 3;
			}
		}
	}

	public final void stop() {
		for (int i = 0; i < EntryCache.entryCount; ++i) {
			if (tracks[i * 11] == 3) {
				EntryCache.playEntry(i);
			}
		}
	}

	/**
	 * Finds the slot by comparing players with a linear search. Events from unknown players are
	 * dropped.
	 */
	public final void playerUpdate(Player player, String event, Object data) {
		try {
			int mapping = -1;

			for (int i = 0; i < EntryCache.entryCount; ++i) {
				if (mediaPlayers[i] == player) {
					mapping = i;
					break;
				}
			}

			if (mapping != -1 && event.equals(END_OF_MEDIA)) {
				EntryCache.onEntryEnd(mapping);
			}
		} catch (Throwable ignore) {
		}
	}

	public final void setPosition(int setting, int slot) {
		// For setting 4, a playing track with flag 0x10 only gets its volume set again, and the
		// slot is not played.
		if (setting == 4) {
			int target = -1;
			for (int i = 0; i < mediaPlayers.length; ++i) {

				if (tracks[i * 11] == 0
						&& (tracks[i * 11 + 1] & 0x10) != 0) {
					target = i;
					break;
				}
			}

			if (target != -1) {
				int baseIndex = target * 11;

				if (tracks[baseIndex + 7] != -1) {
					setLevel(mediaPlayers[target], HG.getUserDefinedLevel(tracks[baseIndex + 7]));
				}

				return;
			} else {
				EntryCache.playEntry(slot);
			}
		} else {
			EntryCache.playEntry(slot);
		}
	}

	/**
	 * Load mode 0 closes and drops the player; mode 1 makes a missing player again.
	 */
	public final void pause() {
		for (int i = 0; i < mediaPlayers.length; ++i) {
			int baseIndex = i * 11;

			if (tracks[baseIndex + 9] == 0) {
				if (mediaPlayers[i] != null) {
					mediaPlayers[i].close();
				}
				mediaPlayers[i] = null;
			} else if (tracks[baseIndex + 9] == 1 && mediaPlayers[i] == null) {
				handleKeyPress(i);
			}
		}
	}

	public final void reset() {
		// Does nothing while setting 4 is 0 or lower. Otherwise it sets the volume of the first
		// playing 0x10 track again and picks music for the current screen.
		if (HG.getUserDefinedLevel(4) > 0) {
			int target = -1;
			for (int i = 0; i < mediaPlayers.length; ++i) {
				if (tracks[i * 11] == 0
						&& (tracks[i * 11 + 1] & 0x10) != 0) {
					target = i;
					break;
				}
			}

			if (target != -1) {
				int baseIndex = target * 11;

				if (tracks[baseIndex + 7] != -1) {
					setLevel(mediaPlayers[target], HG.getUserDefinedLevel(tracks[baseIndex + 7]));
				}
			}
			EntryCache.selectMusic(ScreenPainter.musicForScreen());
		}
	}
}
