/*
 * Caches one background image per screen orientation, built through Gfx.generateBgImage from
 * bgImageKey. generateBgImageIfNeeded builds or rebuilds both images so the landscape one takes
 * the longer side as width and the portrait one the shorter; getBgImage then picks by the current
 * shape, and clearBgImages drops both so the next generate call rebuilds them.
 */
package veltenor;

import makesquare.Gfx;

public class VBBg {
    
  public static String bgImageKey;

  public static VBImage landscapeBgImage;
  public static VBImage portraitBgImage;

  public static void generateBgImageIfNeeded (int w, int h) {
    
    // With no key set nothing is generated, and getBgImage keeps returning whatever is cached,
    // possibly null.
    if (bgImageKey == null) return;
    
    // An 800x480 screen gives a landscape image of 800x480 and a portrait one of 480x800; a
    // 480x800 screen asks for the same pair, so turning the screen does not force regeneration.
    if (w > h) {
      
      // An image is rebuilt only when it is null or either dimension differs, and
      // enablePlatformSpecificImage follows every generation.
      if (landscapeBgImage == null) {
        landscapeBgImage = Gfx.generateBgImage(bgImageKey, w, h);
        landscapeBgImage.enablePlatformSpecificImage();
      } else if (landscapeBgImage.getWidth() != w) {
        landscapeBgImage = Gfx.generateBgImage(bgImageKey, w, h);
        landscapeBgImage.enablePlatformSpecificImage();
      } else if (landscapeBgImage.getHeight() != h) {
        landscapeBgImage = Gfx.generateBgImage(bgImageKey, w, h);
        landscapeBgImage.enablePlatformSpecificImage();
      }
      
      if (portraitBgImage == null) {
        portraitBgImage = Gfx.generateBgImage(bgImageKey, h, w);
        portraitBgImage.enablePlatformSpecificImage();
      } else if (portraitBgImage.getWidth() != h) {
        portraitBgImage = Gfx.generateBgImage(bgImageKey, h, w);
        portraitBgImage.enablePlatformSpecificImage();
      } else if (portraitBgImage.getHeight() != w) {
        portraitBgImage = Gfx.generateBgImage(bgImageKey, h, w);
        portraitBgImage.enablePlatformSpecificImage();
      }
      
    } else {
      
      if (landscapeBgImage == null) {
        landscapeBgImage = Gfx.generateBgImage(bgImageKey, h, w);
        landscapeBgImage.enablePlatformSpecificImage();
      } else if (landscapeBgImage.getWidth() != h) {
        landscapeBgImage = Gfx.generateBgImage(bgImageKey, h, w);
        landscapeBgImage.enablePlatformSpecificImage();
      } else if (landscapeBgImage.getHeight() != w) {
        landscapeBgImage = Gfx.generateBgImage(bgImageKey, h, w);
        landscapeBgImage.enablePlatformSpecificImage();
      }
      
      if (portraitBgImage == null) {
        portraitBgImage = Gfx.generateBgImage(bgImageKey, w, h);
        portraitBgImage.enablePlatformSpecificImage();
      } else if (portraitBgImage.getWidth() != w) {
        portraitBgImage = Gfx.generateBgImage(bgImageKey, w, h);
        portraitBgImage.enablePlatformSpecificImage();
      } else if (portraitBgImage.getHeight() != h) {
        portraitBgImage = Gfx.generateBgImage(bgImageKey, w, h);
        portraitBgImage.enablePlatformSpecificImage();
      }
      
    }
    
  }
  
  public static void clearBgImages () {
    landscapeBgImage = null;
    portraitBgImage = null;
  }
  
  /**
   * A square size counts as portrait because the test is strictly w > h.
   */
  public static VBImage getBgImage (int w, int h) {
    if (w > h) {
      return landscapeBgImage;
    } else {
      return portraitBgImage;
    }
  }
}
