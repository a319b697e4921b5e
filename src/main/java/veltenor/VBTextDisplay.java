/*
 * Shows text holding simple link markup inside a frame, wraps it to the window width, and lets the
 * user pick a link by keys or pointer. The constructor strips the markup and keeps each link's
 * text in place. It stores each link's target in links and tags the index of every link character
 * in linkMarkers and linkPointers. draw lays the text out, records where each character lands and
 * rebuilds linkRectangles from runs of tagged characters. The key and pointer handlers use those
 * rectangles and selectedLinkIndex either to pass a target to VBWin.openLinkInterface or to call
 * onOk.
 */
package veltenor;

import java.util.Vector;

public abstract class VBTextDisplay extends VBWin{
	private int yMin, yMax, selectedLinkIndex = -1;
	private String text;
	private boolean[] linkMarkers;
	private int[] linkPointers;
	private Vector<String> links;
	private Vector<VBRect> linkRectangles;
	private VBImage bgImage;
	private VBRect curLinkRect;
	
	public VBTextDisplay(String text){
		// A null argument becomes the text null. The tag arrays are sized before markup removal,
		// so entries past the end of the stripped text stay false and -1.
		this.text = "" + text;
		linkMarkers = new boolean[this.text.length()];
		linkPointers = new int[this.text.length()];
		links = new Vector<String>();
		linkRectangles = new Vector<VBRect>();
		for(int i=0; i<linkMarkers.length; i++){
			linkMarkers[i] = false;
			linkPointers[i] = -1;
		}
		
		// Each pass replaces the first remaining link with its bare text and searches the
		// shortened text again, so all indexes refer to the stripped text. With the delimited
		// parts taken as x and here, see <a href="x">here</a>. becomes see here. and characters 4
		// to 7 point to link 0.
		int p1 = this.text.indexOf("<a href=");
		if(p1 != -1){
			while(p1 != -1){
				int p2 = this.text.indexOf("</a>");
				String onclick = VBStringUtil.getDelimitedPart(this.text, "<a href=\"", "\">");
				String linkText = VBStringUtil.getDelimitedPart(this.text, "\">", "</a>");
				this.text = this.text.substring(0, p1) + linkText + this.text.substring(p2 + 4);
				this.links.add(onclick);
				int count = linkText.length();
				for(int i=0; i<count; i++){
					this.linkMarkers[p1 + i] = true;
					this.linkPointers[p1 + i] = this.links.size() - 1;
				}
				p1 = this.text.indexOf("<a href=");
			}
		}
	}
	@Override
	public void draw(Object graphics){
		int w = VBWin.w;
		int h = VBWin.h;

		VBBg.generateBgImageIfNeeded(w, h);
		this.bgImage = VBBg.getBgImage(w, h);
		if(this.bgImage != null){
			VBGameGraphics.drawImage(graphics, this.bgImage, 0, 0);
			// Clearing the top byte and subtracting 0x40000000 wraps that byte to 0xC0, so the fill
			// is bgColor with top byte 0xC0, drawn over the image.
			VBGameGraphics.fillRect(graphics, 0, 0, w, h, (VBWin.bgColor & 0xFFFFFF) - 0x40000000);
		}else{
			VBGameGraphics.fill(graphics, VBWin.bgColor);
		}
		
		int chosenFont = 2;
		// With w 360 and h 480 the shorter side is under 400, giving font 1; a shorter side under
		// 300 gives font 0.
		if(min(w, h) < 400){
			chosenFont = 1;
		}

		if(min(w, h) < 300){
			chosenFont = 0;
		}
		
		VBFont font = VBFont.getFont(chosenFont);
		
		this.yMin = 6;
		this.yMax = h - 7;
		
		VBGameGraphics.drawRect(graphics, 5, this.yMin - 1, w - 6, this.yMax + 1, mcol(176));
		if(this.bgImage == null){
			VBGameGraphics.fillRect(graphics, 6, this.yMin, w - 7, this.yMax, mcol(48));
		}
		
		this.yMin += 2;
		this.yMax -= 2;
		
		// Empty text becomes null, so this draw and every later one stops after the frame.
		if(this.text.length() == 0){
			this.text = null;
		}
		
		if(this.text == null){
			return;
		}
		
		int textWidth = w - 16;
		
		int textColor = VBWin.masterColor;
		int lineHeight = font.height();
		
		char[] clear = new char[this.text.length()];
		int[] clearX = new int[clear.length];
		int[] clearY = new int[clear.length];
		
		this.text.getChars(0, this.text.length(), clear, 0);
		int[] charWidths = new int[clear.length];
		for(int i=0; i<clear.length; i++){
			char c = clear[i];
			charWidths[i] = font.charWidth(c);
		}
		
		int lineCount=0;
		int lineStart = 0;
		int curY = 0;
		
		// one pass of the outer loop per drawn line
		lines:
		while(lineCount <= 1000){
			// The counter ends layout after 1001 passes even if text remains.
			lineCount++;
			
			if(lineStart >= clear.length){
				break;
			}
			
			int clearIndex = lineStart;
			int lineWidth = 0;
			int lineCharCount = 0;
			
			while(true){
				// lineWidth counts the spacing after each earlier character, while the test adds
				// only the next character's width. With textWidth 100 and characters 10 wide plus
				// spacing 1, nine characters make 99 and the tenth would reach 109. If the sixth
				// character is a space, the line keeps characters 0 to 5 and the next line starts
				// at 6; otherwise the line breaks before the tenth.
				if(lineWidth + charWidths[clearIndex] > textWidth){
					// wrap after the last space of the line, if there is one
					for(int i=lineCharCount-1; i>=0; i--){
						if(clear[lineStart + i] == ' '){
							lineCharCount = i + 1;
							clearIndex = lineStart + lineCharCount;
							break;
						}
					}
					
					String line = new String(clear, lineStart, lineCharCount);
					
					int baselineY = 8 + curY;
					VBGameGraphics.drawStringLeft(graphics, font, line, 8, baselineY, textColor, this.linkMarkers, lineStart);
					
					int x = 8;
					for(int i=0; i<lineCharCount; i++){
						int curIndex = lineStart + i;
						clearX[curIndex] = x;
						clearY[curIndex] = baselineY;
						x += font.charWidth(clear[curIndex]) + font.charSpacing();
					}
					
					curY +=	lineHeight;
					lineStart = clearIndex;
					continue lines;
				}
				
				lineWidth += charWidths[clearIndex] + font.charSpacing();
				lineCharCount++;
				
				// A newline ends the line without being drawn, and the next line starts just after
				// it.
				if(clear[clearIndex] == '\n'){
					lineCharCount--;
					
					String line = new String(clear, lineStart, lineCharCount);
					
					int baselineY = 8 + curY;
					VBGameGraphics.drawStringLeft(graphics, font, line, 8, baselineY, textColor, this.linkMarkers, lineStart);
					
					int x = 8;
					for(int i=0; i<lineCharCount; i++){
						int curIndex = lineStart + i;
						clearX[curIndex] = x;
						clearY[curIndex] = baselineY;
						x += font.charWidth(clear[curIndex]) + font.charSpacing();
					}
					
					curY +=	lineHeight;
					lineStart = clearIndex + 1;
					continue lines;
				}
				
				if(clearIndex >= clear.length -1){
					String line = new String(clear, lineStart, lineCharCount);

					int baselineY = 8 + curY;
					VBGameGraphics.drawStringLeft(graphics, font, line, 8, baselineY, textColor, this.linkMarkers, lineStart);
					
					int x = 8;
					for(int i=0; i<lineCharCount; i++){
						int curIndex = lineStart + i;
						clearX[curIndex] = x;
						clearY[curIndex] = baselineY;
						x += font.charWidth(clear[curIndex]) + font.charSpacing();
					}
					
					break;
				}
				
				clearIndex++;
			}
			// Reached only after the last character is drawn, since the inner loop leaves only
			// through that break.
			break;
		}
		
		// clearX and clearY hold each drawn character's left edge and line top. A run of characters
		// of one link becomes one rectangle, from its first character to the bottom right of its
		// last. The rectangles are built anew on every draw, for the layout just drawn.
		this.linkRectangles.clear();
		// The loop runs one step past the end so that a link ending on the last character still
		// gets closed.
		for(int i=0; i<=clear.length; i++){
			boolean linkMarkerHere = i < clear.length && this.linkMarkers[i];
			
			// A run ends where tagging stops or the link index changes, so two adjacent links get
			// separate rectangles.
			if(this.curLinkRect != null && i > 0 && (!linkMarkerHere || this.linkPointers[i] != this.linkPointers[i - 1])){
				// Step back to the run's last character to get the right edge. The loop's i++ then
				// revisits this character with no open rectangle, so a link that starts right here
				// gets its own.
				i--;
				int x = clearX[i] + font.charWidth(clear[i]);
				int y = clearY[i] + lineHeight;
				this.curLinkRect.updateX2Y2(x, y);
				this.linkRectangles.add(this.curLinkRect);
				this.curLinkRect = null;
				continue;
			}
			
			if(linkMarkerHere && this.curLinkRect == null){
				int x = clearX[i];
				int y = clearY[i];
				this.curLinkRect = new VBRect(x, y, x, y);
			}
		}
		
		if(this.links.size() > 0){
			if(this.selectedLinkIndex != -1){
				// Rectangles are added in text order, as links are, so the i-th rectangle belongs
				// to link i when every link has text. The two nested outlines make a two-pixel
				// border.
				VBRect selectedRect = this.linkRectangles.elementAt(this.selectedLinkIndex);
				VBGameGraphics.drawRect(graphics, selectedRect.getX1(), selectedRect.getY1(), selectedRect.getX2(), selectedRect.getY2(), 0xFF6080FF);
				VBGameGraphics.drawRect(graphics, selectedRect.getX1() + 1, selectedRect.getY1() + 1, selectedRect.getX2() - 1, selectedRect.getY2() - 1, 0xFF6080FF);
			}
		}
	}
	@Override
	public void onKeyPressed(int keyCode){
		// CENTER opens the selected link or, with none selected, calls onOk; BACK always calls
		// onOk.
		if(keyCode == VBKey.CENTER){
			if(this.selectedLinkIndex != -1){
				if(VBWin.openLinkInterface != null){
					VBWin.openLinkInterface.openLink(this.links.elementAt(this.selectedLinkIndex));
				}
			}else{
				this.onOk();
			}
		}
		if(keyCode == VBKey.BACK){
			this.onOk();
		}
		// With three links, UP from none or from 0 goes to 2, and DOWN from none or from 2 goes to
		// 0. With no links the selection stays -1.
		if(keyCode == VBKey.UP){
			this.selectedLinkIndex--;
			int linkCount = this.links.size();
			
			if(linkCount > 0){
				if(this.selectedLinkIndex < 0){
					this.selectedLinkIndex = linkCount - 1;
				}
			}else{
				this.selectedLinkIndex = -1;
			}
			this.repaint();
		}
		if(keyCode == VBKey.DOWN){
			this.selectedLinkIndex++;
			int linkCount = this.links.size();
			
			if(linkCount > 0){
				this.selectedLinkIndex = this.selectedLinkIndex % (linkCount);
			}else{
				this.selectedLinkIndex = -1;
			}
			this.repaint();
		}
	}
	@Override
	public void onKeyReleased(int keyCode) {}
	@Override
	public void onPointerDragged(int x1, int y1, int x2, int y2) {}
	@Override
	public void onPointerPressed(int x, int y){
		// With no links any press calls onOk. Otherwise the first link rectangle from the last
		// draw that contains the point opens its target, and a press outside all of them calls
		// onOk.
		int linkCount = this.links.size();
		
		if(linkCount == 0){
			this.onOk();
			return;
		}
		
		for(int i=0; i<linkCount; i++){
			VBRect linkRect = this.linkRectangles.elementAt(i);
			if(linkRect.contains(x, y)){
				if(VBWin.openLinkInterface != null){
					VBWin.openLinkInterface.openLink(this.links.elementAt(i));
				}
				return;
			}
		}
		
		this.onOk();
	}
	@Override
	public void onPointerReleased(int x1, int y1, int x2, int y2) {}
	@Override
	public void onTick() {}
	public abstract void onOk();
}
