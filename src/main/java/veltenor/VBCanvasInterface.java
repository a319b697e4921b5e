/*
 * Lets a platform supply the actual drawing: each method receives an opaque canvas object passed
 * through from the caller, and colours are packed ARGB ints. VBGameGraphics forwards its drawing
 * calls here.
 */
package veltenor;

public interface VBCanvasInterface {

  public int getWidth (Object canvas);

  public int getHeight (Object canvas);

  public void fill (Object canvas, int argbColor);

  public void drawImage (Object canvas, VBImage image, int x, int y);

  public void drawRect (Object canvas, int x, int y, int w, int h, int argbColor);

  public void fillRect (Object canvas, int x, int y, int w, int h, int argbColor);

  public void drawStringLeft (Object canvas, VBFont font, String s, int x, int y, int argbColor);

  public void drawStringLeft (Object canvas, VBFont font, String s, int x, int y, int argbColor, boolean[] boldItalicUnderlined, int index);
}
