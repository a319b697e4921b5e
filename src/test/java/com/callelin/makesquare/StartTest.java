/*
 * Launches the game through GameDriver, then checks that the main menu lists its six options in
 * this order and that the menu's ambient sound is playing.
 */
package com.callelin.makesquare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import veltenor.VBSound;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends GameDriver {

	@Test
	public void startReachesMainMenuWithItsMusic() {
		launch();
		assertEquals(Arrays.asList("play", "help", "about", "sound [ON]", "controls [mouse]", "exit"), optionTexts(mainMenu));
		assertTrue(VBSound.isPlaying("sound/menu-ambient.wav"));
	}
}
