/*
 * A sliding-block puzzle on a 12 by 12 grid, where the player moves and rotates randomly placed
 * blocks until their filled cells form one solid square. start() loads texts and settings, builds
 * the main and in-game menus, sizes the grid from the window and shows the main menu. Choosing a
 * level in onPlay calls loadLevel, which places that level's blocks at random through
 * tryToAddBlock. Each move or turn, from the pointer callbacks in touch mode or from key states
 * read by onTick, erases the block from arena, changes it and writes it back, restoring the old
 * pose if it no longer fits. onTick detects a finished square with checkSquare, plays a short
 * animation, then onComplete saves progress and loads the next level.
 */
package makesquare;

import java.util.Random;
import java.util.Vector;

import veltenor.VBBg;
import veltenor.VBDataStore;
import veltenor.VBFont;
import veltenor.VBGameGraphics;
import veltenor.VBImage;
import veltenor.VBKey;
import veltenor.VBLevelSelector;
import veltenor.VBLevelSolution;
import veltenor.VBMenu;
import veltenor.VBMenuOption;
import veltenor.VBRes;
import veltenor.VBSound;
import veltenor.VBTextDisplay;
import veltenor.VBWin;

public abstract class MakeSquare extends VBWin {
	private int x0 = 0;
	private int y0 = 0;
	private VBImage[] tiles;
	private VBImage[] tiles32;
	/**
	 * Cell grid indexed [x][y]; 0 means empty, otherwise the colour of the block covering the
	 * cell, written by addBlock and cleared by eraseBlock.
	 */
	private int[][] arena;
	
	private boolean isSelected = false;
	/**
	 * Keyboard cursor cell, kept within 0..11 by onTick.
	 */
	private int cx = 0;
	private int cy = 0;
	private int cellSize;
	
	private int touchOldX, touchOldY;
	/**
	 * Compared against a squared pixel distance, so the pointer must travel a little over 14
	 * pixels before a press counts as a drag.
	 */
	private int PARAM_DIST_NOT_DRAG = 200;
	/**
	 * Largest squared grid distance from a press to a block's gX, gY that still selects it; for
	 * example 2 cells across and 1 down gives 5 and is accepted, while 2 and 2 gives 8 and is not.
	 */
	private int PARAM_BLOCK_SELECT_CONFORT = 5;
	
	/**
	 * One row per level; each entry adds one block, and initLevel turns entry pos into a shape
	 * index pos*4 plus a random 0..3, so entry 3 gives an index from 12 to 15.
	 */
	private static int[][] levels = {
		{3, 12, 16},
		{3, 12, 16},
		{13, 21, 27, 23},
		{20, 26, 21, 11},
		{0, 1, 9, 12, 14},
		{11, 22, 11, 21, 23, 20},
		{18, 17, 10, 26, 27},
		{27, 3, 20, 21, 7, 24},
		{2, 24, 21, 6, 1, 21},
		{2, 21, 27, 10, 21, 8},
		{13, 11, 5, 8, 19, 8, 10},
		{21, 20, 10, 27, 1, 6, 11, 9},
		{23, 21, 23, 16, 15, 5, 10, 23},
		{11, 22, 14, 19, 17, 14, 1},
		{16, 22, 11, 13, 20, 12, 27, 21},
		{12, 23, 14, 0, 23, 27, 26, 1},
		{21, 26, 22, 9, 8, 9, 12, 13},
		{15, 21, 12, 12, 10, 12, 4, 21},
		{3, 23, 21, 5, 5, 2, 15, 23},
		{0, 5, 27, 10, 10, 11, 21, 25},
		{20, 0, 0, 20, 23, 0, 12, 22},
		{20, 8, 12, 9, 6, 2, 11, 13, 14, 14},
		{1, 2, 24, 24, 11, 20, 22, 27, 19, 24, 20},
		{9, 1, 9, 3, 0, 27, 15, 3, 1, 10},
		{2, 13, 17, 9, 7, 10, 11, 12, 12, 13, 4, 15, 21},
		{8, 0, 1, 7, 7, 6, 0, 0, 11, 11, 20, 13, 8},
	};
	
	private Vector<Block> blocks;
	private Block selectedBlock;
	/**
	 * Block position when the current drag or keyboard pick-up began; moves are applied as offsets
	 * from it, so repeated events do not add up errors.
	 */
	private int selectedBlockX, selectedBlockY;
	
	private int[] levelData;
	
