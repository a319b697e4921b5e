/*
 * Draws a grid of numbered cells, one for each level from 1 to levelMax, marks levels above
 * progress with a lock image, and moves a cursor with arrow keys or the pointer. draw recomputes
 * the layout fields yMin, cellSize, space, columns and rows each time, and the pointer handlers
 * read them, so pointer input maps correctly only after a draw. Choosing an unlocked level plays a
 * sound and calls onSelect with its number; BACK calls onBackPressed.
 */
package veltenor;

public abstract class VBLevelSelector extends VBWin {
	private String title;
	private int yMin;
	private int yMax;
	private int yBorder;
	private int levelMax;
	private int progress;
	
	private int cellSize;
	private int space;
	
	private int columns;
	private int rows;
	
	private int fontH;
	private VBFont font;
	private int index;
	private int cursorColumn;
	private int cursorRow;
	private VBImage bgImage;
	private VBImage lockedImage;
	private VBImage lockedImageScaled;
	private int itemH;
	
	private int[] code;
	
	/**
	 * The cursor starts on level progress when that is at most levelMax, otherwise on level 1.
	 */
	public VBLevelSelector(String title, int levelMax, int progress) {
		this.levelMax = levelMax;
		this.progress = progress;
		
		if (title != null) {
			this.title = title;
		}
		
		index = 1;
		
		if (progress <= levelMax) {
			index = progress;
		}
		
		lockedImage = VBRes.getImage("locked3.png");
		lockedImage.enablePlatformSpecificImage();
		// Both fields name the same image until the first draw replaces the scaled one.
		lockedImageScaled = lockedImage;
		lockedImageScaled.enablePlatformSpecificImage();
	}
	
	public void draw(Object graphics) {
		VBBg.generateBgImageIfNeeded(w, h);
		bgImage = VBBg.getBgImage(w, h);
		if (bgImage != null) {
			VBGameGraphics.drawImage(graphics, bgImage, 0, 0);
			// Masking off alpha and subtracting 0x40000000 gives the background colour with alpha
			// 0xC0, so 0x00123456 becomes 0xC0123456, which dims the image.
			VBGameGraphics.fillRect(graphics, 0, 0, w, h, (bgColor & 0x00FFFFFF) - 0x40000000);
		} else {
			VBGameGraphics.fill(graphics, bgColor);
		}
		
		// Uses the same size tiers as VBImage.adjustFontSize.
		final int bigSize = min(w, h) < 400 ? 1 : 2;
		font = VBFont.getFont((min(w, h) < 300) ?  0 : bigSize);
		fontH = font.height();
		
		// The grid frame runs from y 6 to h - 7 and is pushed down two font heights under a title.
		yMin = 6;
		yMax = h - 7;
		
		if (title != null) {
			VBGameGraphics.drawStringCentered(graphics, font, title, w / 2, fontH, mcol(192));
			yMin += 2 * fontH;
		}
		
		VBGameGraphics.drawRect(graphics, 5, yMin - 1, w - 6, yMax + 1, mcol(176));
		if (bgImage == null) {
			VBGameGraphics.fillRect(graphics, 6, yMin, w - 7, yMax, mcol(48));
		}
		
		// Cells sit inside a 2-pixel margin; x starts at 12, the same origin onPointerPressed
		// assumes.
		yMin += 2;
		yMax -= 2;
		drawRectangles(graphics, 12, yMin, w - 24, yMax - yMin);
	}
	
	/**
	 * Starts from the side of a square with the area of one level and shrinks it by 1 until
	 * columns * rows holds levelMax, with space at 20% of the cell. For a 100x100 area and 4
	 * levels it starts at 50 and stops at 39, where space 7 gives (100 - 7) / 46 = 2 columns and 2
	 * rows.
	 */
	private void drawRectangles(Object graphics, int x, int y, int w, int h) {
		cellSize = (int) (Math.sqrt(w * h / levelMax));
		
		// shrink the cells until all levels fit into the grid
		while (true) {
			space = (int) (cellSize * 0.2);
			// Stops before a division by zero once the size reaches 0.
			if (cellSize + space == 0) {
				break;
			}
			columns = (w - space) / (cellSize + space);
			rows = (h - space) / (cellSize + space);
			if (columns * rows >= levelMax) {
				break;
			}
			
			cellSize--;
		}
		
		// The cursor is rebuilt from index on every draw, so the handlers change the selection
		// through index.
		cursorColumn = (index - 1) % columns;
		cursorRow = (index - 1) / columns;
		
		// The lock is rescaled to 80% of a cell on every draw.
		lockedImageScaled = lockedImage.scaledBilinear((int) (cellSize * 0.8), (int) (cellSize * 0.8));
		lockedImageScaled.enablePlatformSpecificImage();
		
		for (int columnIdx = 0; columnIdx < columns; columnIdx++) {
			for (int rowIdx = 0; rowIdx < rows; rowIdx++) {
				
				if (columnIdx == cursorColumn && rowIdx == cursorRow) {
					// Numbering is row-major: with 5 columns, row 1 column 2 is level 8.
					drawRectangle(graphics, x + space + (cellSize + space) * columnIdx, y + space + (cellSize + space) * rowIdx, cellSize, cellSize, rowIdx * columns + columnIdx + 1, true);
				} else {
					drawRectangle(graphics, x + space + (cellSize + space) * columnIdx, y + space + (cellSize + space) * rowIdx, cellSize, cellSize, rowIdx * columns + columnIdx + 1, false);
				}
			}
		}
	}
	
