/*
 * Checks sound through Robolectric's AudioTrack shadow, whose listener collects every buffer the
 * game writes. One test turns sound off from the main menu, sees the output fall silent, and sees
 * the choice restored after a restart; the other finds the first ten written buffers inside the
 * menu ambient file, read straight from the asset zip, at volume 33.
 */
package com.callelin.makesquare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;

import veltenor.VBSound;
import veltenor.VBSoundOutputInterface;

@RunWith(RobolectricTestRunner.class)
public class SoundTest extends GameDriver {

	/**
	 * The listener is called by whichever thread writes to the track while the test reads the
	 * list, so a copy-on-write list is used.
	 */
	private final List<byte[]> written = new CopyOnWriteArrayList<>();
	private final ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> written.add(data);

	@Test
	public void soundChoiceIsKeptAndSilencesTheOutput() {
		launch();
		ShadowAudioTrack.addAudioDataListener(listener);
		tapOption(mainMenu, "sound [ON]");
		assertEquals("sound [OFF]", optionTexts(mainMenu).get(3));
		assertFalse(settings().getBoolean("soundIsOn", true));
		// Waits 100 ms for any write already under way to land, then clears and expects 300 ms of
		// silence.
		sleep(100);
		written.clear();
		sleep(300);
		assertTrue(written.isEmpty());
		exitGame();
		launch();
		assertEquals("sound [OFF]", optionTexts(mainMenu).get(3));
		tapOption(mainMenu, "sound [OFF]");
		assertEquals("sound [ON]", optionTexts(mainMenu).get(3));
		assertTrue(settings().getBoolean("soundIsOn", false));
		// Turning sound back on has to make writes arrive again.
		waitFor(() -> !written.isEmpty());
		// The listener is registered on the shadow class itself, so it is removed before the test
		// ends.
		ShadowAudioTrack.removeAudioDataListener(listener);
	}

	@Test
	public void menuMusicReachesTheAudioTrackScaledByItsVolume() throws Exception {
		launch();
		VBSoundOutputInterface output = (VBSoundOutputInterface) get(VBSound.class, null, "soundOutputInterface");
		// The sound output has to report the game's audio line open once the menu is up.
		assertTrue(output.isOpen(get(VBSound.class, null, "audioOut")));
		ShadowAudioTrack.addAudioDataListener(listener);
		waitFor(() -> written.size() >= 10);
		ShadowAudioTrack.removeAudioDataListener(listener);
		// The file's samples from byte 44 on, compared against the concatenated first ten buffers.
		int[] wav = samples(menuAmbient(), 44);
		int[] out = new int[0];
		for (byte[] block : new ArrayList<>(written).subList(0, 10)) out = concat(out, samples(block, 0));
		// menu-ambient.wav plays at volume 33 and loops: find where the output starts in it
		for (int start = 0; start < wav.length; start++) {
			int i = 0;
			while (i < out.length && out[i] == wav[(start + i) % wav.length] * 33 / 100) i++;
			if (i == out.length) return;
		}
		throw new AssertionError("the output is not menu-ambient.wav at volume 33");
	}

	/** 16-bit little-endian samples from offset on. */
	private static int[] samples(byte[] data, int offset) {
		// Two bytes per sample, so an odd byte left over at the end is dropped.
		int[] s = new int[(data.length - offset) / 2];
		// The low byte is masked to 0 to 255 while the shift carries the high byte's sign, and the
		// short cast keeps 16 bits; bytes 0x34, 0x12 give 4660 and 0xff, 0xff give -1.
		for (int i = 0; i < s.length; i++) s[i] = (short) ((data[offset + 2 * i] & 0xff) | (data[offset + 2 * i + 1] << 8));
		return s;
	}

	private static int[] concat(int[] a, int[] b) {
		int[] c = java.util.Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, c, a.length, b.length);
		return c;
	}

	private static byte[] menuAmbient() throws Exception {
		// Opens the asset zip by a path relative to the working directory and returns the whole
		// entry's bytes as soon as the entry is found.
		try (ZipInputStream zip = new ZipInputStream(new FileInputStream("src/main/assets/assets.zip"))) {
			for (ZipEntry e; (e = zip.getNextEntry()) != null; ) if (e.getName().equals("sound/menu-ambient.wav")) return zip.readAllBytes();
		}
		throw new AssertionError("no menu-ambient.wav");
	}
}