	private VBImage gridImage, levelCompleteImage;
	
	private static int level;
	
	private static String sndAmbient;
	private static String sndMenuAmbient;
	private static String sndBlockRotate;
	private static String sndBlockMove;
	private static String sndLevelComplete;
	
	private VBLevelSolution levelSolution;
	
	private static String appName;
	
	private VBDataStore settingsStore;
	private boolean soundIsOn = true;
	private boolean touchControls = false;
	private Runnable settingsStoreSaver;
	
	private static String helpText, aboutText, gameOverText, gameEndText, gameExitText;
	
	private VBMenuOption sndOnOffOption, touchOnOffOption;
	private VBMenu mainMenu, gameMenu;
	
	private boolean[] keyStates;
	
	private Rectangle menuRect;
	
	private VBImage bgImage;
	
	private Player p;
	private int infoBarH;
	private boolean lookDown;
	
	/**
	 * Must be called before start(), which reads the sound, control and progress settings from
	 * this store.
	 */
	public void setSettingsStore(VBDataStore settingsStore, Runnable settingsStoreSaver) {
		this.settingsStore = settingsStore;
		this.settingsStoreSaver = settingsStoreSaver;
	}
	
	/**
	 * Picks the block under the press and remembers the press point; release decides whether it
	 * was a tap (rotate) or a drag (move).
	 */
	public void onPointerPressed(int x, int y) {
		if(!touchControls) return;
		if(menuRect.contains(x, y)) {
			gameMenu.show();
			return;
		}
		touchTimeCounter = 0;
		touchOldX = x;
		touchOldY = y;
		int bx = x - x0;
		// Integer division truncates toward zero, so a press up to one cell left of or above the
		// grid still maps to column or row 0.
		int by = y - y0;
		int gx = bx / cellSize;
		int gy = by / cellSize;
		selectedBlock = null;
		int n = blocks.size();
		// The loop does not stop at a match, so the last block in the vector that covers the cell
		// is the one kept.
		for(int i=0; i<n; i++) {
			Block bl = blocks.elementAt(i);
			if(bl.x <= gx && gx < bl.x + bl.pixels.length) {
				if(bl.y <= gy && gy < bl.y + bl.pixels[0].length) {
					if(bl.pixels[gx - bl.x][gy - bl.y] == 1) {
						selectedBlock = bl;
						selectedBlockX = bl.x;
						selectedBlockY = bl.y;
					}
				}
			}
		}
		// When no block covers the cell, fall back to the block whose gX, gY is closest in squared
		// grid distance, accepted only within PARAM_BLOCK_SELECT_CONFORT.
		if(selectedBlock == null) {
			int mind = 1000;
			for(int i=0; i<n; i++) {
				Block bl = blocks.elementAt(i);
				int d = (gx - bl.gX)*(gx - bl.gX) + (gy - bl.gY)*(gy - bl.gY);
				if(d < mind) {
					mind = d;
					selectedBlock = bl;
					selectedBlockX = bl.x;
					selectedBlockY = bl.y;
				}
			}
			if(mind > PARAM_BLOCK_SELECT_CONFORT) 
				selectedBlock = null;
		}
	}
	
	private int touchTimeCounter;
	public void onPointerDragged(int d, int n, int x, int y) {
		if(!touchControls) return;
		if(levelCompleteAnimationCounter > 0) return;
		int dx = x - touchOldX;
		int dy = y - touchOldY;
		int dist = dx*dx + dy*dy;
		if(dist > PARAM_DIST_NOT_DRAG) {
			// The value 1000 marks this touch as a drag so onPointerReleased will not rotate the
			// block.
			touchTimeCounter = 1000;
			if(selectedBlock != null) {
				// Offsets in whole cells truncate toward zero; with cellSize 38, dx of 50 gives 1
				// and dx of -50 gives -1.
				int dgx = dx / cellSize;
				int dgy = dy / cellSize;
				int oldX = selectedBlock.x;
				int oldY = selectedBlock.y;
				selectedBlock.x = selectedBlockX + dgx;
				selectedBlock.y = selectedBlockY + dgy;
				if(selectedBlock.x != oldX || selectedBlock.y != oldY) {
					// The block must be lifted out of arena first, or isPlace would see its own
					// cells as occupied.
					eraseBlock(selectedBlock, oldX, oldY);
					// tryToAddBlock may nudge the block one cell from the requested spot; if none
					// of its five tries fits, the old position is written back.
					if(tryToAddBlock(selectedBlock) == false) {
						selectedBlock.x = oldX;
						selectedBlock.y = oldY;
						addBlock(selectedBlock);
					} else VBSound.play(sndBlockMove, false, 50);
				}
			}
		}
	}
	
