/*
 * Checks engine pieces one at a time: the text form of the key-value store, font metrics and glyph
 * images, mixing of 16-bit WAV samples, pixel blending and clipping, link parsing in text displays
 * and menu text changes. The text display's private state is read with get from GameDriver.
 */
package veltenor;

import static com.callelin.makesquare.GameDriver.get;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

public class EngineRulesTest {

	@Test
	public void dataStoreRoundTripsAndDefaults() {
		VBDataStore store = new VBDataStore();
		store.putString("a key", "two words ");
		store.putInt("progress", 3);
		store.putInt("progress", 25);
		store.putBoolean("soundIsOn", false);
		store.putLong("long", 1L << 40);
		store.putFloat("float", 0.5f);
		// Each token is written as its length, a space and the token, so the trailing space of the
		// value survives inside "10 two words ". The second putInt replaced 3 with 25 rather than
		// adding an entry.
		assertTrue(store.toString().startsWith("5 a key 6 String 10 two words  8 progress 3 int 2 25 "));
		VBDataStore back = VBDataStore.fromString(store.toString());
		assertEquals(store.toString(), back.toString());
		assertEquals("two words ", back.getString("a key", null));
		assertEquals(25, back.getInt("progress", 1));
		assertFalse(back.getBoolean("soundIsOn", true));
		assertEquals(1L << 40, back.getLong("long", 0));
		assertEquals(0.5f, back.getFloat("float", 0), 0);
		assertEquals(7, back.getInt("missing", 7));
		assertTrue(back.getBoolean("missing", true));
		assertEquals("none", back.getString("missing", "none"));
		assertEquals(0, VBDataStore.fromString("").getInt("progress", 0));
	}

	@Test
	public void fontReadsWidthsSpacingAndGlyphBits() {
		// characters 32 to 34, 10 rows high: a width byte, then two bytes a column, bit j = row j
		byte[] font = {
			2, 0, 0, 0, 0, 0, 0,
			1, 0x41, 0x02, 0, 0, 0, 0,
			3, 1, 0, 0, 0, 1, 0,
			0, 0, 0, 7, 0, 0, 0, 10};
		VBRes.load("fonts/font0.bin", font);
		assertArrayEquals(new String[] {"fonts/font0.bin"}, VBRes.getKeysStartingWith("fonts/"));
		VBFont.initFonts();
		VBFont f = VBFont.getFont(0);
		assertEquals(10, f.height());
		assertEquals(1, f.charSpacing());
		assertEquals(1, f.charWidth('!'));
		assertEquals(3, f.charWidth('"'));
		assertEquals(0, f.charWidth('\n'));
		// Widths 1, 3 and 2 with one spacing between neighbours give 8. No spacing follows the
		// last character.
		assertEquals(1 + 1 + 3 + 1 + 2, f.stringWidth("!\" "));
		assertEquals(8, f.stringWidth(new char[] {'!', '"', ' '}));
		int c = 0xFF123456;
		assertArrayEquals(new int[] {c, 0, 0, 0, 0, 0, c, 0, 0, c}, f.charImage('!', c).getArgb());
		int[] quote = f.charImage('"', c).getArgb();
		assertEquals(c, quote[0]);
		assertEquals(0, quote[1]);
		assertEquals(c, quote[2]);
	}

	private static byte[] wav(int... samples) {
		byte[] data = new byte[44 + 2 * samples.length];
		// Bytes 0 to 43 form the header, with only the low byte of the data length at offset 40.
		// Each sample follows as two bytes, low byte first.
		data[40] = (byte) (2 * samples.length);
		for (int i = 0; i < samples.length; i++) {
			data[44 + 2 * i] = (byte) samples[i];
			data[45 + 2 * i] = (byte) (samples[i] >> 8);
		}
		return data;
	}

