/*
 * Keeps a player's position, velocity, acceleration and rotation, plus a saved checkpoint. rotate
 * ties rot to a tile code, fromCheckpoint restores the saved spot with motion and rotation zeroed,
 * and onTileSizeChanged rescales all coordinates to a new tile size.
 */
package makesquare;

public class Player {

  public double checkpointX;
  public double checkpointY;
  
  public double rot;
public int tileCode;

  public double x;
  public double y;

  public double vx;
  public double vy;

  public double ax;
  public double ay;

  /**
   * Turns only while the tile code is in 65..74. rot wraps into [0, 10) and picks the tile code as
   * 65 + whole part; for example rot 3.7 gives 68.
   */
  public void rotate (double amount) {
    // Scaling happens before the range check, so rotate(1.0) moves rot by 2.5, e.g. from 0 (code
    // 65) to 2.5 (code 67).
    amount *= 2.5;
    if (tileCode < 65) return;
    if (tileCode > 74) return;
    rot += amount;
    while (rot >= 10) {
      rot -= 10;
    }
    while (rot < 0) {
      rot += 10;
    }
    tileCode = (int) rot + 65;
  }

  public int intX () {
    return (int) x;
  }

  public int intY () {
    return (int) y;
  }

  public void onCheckpoint (int checkpointX, int checkpointY) {
    this.checkpointX = checkpointX;
    this.checkpointY = checkpointY;
  }

  public void fromCheckpoint () {
    x = checkpointX;
    y = checkpointY;
    vx = 0;
    vy = 0;
    rot = 0;
  }

  public void onTileSizeChanged (int oldTileSize, int newTileSize) {
    // Converts to tile units first: with old size 32 and new size 48, x = 64 becomes 2 and then
    // 96.
    x /= oldTileSize;
    y /= oldTileSize;
    checkpointX /= oldTileSize;
    checkpointY /= oldTileSize;
    x *= newTileSize;
    y *= newTileSize;
    checkpointX *= newTileSize;
    checkpointY *= newTileSize;
  }
}