	public void onPointerReleased(int d, int n, int x, int y) {
		if(!touchControls) return;
		VBSound.stop(sndBlockMove);
		// No drag was registered since the press, so the release is a tap and rotates the selected
		// block.
		if(touchTimeCounter != 1000) {
			if(selectedBlock != null) {
				VBSound.play(sndBlockRotate, false, 50);
				eraseBlock(selectedBlock, selectedBlock.x, selectedBlock.y);
				selectedBlock.rotate();
				// If the turned block fits nowhere, it is turned three more times and written back
				// with addBlock, without another isPlace check.
				if(tryToAddBlock(selectedBlock) == false) {
					selectedBlock.rotate();
					selectedBlock.rotate();
					selectedBlock.rotate();
					addBlock(selectedBlock);
				}
			}
		}
		// Refreshes the block's gX, gY so the near-miss selection in onPointerPressed uses its new
		// place.
		if(selectedBlock != null) selectedBlock.recalcGxGy();
		touchTimeCounter = 1000;
	}
	
	public void onKeyPressed(int k) {
		onKeyPressed(k, true);
	}
	
	public void onKeyPressed(int k, boolean keypad) {
		// BACK opens the in-game menu even in touch mode; other key-pad keys are ignored while
		// touch controls are on.
		if(k == VBKey.BACK) {
			gameMenu.show();
			return;
		}
		if(keypad && touchControls) return;
		// keyStates is read by onTick under the same lock, so a key change is not seen halfway
		// through a tick's snapshot.
		synchronized (keyStates) {
			keyStates[k] = true;
		}
	}
	
	public void onKeyReleased(int k) {
		onKeyReleased(k, true);
	}
	
	public void onKeyReleased(int k, boolean keypad) {
		if(keypad && touchControls) return;
		synchronized (keyStates) {
			keyStates[k] = false;
		}
	}
	
	public synchronized void draw(Object g) {
		// The grid is centred again on every frame, and the pointer handlers use the x0, y0 from
		// the last draw; for example w 640 and 12 cells of 38 give x0 = (640 - 456) / 2 = 92.
		x0 = (w - arena.length*cellSize) / 2;
		y0 = (h - arena[0].length*cellSize) / 2;
		VBBg.generateBgImageIfNeeded(w, h);
		bgImage = VBBg.getBgImage(w, h);
		VBGameGraphics.drawImage(g, bgImage, 0, 0);
		VBGameGraphics.drawImage(g, gridImage, x0, y0);
		int n = blocks.size();
		for(int k=0; k<n; k++) {
			Block bl = blocks.elementAt(k);
			for(int xx=0; xx<bl.pixels.length; xx++) {
				for(int yy=0; yy<bl.pixels[0].length; yy++) {
					if(bl.pixels[xx][yy] != 0) {
						VBGameGraphics.drawImage(g, bl.img, x0 + (bl.x + xx)*cellSize, y0 + (bl.y + yy)*cellSize);
					}
				}
			}
		}
		if(!touchControls) {
			// The cursor image is drawn at the centre of the cursor cell, the hand while a block
			// is picked up.
			if(isSelected) VBGameGraphics.drawImage(g, handImage, x0 + cx*cellSize + cellSize/2, y0 + cy*cellSize + cellSize/2);
			else VBGameGraphics.drawImage(g, mouseImage, x0 + cx*cellSize + cellSize/2, y0 + cy*cellSize + cellSize/2);
		}
		
		VBFont f = bgImage.getFont();
		int lh = f.height() + 5;
		int ty0 = h + 2 - lh;
		int tx0 = w - 5 - f.stringWidth("lev. " + level);
		VBGameGraphics.drawStringLeft(g, f, "lev. " + level, tx0, ty0, masterColor);
		
		if(touchControls) {
			VBGameGraphics.drawStringLeft(g, f, "menu", 5, ty0, masterColor);
			// The menu hit area is set here, so onPointerPressed tests against the label as last
			// drawn.
			menuRect.x = 0; menuRect.y = ty0; menuRect.w = f.stringWidth("menu") + 10; menuRect.h = lh;
		}
		
		if(levelComplete) VBGameGraphics.drawImage(g, levelCompleteImage, (w-levelCompleteImage.getWidth())/2, (h-levelCompleteImage.getHeight())/2);
	}
	
