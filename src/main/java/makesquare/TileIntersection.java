/*
 * Tests whether two square tile images overlap at given positions by comparing alpha pixel by
 * pixel. intersection copies both ARGB arrays into shared static column-indexed buffers, then for
 * each tile1 pixel looks up the tile2 pixel at the same world point and reports a hit once both
 * alphas exceed 32.
 */
package makesquare;

import veltenor.VBImage;

public class TileIntersection {

  private static int x, y;
  private static int color1;
  private static int color2;
  private static int alpha1;
  private static int alpha2;
  private static int probeX;
  private static int probeY;

  private static int[] argb1;
  private static int[] argb2;

  private static int[][] pixels1;
  private static int[][] pixels2;

  private static int tileSize;

  public static boolean intersection (int v1x, int v1y, int v2x, int v2y, VBImage tile1, VBImage tile2) {
    try {
    argb1 = tile1.getArgb();
    argb2 = tile2.getArgb();

    tileSize = tile1.getWidth();

    // The buffers are shared by every call and reallocated only when their row count is below
    // tileSize; tile2 is read using tile1's width.
    if (pixels1 == null || pixels1.length < tileSize) {
      pixels1 = new int[tileSize][tileSize];
    }
    if (pixels2 == null || pixels2.length < tileSize) {
      pixels2 = new int[tileSize][tileSize];
    }

    for (x = 0; x < tileSize; x++) {
      for (y = 0; y < tileSize; y++) {
        pixels1[x][y] = argb1[x + y * tileSize];
        pixels2[x][y] = argb2[x + y * tileSize];
      }
    }

    for (x = 0; x < tileSize; x++) {
      for (y = 0; y < tileSize; y++) {
        color1 = pixels1[x][y];
        // Shifts into tile2's coordinates: with v1x 10 and v2x 4, tile1 column 0 is compared with
        // tile2 column 6.
        probeX = x + v1x - v2x;
        probeY = y + v1y - v2y;
        if (probeX >= 0 && probeY >= 0) {
          if (probeX < tileSize && probeY < tileSize) {
            color2 = pixels2[probeX][probeY];
            alpha1 = (color1 >> 24) & 0xFF;
            alpha2 = (color2 >> 24) & 0xFF;
            if ((alpha1 > 32) && (alpha2 > 32)) return true;
          }
        }
      }
    }
    return false;
    }
    catch (Exception e) {
    }
    return false;
  }
  
}
