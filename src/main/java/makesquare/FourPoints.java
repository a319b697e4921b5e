/*
 * Holds four points, each an x, y pair with an active flag; reset zeroes every point and marks it
 * active, and the constructor starts in that state.
 */
package makesquare;

public class FourPoints {
    public int length = 4;
    public int[] x = new int[length];
    public int[] y = new int[length];
    public boolean[] active = new boolean[length];

    public FourPoints() {
       reset();
    }

    public void reset() {
        for (int i=0; i<length; ++i) {
            x[i] = 0;
            y[i] = 0;
            active[i] = true;
        }
    }
}
