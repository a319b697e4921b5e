/*
 * Repaints a surface with a blue shade that steps up by 10 every half second, until postStop
 * clears the volatile run flag. Past 255 the shade wraps to 0: starting from 235, it goes 245,
 * 255, then 0.
 */
package com.callelin.makesquare;

import android.graphics.Canvas;
import android.graphics.Color;
import android.view.SurfaceHolder;

public class MySurfaceViewThread extends Thread {

	private SurfaceHolder holder = null;
	private int blue = 235;
	
	private volatile boolean run = true;
	
	public MySurfaceViewThread(SurfaceHolder holder) {
		this.holder = holder;
	}
	
	public void run() {
		while(run) {
			if(holder.getSurface().isValid()) {
				Canvas canvas = holder.lockCanvas();
				// The surface can go between the check and the lock; then it is checked again.
				if (canvas == null) continue;
				blue += 10;
				if(blue > 255) blue = 0;
				int color = Color.argb(0xff, 0x00, 0x00, blue);
				canvas.drawColor(color);
				holder.unlockCanvasAndPost(canvas);
				try {
					Thread.sleep(500);
				} catch(InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public void postStop() {
		run = false;
	}
	
}
