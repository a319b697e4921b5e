package com.callelin.makesquare.stubs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowView;

/**
 * Stand-in for the device's display surface, which Robolectric does not have: a shadow of
 * SurfaceView whose holder has a valid Surface and locks a Canvas over one Bitmap the size of the
 * screen. Registered for every Robolectric run in robolectric.properties.
 */
@Implements(SurfaceView.class)
public class ShadowSurfaceView extends ShadowView {

	private final Holder holder = new Holder();

	@Implementation
	protected SurfaceHolder getHolder() {
		return holder;
	}

	/** The screen as last posted. */
	public Bitmap getBitmap() {
		return holder.bitmap;
	}

	private class Holder implements SurfaceHolder {
		private final Surface surface = new Surface() {
			@Override
			public boolean isValid() {
				return true;
			}
		};
		private Bitmap bitmap;

		@Override public void addCallback(Callback callback) {}
		@Override public void removeCallback(Callback callback) {}
		@Override public boolean isCreating() { return false; }
		@Override public void setType(int type) {}
		@Override public void setFixedSize(int width, int height) {}
		@Override public void setSizeFromLayout() {}
		@Override public void setFormat(int format) {}
		@Override public void setKeepScreenOn(boolean screenOn) {}
		@Override public Surface getSurface() { return surface; }

		@Override
		public Canvas lockCanvas() {
			DisplayMetrics metrics = realView.getResources().getDisplayMetrics();
			if (bitmap == null || bitmap.getWidth() != metrics.widthPixels || bitmap.getHeight() != metrics.heightPixels) {
				bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
			}
			return new Canvas(bitmap);
		}

		@Override
		public Canvas lockCanvas(Rect dirty) {
			return lockCanvas();
		}

		@Override public void unlockCanvasAndPost(Canvas canvas) {}
		@Override public Rect getSurfaceFrame() { return new Rect(); }
	}
}
