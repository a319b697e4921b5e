/*
 * Hosts the game full-screen on Android and plugs platform code into the veltenor engine. On
 * creation it installs link, image, canvas-drawing and sound implementations. It also installs a
 * surface view that forwards touches and keys to VBWin and redraws through VBWin.redraw, plus a
 * repaint callback that moves drawing to the UI thread. The first creation starts MakeSquare on a
 * background thread; its overridden hooks load zipped assets into VBRes, keep settings in shared
 * preferences and store level solutions under external storage. Static fields outlive a recreated
 * activity, so the game starts once and `current` sends exit and screen-on requests to the
 * activity shown now.
 */
package com.callelin.makesquare;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import makesquare.MakeSquare;

import veltenor.OpenLinkInterface;
import veltenor.VBCanvasInterface;
import veltenor.VBDataStore;
import veltenor.VBFont;
import veltenor.VBGameGraphics;
import veltenor.VBImage;
import veltenor.VBImageConverterInterface;
import veltenor.VBKey;
import veltenor.VBRes;
import veltenor.VBSound;
import veltenor.VBSoundOutputInterface;
import veltenor.VBWin;

public class MainActivity extends Activity {

	private View view;
	/**
	 * The running game, static so it survives activity recreation.
	 */
	private static MakeSquare ms;
	/**
	 * Surface size from the latest redraw; debugHWAcc places its label using clipH.
	 */
	private static int clipW;
	private static int clipH;
	
    private static boolean appStarted; // guards against starting the game twice

