package app.core;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Music and sound effects: sound id is the MIDI file /sound/&lt;id&gt;.mid. A missing or unplayable
 * file plays nothing. Volumes are 0..100.
 */
public final class SoundManager {
	private static Player music;
	private static int musicId = -1;
	private static boolean paused;
	private static Player effect;
	private static int musicVolume = 100;
	private static int effectVolume = 100;
	private static int[] effectIds = new int[0];

	private SoundManager() {
	}

	private static Player create(int id, int volume) {
		InputStream in = SoundManager.class.getResourceAsStream("/sound/" + id + ".mid");
		if (in == null || volume <= 0) {
			return null;
		}
		try {
			Player p = Manager.createPlayer(in, "audio/midi");
			p.realize();
			setLevel(p, volume);
			return p;
		} catch (Throwable e) {
			System.out.println("sound " + id + ": " + e);
			return null;
		}
	}

	private static void setLevel(Player p, int volume) {
		if (p != null) {
			VolumeControl vc = (VolumeControl) p.getControl("VolumeControl");
			if (vc != null) {
				vc.setLevel(volume);
			}
		}
	}

	private static void close(Player p) {
		if (p != null) {
			try {
				p.close();
			} catch (Throwable e) {
				System.out.println("sound close: " + e);
			}
		}
	}

	private static void start(Player p) {
		if (p != null) {
			try {
				p.start();
			} catch (Throwable e) {
				System.out.println("sound start: " + e);
			}
		}
	}

	/** Plays music id in a loop; the same music already playing goes on. */
	public static void playLoop(int id) {
		if (id == musicId && !paused && (music != null || musicVolume == 0)) {
			return;
		}
		close(music);
		musicId = id;
		paused = false;
		music = create(id, musicVolume);
		if (music != null) {
			music.setLoopCount(-1);
			start(music);
		}
	}

	/** Stops the music. */
	public static void stopLoop() {
		close(music);
		music = null;
		musicId = -1;
		paused = false;
	}

	/** Stops the music and any effect. */
	public static void pauseAll() {
		stopLoop();
		close(effect);
		effect = null;
	}

	/** Plays effect id once. */
	public static void playEffect(int id) {
		close(effect);
		effect = create(id, effectVolume);
		start(effect);
	}

	/** Sets the music and effect volumes; music at 0 is stopped. */
	public static void setVolume(int musicLevel, int effectLevel) {
		musicVolume = musicLevel;
		effectVolume = effectLevel;
		if (musicLevel <= 0) {
			close(music);
			music = null;
		} else if (music != null) {
			setLevel(music, musicLevel);
		} else if (musicId >= 0 && !paused) {
			int id = musicId;
			musicId = -1;
			playLoop(id);
		}
	}

	public static int getSoundVolume() {
		return musicVolume;
	}

	/** Pauses the music, for the application being hidden. */
	public static void hideNotify() {
		if (musicId >= 0 && !paused) {
			paused = true;
			close(music);
			music = null;
		}
	}

	/** Resumes the music paused by hideNotify. */
	public static void showNotify() {
		if (paused) {
			int id = musicId;
			musicId = -1;
			playLoop(id);
		}
	}

	/** True while a music loop is on. */
	public static boolean isPlaying() {
		return musicId >= 0 && !paused;
	}

	/** Stops everything and forgets the effect list. */
	public static void reset() {
		pauseAll();
		effectIds = new int[0];
	}

	/** The ids played as short effects. */
	public static void setItems(int[] ids) {
		effectIds = ids;
	}
}
