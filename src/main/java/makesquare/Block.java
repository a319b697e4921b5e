/*
 * Holds one four-by-four figure at tile position (x, y) with a color. fig picks a bitmask from the
 * figures table, and the mask is unpacked into pixels. gX and gY hold the rounded mean tile
 * position of the filled cells. The constructor and rotate both unpack a mask and then call
 * recalcGxGy; code that changes x, y or pixels directly must call recalcGxGy itself.
 */
package makesquare;

import veltenor.VBImage;

public class Block {

    public int x, y, c;             // coordinates, color
    public int fig;                 // figure index
    public int gX, gY;              // center of gravity
    private int figSize = 4;        // size of figure

    // figures as 4x4 bitmasks: one nibble per row (top row in the highest nibble),
    // most significant bit of a nibble is the leftmost pixel;
    // every group of four consecutive entries holds the rotations of one figure
    private int[] figures = {
            3856, 8742, 2288, 25668, 3872, 8802, 1264, 17988, 3904, 9762, 752, 17508, 36416, 27712,
            20000, 18112, 11840, 19552, 20096, 50752, 20032, 20032, 20032, 20032, 11904, 50272, 11904, 50272, 36384,
            25792, 36384, 25792, 1888, 1634, 1760, 18016, 1648, 1636, 3680, 9824, 58432, 11808, 17632, 36480, 3744,
            1574, 174, 3212, 1860, 3618, 8928, 17520, 3968, 25122, 496, 17478, 3632, 8804, 3184, 9796, 992, 17506,
            1984, 17954, 2800, 25700, 3920, 9766, 1520, 17990, 4000, 25186, 3696, 9828, 3696, 9828, 2016, 18018,
            2016, 18018, 8738, 240, 8738, 240, 1600, 1568, 608, 1120, 1570, 368, 547, 116, 1604, 226, 1100, 2272,
            1632, 1632, 1632, 1632, 1728, 17952, 1728, 17952, 1584, 9792, 1584, 9792, 1824, 9760, 9984, 8992
    };

    /**
     * Indexed [column][row], holding 1 for a filled cell and 0 otherwise; a column index adds to x
     * and a row index to y.
     */
    public int[][] pixels;          // individual pixels
    public VBImage img;             // cached image

    //----------------------------------------------------------
    // ctor
    //----------------------------------------------------------
    public Block(int fig, int x, int y, int c, int tileSize) {

        this.x = x;
        this.y = y;
        this.c = c;

        this.fig = fig;
        pixels = new int[figSize][figSize];
        // The loops run from the last row and column backwards and take the lowest bit first, so
        // bit 0 lands in pixels[3][3] and bit 15 in pixels[0][0].
        int a = figures[fig];
        for (int j = figSize-1; j>=0; --j)
            for (int i = figSize-1; i>=0; --i) {
                if (a%2==1) pixels[i][j] = 1; else pixels[i][j] = 0;
                a /= 2;
            }
        img = Gfx.generateShinyRoundedSquareImg(tileSize+1, c);
        img.enablePlatformSpecificImage();
        recalcGxGy();
    }

    //----------------------------------------------------------
    // rotate the figure
    //---------------------------------------------------------
    public void rotate() {

        // Keeps the group fig/4 and steps the rotation index within it, wrapping: fig 6 becomes 7,
        // and fig 7 returns to 4. Only the shape changes; img is kept.
        int g = fig % figSize;
        fig /= figSize;
        fig *= figSize;
        g = (g+1) % figSize;
        fig += g;

        int a = figures[fig];
        for (int j = pixels[0].length-1; j>=0; --j)
            for (int i = pixels.length-1; i>=0; --i) {
                if (a%2==1) pixels[i][j] = 1;
                else pixels[i][j] = 0;
                a /= 2;
            }
        recalcGxGy();
    }

    //----------------------------------------------------------
    public final void recalcGxGy() {
        int t = 0;
        gX = 0;
        gY = 0;
        for (int i = 0; i<figSize; ++i)
            for (int j = 0; j<figSize; ++j) {
                if (pixels[i][j]==1) {
                    gX += x + i;
                    gY += y + j;
                    ++t;
                }
            }
        // Adding t/2 before dividing rounds the mean: columns 0 and 1 at x = 5 give (5 + 6 + 1) /
        // 2 = 6. At least one pixel must be set, as t = 0 would divide by zero.
        gX += t/2;
        gY += t/2;
        gX /= t;
        gY /= t;
    }
}
