/*
 * Base for windows, holding static state shared by all of them: screen size, colors, callbacks and
 * the current window. show makes a window current and requests a repaint. The static input methods
 * forward to the current window while holding its lock, and the tick thread calls onTick under the
 * same lock, so input handling and ticks on one window never overlap.
 */
package veltenor;

import java.util.Random;

public abstract class VBWin{
	protected static int w, h;
	public static int bgColor;
	private static int mcolRes, mcolR, mcolG, mcolB, mcolCol;
	public static Random rand;
	public static String sndMenuMove, sndMenuSelect;
	public static int masterColor, frameDelay = 40;
	public static Runnable repaintCallback;
	public static OpenLinkInterface openLinkInterface;
	private static volatile boolean tickThreadHasToStop;
	static VBWin currentWindow;
	
	public void show(){
		currentWindow = this;
		repaint();
	}
	public static void setOpenLinkInterface(OpenLinkInterface openLinkInterface){
		VBWin.openLinkInterface = openLinkInterface;
	}
	/**
	 * Each input method ignores events while no window is current.
	 */
	public static void pointerPressed(int x, int y){
		if(currentWindow == null) return;
		synchronized(currentWindow){
			currentWindow.onPointerPressed(x, y);
		}
	}
	public static void pointerDragged(int x1, int y1, int x2, int y2){
		if(currentWindow == null) return;
		synchronized(currentWindow){
			currentWindow.onPointerDragged(x1, y1, x2, y2);
		}
	}
	public static void pointerReleased(int x1, int y1, int x2, int y2){
		if(currentWindow == null) return;
		synchronized(currentWindow){
			currentWindow.onPointerReleased(x1, y1, x2, y2);
		}
	}
	public static void keyPressed(int keyCode){
		if(currentWindow == null) return;
		synchronized(currentWindow){
			currentWindow.onKeyPressed(keyCode);
		}
	}
	public static void keyReleased(int keyCode){
		if(currentWindow == null) return;
		synchronized(currentWindow){
			currentWindow.onKeyReleased(keyCode);
		}
	}
	public static void redraw(Object graphics, int w, int h){
		if(currentWindow == null) return;
		// Size is stored before drawing because subclasses read w and h in draw.
		VBWin.w = w;
		VBWin.h = h;
		currentWindow.draw(graphics);
	}
	/**
	 * Scales each channel of masterColor by brightness/255 and sets alpha to FF: masterColor
	 * 0x80FF40 at 128 gives 0xFF408020. Channels pushed over 255 by a brightness above 255 are
	 * clamped.
	 */
	protected static int mcol(int brightness){
		mcolCol = masterColor;
		mcolB = mcolCol & 255;
		mcolG = (mcolCol >> 8) & 255;
		mcolR = (mcolCol >> 16) & 255;
		
		mcolR = mcolR * brightness;
		mcolR = mcolR / 255;
		
		mcolG = mcolG * brightness;
		mcolG = mcolG / 255;
		
		mcolB = mcolB * brightness;
		mcolB = mcolB / 255;
		
		if(mcolR > 255) mcolR = 255;
		if(mcolG > 255) mcolG = 255;
		if(mcolB > 255) mcolB = 255;

		mcolRes = 255;
		mcolRes = mcolRes << 8;
		mcolRes += mcolR & 255;
		mcolRes = mcolRes << 8;
		mcolRes += mcolG & 255;
		mcolRes = mcolRes << 8;
		mcolRes += mcolB & 255;
		return mcolRes;
	}
	public abstract void onPointerPressed(int x, int y);
	public abstract void onPointerDragged(int x1, int y1, int x2, int y2);
	public abstract void onPointerReleased(int x1, int y1, int x2, int y2);
	public abstract void onKeyPressed(int keyCode);
	public abstract void onKeyReleased(int keyCode);
	public abstract void onTick();
	public abstract void draw(Object g);
	
	public static void startTickThread(){
		tickThreadHasToStop = false;
		Thread t = new Thread(){
			@Override
			public void run(){
				// Each pass times onTick and sleeps for the rest of frameDelay: with frameDelay
				// 40, a 15 ms tick sleeps 25 ms and a 50 ms tick sleeps not at all. The volatile
				// flag set by stopTickThread ends the loop at its next check.
				while(!tickThreadHasToStop){
					long startTime = System.currentTimeMillis();
					if(currentWindow != null){
						synchronized(currentWindow){
							currentWindow.onTick();
						}
					}
					long endTime = System.currentTimeMillis();
					long delay = endTime - startTime;
					long waitMillis = frameDelay - delay;
					
					if(waitMillis > 0){
						try{
							sleep(waitMillis);
						}catch(Exception e){}
					}
				}
			}
		};
		t.start();
	}
	public static void stopTickThread(){
		tickThreadHasToStop = true;
	}
	public static int max(int v1, int v2){
		if(v1 > v2){
			return v1;
		}
		return v2;
	}
	public static int min(int v1, int v2){
		if(v1 < v2){
			return v1;
		}
		return v2;
	}
	public static void repaint(){
		// Does nothing until repaintCallback is set; the callback runs while holding its own lock.
		if(repaintCallback == null) return;
		synchronized(repaintCallback){
			repaintCallback.run();
		}
	}
}