	public void start() {
		bgColor = 0xFF000000;
		masterColor = 0xFFFFFFFF;
		rand = new Random();
		
		blocks = new Vector<Block>();
		
		menuRect = new Rectangle();
		
		keyStates = new boolean[VBKey.count];
		
		initFonts();
		new VBTextDisplay("Loading...") {
			public void onOk() {
			}
		}.show();
		initResources();
		initSounds();
		
		appName = VBRes.getString("strings/appName.txt");
		appName = appName.replace("\n", "");
		helpText = VBRes.getString("strings/helpText.txt");
		helpText = helpText.replace("[appName]", appName);
		aboutText = VBRes.getString("strings/aboutText.txt");
		aboutText = aboutText.replace("[appName]", appName);
		gameOverText = VBRes.getString("strings/gameOverText.txt");
		gameOverText = gameOverText.replace("[appName]", appName);
		gameEndText = VBRes.getString("strings/gameEndText.txt");
		gameEndText = gameEndText.replace("[appName]", appName);
		gameExitText = VBRes.getString("strings/gameExitText.txt");
		gameExitText = gameExitText.replace("[appName]", appName);
		
		Vector<VBMenuOption> options = new Vector<VBMenuOption>();
		options.add(new VBMenuOption("play", new Runnable() { public void run() { onPlay(); }}));
		options.add(new VBMenuOption("help", new Runnable() {
			public void run() {
				new VBTextDisplay(helpText) {
					public void onOk() { mainMenu.show(); }
				}.show();
			}
		}));
		options.add(new VBMenuOption("about", new Runnable() {
			public void run() {
				new VBTextDisplay(aboutText) {
					public void onOk() { mainMenu.show(); }
				}.show();
			}
		}));
		
		// The same sndOnOffOption object is added to both menus, while the toggler changes its
		// label through mainMenu.
		soundIsOn = settingsStore.getBoolean("soundIsOn", true);
		Runnable soundToggler = new Runnable() {
			public void run() {
				soundIsOn = !soundIsOn;
				settingsStore.putBoolean("soundIsOn", soundIsOn);
				settingsStoreSaver.run();
				if(soundIsOn) mainMenu.changeOptionText(sndOnOffOption, "sound [ON]");
				else mainMenu.changeOptionText(sndOnOffOption, "sound [OFF]");
				VBSound.enable(soundIsOn);
			}
		};
		if(soundIsOn) sndOnOffOption = new VBMenuOption("sound [ON]", soundToggler);
		else sndOnOffOption = new VBMenuOption("sound [OFF]", soundToggler);
		VBSound.enable(soundIsOn);
		options.add(sndOnOffOption);
		
		touchControls = settingsStore.getBoolean("touchControls", false);
		Runnable touchToggler = new Runnable() {
			public void run() {
				touchControls = !touchControls;
				settingsStore.putBoolean("touchControls", touchControls);
				settingsStoreSaver.run();
				if(touchControls) mainMenu.changeOptionText(touchOnOffOption, "controls [mouse]");
				else mainMenu.changeOptionText(touchOnOffOption, "controls [keyboard]");
			}
		};
		if(touchControls) touchOnOffOption = new VBMenuOption("controls [mouse]", touchToggler);
		else touchOnOffOption = new VBMenuOption("controls [keyboard]", touchToggler);
		options.add(touchOnOffOption);
		
		options.add(new VBMenuOption("exit", new Runnable() { public void run() { onExit(); }}));
		mainMenu = new VBMenu(appName, options) {
			public void onBackPressed() { onExit(); }
		};
		
		Vector<VBMenuOption> gmOptions = new Vector<VBMenuOption>();
		gmOptions.add(new VBMenuOption("resume", new Runnable() { public void run() {
			resetKeys();
			show();
		} }));
		// Rebuilds the current level from scratch, so blocks get new random positions and
		// orientations.
		gmOptions.add(new VBMenuOption("restart level", new Runnable() { public void run() {
			loadLevel(level);
			levelSolution = null;
			resetKeys();
			show();
		} }));
		gmOptions.add(sndOnOffOption);
		gmOptions.add(new VBMenuOption("exit", new Runnable() { public void run() {
			new VBTextDisplay(gameExitText) {
				public void onOk() {
					dontKeepScreenOnSetter.run();
					VBSound.stop(sndAmbient);
					VBSound.play(sndMenuAmbient, true, 33);
					mainMenu.show();
				}
			}.show();
		}}));
		MakeSquare game = this;
		gameMenu = new VBMenu("menu", gmOptions) {
			public void onBackPressed() {
				game.show();
				resetKeys();
			}
		};
		
		// A window too small in both directions falls back to 640 by 480.
		if(w < 20 && h < 20) { w = 640; h = 480; }
		isSelected = false;
		arena = new int[12][12];
		int i, j;
		for(i=0; i<arena.length; i++) {
			for(j=0; j<arena[0].length; j++) {
				arena[i][j] = 0;
			}
		}
		// Cells are square and sized so the grid fills 95% of the shorter side; 640 by 480 gives
		// 456 / 12 = 38 pixels.
		cellSize = (int)(min(w*0.95, h*0.95) / arena.length);
		// Needs cellSize and arena already set, since the grid image is sized from both.
		initImages(cellSize);
		VBSound.startOutput(22050, 100);
		VBBg.bgImageKey = "bg/1.JPG";
		VBBg.generateBgImageIfNeeded(w, h);
		mainMenu.show();
		VBSound.play(sndMenuAmbient, true, 33);
	}
	
