/*
 * Plays a level by touch and by keys and uses the in-level menu, checking positions and figures on
 * the live Block objects the game holds. Touch taps turn a block, or leave it untouched when the
 * turn has no room, and drags move it by whole cells; with keyboard controls a cursor walks to a
 * block, CENTER picks it up and puts it down, and the arrows and ROTATE act on the held block.
 * Fixed seeds give layouts where each case the tests need occurs.
 */
package com.callelin.makesquare;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Random;

import makesquare.Block;
import makesquare.MakeSquare;
import makesquare.Rectangle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import veltenor.VBKey;
import veltenor.VBMenu;
import veltenor.VBSound;
import veltenor.VBWin;

@RunWith(RobolectricTestRunner.class)
public class PlayTest extends GameDriver {

	private static int nextTurn(int fig) {
		// Keeps the figure's group of four and steps to the next turn within it, wrapping round;
		// 97 becomes 98 and 99 becomes 96.
		return fig / 4 * 4 + (fig + 1) % 4;
	}

	@Test
	public void touchDragsMoveByWholeCellsAndTapsTurn() {
		launch();
		VBWin.rand = new Random(6); // a layout where a turn is blocked and a block stands right of another
		MakeSquare game = startLevel();
		boolean turned = false, blocked = false;
		for (Block block : blocks(game)) {
			int fig = block.fig, x = block.x, y = block.y;
			// Copies each column, so the comparison after a refused turn sees the pixels as they
			// were before the tap.
			int[][] pixels = {block.pixels[0].clone(), block.pixels[1].clone(), block.pixels[2].clone(), block.pixels[3].clone()};
			tap(game, block);
			// An unchanged figure means the turn had no room; the block's pixels and position must
			// then be untouched too.
			if (block.fig == fig) {
				blocked = true;
				assertArrayEquals(pixels, block.pixels);
				assertEquals(x, block.x);
				assertEquals(y, block.y);
			} else {
				turned = true;
				assertEquals(nextTurn(fig), block.fig);
			}
		}
		assertTrue(turned && blocked);
		boolean moved = false, intoBlock = false;
		for (Block block : blocks(game)) {
			int x = block.x, y = block.y;
			// Decides beforehand whether the cells one to the left are free, so the move below has
			// a known expected result.
			boolean free = fits(game, block, block.fig, x - 1, y);
			// A block that cannot move left although its square is not on column 0 is held back by
			// another block rather than by the edge.
			intoBlock |= !free && cellOf(block)[0] > 0;
			moved |= free;
			// A drag of a cell and a half moves the block by exactly one cell when there is room,
			// and not at all when there is none.
			drag(game, block, -1.5, 0);
			assertEquals(free ? x - 1 : x, block.x);
			assertEquals(y, block.y);
			// A drag of twelve cells to the left leaves the block where the first drag put it.
			drag(game, block, -12, 0);
			assertEquals(free ? x - 1 : x, block.x);
		}
		assertTrue(moved && intoBlock);
		Rectangle menu = (Rectangle) get(game, "menuRect");
		// A tap inside the in-level menu button opens the menu titled menu.
		tap(menu.x + 5, menu.y + 5);
		assertEquals("menu", get(window(), "title"));
	}

	@Test
	public void keysMoveTheCursorAndCarryAndTurnTheBlock() {
		launch();
		// Switches from touch to keyboard controls before the level starts.
		tapOption(mainMenu, "controls [mouse]");
		VBWin.rand = new Random(4);
		MakeSquare game = startLevel();
		Block block = blocks(game).get(0);
		int[] cell = cellOf(block);
		// Walks the cursor right, then down, onto the block's first square, at most 12 presses
		// each.
		for (int i = 0; i < 12 && (Integer) get(game, "cx") < cell[0]; i++) key(game, VBKey.RIGHT);
		for (int i = 0; i < 12 && (Integer) get(game, "cy") < cell[1]; i++) key(game, VBKey.DOWN);
		assertEquals(cell[0], get(game, "cx"));
		assertEquals(cell[1], get(game, "cy"));
		key(game, VBKey.CENTER);
		assertSame(block, get(game, "selectedBlock"));
		int x = block.x, y = block.y;
		// Checks first that the cell below is free, so the DOWN that follows has to carry the held
		// block.
		assertTrue(fits(game, block, block.fig, x, y + 1));
		key(game, VBKey.DOWN);
		assertEquals(x, block.x);
		assertEquals(y + 1, block.y);
		int turned = nextTurn(block.fig);
		assertTrue(fits(game, block, turned, x, y + 1));
		key(game, VBKey.ROTATE);
		assertEquals(turned, block.fig);
		// CENTER again puts the block down, so the UP that follows moves only the cursor and the
		// block stays one row lower.
		key(game, VBKey.CENTER);
		assertFalse((Boolean) get(game, "isSelected"));
		key(game, VBKey.UP);
		assertEquals(y + 1, block.y);
	}

	@Test
	public void gameMenuResumesRestartsAndExits() {
		launch();
		MakeSquare game = startLevel();
		List<Block> laid = blocks(game);
		VBWin.keyPressed(VBKey.BACK);
		VBMenu gameMenu = (VBMenu) window();
		tapOption(gameMenu, "resume");
		assertSame(game, window());
		// Resuming keeps the very same block objects in the same order.
		assertEquals(laid, blocks(game));
		VBWin.keyPressed(VBKey.BACK);
		tapOption(gameMenu, "restart level");
		assertSame(game, window());
		assertEquals(laid.size(), blocks(game).size());
		// Restarting lays out as many blocks again, none of them one of the old objects.
		for (Block block : blocks(game)) assertFalse(laid.contains(block));
		assertTrue(VBSound.isPlaying("sound/ambient.wav"));
		VBWin.keyPressed(VBKey.BACK);
		tapOption(gameMenu, "exit");
		// Leaving the level shows a text screen first; a tap there returns to the main menu, which
		// switches from the level's ambient sound to the menu's.
		assertTrue(((String) get(window(), "text")).startsWith("You left the level."));
		tap(5, 5);
		assertSame(mainMenu, window());
		assertTrue(VBSound.isPlaying("sound/menu-ambient.wav"));
		assertFalse(VBSound.isPlaying("sound/ambient.wav"));
	}
}
