/*
 * Checks that the activity's window asks to keep the screen on only while a level is being played,
 * and that after the activity is recreated it is the new activity that gets the flag. The flag is
 * read straight from the window's layout attributes of whichever activity the activity field
 * holds.
 */
package com.callelin.makesquare;

import static org.junit.Assert.assertEquals;

import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import veltenor.VBKey;
import veltenor.VBMenu;
import veltenor.VBTextDisplay;
import veltenor.VBWin;

@RunWith(RobolectricTestRunner.class)
public class KeepScreenOnTest extends GameDriver {

	private int keepScreenOn() {
		// Masking leaves either 0 or exactly FLAG_KEEP_SCREEN_ON, which is why the tests can
		// compare with assertEquals.
		return activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
	}

	@Test
	public void screenStaysOnOnlyWhileALevelIsPlayed() {
		launch();
		assertEquals(0, keepScreenOn());
		startLevel();
		assertEquals(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, keepScreenOn());
		// BACK opens the in-level menu; its exit shows a text screen, and any press on that screen
		// returns to the main menu.
		VBWin.keyPressed(VBKey.BACK);
		tapOption((VBMenu) window(), "exit");
		waitFor(() -> window() instanceof VBTextDisplay);
		VBWin.pointerPressed(5, 5);
		waitFor(() -> window() == mainMenu);
		assertEquals(0, keepScreenOn());
	}

	/** The exit that follows, in exitGame, waits for the recreated activity to finish. */
	@Test
	public void aRecreatedActivityIsTheOneTheGameKeepsOnAndFinishes() {
		launch();
		// The field is pointed at the recreated activity so that keepScreenOn here and the finish
		// wait in exitGame both look at the new one.
		activity = controller.recreate().get();
		startLevel();
		assertEquals(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, keepScreenOn());
	}
}