	/**
	 * Marks the navigation keys released through onKeyReleased, so a key held while a menu was
	 * open does not stay pressed afterwards.
	 */
	private void resetKeys() {
		onKeyReleased(VBKey.UP);
		onKeyReleased(VBKey.DOWN);
		onKeyReleased(VBKey.LEFT);
		onKeyReleased(VBKey.RIGHT);
		onKeyReleased(VBKey.CENTER);
		onKeyReleased(VBKey.BACK);
	}
	
	private synchronized boolean loadLevel(int l) {
		// Returns false past the last level, which onComplete treats as the end of the game.
		if(l >= levels.length) return false;
		levelData = levels[l];
		// Backgrounds cycle through ten images: level 10 uses bg/10, level 13 uses bg/3.
		int pic = l % 10;
		if(pic == 0) pic = 10;
		VBBg.bgImageKey  = "bg/" + pic + ".JPG";
		initLevel();
		return true;
	}
	
	private void initLevel() {
		int[] colors = {0xFFFF4040, 0xFFFF40FF, 0xFFBF40FF, 0xFF4040FF, 0xFF40BFFF,
				0xFF40FFBF, 0xFF40FF40, 0xFFFFFF40, 0xFFFFBF40, 0xFFFF8040, 
				0xFFAA2B2B, 0xFFAA2BAA, 0xFF802BAA, 0xFF2B2BAA, 0xFF2B80AA,
				0xFF2BAA80, 0xFF2BAA2B, 0xFFAAAA2B, 0xFFAA802B, 0xFFAA562B};
		int i, j;
		for(i=0; i<arena.length; i++) {
			for(j=0; j<arena[0].length; j++) {
				arena[i][j] = 0;
			}
		}
		blocks.removeAllElements();
		int nBlocks = levelData.length;
		int rx, ry, color, pos, t;
		Block e;
		for(i=0; i<nBlocks; i++) {
			// Draws a random cell and orientation until tryToAddBlock finds a free spot for the
			// block.
			do {
				rx = rand.nextInt(arena.length);
				ry = rand.nextInt(arena.length);
				// Colours are reused in order, so the 21st block shares the first block's colour.
				color = colors[i % colors.length];
				pos = levelData[i];
				t = pos*4 + rand.nextInt(4);
				e = new Block(t, rx, ry, color, cellSize);
			} while(tryToAddBlock(e) == false);
			blocks.addElement(e);
		}
		selectedBlock = null;
		isSelected = false;
		VBBg.clearBgImages();
		// Clears held keys so a key pressed on the previous level or in a menu is not carried
		// over.
		for(i=0; i<keyStates.length; i++) {
			keyStates[i] = false;
		}
		levelComplete = false;
		levelCompleteAnimationCounter = 0;
		time = 0;
	}

	protected Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
	
	private int time, levelCompleteAnimationCounter;
	private boolean levelComplete;
	
