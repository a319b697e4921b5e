package com.callelin.makesquare;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;

import com.callelin.makesquare.stubs.ShadowSurfaceView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;

import makesquare.Block;
import makesquare.MakeSquare;

import veltenor.VBDataStore;
import veltenor.VBFont;
import veltenor.VBGameGraphics;
import veltenor.VBKey;
import veltenor.VBLevelSelector;
import veltenor.VBMenu;
import veltenor.VBMenuOption;
import veltenor.VBWin;

/**
 * Starts MainActivity under Robolectric and drives the game the way its view does, through
 * VBWin's input calls; reads the game's private state by reflection.
 */
public abstract class GameDriver {
	protected ActivityController<MainActivity> controller;
	protected MainActivity activity;
	protected VBMenu mainMenu;

	/** Launches the activity and waits for the main menu's first draw. */
	public MainActivity launch() {
		Object oldGame = game();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		waitFor(() -> game() != oldGame && window() != null && window() == get(game(), "mainMenu") && (Integer) get(window(), "itemH") > 0);
		mainMenu = (VBMenu) window();
		idle();
		return activity;
	}

	/** Leaves the game through the main menu's exit, as the player would. */
	@After
	public void exitGame() {
		if (!gameRunning()) return;
		mainMenu.show();
		option(mainMenu, "exit").onSelected();
		waitFor(() -> !gameRunning() && activity.isFinishing());
	}

	/** Starts the level under the selector's cursor (level 1 at first) and waits for it. */
	public MakeSquare startLevel() {
		tapOption(mainMenu, "play");
		waitFor(() -> window() instanceof VBLevelSelector);
		VBWin.keyPressed(VBKey.CENTER);
		waitFor(() -> window() instanceof MakeSquare);
		return (MakeSquare) window();
	}

	/** Screen point at the centre of grid cell gx, gy, where the last draw put the grid. */
	public static int[] cellCentre(MakeSquare game, int gx, int gy) {
		int cellSize = (Integer) get(game, "cellSize");
		return new int[] {(Integer) get(game, "x0") + gx * cellSize + cellSize / 2, (Integer) get(game, "y0") + gy * cellSize + cellSize / 2};
	}

	/** Grid cell of one of the block's squares. */
	public static int[] cellOf(Block block) {
		for (int i = 0; i < 4; i++) for (int j = 0; j < 4; j++) if (block.pixels[i][j] == 1) return new int[] {block.x + i, block.y + j};
		throw new AssertionError("empty block");
	}

	/** Whether the block, turned to figure fig, would fit at x, y; its own squares count as free. */
	public static boolean fits(MakeSquare game, Block block, int fig, int x, int y) {
		int[][] arena = (int[][]) get(game, "arena");
		int[][] pixels = new Block(fig, 0, 0, 0, 1).pixels;
		for (int i = 0; i < 4; i++) for (int j = 0; j < 4; j++) {
			if (pixels[i][j] == 0) continue;
			int gx = x + i, gy = y + j, bx = gx - block.x, by = gy - block.y;
			if (gx < 0 || gy < 0 || gx >= arena.length || gy >= arena[0].length) return false;
			boolean own = bx >= 0 && by >= 0 && bx < 4 && by < 4 && block.pixels[bx][by] == 1;
			if (arena[gx][gy] != 0 && !own) return false;
		}
		return true;
	}

	/** Presses on the block and drags it by dx, dy cells in one move, then lets go. */
	public static void drag(MakeSquare game, Block block, double dx, double dy) {
		int cellSize = (Integer) get(game, "cellSize");
		int[] p = pointOn(game, block);
		int x = p[0] + (int) (dx * cellSize), y = p[1] + (int) (dy * cellSize);
		VBWin.pointerPressed(p[0], p[1]);
		VBWin.pointerDragged(p[0], p[1], x, y);
		VBWin.pointerReleased(p[0], p[1], x, y);
	}

	@SuppressWarnings("unchecked")
	public static List<Block> blocks(MakeSquare game) {
		return new ArrayList<>((Vector<Block>) get(game, "blocks"));
	}

