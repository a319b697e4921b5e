/*
 * Draws the scrolling tile map and the player through a platform VBCanvasInterface, and forwards
 * text and shape drawing to it. drawClip keeps the camera offset in the shared static clipX and
 * clipY, eases it toward the player on each call, clamps it to the level, draws the visible tiles
 * and advances tile animation rules on them. setCanvasInterface and at least one
 * addTileAnimationRule call must come before drawClip, because those two fields are only set
 * there.
 */
package veltenor;

import java.util.Vector;

public class VBGameGraphics {

  private static VBCanvasInterface canvasInterface;
  
  private static Vector<VBTileAnimationRule> tileAnimations;

  public static VBImage[] tiles;
  public static int clipX;
  public static int clipY;

  private static int viewWidth;
  private static int viewHeight;

  private static int focusCenterX;
  private static int focusCenterY;

  private static int levelMaxX;
  private static int levelMaxY;

  private static int xA;
  private static int xB;
  private static int yA;
  private static int yB;

  public static void drawClip(Object canvas, int[][] map, int tileSize, int player1TileCode, int x, int y, int player1X, int player1Y) {

    viewWidth = getWidth(canvas);
    viewHeight = getHeight(canvas);

    canvasInterface.fill(canvas, 0xFF000000);

    int interpolationAmount = 40;

    // The camera moves at most 40 pixels per axis per call: player1X 500, view width 400 and clipX
    // 0 leave clipX at 40, and later calls continue until it reaches 300.
    for (int i = 0; i < interpolationAmount; i++) {

      focusCenterX = player1X - clipX;
      focusCenterY = player1Y - clipY;

      if (focusCenterX < viewWidth / 2) clipX--;
      if (focusCenterX > viewWidth / 2) clipX++;
      if (focusCenterY < viewHeight / 2) clipY--;
      if (focusCenterY > viewHeight / 2) clipY++;
    }

    levelMaxX = map.length * tileSize;
    levelMaxY = map[0].length * tileSize;

    // Keeps clip plus view strictly inside the level, then floors at 0; a level narrower than the
    // view is instead centred with a negative offset, e.g. width 320 in a 400 view gives clipX
    // -40.
    if (clipX + viewWidth >= levelMaxX) clipX = levelMaxX - (viewWidth + 1);
    if (clipY + viewHeight >= levelMaxY) clipY = levelMaxY - (viewHeight + 1);
    if (clipY < 0) clipY = 0;
    if (clipX < 0) clipX = 0;
    if (levelMaxX < viewWidth) {
      clipX = (levelMaxX - viewWidth) / 2;
    }
    if (levelMaxY < viewHeight) {
      clipY = (levelMaxY - viewHeight) / 2;
    }

    xA = clipX / tileSize;
    xB = (clipX + viewWidth) / tileSize;
    yA = clipY / tileSize;
    yB = (clipY + viewHeight) / tileSize;

    // Starts one tile before the first column because the loops add tileSize before drawing; xB
    // and yB are inclusive, so a partly visible edge tile is still drawn.
    int ofstX = -clipX + (xA-1) * tileSize;
    int ofstY = -clipY + (yA-1) * tileSize;

    int numActiveAnimations = tileAnimations.size();

    for (int xx = xA; xx <= xB; xx++) {
      ofstX += tileSize;
      ofstY = -clipY + (yA-1) * tileSize;
      for (int yy = yA; yy <= yB; yy++) {
        ofstY += tileSize;
        // Negative indices from a centred small level land here and are skipped.
        if (xx < 0 || yy < 0 || xx >= map.length || yy >= map[0].length) continue;
        char ch = (char)map[xx][yy];
        VBImage img = tiles[ch];
        if (img != null) {
          drawImage(canvas, img, ofstX, ofstY);
        }
        // Rules compare against ch as read before any change, so a cell moves at most one step
        // along a chain of rules per call, and only visible cells animate; with duplicate from
        // codes the last rule wins.
        for (int i = 0; i < numActiveAnimations; i++) {
          VBTileAnimationRule rule = tileAnimations.elementAt(i);
          if (ch == rule.from) map[xx][yy] = rule.to;
        }
      }
    }

    if (player1TileCode >= 0) {
      VBImage img = tiles[player1TileCode];
      // The player image is centred on x and y, while the camera follows player1X and player1Y.
      drawImage(canvas, img, x - clipX - tileSize / 2, y - clipY - tileSize / 2);
    }
  }

  public static void addTileAnimationRule(char a, char b) {
    if (tileAnimations == null) {
      tileAnimations = new Vector<VBTileAnimationRule>();
    }
    tileAnimations.add(new VBTileAnimationRule(a, b));
  }

  public static VBImage generateRectangle(int w, int h, int argbColor) {
    int[] a = new int [w*h];
    for (int i = 0; i < a.length; i++) a[i] = argbColor;
    return new VBImage(a,w,h);
  }
  
  public static void setCanvasInterface (VBCanvasInterface a) {
    canvasInterface = a;
  }
  
  public static int getWidth(Object canvas) {
    return canvasInterface.getWidth(canvas);
  }
  
  public static int getHeight(Object canvas) {
    return canvasInterface.getHeight(canvas);
  }

  public static void fill(Object canvas, int argbColor) {
    canvasInterface.fill(canvas, argbColor);
  }

  public static void drawImage(Object canvas, VBImage image, int x, int y) {
    canvasInterface.drawImage(canvas, image, x, y);
  }

  public static void drawRect(Object canvas, int x, int y, int w, int h, int argbColor) {
    canvasInterface.drawRect(canvas, x, y, w, h, argbColor);
  }

  public static void fillRect(Object canvas, int x, int y, int w, int h, int argbColor) {
    canvasInterface.fillRect(canvas, x, y, w, h, argbColor);
  }

  public static void drawStringLeft(Object canvas, VBFont vbFont, String label, int x, int y, int argbColor) {
    canvasInterface.drawStringLeft(canvas, vbFont, label, x, y, argbColor);
  }

  public static void drawStringLeft(Object canvas, VBFont vbFont, String label, int x, int y, int argbColor, boolean[] boldItalicUnderlined, int index) {
    canvasInterface.drawStringLeft(canvas, vbFont, label, x, y, argbColor, boldItalicUnderlined, index);
  }

  public static void drawStringRight(Object canvas, VBFont vbFont, String label, int x, int y, int argbColor) {
    // Right alignment subtracts the full string width; the centred variants subtract half of it,
    // and drawStringCentered also subtracts half the font height.
    canvasInterface.drawStringLeft(canvas, vbFont, label, x - vbFont.stringWidth(label), y, argbColor);
  }

  public static void drawStringCenteredH(Object canvas, VBFont vbFont, String label, int x, int y, int argbColor) {
    canvasInterface.drawStringLeft(canvas, vbFont, label, x - vbFont.stringWidth(label) / 2, y, argbColor);
  }

  public static void drawStringCentered(Object canvas, VBFont vbFont, String label, int x, int y, int argbColor) {
    canvasInterface.drawStringLeft(canvas, vbFont, label, x - vbFont.stringWidth(label) / 2, y - vbFont.height() / 2, argbColor);
  }
}
