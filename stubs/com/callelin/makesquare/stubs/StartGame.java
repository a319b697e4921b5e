package com.callelin.makesquare.stubs;

import android.graphics.Bitmap;

import com.callelin.makesquare.GameDriver;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Stand-in for the device that starts the game: runs MainActivity under Robolectric up to the main
 * menu and leaves that screen as target/main-menu.png. Started with mvn -B test -Dtest=StartGame.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame extends GameDriver {

	@Test
	public void start() throws Exception {
		launch();
		try (FileOutputStream out = new FileOutputStream("target/main-menu.png")) {
			screen().compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("main menu saved as target/main-menu.png");
	}
}
