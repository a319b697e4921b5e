/*
 * Holds a moving element's position and velocity in pixels, a length and a tile code.
 * onTileSizeChanged rescales position and velocity by newTileSize/origTileSize, so x = 96 at tile
 * size 32 becomes 120 at 40; len is not touched.
 */
package makesquare;

public class OPlatform {

    public double x, y;                 // x,y position in pixels
    public double vx, vy;               // velocity
    public int len;                     // length
    public int tileCode;

    public int intX() { return (int) x; }
    public int intY() { return (int) y; }

    public void onTileSizeChanged(int origTileSize, int newTileSize) {
        x /= origTileSize;
        y /= origTileSize;
        x *= newTileSize;
        y *= newTileSize;
        vx /= origTileSize;
        vy /= origTileSize;
        vx *= newTileSize;
        vy *= newTileSize;
    }
}
