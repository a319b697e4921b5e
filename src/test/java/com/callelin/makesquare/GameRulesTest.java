/*
 * Exercises rules and plumbing that no menu reaches directly, by calling them in isolation: the
 * grid's square check and block placement on a live game, the drawing thread against a surface
 * that never hands out a canvas, and the activity's resource loader fed through a slow stream. The
 * game tests call launch() first so that game() returns the running instance, whose private
 * methods call() then invokes by reflection; the exitGame inherited as @After shuts that game down
 * afterwards, while the resource test builds an activity without setup and so starts no game at
 * all.
 */
package com.callelin.makesquare;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import makesquare.Block;
import makesquare.MakeSquare;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import veltenor.VBImage;
import veltenor.VBRes;

@RunWith(RobolectricTestRunner.class)
public class GameRulesTest extends GameDriver {

	/**
	 * Chooses the parameter list from the argument count alone, so it only reaches methods that
	 * take no argument or exactly one Block; any other signature throws NoSuchMethodException.
	 */
	private static Object call(MakeSquare game, String name, Object... args) throws Exception {
		Method method = MakeSquare.class.getDeclaredMethod(name, args.length == 0 ? new Class<?>[0] : new Class<?>[] {Block.class});
		method.setAccessible(true);
		return method.invoke(game, args);
	}

	/**
	 * Marks every cell from x1, y1 to x2, y2 with the same nonzero value, both corners included;
	 * for example 3, 4 to 5, 5 sets a patch three cells wide and two tall, six cells in all.
	 */
	private static void fill(int[][] arena, int x1, int y1, int x2, int y2) {
		for (int x = x1; x <= x2; x++) for (int y = y1; y <= y2; y++) arena[x][y] = 0xFFFF0000;
	}

	@Test
	public void squareCheckNeedsOneFilledSquare() throws Exception {
		launch();
		MakeSquare game = game();
		int[][] arena = (int[][]) get(game, "arena");
		// A 3 by 2 patch is filled but not square, so the check must fail.
		fill(arena, 3, 4, 5, 5);
		assertFalse((Boolean) call(game, "checkSquare"));
		// Adding row 6 completes a 3 by 3 block over columns 3 to 5 and rows 4 to 6.
		fill(arena, 3, 6, 5, 6);
		assertTrue((Boolean) call(game, "checkSquare"));
		// A hole in the middle of that block breaks the square.
		arena[4][5] = 0;
		assertFalse((Boolean) call(game, "checkSquare"));
		// Refilling the hole with 1 rather than the fill value shows that any nonzero cell counts
		// as filled.
		arena[4][5] = 1;
		// One stray filled cell far from the square makes the check fail, so the square has to
		// take in every filled cell.
		fill(arena, 11, 11, 11, 11);
		assertFalse((Boolean) call(game, "checkSquare"));
	}

	@Test
	public void blocksAreRefusedOffTheGridAndOnOthersAndMayMoveOneCell() throws Exception {
		launch();
		MakeSquare game = game();
		Block a = new Block(96, 5, 5, 0xFFFF0000, 10); // a 2 x 2 square at cells 6 and 7
		assertTrue((Boolean) call(game, "tryToAddBlock", a));
		assertEquals(5, a.x);
		Block onto = new Block(96, 5, 5, 0xFF00FF00, 10);
		// A second block on exactly the same cells is refused.
		assertFalse((Boolean) call(game, "tryToAddBlock", onto));
		// This one overlaps the first block; the test expects it accepted one cell to the left, at
		// 3, 5.
		Block beside = new Block(96, 4, 5, 0xFF0000FF, 10);
		assertTrue((Boolean) call(game, "tryToAddBlock", beside));
		assertEquals(3, beside.x);
		assertEquals(5, beside.y);
		// Refused off the grid, and its position is left as it was given.
		Block off = new Block(96, 20, 5, 0xFF0000FF, 10);
		assertFalse((Boolean) call(game, "tryToAddBlock", off));
		assertEquals(20, off.x);
		assertEquals(5, off.y);
	}

	@Test
	public void surfaceThreadLivesThroughASurfaceThatGivesNoCanvas() throws Exception {
		// The surface claims to be valid, and the proxy holder hands it out from getSurface while
		// every other holder call returns null, so the thread never receives a canvas to draw on.
		Surface surface = new Surface() {
			@Override
			public boolean isValid() {
				return true;
			}
		};
		SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(), new Class<?>[] {SurfaceHolder.class},
				(proxy, method, args) -> method.getName().equals("getSurface") ? surface : null);
		MySurfaceViewThread thread = new MySurfaceViewThread(holder);
		thread.start();
		// The thread has to be alive after 200 ms of getting no canvas; postStop must then end it,
		// or the untimed join below never returns.
		thread.join(200);
		assertTrue(thread.isAlive());
		thread.postStop();
		thread.join();
	}

	/** Gives at most three bytes a read. */
	private static InputStream trickle(byte[] data) {
		// Caps every read at three bytes, so loadResource has to keep reading to collect a whole
		// resource; the 27-byte text below takes nine reads.
		return new ByteArrayInputStream(data) {
			@Override
			public synchronized int read(byte[] b, int off, int len) {
				return super.read(b, off, Math.min(len, 3));
			}
		};
	}

	@Test
	public void resourcesAreStoredByTheirExtension() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).get();
		int[] pixels = {0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0xFFFFFFFF};
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 2 by 2 PNG; its upper-case extension still has to land among the images with its
		// pixels intact.
		Bitmap.createBitmap(pixels, 2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		activity.loadResource("res/a.PNG", png.size(), trickle(png.toByteArray()));
		VBImage image = VBRes.getImage("res/a.PNG");
		assertArrayEquals(pixels, image.getArgb());
		byte[] wav = new byte[48];
		wav[40] = 4;
		activity.loadResource("res/b.wav", wav.length, trickle(wav));
		assertNotNull(VBRes.getWavFile("res/b.wav"));
		byte[] text = "a text longer than one read".getBytes();
		activity.loadResource("res/c.txt", text.length, trickle(text));
		assertArrayEquals(text, VBRes.getByteArray("res/c.txt"));
		// Each resource goes into one store chosen by its extension, so the wav is not also
		// available as a byte array.
		assertNull(VBRes.getByteArray("res/b.wav"));
		// Both streams give 5 bytes against a declared size of 10, and the test expects neither
		// short resource to be stored.
		activity.loadResource("res/d.txt", 10, trickle(new byte[5]));
		activity.loadResource("res/e.png", 10, trickle(new byte[5]));
		assertFalse(VBRes.exists("res/d.txt") || VBRes.exists("res/e.png"));
	}
}
