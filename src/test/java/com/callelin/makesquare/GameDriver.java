package com.callelin.makesquare;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import makesquare.MakeSquare;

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

	/** Launches the activity and waits for the main menu. */
	public MainActivity launch() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		waitFor(() -> window() instanceof VBMenu && get(window(), "title").equals("Make Square"));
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

	/** True while the game's tick or sound thread is alive. */
	public static boolean gameRunning() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			String name = t.getClass().getName();
			if (t.isAlive() && (name.startsWith("veltenor.VBWin$") || name.startsWith("veltenor.VBSound$"))) return true;
		}
		return false;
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
		VBWin.pointerPressed(100, y);
		VBWin.pointerReleased(100, y, 100, y);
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