	private int oldCx, oldCy;
	public void onTick() {
		// The counter test lets completion trigger only once; later ticks just advance the
		// animation.
		if(checkSquare() && levelCompleteAnimationCounter == 0) { 
			levelComplete = true;
			VBSound.play(sndLevelComplete, false, 50);
		}
		if(levelComplete) levelCompleteAnimationCounter++;
		
		// After 25 ticks of the completion image the next level is loaded.
		if(levelCompleteAnimationCounter >= 25) {
			onComplete();
			return;
		}
		
		// Keeps the previous tick's states so each key acts only on the tick it goes down.
		synchronized (keyStates) {
			oldUp = up;
			oldDown = down;
			oldLeft = left;
			oldRight = right;
			oldCenter = center;
			oldRotate = rotate;
			
			up = keyStates[VBKey.UP];
			down = keyStates[VBKey.DOWN];
			left = keyStates[VBKey.LEFT];
			right = keyStates[VBKey.RIGHT];
			center = keyStates[VBKey.CENTER];
			rotate = keyStates[VBKey.ROTATE];
		}
		
		if(touchControls) {
			// touch input is handled by the pointer callbacks
		} else {
			if(up && !oldUp) {
				if(cy > 0) cy--;
			}
			if(down && !oldDown) {
				if(cy + 1 < arena[0].length) cy++;
			}
			if(left && !oldLeft) {
				if(cx > 0) cx--;
			}
			if(right && !oldRight) {
				if(cx + 1 < arena.length) cx++;
			}
			// A picked-up block is moved again on every tick to follow the cursor's offset from
			// where it was taken.
			if(isSelected) {
				blockFollowCursor();
			}
			if(rotate && !oldRotate && isSelected) {
				if(selectedBlock != null) {
					VBSound.play(sndBlockRotate, false, 50);
					eraseBlock(selectedBlock, selectedBlock.x, selectedBlock.y);
					selectedBlock.rotate();
					if(tryToAddBlock(selectedBlock) == false) {
						selectedBlock.rotate();
						selectedBlock.rotate();
						selectedBlock.rotate();
						addBlock(selectedBlock);
					}
				}
			}
			if(center && !oldCenter) {
				VBSound.play(sndBlockMove, false, 50);
				// CENTER toggles between picking up the block under the cursor and dropping the
				// held one.
				if(isSelected == false) {
					int n = blocks.size();
					for(int i=0; i<n; i++) {
						Block bl = blocks.elementAt(i);
						if(bl.x <= cx && cx < bl.x + bl.pixels.length) {
							if(bl.y <= cy && cy < bl.y + bl.pixels[0].length) {
								if(bl.pixels[cx - bl.x][cy - bl.y] == 1) {
									selectedBlock = bl;
									selectedBlockX = bl.x;
									selectedBlockY = bl.y;
								}
							}
						}
					}
					if(selectedBlock != null) {
						// Stores the cursor and block positions at pick-up time, the base that
						// blockFollowCursor offsets from.
						oldCx = cx;
						oldCy = cy;
						selectedBlockX = selectedBlock.x;
						selectedBlockY = selectedBlock.y;
						isSelected = true;
					}
				} else {
					// Dropping refreshes gX, gY, which touch selection uses.
					if(selectedBlock != null) selectedBlock.recalcGxGy();
					isSelected = false;
					selectedBlock = null;
				}
			}
		}
		
		time++;
		repaint();
	}
	
	/**
	 * Raises the stored progress only; a lower or equal level leaves it as it is, with 1 when none
	 * is stored.
	 */
	private void saveProgress(int level) {
		int progress = settingsStore.getInt("progress", 1);
		if(level > progress) {
			progress = level;
			settingsStore.putInt("progress", progress);
			settingsStoreSaver.run();	
		}
	}
	
	public void debug(String s) {
		System.out.println(s);
	}
	
	private void onGameOver() {
		new VBTextDisplay(gameOverText) {
			public void onOk() {
				VBSound.stop(sndAmbient);
				VBSound.play(sndMenuAmbient, true, 33);
				mainMenu.show();
			}
		}.show();
	}
	
	private void onGameEnd() {
		new VBTextDisplay(gameEndText) {
			public void onOk() {
				dontKeepScreenOnSetter.run();
				VBSound.stop(sndAmbient);
				VBSound.play(sndMenuAmbient, true, 33);
				mainMenu.show();
			}
		}.show();
	}
	
	public void onExit() {
		VBSound.stopOutput();
		exit();
	}
	
	public abstract void exit();
	public abstract void initFonts();
	public abstract void initResources();
	