	public static void tap(int x, int y) {
		VBWin.pointerPressed(x, y);
		VBWin.pointerReleased(x, y, x, y);
	}

	public static void tap(MakeSquare game, Block block) {
		int[] p = pointOn(game, block);
		tap(p[0], p[1]);
	}

	/** Screen point at the centre of one of the block's squares. */
	private static int[] pointOn(MakeSquare game, Block block) {
		int[] cell = cellOf(block);
		return cellCentre(game, cell[0], cell[1]);
	}

	/** Presses and releases a key in a level, each held over two of the game's ticks. */
	public static void key(MakeSquare game, int keyCode) {
		VBWin.keyPressed(keyCode);
		waitTicks(game, 2);
		VBWin.keyReleased(keyCode);
		waitTicks(game, 2);
	}

	private static void waitTicks(MakeSquare game, int ticks) {
		int end = (Integer) get(game, "time") + ticks;
		waitFor(() -> (Integer) get(game, "time") >= end);
	}

	/** The screen as the game last painted it. */
	public Bitmap screen() {
		idle();
		return ((ShadowSurfaceView) Shadow.extract(get(activity, "view"))).getBitmap();
	}

	/** Whether the screen shows text in white, drawn with font at x, y. */
	public boolean showsText(String text, VBFont font, int x, int y) {
		Bitmap screen = screen();
		Bitmap expected = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		VBGameGraphics.drawStringLeft(new Canvas(expected), font, text, x, y, 0xffffffff);
		int glyphPixels = 0;
		for (int i = 0; i < screen.getWidth(); i++) for (int j = 0; j < screen.getHeight(); j++) {
			if (expected.getPixel(i, j) != 0xffffffff) continue;
			if (screen.getPixel(i, j) != 0xffffffff) return false;
			glyphPixels++;
		}
		return glyphPixels > 0;
	}

	/** The settings the game saved in the activity's preferences. */
	public VBDataStore settings() {
		return VBDataStore.fromString(activity.getPreferences(Context.MODE_PRIVATE).getString("settings", ""));
	}

	/** True while the game's tick or sound thread is alive. */
	public static boolean gameRunning() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			String name = t.getClass().getName();
			if (t.isAlive() && (name.startsWith("veltenor.VBWin$") || name.startsWith("veltenor.VBSound$"))) return true;
		}
		return false;
	}

	public static MakeSquare game() {
		return (MakeSquare) get(MainActivity.class, null, "ms");
	}

	public static Object window() {
		return get(VBWin.class, null, "currentWindow");
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) fail("timed out");
			idle();
			sleep(10);
		}
		idle();
	}

	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	@SuppressWarnings("unchecked")
	public static List<String> optionTexts(VBMenu menu) {
		List<String> texts = new ArrayList<>();
		for (VBMenuOption o : (Vector<VBMenuOption>) get(menu, "options")) texts.add(o.getText());
		return texts;
	}

	@SuppressWarnings("unchecked")
	public static VBMenuOption option(VBMenu menu, String text) {
		for (VBMenuOption o : (Vector<VBMenuOption>) get(menu, "options")) if (o.getText().equals(text)) return o;
		throw new AssertionError("no option " + text);
	}

	/** Taps the row of the option with this text, where the last draw put it. */
	public static void tapOption(VBMenu menu, String text) {
		idle();
		int i = optionTexts(menu).indexOf(text);
		int itemH = (Integer) get(menu, "itemH");
		int y = (Integer) get(menu, "yMin") + i * itemH + itemH / 2;
		tap(100, y);
		idle();
	}

	public static Object get(Object target, String name) {
		return get(target.getClass(), target, name);
	}

	public static Object get(Class<?> type, Object target, String name) {
		try {
			return field(type, name).get(target);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	public static void set(Class<?> type, Object target, String name, Object value) {
		try {
			field(type, name).set(target, value);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	private static Field field(Class<?> type, String name) {
		for (Class<?> c = type; c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new AssertionError("no field " + name);
	}
}
