/*
 * Abstract menu screen: draws a title and a list of options, keeps one selected index and calls
 * the chosen option's onSelected. Keys and pointer events move the index and repaint. draw
 * recomputes yMin, yMax and itemH on every paint, and pointer hit tests read those fields, so they
 * follow the last drawn layout.
 */
package veltenor;

import java.util.Vector;
import java.util.regex.Pattern;

public abstract class VBMenu extends VBWin {
	private Vector<VBMenuOption> options;
	private String title;
	private int optionCount;
	
	private int index = 0;
	/**
	 * Set by a press and cleared by a release; drags and releases without a press in this menu are
	 * ignored.
	 */
	private boolean pointerWasPressed;
	
	private int yMin, yMax;
	private int itemH;
	private int fontH;
	private int fontSize;
	
	public VBMenu(String title, Vector<VBMenuOption> options) {
		this.title = title;
		this.options = options;
		optionCount = options.size();
	}
	
	public void onKeyPressed(int keyCode) {
		if (keyCode == VBKey.UP) {
			index--;
			// UP and DOWN wrap around at either end of the list.
			if (index < 0) index = optionCount-1;
			VBSound.play(sndMenuMove);
			repaint();
		}
		if (keyCode == VBKey.DOWN) {
			index++;
			if (index >= optionCount) index = 0;
			VBSound.play(sndMenuMove);
			repaint();
		}
		if (keyCode == VBKey.CENTER) {
			VBSound.play(sndMenuSelect);
			options.elementAt(index).onSelected();
		}
		if (keyCode == VBKey.BACK) {
			VBSound.play(sndMenuSelect);
			onBackPressed();
		}
	}

	public abstract void onBackPressed();

	public void onKeyReleased(int keyCode) {
	}

	public void onTick() {
	}
	
	public void onPointerPressed(int x, int y) {
		pointerWasPressed = true;
		for (int i = 0; i < optionCount; i++) {
			if (yOverItem(y, i)) {
				index = i;
				repaint();
				break;
			}
		}
	}
	
	public void onPointerDragged(int x1, int y1, int x2, int y2) {
		if (!pointerWasPressed) return;
		for (int i = 0; i < optionCount; i++) {
			if (yOverItem(y2, i)) {
				index = i;
				repaint();
				break;
			}
		}
	}
	
	public void onPointerReleased(int x1, int y1, int x2, int y2) {
		if (!pointerWasPressed) return;
		pointerWasPressed = false;
		for (int i = 0; i < optionCount; i++) {
			if (yOverItem(y2, i)) {
				index = i;
				VBSound.play(sndMenuSelect);
				repaint();
				options.elementAt(index).onSelected();
				break;
			}
		}
	}
	
	private VBImage bgImage;
	
	public void draw(Object g) {
		VBBg.generateBgImageIfNeeded(w, h);
		bgImage = VBBg.getBgImage(w, h);
		if (bgImage != null) {
			VBGameGraphics.drawImage(g, bgImage, 0, 0);
			// A colour of 0x123456 becomes 0xC0123456: the same colour with 0xC0 in the top byte.
			VBGameGraphics.fillRect(g, 0, 0, w, h, (bgColor & 0xffffff) - 0x40000000);
		} else {
			VBGameGraphics.fill(g, bgColor);
		}
		yMin = 6; yMax = h-7;
		fontSize = 2;
		// A smaller side of 450 keeps size 2, 320 gives 1 and 240 gives 0.
		if (min(w, h) < 400) fontSize = 1;
		if (min(w, h) < 300) fontSize = 0;
		VBFont vbfont = VBFont.getFont(fontSize);
		fontH = vbfont.height();
		if (title != null) {
			// Each title line moves the list down one font height, plus one line of gap after the
			// last.
			if (title.contains("\n")) {
				String ts[] = title.split(Pattern.quote("\n"));
				for (int i = 0; i < ts.length; i++) {
					VBGameGraphics.drawStringCentered(g, vbfont, ts[i], w / 2, fontH*(i+1), mcol(192));
					yMin += fontH;
				}
				yMin += fontH;
			} else {
				VBGameGraphics.drawStringCentered(g, vbfont, title, w / 2, fontH, mcol(192));
				yMin += fontH * 2;
			}
		}
		VBGameGraphics.drawRect(g, 5, yMin-1, w - 6, yMax+1, mcol(176));
		if (bgImage == null) VBGameGraphics.fillRect(g, 6, yMin, w-7, yMax, mcol(48));
		yMin += 2; yMax -= 2;
		itemH = fontH;
		while (optionCount * (itemH+1) < yMax - yMin) itemH++;
		int selectedBackColor = mcol(80);
		int notSelectedTextColor = mcol(176);
		for (int i = 0; i < optionCount; i++) {
			if (i == index) {
				VBGameGraphics.fillRect(g, 12, yMin+i*itemH, w-12, yMin+(i+1)*itemH, selectedBackColor);
				VBGameGraphics.drawStringCentered(g, vbfont, options.elementAt(i).getText(), w / 2, yMin + i * itemH + itemH/2, masterColor);
			} else {
				VBGameGraphics.drawStringCentered(g, vbfont, options.elementAt(i).getText(), w / 2, yMin + i * itemH + itemH/2, notSelectedTextColor);
			}
		}
	}

	private boolean yOverItem(int y, int i) {
		// The bounds are strict, so a y on a row boundary hits no row; before the first draw itemH
		// is 0, so nothing matches.
		return yMin + i * itemH < y && y < yMin + (i + 1) * itemH;
	}
	
	public void replaceOption(VBMenuOption oldOption, VBMenuOption newOption) {
		for (int i = 0; i < optionCount; i++) {
			// Compares by identity and replaces every occurrence in place, so the size and
			// optionCount stay valid.
			if (options.elementAt(i) == oldOption) {
				options.remove(i);
				options.insertElementAt(newOption, i);
			}
		}
	}

	public void changeOptionText(VBMenuOption option, String text) {
		for (int i = 0; i < optionCount; i++) {
			if (options.elementAt(i) == option) {
				// The text is set only if the option is in this menu; repaint runs either way.
				option.setText(text);
			}
		}
		repaint();
	}
}