	private Runnable keepScreenOnSetter, dontKeepScreenOnSetter;
	public void addKeepScreenOnOption(Runnable ksos, Runnable dksos) {
		keepScreenOnSetter = ksos;
		dontKeepScreenOnSetter = dksos;
	}
	
	// trims empty rows and columns, then checks that the remaining bounding box is a completely filled square
	private boolean checkSquare() {
		int filledCount = 0;
		int i, j;
		for(i=0; i<arena.length; i++) {
			for(j=0; j<arena[0].length; j++) {
				if(arena[i][j] != 0) filledCount++;
			}
		}
		int x0 = 0;
		int y0 = 0;
		int w = arena.length;
		int h = arena[0].length;
		boolean edgeFilled;
		while(true) {
			edgeFilled = false;
			// Top edge: while the first row in the box is empty, move it down and shrink h.
			for(i=0; i<w; i++) if(arena[x0+i][y0] != 0) edgeFilled = true;
			if(!edgeFilled) y0++;
			else break;
			h--;
		}
		while(true) {
			edgeFilled = false;
			// Bottom edge: shrink h until the last row holds a filled cell.
			for(i=0; i<w; i++) if(arena[x0+i][y0+h-1] != 0) edgeFilled = true;
			if(!edgeFilled) h--;
			else break;
		}
		while(true) {
			edgeFilled = false;
			// Left and right edges are trimmed the same way using the already reduced height.
			for(j=0; j<h; j++) if(arena[x0][y0+j] != 0) edgeFilled = true;
			if(!edgeFilled) x0++;
			else break;
			w--;
		}
		while(true) {
			edgeFilled = false;
			for(j=0; j<h; j++) if(arena[x0+w-1][y0+j] != 0) edgeFilled = true;
			if(!edgeFilled) w--;
			else break;
		}
		// After trimming, every filled cell lies inside the w*h box, so equal counts mean no empty
		// cell is left inside; the box is a square only when its sides are equal.
		return w == h && w*h == filledCount;
	}
	
	private void addBlock(Block bl) {
		for(int i=0; i<bl.pixels.length; i++) {
			for(int j=0; j<bl.pixels[0].length; j++) {
				// pixels is 1 here, so the cell receives the block's colour; the colours used are
				// opaque ARGB values, never 0.
				if(bl.pixels[i][j] == 1) arena[bl.x+i][bl.y+j] = bl.pixels[i][j]*bl.c;
			}
		}
	}
	
	/**
	 * Takes the position separately because callers may already have changed the block's x and y
	 * before erasing its old cells.
	 */
	private void eraseBlock(Block bl, int x, int y) {
		for(int i=0; i<bl.pixels.length; i++) {
			for(int j=0; j<bl.pixels[0].length; j++) {
				if(bl.pixels[i][j] == 1) arena[x+i][y+j] = 0;
			}
		}
	}
	
	/**
	 * Checks only the block's filled cells, so empty parts of its pixel box may lie outside the
	 * grid or over other blocks.
	 */
	private boolean isPlace(Block bl) {
		for(int i=0; i<bl.pixels.length; i++) {
			for(int j=0; j<bl.pixels[0].length; j++) {
				if(bl.pixels[i][j] != 1) continue;
				if(bl.x + i < 0) return false;
				if(bl.y + j < 0) return false;
				if(bl.x + i >= arena.length) return false;
				if(bl.y + j >= arena[0].length) return false;
				if(arena[bl.x+i][bl.y+j] != 0) return false;
			}
		}
		return true;
	}
	
	// tries the block's own position, then its four neighbouring positions
	private boolean tryToAddBlock(Block bl) {
		if(isPlace(bl)) {
			addBlock(bl);
			return true;
		}
		bl.x++;
		if(isPlace(bl)) {
			addBlock(bl);
			return true;
		}
		bl.x--;
		bl.x--;
		if(isPlace(bl)) {
			addBlock(bl);
			return true;
		}
		bl.x++;
		bl.y++;
		if(isPlace(bl)) {
			addBlock(bl);
			return true;
		}
		bl.y--;
		bl.y--;
		if(isPlace(bl)) {
			addBlock(bl);
			return true;
		}
		bl.y++;
		return false;
	}
	