	@Test
	public void wavFileMixesScaledClampedAndLoops() {
		VBWavFile half = new VBWavFile(wav(1000, -1000, 30000));
		half.setVolume(50);
		int[] buffer = {10, 10, 10, 10};
		assertTrue(half.readSomeData(buffer));
		// At volume 50 each sample is halved and added: 1000 gives 510, -1000 gives -490, 30000
		// gives 15010. The fourth slot keeps 10 because the data ends after three samples.
		assertArrayEquals(new int[] {510, -490, 15010, 10}, buffer);
		VBWavFile loud = new VBWavFile(wav(30000, -30000));
		int[] mixed = {10000, -10000};
		assertTrue(loud.readSomeData(mixed));
		// 30000 + 10000 and -30000 - 10000 are clamped to 32767 and -32767.
		assertArrayEquals(new int[] {32767, -32767}, mixed);
		VBWavFile looped = new VBWavFile(wav(1, 2, 3));
		looped.setLoop(true);
		int[] five = new int[5];
		assertFalse(looped.readSomeData(five));
		assertArrayEquals(new int[] {1, 2, 3, 1, 2}, five);
		int[] more = new int[2];
		assertFalse(looped.readSomeData(more));
		// Looping wraps back to the first sample and keeps its place across calls, so the next
		// read starts at 3.
		assertArrayEquals(new int[] {3, 1}, more);
	}

	@Test
	public void soundBeforeItsOutputStartsIsSilent() {
		VBSound.stop("sound/ambient.wav");
		assertFalse(VBSound.isPlaying("sound/ambient.wav"));
	}

	@Test
	public void imageBlendsClipsAndScales() {
		VBImage image = new VBImage(new int[] {0xFFFF0000, 0xFF00FF00}, 2, 1);
		image.setPixel(0, 0, 0x000000FF);
		image.setPixel(1, 0, 0x80FF0000);
		image.setPixel(2, 0, 0xFF0000FF);
		// Alpha 0 leaves the red pixel as it was. The half-alpha red is mixed into the green. x =
		// 2 lies outside the width of 2, so nothing is written there.
		assertArrayEquals(new int[] {0xFFFF0000, 0xFF7F3E00}, image.getArgb());
		image.setPixel(0, 0, 0x80FF0000);
		assertEquals(0xFFBE0000, image.getPixel(0, 0));
		int a = 0xFF000001, b = 0xFF000002, c = 0xFF000003, d = 0xFF000004;
		VBImage source = new VBImage(new int[] {a, b, c, d}, 2, 2);
		// Each row holds a draw position, the target index that gets a pixel, and that pixel. At
		// (-1, -1) only the source's bottom-right d lands, at index 0.
		int[][] corners = {{-1, -1, 0, d}, {2, -1, 2, c}, {-1, 2, 6, b}, {2, 2, 8, a}};
		for (int[] corner : corners) {
			VBImage target = new VBImage(new int[9], 3, 3);
			target.drawImage(source, corner[0], corner[1]);
			int[] expected = new int[9];
			expected[corner[2]] = corner[3];
			assertArrayEquals(expected, target.getArgb());
		}
		VBImage wide = new VBImage(new int[8], 4, 2);
		// A negative size is derived from the aspect: 4 x 2 scaled to width 2 gives height 1, and
		// to height 4 gives width 8.
		assertEquals(1, wide.scaledBilinear(2, -1).getHeight());
		assertEquals(8, wide.scaledBilinear(-1, 4).getWidth());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void textDisplayStripsLinksAndMarksTheirCharacters() {
		VBTextDisplay display = new VBTextDisplay("a <a href=\"x\">bc</a> d <a href=\"y\">e</a>!") {
			public void onOk() {}
		};
		assertEquals("a bc d e!", get(display, "text"));
		assertEquals(2, ((Vector<String>) get(display, "links")).size());
		assertEquals("y", ((Vector<String>) get(display, "links")).get(1));
		int[] pointers = (int[]) get(display, "linkPointers");
		// In "a bc d e!" indexes 2 and 3 belong to link 0 and index 7 to link 1. -1 marks plain
		// characters.
		assertArrayEquals(new int[] {-1, -1, 0, 0, -1, -1, -1, 1, -1}, java.util.Arrays.copyOf(pointers, 9));
		boolean[] markers = (boolean[]) get(display, "linkMarkers");
		assertTrue(markers[2] && markers[3] && markers[7]);
		assertFalse(markers[1] || markers[4] || markers[8]);
	}

	@Test
	public void menuChangesOnlyItsOwnOptionsText() {
		VBMenuOption own = new VBMenuOption("sound [ON]", null);
		VBMenuOption foreign = new VBMenuOption("other", null);
		Vector<VBMenuOption> options = new Vector<>();
		options.add(own);
		VBMenu menu = new VBMenu("menu", options) {
			public void onBackPressed() {}
		};
		menu.changeOptionText(own, "sound [OFF]");
		menu.changeOptionText(foreign, "changed");
		assertEquals("sound [OFF]", own.getText());
		assertEquals("other", foreign.getText());
	}
}
