/*
 * Axis-aligned integer rectangle whose contains test counts both far edges as inside, so x + w
 * itself passes.
 */
package makesquare;

public class Rectangle {

  public int x;
  public int y;
  public int w;
  public int h;

  public boolean contains (int a, int b) {
    if (a < x) return false;
    if (b < y) return false;
    if (a > x + w) return false;
    if (b > y + h) return false;
    return true;
  }
}
