/*
 * Loads bitmap fonts from resource files and renders glyphs for characters from code 32 up.
 * initFonts reads fonts/font0.bin, font1.bin and so on until one is missing, takes bytesPerChar
 * and the height from the last eight bytes, and prebuilds a white image per glyph; getFont hands
 * out fonts by index, and the width methods read each glyph's first byte.
 */
package veltenor;

import java.util.Vector;

public class VBFont {

  static Vector<VBFont> fonts;

  private byte[] font;
  private int bytesPerChar;
  private int fontH;
  private VBImage [] charImages;

  public static void initFonts() {

    fonts = new Vector<VBFont>();

    int c = 0;
    String path;

    while (VBRes.exists(path = "fonts/font" + c + ".bin")) {

      VBFont f = new VBFont();
      f.font = VBRes.getByteArray(path);
      f.bytesPerChar = byteArrayToInt(f.font, f.font.length - 8);
      f.fontH = byteArrayToInt(f.font, f.font.length - 4);

      f.charImages = new VBImage [(f.font.length - 8) / f.bytesPerChar];

      for (int i = 0; i < f.charImages.length; i++) {
        f.charImages[i] = f.generateCharImage((char)(32 + i), 0xFFFFFFFF);
      }

      fonts.add(f);

      c++;
    }
  }

  /**
   * Assembles four bytes starting at offset as a big-endian int: bytes 0, 0, 1, 2 give 258.
   */
  static int byteArrayToInt(byte[] b, int offset) {
    int value = 0;
    for (int i = 0; i < 4; i++) {
      int shift = (4 - 1 - i) * 8;
      value += (b[i + offset] & 0x000000FF) << shift;
    }
    return value;
  }

  public static VBFont getFont(int i) {
    if (fonts == null) return null;
    if (i >= fonts.size()) return null;
    return fonts.elementAt(i);
  }

  public int height() {
    return fontH;
  }

  public int stringWidth(char[] a) {
    int w = 0;
    for (int i = 0; i < a.length; i++) {
      w += font[(a[i]-32) * bytesPerChar];
    }
    // Adds charSpacing between neighbouring glyphs: widths 5 and 6 with fontH 16 give 11 + 1 = 12.
    return w + (a.length-1) * charSpacing();
  }

  public int stringWidth(String a) {
    int l = a.length();
    int w = 0;
    for (int i = 0; i < l; i++) {
      char ch = a.charAt(i);
      w += font[(ch-32) * bytesPerChar];
    }
    return w + (l-1) * charSpacing();
  }

  public int charWidth(char ch) {
    if (ch == '\n') return 0;
    return font[(ch-32) * bytesPerChar];
  }

  public int charSpacing() {
    return fontH / 10;
  }

  public VBImage charImage(char ch, int argb) {
    VBImage img = charImages[ch-32];
    int[] argbArr = img.getArgb();
    for (int i = 0; i < argbArr.length; i++) {
      if (argbArr[i] == 0) continue;
      argbArr[i] = argb;
    }
    return img;
  }

  public VBImage generateCharImage(char ch, int argb) {

    int w = charWidth(ch);
    int h = fontH;
    int pixels[] = new int [w * h];
    VBImage img = new VBImage(pixels, w, h);
    img.disablePlatformSpecificImage();

    // Skips the width byte at the start of the glyph's record; each column then takes (fontH + 7)
    // / 8 bytes, 2 for fontH 12, packed least significant byte first.
    int b = 1 + (ch - 32) * bytesPerChar;
    long[] columnBits = new long [w];
    int x = 0;
    for (int c = 0; c < w; c++) {
      int l = (fontH + 7) / 8;
      for (int j = 0; j < l; j++) {
        columnBits[x] += ((long) (font[b] & 0x000000FF)) << (j * 8);
        b++;
      }
      x++;
    }
    x = 0;
    for (int c = 0; c < w; c++) {
      int y = 0;
      for (int j = 0; j < fontH; j++) {
        // Bit 0 of a column is the top row, so halving walks down the glyph; the long holds at
        // most 64 rows.
        if (columnBits[x] % 2 == 1) img.setPixel(x,y,argb);
        columnBits[x] /= 2;
        y++;
      }
      x++;
    }
    return img;
  }
}