	private void drawRectangle(Object graphics, int x, int y, int w, int h, int number, boolean cursorEnabled) {
		// Grid positions past the last level are left empty.
		if (number > levelMax) {
			return;
		}
		
		int c;
		
		if (cursorEnabled) {
			VBGameGraphics.fillRect(graphics, x, y, x + w, y + h, mcol(96));
			c = masterColor;
		} else {
			c = mcol(128);
		}
		
		// Levels up to progress are unlocked; higher ones get the lock image.
		if (number > progress) {
			VBGameGraphics.drawStringCentered(graphics, font, "" + number, x + w / 2, y + h / 2, c);
			drawLock(graphics, x, y, w, h);
		} else {
			VBGameGraphics.drawStringCentered(graphics, font, "" + number, x + w / 2, y + h / 2, c);
		}
		
		VBGameGraphics.drawRect(graphics, x, y, x + w, y + h, masterColor);
	}
	
	private void drawLock(Object graphics, int x, int y, int w, int h) {
		VBGameGraphics.drawImage(graphics, lockedImageScaled, x + w / 2 - lockedImageScaled.getWidth() / 2, y + h / 2 - lockedImageScaled.getHeight() / 2);
	}
	
	public abstract void onSelect(int index);
	
	private void up() {
		if (cursorRow > 0) {
			cursorRow--;
		}
	}
	
	private void down() {
		cursorRow++;
		if ((cursorColumn) + (cursorRow) * (columns) + 1 > levelMax) {
			cursorRow--;
		}
		if (cursorRow >= rows) {
			cursorRow--;
		}
	}
	
	private void left() {
		if (cursorColumn > 0) {
			cursorColumn--;
		}
	}
	
	private void right() {
		cursorColumn++;
		if ((cursorColumn) + (cursorRow) * (columns) + 1 > levelMax) {
			cursorColumn--;
		}
		if (cursorColumn >= columns) {
			cursorColumn--;
		}
	}
	
	public void onPointerPressed(int x, int y) {
		// Uses the layout from the last draw. A cellSize + space of 0 divides by zero. A point
		// right of the last column is past every level, as one below the last row is.
		cursorColumn = (x - 12) / (cellSize + space);
		cursorRow = (y - yMin) / (cellSize + space);
		index = cursorColumn < columns ? cursorColumn + cursorRow * columns + 1 : levelMax + 1;
		
		// Created on the first press with all five entries set to 0.
		if (code == null) {
			code = new int[5];
			for (int i = 0; i < 5; i++) {
				code[i] = 0;
			}
		}
		
		// remember the last five tapped cells; the sequence 7, 7, 3, 7, 7 calls onSelect(-1)
		for (int i = 0; i < 4; i++) {
			code[i] = code[i + 1];
		}
		code[4] = index;
		// The repaint runs before the check, so the cursor moves even when the sequence matches.
		repaint();
		if (code[0] != 7) return;
		if (code[1] != 7) return;
		if (code[2] != 3) return;
		if (code[3] != 7) return;
		if (code[4] != 7) return;
		onSelect(-1);
		
	}
	
	public void onPointerDragged(int startX, int startY, int x, int y) {
		cursorColumn = (x - 12) / (cellSize + space);
		cursorRow = (y - yMin) / (cellSize + space);
		
		index = cursorColumn < columns ? cursorColumn + cursorRow * columns + 1 : levelMax + 1;
		repaint();
	}
	
	public void onPointerReleased(int pointerIndex, int x, int y, int dragCounter) {
		// Selects the cell chosen by the last press or drag; cells past levelMax or above progress
		// are ignored.
		if (index > levelMax) {
			return;
		}
		
		if (index > progress) {
			return;
		}
		
		VBSound.play(sndMenuSelect);
		onSelect(index);
	}
	
	/**
	 * Each arrow key moves the cursor and undoes the move if it leaves the grid or passes
	 * levelMax; the move sound plays either way.
	 */
	public void onKeyPressed(int key) {
		if (key == VBKey.UP) {
			cursorRow--;
			index = cursorColumn + cursorRow * columns + 1;
			// UP from row 0 always gives an index of 0 or less, so the move is undone.
			if (index < 1) {
				cursorRow++;
				index = cursorColumn + cursorRow * columns + 1;
			}
			VBSound.play(sndMenuMove);
			repaint();
		}
		if (key == VBKey.DOWN) {
			cursorRow++;
			index = cursorColumn + cursorRow * columns + 1;
			// With 7 levels in 3 columns, DOWN from level 6 would give 9, so the move is undone.
			if (index > levelMax) {
				cursorRow--;
				index = cursorColumn + cursorRow * columns + 1;
			}
			VBSound.play(sndMenuMove);
			repaint();
		}
		if (key == VBKey.LEFT) {
			cursorColumn--;
			index = cursorColumn + cursorRow * columns + 1;
			if (cursorColumn < 0) {
				cursorColumn++;
				index = cursorColumn + cursorRow * columns + 1;
			}
			VBSound.play(sndMenuMove);
			repaint();
		}
		if (key == VBKey.RIGHT) {
			cursorColumn++;
			index = cursorColumn + cursorRow * columns + 1;
			if (cursorColumn > columns - 1) {
				cursorColumn--;
				index = cursorColumn + cursorRow * columns + 1;
			} else if (index > levelMax) {
				cursorColumn--;
				index = cursorColumn + cursorRow * columns + 1;
			}
			VBSound.play(sndMenuMove);
			repaint();
		}
		if (key == VBKey.CENTER) {
			if (index > levelMax) {
				return;
			}
			
			if (index > progress) {
				return;
			}
			
			VBSound.play(sndMenuSelect);
			onSelect(index);
		}
		if (key == VBKey.BACK) {
			VBSound.play(sndMenuSelect);
			onBackPressed();
		}
	}
	
	public abstract void onBackPressed();
	
	public void onKeyReleased(int key) {}
	public void onTick() {}
}
