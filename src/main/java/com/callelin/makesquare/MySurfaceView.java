/*
 * A SurfaceView that registers for its own surface callbacks and keeps the latest holder for
 * subclasses to lock and draw on. It tracks through ready whether the surface exists, true from
 * creation until destruction.
 */
package com.callelin.makesquare;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class MySurfaceView extends SurfaceView implements SurfaceHolder.Callback {

	protected SurfaceHolder holder = null;	
	private boolean ready;
	
    public MySurfaceView(Context context) {
        super(context);
        holder = getHolder();
        holder.addCallback(this);
    }
    
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        this.holder = holder;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        this.holder = holder;
        ready = true;
    }
    
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    	ready = false;
    }
    
    public boolean isReady() {
    	return ready;
    }
    
}
