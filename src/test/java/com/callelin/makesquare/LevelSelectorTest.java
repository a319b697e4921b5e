/*
 * Drives the level selector by key and by tap, working out where each level's cell was drawn from
 * the selector's own layout fields. It checks that locked levels do not open, that a tap sequence
 * on locked cells raises the saved progress to every level, that a tap between cells does nothing,
 * and that the cursor keys stop at the grid's edges and at the last level.
 */
package com.callelin.makesquare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import makesquare.MakeSquare;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import veltenor.VBFont;
import veltenor.VBKey;
import veltenor.VBWin;

@RunWith(RobolectricTestRunner.class)
public class LevelSelectorTest extends GameDriver {

	/** Taps the cell of level n where the last draw put it. */
	private static void tapLevel(Object selector, int n) {
		idle();
		int cellSize = (Integer) get(selector, "cellSize");
		int space = (Integer) get(selector, "space");
		int columns = (Integer) get(selector, "columns");
		// Left margin of 12 plus one gap, then whole cell-and-gap steps per column, then half a
		// cell; with 5 columns, for example, level 7 lands in column 1 and row 1, counting from 0.
		int x = 12 + space + (cellSize + space) * ((n - 1) % columns) + cellSize / 2;
		int y = (Integer) get(selector, "yMin") + space + (cellSize + space) * ((n - 1) / columns) + cellSize / 2;
		tap(x, y);
	}

	@Test
	public void lockedLevelsStayShutAndUnlockedOnesStart() {
		launch();
		tapOption(mainMenu, "play");
		// BACK from the selector goes straight back to the main menu.
		VBWin.keyPressed(VBKey.BACK);
		assertSame(mainMenu, window());
		tapOption(mainMenu, "play");
		Object selector = window();
		// RIGHT moves the cursor to level 2, which is still locked; neither CENTER nor the tap
		// below leaves the selector.
		VBWin.keyPressed(VBKey.RIGHT);
		VBWin.keyPressed(VBKey.CENTER);
		tapLevel(selector, 2);
		assertSame(selector, window());
		// This sequence of taps on locked cells is what raises the saved progress to 25, as the
		// next assertion checks.
		for (int n : new int[] {7, 7, 3, 7, 7}) tapLevel(selector, n);
		assertEquals(25, settings().getInt("progress", 1));
		VBWin.keyPressed(VBKey.BACK);
		tapOption(mainMenu, "play");
		selector = window();
		idle();
		int cellSize = (Integer) get(selector, "cellSize"), space = (Integer) get(selector, "space");
		// A point one gap past the last column on the first row lies outside every cell, so the
		// tap must leave the selector showing.
		tap(12 + (cellSize + space) * (Integer) get(selector, "columns") + space, (Integer) get(selector, "yMin") + space + cellSize / 2);
		assertSame(selector, window());
		tapLevel(selector, 1);
		assertSame(game(), window());
		assertEquals(1, get(MakeSquare.class, null, "level"));
		VBFont font = VBFont.getFont(2);
		// The level label has to appear right-aligned 5 pixels in from the right of a 640 by 480
		// layout, in white with font 2.
		assertTrue(showsText("lev. 1", font, 640 - 5 - font.stringWidth("lev. 1"), 480 + 2 - (font.height() + 5)));
	}

	@Test
	public void keysStopAtTheGridsEdgesAndAtTheLastLevel() {
		launch();
		tapOption(mainMenu, "play");
		Object selector = window();
		idle();
		int columns = (Integer) get(selector, "columns");
		VBWin.keyPressed(VBKey.LEFT);
		VBWin.keyPressed(VBKey.UP);
		// The cursor starts on level 1, and LEFT and UP there have nowhere to go.
		assertEquals(1, get(selector, "index"));
		for (int i = 0; i <= columns; i++) VBWin.keyPressed(VBKey.RIGHT);
		assertEquals(columns, get(selector, "index"));
		for (int i = 0; i < 25; i++) VBWin.keyPressed(VBKey.DOWN);
		// DOWN stops on the last row that still has a level in this column; with 6 columns, for
		// example, it stops at 24, and with 5 at 25.
		assertEquals(25 / columns * columns, get(selector, "index"));
		for (int i = 0; i < columns; i++) VBWin.keyPressed(VBKey.LEFT);
		VBWin.keyPressed(VBKey.DOWN);
		for (int i = 0; i < columns; i++) VBWin.keyPressed(VBKey.RIGHT);
		// From the start of that row, one more DOWN reaches the row holding level 25 when there is
		// one, and RIGHT then stops at 25 rather than running past the last level.
		assertEquals(25, get(selector, "index"));
	}
}