	private void blockFollowCursor() {
		if(selectedBlock == null) return;
		if(levelCompleteAnimationCounter > 0) return;
		// Offset of the cursor from where the block was picked up; picked at cx 4 and now at 6
		// puts the block at selectedBlockX + 2.
		int ldx = cx - oldCx;
		int ldy = cy - oldCy;
		eraseBlock(selectedBlock, selectedBlock.x, selectedBlock.y);
		int oldX = selectedBlock.x;
		int oldY = selectedBlock.y;
		selectedBlock.x = selectedBlockX + ldx;
		selectedBlock.y = selectedBlockY + ldy;
		if(tryToAddBlock(selectedBlock) == false) {
			selectedBlock.x = oldX;
			selectedBlock.y = oldY;
			addBlock(selectedBlock);
		} else {
			// The move sound plays only when the block actually changed cells.
			if(selectedBlock.x != oldX || selectedBlock.y != oldY) VBSound.play(sndBlockMove, false, 50);
		}
	}
	
	private double min(double a, double b) { return a < b ? a : b; }
	
	private boolean up, down, left, right, center, rotate;
	private boolean oldUp, oldDown, oldLeft, oldRight, oldCenter, oldRotate;

	private void initImages(int size) {
		// One pixel wider and taller than the cells, so the right and bottom grid lines fit; 12
		// cells of 38 give 457.
		int w = arena.length*size + 1;
		int h = arena[0].length*size + 1;
		int[] p = new int[w*h];
		for(int i=0; i<p.length; i++) p[i] = 0x60E0F0C0;
		gridImage = new VBImage(p, w, h);
		int i, j;
		for(i=0; i<arena.length; i++) {
			for(j=0; j<arena[0].length; j++) {
				gridImage.drawRect(i*size, j*size, (i+1)*size, (j+1)*size, 0xFFA0A0A0);
			}
		}
		gridImage.enablePlatformSpecificImage();
		
		// The completion image is 70% of the grid width and half as tall.
		int levelCompleteW = (int)(gridImage.getWidth()*0.7);
		levelCompleteImage = Gfx.generateLevelCompleteImage(levelCompleteW, levelCompleteW/2, levelCompleteW/20, 0xFF00A0FF);
		levelCompleteImage.enablePlatformSpecificImage();
		
		handImage = VBRes.getImage("hand.png");
		mouseImage = VBRes.getImage("mouse.png");
		// Cursor images narrower than 70% of a cell are scaled up to that width.
		int wx = (int)(size * 0.7);
		if(handImage.getWidth() < wx) {
			handImage = handImage.scaledBilinear(wx, -1);
		}
		if(mouseImage.getWidth() < wx) {
			mouseImage = mouseImage.scaledBilinear(wx, -1);
		}
		
		handImage.enablePlatformSpecificImage();
		mouseImage.enablePlatformSpecificImage();
	}
	
	private void onComplete() {
		// level is advanced before loadLevel, so finishing the last row (index 25 of 26) asks for
		// level 26, which fails and shows the end screen.
		level++;
		int progress = settingsStore.getInt("progress", 1);
		if(level > progress) {
			progress = level;
			saveProgress(progress);
		}
		if(loadLevel(level) == false) {
			onGameEnd();
			return;
		}
	}
	
	private VBImage handImage, mouseImage;
	
	private void onPlay() {
		final int lMax = levels.length-1;
		int progress = settingsStore.getInt("progress", 1);
		MakeSquare game = this;
		// The selector gets the highest level index and stored progress.
		new VBLevelSelector("select level", lMax, progress) {
			public void onSelect(int l) {
				switch(l) {
				// Choice -1 stores progress as lMax and calls show() again.
				case -1:
					saveProgress(lMax);
					show();
					break;
				default:
					level = l;
					loadLevel(level);
					keepScreenOnSetter.run();
					// game.show() is used because an unqualified show() here would refer to the
					// selector.
					game.show();
					VBSound.stop(sndMenuAmbient);
					VBSound.play(sndAmbient, true, 50);
					break;
				}
			}
			public void onBackPressed() {
				mainMenu.show();
			}
		}.show();
	}
	
	private void initSounds() {
		sndMenuMove = "sound/ui-move.wav";
		sndMenuSelect = "sound/ui-select.wav";
		sndLevelComplete = "sound/level-complete.wav";
		sndAmbient = "sound/ambient.wav";
		sndMenuAmbient = "sound/menu-ambient.wav";
		sndBlockRotate = "sound/block-rotate.wav";
		sndBlockMove = "sound/block-move.wav";
	}
	
	public abstract byte[] loadLevelSolution(String fileName);
	public abstract void saveLevelSolution(byte[] data, String fileName);
}