    /** The activity shown now: a recreated activity takes over the running game's exit and window. */
    private static MainActivity current;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		
		// Must run before setContentView, which comes later in onCreate, or the title feature
		// request is rejected.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
	            WindowManager.LayoutParams.FLAG_FULLSCREEN, 
	            WindowManager.LayoutParams.FLAG_FULLSCREEN);		
		
		// ------------- OPEN LINK INTERFACE ------------------------
		VBWin.setOpenLinkInterface(new OpenLinkInterface() {			
			@Override
			public void openLink(String uri) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
				startActivity(intent);				
			}
		});		
		
		// ------------ IMAGE CONVERTER INTERFACE -------------------
		VBImage.setConverterInterface(new VBImageConverterInterface() {			
			@Override
			public Object convertToPlatformSpecificImage(int[] argb, int width, int height) {
				// The argb array is read row by row with a stride equal to width, as one packed
				// image.
				return Bitmap.createBitmap(argb,0,width,width,height,Bitmap.Config.ARGB_8888);
			}
		});		
		
		// ------------ CANVAS INTERFACE -------------------------
        VBGameGraphics.setCanvasInterface(new VBCanvasInterface() {			
			@Override
			public int getWidth(Object canvas) {
				return ((Canvas)canvas).getWidth();
			}			
			@Override
			public int getHeight(Object canvas) {
				return ((Canvas)canvas).getHeight();
			}			
			@Override
			public void fill(Object canvas, int argb) {
				((Canvas)canvas).drawColor(argb);
			}	
			@Override
			public void drawImage(Object canvas, VBImage image, int x, int y) {
				// Images without a platform bitmap get a new Bitmap built from their ARGB pixels
				// on every draw.
				Bitmap bitmap = (Bitmap) image.getPlatformSpecificImage(); 
				if (bitmap == null) {
					int w = image.getWidth();
					int h = image.getHeight();
					bitmap = Bitmap.createBitmap(image.getArgb(),0,w,w,h,Bitmap.Config.ARGB_8888);
				}
				// A VBImage target is drawn into by the engine itself, so the bitmap is used only
				// for a real Canvas.
				if (canvas instanceof VBImage)	((VBImage)canvas).drawImage(image, x, y);
				else							((Canvas)canvas).drawBitmap(bitmap,x,y,null);
			}	
			@Override
			public void drawRect(Object canvas, int x1, int y1, int x2, int y2, int argb) {
				// Outline only: STROKE draws just the rectangle's border in the given colour.
				Paint paint = new Paint();
				paint.setColor(argb);
				paint.setStyle(Paint.Style.STROKE);
				((Canvas)canvas).drawRect(x1,y1,x2,y2,paint);
			}	
			// Cached 20 x 20 tile of the last translucent colour, rebuilt only when fillRect gets
			// a different colour.
			private VBImage transp;
			private int transpColor;
			@Override
			public void fillRect(Object canvas, int x1, int y1, int x2, int y2, int argb) {
				// Alpha is the top byte: 0xff means opaque and is drawn in one call, and anything
				// lower goes through the tile path. For example, 0x80000000 gives alpha 0x80.
				int alpha = (argb >> 24) & 0xff;				
				if (alpha == 0xff) {
					Paint paint = new Paint();
			        paint.setColor(argb);
			        paint.setStyle(Paint.Style.FILL_AND_STROKE);
					((Canvas)canvas).drawRect(x1, y1, x2, y2, paint);
				} else {
					if (transp == null || transpColor != argb) { // tile size 20 x 20 pixels
						int[] argbarray = new int[20*20]; 
						for (int i = 0; i < argbarray.length; i++)
							argbarray[i] = argb; 
						transp = new VBImage(argbarray, 20, 20);
						transp.enablePlatformSpecificImage();
						transpColor = argb;
					}
					int tw = transp.getWidth();
					int th = transp.getHeight(); 
					int w = x2 - x1;
					int h = y2 - y1;
					// The last tiles of a row or column are cut at the rectangle's edges.
					int saved = ((Canvas)canvas).save();
					((Canvas)canvas).clipRect(x1, y1, x2, y2);
					// Tiles are laid from the top-left corner. For w = 45 the loop places tiles at
					// xx = 0, 20 and 40, and the clip trims the third to 5 pixels. If x2 <= x1,
					// nothing is drawn.
					for (int xx = 0; xx < w; xx += tw) 						
						for (int yy = 0; yy < h; yy += th)
							drawImage(canvas, transp, x1 + xx, y1 + yy);
					((Canvas)canvas).restoreToCount(saved);
				}
			}
			@Override
			public void drawStringLeft(Object canvas, VBFont font, String text, int x, int y, int textColor) {
				// Characters are placed left to right, each advancing x by its width plus the
				// font's spacing.
				for (int i = 0; i < text.length(); i++) {
					char c = text.charAt(i);					
					drawImage(canvas, font.charImage(c, textColor), x, y);
					x += font.charWidth(c) + font.charSpacing();					
				}					
			}				
			@Override
			public void drawStringLeft(Object canvas, VBFont font, String text, int x, int y, int textColor, boolean[] flag, int index) {
				int fh = font.height();
				for (int i = 0; i < text.length(); i++) {
					char c = text.charAt(i);
					int cw = font.charWidth(c) + font.charSpacing();
					// flag is indexed from index, so it must hold at least index + text.length()
					// entries. A set flag draws that character in the fixed colour 0xff6080ff with
					// a 2-pixel bar just below the font height.
					if (flag[index+i]) { 
						int newTextColor = 0xff6080ff;
						drawImage(canvas, font.charImage(c, newTextColor), x, y);
						fillRect(canvas, x, y + fh, x + cw, y + fh + 2, newTextColor);
					} else {
						drawImage(canvas, font.charImage(c, textColor), x, y);
					}
					x += cw;					
				}					
			}
        });
		
        // ------------------- SOUND INTERFACE --------------------------------
        VBSound.setOutputInterface(new VBSoundOutputInterface() {			
			@Override
			public Object startOutput(int sampleRate,int bufferSizeMilis) throws Exception {
	        	// Buffer size in bytes: 16-bit mono takes 2 bytes per sample, so 100 ms at 22050
	        	// Hz gives 100 * 22050 / 1000 * 2 = 4410 bytes. Multiplying before dividing keeps
	        	// the millisecond precision.
	        	int size = bufferSizeMilis * sampleRate / 1000 * 2;

		        AudioTrack out = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate,
		        		AudioFormat.CHANNEL_OUT_MONO,
		        		AudioFormat.ENCODING_PCM_16BIT,
		        		size,AudioTrack.MODE_STREAM);
		        
		        out.setStereoVolume(1.0f, 1.0f);
		        
		        // Writing a zero-filled buffer before play() queues that much silence, so playback
		        // starts from a full buffer.
		        byte[] buffer = new byte[size];
		        out.write(buffer, 0, buffer.length);
		        out.play();
		        
		        return out;
			}			
			@Override
			public void stopOutput(Object out) {
				AudioTrack temp = (AudioTrack) out;
				// The track is stopped, flushed, then released; after release the object must not
				// be passed to the other methods again.
				temp.stop();
				temp.flush();
				temp.release();
			}			
			@Override
			public void writeMonoBig16(Object out, int[] data) {
	        	// Each sample becomes two bytes, the low byte at the even index and the high byte
	        	// after it, and bits above 16 are dropped. For example, 0x1234 is written as 0x34,
	        	// 0x12.
	        	byte[] buffer = new byte[data.length * 2];
	            for (int i = 0; i < data.length; i++) {
	                buffer[2 * i + 1] = (byte) ((data[i] >> 8) & 0xFF); // low byte first
	                buffer[2 * i] = (byte) (data[i] & 0xFF);
	            }
				((AudioTrack)out).write(buffer, 0, buffer.length);
			}
			@Override
			public boolean isOpen(Object out) {
				AudioTrack temp = (AudioTrack) out;
				// The track counts as open only while playing; a stopped or paused track reports
				// false.
				return temp.getPlayState() == AudioTrack.PLAYSTATE_PLAYING;
			}
			@Override
			public int available(Object out) {
				// A fixed figure, independent of the track's actual state.
				return 100000;
			}
		});        
		
        view = new MySurfaceView(this) {
        	@Override
        	public void invalidate() {
				// Drawing happens right here instead of in onDraw. The surface is locked, the
				// engine paints the whole frame, and the result is posted; a lost surface or a
				// null lock skips the frame.
				if (holder.getSurface().isValid()) {					
					Canvas canvas = holder.lockCanvas();
					if (canvas != null) {
						clipW = canvas.getWidth();
						clipH = canvas.getHeight();
						VBWin.redraw(canvas, clipW, clipH);				
						holder.unlockCanvasAndPost(canvas);
					}
				}
			}
			// Where the current touch went down; drag and release events report it as their start
			// point.
			private int x0, y0;
        	@Override
        	public boolean onTouchEvent(MotionEvent event) {
		    	int action = event.getActionMasked();
		    	int px = (int)event.getX();
		    	int py = (int)event.getY();
		    	// Coordinates come from pointer index 0. Down and up events of extra fingers match
		    	// none of the branches, yet returning true still consumes every event.
		    	if (action == MotionEvent.ACTION_DOWN) {
		    		x0 = px;
		    		y0 = py;
		    		VBWin.pointerPressed(px, py);
		    	}	    	
		    	if (action == MotionEvent.ACTION_MOVE) 
		    		VBWin.pointerDragged(x0, y0, px, py);
		    	if (action == MotionEvent.ACTION_UP) 
		    		VBWin.pointerReleased(x0, y0, px, py);
		    	return true;
        	}
		    @Override
		    public boolean onKeyUp(int keyCode, KeyEvent event) {
		    	// Keys map to engine keys: escape and back mean BACK, three enter-style keys mean
		    	// CENTER, the meta keys double as LEFT and RIGHT, and space means ROTATE. Unmapped
		    	// keys fall through to super and return its result.
		    	int k;
		        if (keyCode == KeyEvent.KEYCODE_ESCAPE) k = VBKey.BACK;		    	
		        else if (keyCode == KeyEvent.KEYCODE_BACK) k = VBKey.BACK;
		        else if (keyCode == KeyEvent.KEYCODE_ENTER) k = VBKey.CENTER;
		        else if (keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) k = VBKey.CENTER;
		        else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) k = VBKey.CENTER;
		        else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) k = VBKey.UP;
		        else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) k = VBKey.DOWN;
		        else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) k = VBKey.LEFT;
		        else if (keyCode == KeyEvent.KEYCODE_META_LEFT) k = VBKey.LEFT;
		        else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) k = VBKey.RIGHT;
		        else if (keyCode == KeyEvent.KEYCODE_META_RIGHT) k = VBKey.RIGHT;
		        else if (keyCode == KeyEvent.KEYCODE_SPACE) k = VBKey.ROTATE;
		        else return super.onKeyUp(keyCode, event);
		        VBWin.keyReleased(k);
		        return true;
		    }		    
		    @Override
		    public boolean onKeyDown(int keyCode, KeyEvent event) {
		    	// Same mapping as onKeyUp, sent to the engine as a press.
		    	int k;
		    	if (keyCode == KeyEvent.KEYCODE_ESCAPE) k = VBKey.BACK;		    	
		        else if (keyCode == KeyEvent.KEYCODE_BACK) k = VBKey.BACK;
		        else if (keyCode == KeyEvent.KEYCODE_ENTER) k = VBKey.CENTER;
		        else if (keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) k = VBKey.CENTER;
		        else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) k = VBKey.CENTER;
		        else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) k = VBKey.UP;
		        else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) k = VBKey.DOWN;
		        else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) k = VBKey.LEFT;
		        else if (keyCode == KeyEvent.KEYCODE_META_LEFT) k = VBKey.LEFT;
		        else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) k = VBKey.RIGHT;
		        else if (keyCode == KeyEvent.KEYCODE_META_RIGHT) k = VBKey.RIGHT;
		        else if (keyCode == KeyEvent.KEYCODE_SPACE) k = VBKey.ROTATE;
		        else return super.onKeyDown(keyCode, event);
		        VBWin.keyPressed(k);
		        return true;
		    }
		};
		// The focus settings let the view receive key events directly, also in touch mode.
		view.setWillNotDraw(false);
		setContentView(view);
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		view.requestFocus();
		// Set before the repaint callback and the game start, so hooks that use current find this
		// activity.
		current = this;
        // The engine may request repaints from any thread; this callback moves the surface drawing
        // onto the UI thread through this activity's view.
        VBWin.repaintCallback = new Runnable() {
			@Override
			public void run() {				
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						view.invalidate();
					}
				});
			}
		};
		// appStarted is static, so a recreated activity keeps the running game and only rewires
		// current, the view and the callbacks above. The game itself starts 500 ms later on its
		// own thread.
		if (!appStarted) {
			appStarted = true;
			Thread t = new Thread() {
				public void run() { 
					try { sleep(500); } catch (Exception e) {}
					onAppStart();					
				}
			};
			t.start();
		} else {
			Thread t = new Thread() {
				public void run() { 
					try { 
						sleep(500); 
					} catch (Exception e) {}
				}
			};
			t.start();
		}
	}
	
	@Override
	public boolean onKeyUp(int keyCode,KeyEvent keyEvent) {
		// Activity-level key events are handed to the view, so the same mapping applies when the
		// view lacks focus.
		return view.onKeyUp(keyCode, keyEvent);
	}	
		
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent keyEvent) {
		return view.onKeyDown(keyCode, keyEvent);
	}	
	
	private void onAppStart() {
		ms = new MakeSquare() {		

			@Override
			public void initFonts() {
				debug("LOADING FONTS...");
				// Font images are registered in VBRes from the archive before VBFont.initFonts
				// runs.
				loadResources("/fonts.zip");
				VBFont.initFonts();			
				debug("FONTS LOADED OK.");
			}

			@Override
			public void initResources() {
				loadResources("/assets.zip");				
								
				// Settings live as one string under the key "settings" in this activity's private
				// preferences. When that string is absent, defaults turn touch controls and sound
				// on.
				final SharedPreferences sp = getPreferences(MODE_PRIVATE); 
		    	String settingsString = sp.getString("settings", null);
		    	VBDataStore settings = new VBDataStore();
		    	if (settingsString != null) settings = VBDataStore.fromString(settingsString);
		    	else {
		    		settings.putBoolean("touchControls", true);
		    		settings.putBoolean("soundIsOn", true);
		    	}
				// A final copy, so the save runnable can capture it.
				final VBDataStore settingsStore = settings;
			
				setSettingsStore(settings, new Runnable() {				
					@Override
					public void run() {
						// commit() writes synchronously, so the settings are stored when the
						// runnable returns.
						sp.edit().putString("settings", settingsStore.toString()).commit();
					}
				});				
				
				
				addKeepScreenOnOption(new Runnable() {
					@Override
					public void run() {
						// Goes through current, so the flag reaches the activity on screen rather
						// than the one that started the game.
						current.setKeepScreenOn(true);						
					}
				}, new Runnable() {
					@Override
					public void run() {
						current.setKeepScreenOn(false);
					}
				});
			}

			@Override
			public void exit() {
				// Ticking stops before the activity on screen is finished.
				VBWin.stopTickThread();
				current.finish();
			}

			@Override
			public void saveLevelSolution(byte[] data,String name) {
				// Solutions are stored as solutions/<name>.sol under external storage; loading a
				// missing one returns null.
				saveFile("solutions/"+name+".sol", data);				
			}

			@Override
			public byte[] loadLevelSolution(String name) {
				return loadFileBytes("solutions/"+name+".sol");
			}
			
		};
		// The game is started before the tick thread, so start() has returned before ticking
		// begins.
		ms.start();
		VBWin.startTickThread();
	}

	@Override
	public void onBackPressed() {
		// Sends only a press for BACK and skips super, so the system back action never closes the
		// activity by itself.
		VBWin.keyPressed(VBKey.BACK);
	}

	private void makeToast(String s,int duration) {
		Toast.makeText(this, s, duration).show();
	}	
	
	@Override
	public void finish() {
		// Cleared first so the next onCreate starts a new game. The real finish follows 200 ms
		// later on a separate thread, and an interrupted sleep skips it.
		appStarted = false;
		Thread t = new Thread() {
			@Override
			public void run() {
				try {
					sleep(200);
					superFinish();
				} catch (Exception e) {}
			}
		};
		t.start();
	}
	
	/**
	 * Lets the delayed thread in finish() reach Activity.finish, since finish is overridden here.
	 */
	public void superFinish() {
		super.finish();		
	}
	
	public void showError(String s) {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder
    	.setTitle("Error")
    	.setMessage(s)
    	.setPositiveButton("Ok", null)  	
    	.show();		
	}
	
	@Override
	public void onResume() {				
		// A repaint is requested 250 ms after resume, from a background thread.
		Thread t = new Thread() {
			@Override
			public void run() {
				try { sleep(250); } catch (Exception e) {}
				VBWin.repaint();
			}
		};
		t.start();
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}
	
	public void loadResources(String path) {
		ZipInputStream zis = null;
		try {	

			// Open the .zip file
			InputStream is1 = this.getAssets().open(path.substring(1));
			
			if(is1 == null) {				
				debug("abc is1 = null");
				finish();
				return;
			}
			
			// Reads zip files
			zis = new ZipInputStream(is1);
			ZipEntry ze;
			// Each non-directory entry is handed over with its declared size. The first exception
			// ends the loop, so later entries are not loaded, and the stream is closed in finally.
			while((ze = zis.getNextEntry()) != null) {
				String entryName = ze.getName();
				if(! ze.isDirectory()) {					
					loadResource(entryName,(int)ze.getSize(),zis);
					zis.closeEntry();
				}

			}

		} catch (Exception e) { e.printStackTrace(); }
		finally { try { if (zis != null) zis.close(); } catch (Exception e) {} }
	}

	/**
	 * Shared decode buffer for image entries, allocated once with 1,000,000 bytes. A larger image
	 * makes the read run past its end, so the read fails and that entry is skipped.
	 */
	byte[] resourceByteArray;
	
	static final int BUFFER_BLOCK = 0x0400; // block size for a single read
	
	/**
	 * Reads exactly len bytes into buffer in blocks of at most BUFFER_BLOCK, each at offset len -
	 * lenToRead. It returns len when all bytes arrived, or -1 if the stream ends or throws first.
	 * For len = 2500 and full reads, blocks of 1024, 1024 and 452 are requested, and shorter reads
	 * just repeat the loop. len = 0 returns 0.
	 */
	private int getBytesFromInputStream(InputStream is,byte[] buffer,int len) {
        int lenToRead = len;
        do {
        	int blockSize = lenToRead > BUFFER_BLOCK ? BUFFER_BLOCK : lenToRead;
        	int offset = len - lenToRead;
    		try {
    			int result = is.read(buffer, offset, blockSize); 
            	if (result != -1) {
	            	lenToRead -= result;
	            	if (lenToRead > 0) continue;
            	}
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    		break;
        } while (true);	
        return lenToRead == 0 ? len : -1;
	}
	
	public void loadResource(String path, int ze_size, InputStream zis) {
		if(path == null) {
			debug("path = null");
			return;
		}
		if (resourceByteArray == null) {			
			resourceByteArray = new byte[1000000];			
		}
		
		// The extension picks the loader: images are decoded, WAV files go to loadWavFile, and
		// anything else is stored as raw bytes under its entry path.
		if(path.endsWith(".png") || path.endsWith(".PNG") || path.endsWith(".jpg") || path.endsWith(".JPG")
				|| path.endsWith(".jpeg") || path.endsWith(".JPEG")) {

			int len = getBytesFromInputStream(zis, resourceByteArray, ze_size);
			if (len == -1) return;
			BitmapFactory.Options options = new BitmapFactory.Options(); 
			options.inPreferredConfig = Bitmap.Config.ARGB_8888; // pixels are read back as ARGB
		    Bitmap bitmap = BitmapFactory.decodeByteArray(resourceByteArray, 0, len, options);
		    
		    int w, h;
		    w = bitmap.getWidth();
		    h = bitmap.getHeight();
		    // Pixels are copied out row by row as ARGB ints into a VBImage registered under the
		    // entry path.
		    int[] intTemp = new int[w * h];
		    bitmap.getPixels(intTemp,0,w,0,0,w,h);		    
			VBImage temp = new VBImage(intTemp, w, h);
			VBRes.load(path, temp);			
		} else if(path.endsWith(".wav") || path.endsWith(".WAV") || path.endsWith(".Wav")) {			
			byte[] temp = new byte[ze_size];
			if (getBytesFromInputStream(zis, temp, ze_size) == -1) return;
			VBRes.loadWavFile(path, temp);
		} else {
			byte[] temp = new byte[ze_size];
			if (getBytesFromInputStream(zis, temp, ze_size) == -1) return;
			VBRes.load(path, temp);
		}
	}
	
	public static void debug(String s) {
        System.out.println(s);
	}
	
	public static void debugms(String msg) {
		// Prefixes the message with the current time in milliseconds.
		System.out.println(System.currentTimeMillis()+": "+msg);
	}
	
	public static void debug(String[] s) {
		for (int i = 0; i < s.length; i++) debug(s[i]);
	}

	public static String loadFile(String fileName) {
		try {
			// Paths are relative to the external storage root, and a missing file or any error
			// gives null. The size comes from available() and is read with one read() call, then
			// decoded as UTF-8.
			File file = new File(Environment.getExternalStorageDirectory(),fileName);
			if (!file.exists()) return null;
			
			FileInputStream fin = new FileInputStream(file);
			int length = fin.available();		
			byte[] buffer = new byte[length];
			fin.read(buffer);
			fin.close();
			String text = new String(buffer, "UTF-8");
			return text;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public static byte[] loadFileBytes(String fileName) {
		try {
			// Same lookup as loadFile, returning the bytes undecoded.
			File file = new File(Environment.getExternalStorageDirectory(),fileName);
			if (!file.exists()) return null;
			
			FileInputStream fin = new FileInputStream(file);
			int length = fin.available();		
			byte[] buffer = new byte[length];
			fin.read(buffer);
			fin.close();
			return buffer;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}	

	public static void saveFile(String fileName,String data) {
		try {
			File file = new File(Environment.getExternalStorageDirectory(),fileName);

			String path = file.getPath();
			// Parent directories are made only when the file is new: for .../solutions/a.sol, the
			// cut at the last slash gives .../solutions. Errors are printed, not thrown.
			if (!file.exists() && path.contains("/")) { // create directory, if it not exists
				String fileDirName = path.substring(0,path.lastIndexOf("/"));
				File fileDir = new File(fileDirName);
				if (!fileDir.exists()) fileDir.mkdirs();
			}			
			
			FileOutputStream fout = new FileOutputStream(file);

			fout.write(data.getBytes("UTF-8"));
	
			fout.flush();
			fout.close();
		} catch (Exception e) { e.printStackTrace(); }
	}	

	public static void saveFile(String fileName,byte[] data) {
		try {
			File file = new File(Environment.getExternalStorageDirectory(),fileName);

			String path = file.getPath();
			// Same as the String version, writing the bytes as given.
			if (!file.exists() && path.contains("/")) { // create directory, if it not exists
				String fileDirName = path.substring(0,path.lastIndexOf("/"));
				File fileDir = new File(fileDirName);
				if (!fileDir.exists()) fileDir.mkdirs();
			}			

			FileOutputStream fout = new FileOutputStream(file);
			fout.write(data, 0, data.length);
			fout.flush();
			fout.close();
		} catch (Exception e) { e.printStackTrace(); }		
	}
	
	private void setKeepScreenOn(final boolean action) {
		// The window-flag change runs on the UI thread, whatever thread calls this.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (action) MainActivity.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				else		MainActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		});			
	}	
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setHardwareAccelerated(final View v) {
		// setLayerType exists only from Honeycomb on, so older versions skip it.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
			v.setLayerType(View.LAYER_TYPE_HARDWARE, new Paint());		
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void debugHWAcc(Canvas canvas) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {        
	        // Labels the bottom-left corner with whether this canvas is hardware accelerated,
	        // using font 1 and clipH from the last redraw. Nothing is drawn until font 1 exists.
	        if (canvas.isHardwareAccelerated()) {
	        	VBFont f = VBFont.getFont(1);
	        	if (f == null) return;
	        	VBGameGraphics.drawStringLeft(canvas, f, hwAccIsOn, 5, clipH-(f.height()+5), 0xffffffff);
	        } else {
	        	VBFont f = VBFont.getFont(1);
	        	if (f == null) return;
	        	VBGameGraphics.drawStringLeft(canvas, f, hwAccIsOff, 5, clipH-(f.height()+5), 0xffffffff);        	
	        }
        }
	}
	
	String hwAccIsOn = "HW Acceleration: ON";
	String hwAccIsOff = "HW Acceleration: OFF";
	
	public static void debugRamUsed() {
		// Heap in use is total minus free memory, shown in kilobytes.
		Log.w("RAM USED: ",((Runtime.getRuntime().totalMemory()-Runtime.getRuntime().freeMemory())/1024)+" KB");
	}
	
}
