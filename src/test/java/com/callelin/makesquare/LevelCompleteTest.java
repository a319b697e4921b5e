/*
 * Plays a level to the end by touch alone and checks what completion does: the next level loads
 * into the same game object, the unlocked progress is saved, and finishing the last level shows
 * the closing text. makeSquare first solves the puzzle offline with the backtracking plan over a
 * side by side board, then parks every block in the bottom rows, turns each there by taps and
 * drags it into its planned cell.
 */
package com.callelin.makesquare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Random;

import makesquare.Block;
import makesquare.MakeSquare;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import veltenor.VBTextDisplay;
import veltenor.VBWin;

@RunWith(RobolectricTestRunner.class)
public class LevelCompleteTest extends GameDriver {

	/**
	 * Parking spots for the first four blocks, four cells apart along the bottom and right, so a
	 * block can be turned where it stands; a level with more than four blocks would index past
	 * this table.
	 */
	private static final int[][] PARKING = {{0, 8}, {4, 8}, {8, 8}, {8, 4}};

	@Test
	public void aCompletedLevelLoadsTheNextAndTheLastEndsTheGame() {
		launch();
		// A fixed seed makes the block layout repeatable, so the plan search is known to succeed.
		VBWin.rand = new Random(1);
		MakeSquare game = startLevel();
		makeSquare(game);
		waitFor(() -> (Boolean) get(game, "levelComplete"));
		// The static level moves to 2 and the completion flag is cleared again once the next level
		// is in place.
		waitFor(() -> get(MakeSquare.class, null, "level").equals(2) && !(Boolean) get(game, "levelComplete"));
		assertEquals(2, settings().getInt("progress", 1));
		assertEquals(4, blocks(game).size());
		set(MakeSquare.class, null, "level", 25);
		// With the static level set to 25 just before, this completion is the last one and has to
		// end the game with the closing text.
		makeSquare(game);
		waitFor(() -> window() instanceof VBTextDisplay);
		assertTrue(((String) get(window(), "text")).startsWith("Well done!\n\nYou have completed every level of Make Square."));
		tap(5, 5);
		assertSame(mainMenu, window());
	}

	/**
	 * Works out how the blocks fill a square in the grid's top rows, parks them in the bottom
	 * rows, turns each there and drags it into place, by touch.
	 */
	private static void makeSquare(MakeSquare game) {
		List<Block> blocks = blocks(game);
		// Counts every filled square across all blocks; the square's side is the whole square
		// root, for example 16 squares give a side of 4.
		int n = blocks.size(), cells = 0;
		for (Block block : blocks) for (int[] column : block.pixels) for (int p : column) cells += p;
		int[][] plan = new int[n][];
		int side = (int) Math.sqrt(cells);
		assertTrue(plan(blocks, 0, new boolean[side][side], plan));
		// One sweep can leave a block where it was while another block still covers its parking
		// spot, so the sweep is repeated once per block and the positions are only asserted
		// afterwards.
		for (int pass = 0; pass < n; pass++) {
			for (int i = 0; i < n; i++) {
				Block block = blocks.get(i);
				if (block.x != PARKING[i][0] || block.y != PARKING[i][1]) drag(game, block, PARKING[i][0] - block.x, PARKING[i][1] - block.y);
			}
		}
		for (int i = 0; i < n; i++) {
			Block block = blocks.get(i);
			assertEquals(PARKING[i][0], block.x);
			assertEquals(PARKING[i][1], block.y);
			// Taps turn the block one step at a time, at most four times, until it shows the
			// planned figure.
			for (int turn = 0; turn < 4 && block.fig != plan[i][0]; turn++) tap(game, block);
			// The planned cells sit at the grid's top-left, since the planning board starts at
			// cell 0, 0, so the move is the planned position minus the parking position.
			drag(game, block, plan[i][1] - block.x, plan[i][2] - block.y);
			assertEquals(plan[i][0], block.fig);
			assertEquals(plan[i][1], block.x);
			assertEquals(plan[i][2], block.y);
		}
	}

	/** Places blocks k and on into the free cells of filled: their figure and position. */
	private static boolean plan(List<Block> blocks, int k, boolean[][] filled, int[][] plan) {
		// Every block has a place, so the whole plan stands.
		if (k == blocks.size()) return true;
		for (int turn = 0; turn < 4; turn++) {
			// Keeps the block's group of four figures and picks the turn within it; a block with
			// figure 97, for example, is tried as 96, 97, 98 and 99.
			int fig = blocks.get(k).fig / 4 * 4 + turn;
			int[][] pixels = new Block(fig, 0, 0, 0, 1).pixels;
			// Starts at -3 because a figure's squares can sit anywhere in its 4 by 4 frame, so a
			// frame at -3 can still put its last column on cell 0.
			for (int x = -3; x < filled.length; x++) for (int y = -3; y < filled[0].length; y++) {
				if (!put(pixels, filled, x, y, true)) continue;
				plan[k] = new int[] {fig, x, y};
				if (plan(blocks, k + 1, filled, plan)) return true;
				// Takes the block off again before trying its next position, so a failed branch
				// leaves the board as it found it.
				put(pixels, filled, x, y, false);
			}
		}
		return false;
	}

	/** Sets the figure's cells to value, if all of them lie in filled and hold the other value. */
	private static boolean put(int[][] pixels, boolean[][] filled, int x, int y, boolean value) {
		// Every square is checked before any is written, so a refused put changes nothing; placing
		// needs free cells and removing needs filled ones, because a cell already equal to value
		// fails.
		for (int i = 0; i < 4; i++) for (int j = 0; j < 4; j++) {
			if (pixels[i][j] == 0) continue;
			if (x + i < 0 || y + j < 0 || x + i >= filled.length || y + j >= filled[0].length || filled[x + i][y + j] == value) return false;
		}
		for (int i = 0; i < 4; i++) for (int j = 0; j < 4; j++) if (pixels[i][j] == 1) filled[x + i][y + j] = value;
		return true;
	}
}
