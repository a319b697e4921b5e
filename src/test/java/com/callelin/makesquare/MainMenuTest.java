/*
 * Drives the main menu and the screens it opens: cursor wrapping and the help screen, links in the
 * about screen opened by key and by tap, link hit areas after a redraw at another width, the
 * controls choice saved across a restart, and exit by BACK or by the menu option. Opened links are
 * read back as ACTION_VIEW intents queued on the activity's shadow.
 */
package com.callelin.makesquare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import veltenor.VBFont;
import veltenor.VBKey;
import veltenor.VBRect;
import veltenor.VBTextDisplay;
import veltenor.VBWin;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest extends GameDriver {

	@Test
	public void keysMoveAndWrapTheHighlightAndHelpReturns() {
		launch();
		// UP from row 0 wraps to the last row, index 5; two DOWNs then wrap to 0 and reach 1, the
		// help row that CENTER opens.
		VBWin.keyPressed(VBKey.UP);
		assertEquals(5, get(mainMenu, "index"));
		VBWin.keyPressed(VBKey.DOWN);
		VBWin.keyPressed(VBKey.DOWN);
		assertEquals(1, get(mainMenu, "index"));
		VBWin.keyPressed(VBKey.CENTER);
		String help = (String) get(window(), "text");
		assertTrue(help.startsWith("Make Square\n"));
		// The help text must come with its [appName] placeholder already filled in.
		assertFalse(help.contains("[appName]"));
		VBWin.keyPressed(VBKey.BACK);
		assertSame(mainMenu, window());
		tapOption(mainMenu, "help");
		assertTrue(window() instanceof VBTextDisplay);
		tap(5, 5);
		assertSame(mainMenu, window());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void aboutOpensItsLinkByKeyAndByTap() {
		launch();
		tapOption(mainMenu, "about");
		Object about = window();
		// DOWN puts the cursor on the about screen's link, and CENTER opens it.
		VBWin.keyPressed(VBKey.DOWN);
		VBWin.keyPressed(VBKey.CENTER);
		assertLinkOpened();
		// The rectangle the last draw recorded for the first link; tapping its centre has to open
		// the same link and keep the about screen up.
		VBRect link = ((Vector<VBRect>) get(about, "linkRectangles")).get(0);
		tap((link.getX1() + link.getX2()) / 2, (link.getY1() + link.getY2()) / 2);
		assertLinkOpened();
		assertSame(about, window());
		// A tap 40 pixels below the link, outside it, closes the screen.
		tap(5, link.getY2() + 40);
		assertSame(mainMenu, window());
	}

	private void assertLinkOpened() {
		assertLinkOpened("https://en.wikipedia.org/wiki/Polyomino");
	}

	private void assertLinkOpened(String uri) {
		// getNextStartedActivity takes the intent off the shadow's queue, so each check consumes
		// one opened link.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(uri, intent.getDataString());
	}

	@Test
	public void linksSideBySideOrAtTheEndOpenTheirOwnAfterTheScreenChanges() {
		launch();
		// Two links touching with no space between them, then a third after a space; closing the
		// screen returns to the main menu.
		new VBTextDisplay("<a href=\"x\">ab</a><a href=\"y\">cd</a> <a href=\"z\">end</a>") {
			public void onOk() { mainMenu.show(); }
		}.show();
		idle();
		// Redrawing at 320 by 480 makes the links' rectangles be worked out for that size before
		// the taps.
		VBWin.redraw(new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888)), 320, 480);
		VBFont font = VBFont.getFont(1);
		int y = 8 + font.height() / 2;
		// One pixel past the width of ab plus the character spacing lands inside the touching link
		// cd, which must open y, not x.
		tap(8 + font.stringWidth("ab") + font.charSpacing() + 1, y);
		assertLinkOpened("y");
		// The same offset after abcd and the space lands inside end, which opens z.
		tap(8 + font.stringWidth("abcd ") + font.charSpacing() + 1, y);
		assertLinkOpened("z");
		tap(5, 100);
		assertSame(mainMenu, window());
	}

	@Test
	public void controlsChoiceIsKeptAndRestored() {
		launch();
		tapOption(mainMenu, "controls [mouse]");
		// The option's text flips at once and the choice is saved as touchControls false; after a
		// restart the menu shows it restored from the saved settings.
		assertEquals("controls [keyboard]", optionTexts(mainMenu).get(4));
		assertFalse(settings().getBoolean("touchControls", true));
		exitGame();
		launch();
		assertEquals("controls [keyboard]", optionTexts(mainMenu).get(4));
		tapOption(mainMenu, "controls [keyboard]");
		assertEquals("controls [mouse]", optionTexts(mainMenu).get(4));
		assertTrue(settings().getBoolean("touchControls", false));
	}

	@Test
	public void exitByBackOrOptionFinishesAndTheGameStartsAgain() {
		launch();
		// BACK on the main menu ends the game just as the exit option does, and a new launch
		// starts it again.
		VBWin.keyPressed(VBKey.BACK);
		waitFor(() -> !gameRunning() && activity.isFinishing());
		launch();
		tapOption(mainMenu, "exit");
		waitFor(() -> !gameRunning() && activity.isFinishing());
	}
}
