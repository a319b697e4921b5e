/*
 * Builds images in memory as arrays of packed 0xAARRGGBB ints, one per pixel in row-major order at
 * index y*width + x, and wraps them in VBImage. The symbol images (plus, minus, both rotation
 * arrows, jump, level complete) start from the tinted rounded rectangle of
 * generateShinyRoundedRectangleData and draw over it. The arrow, gradient and plain rectangle
 * images are drawn from scratch. generateBgImage loads a named resource, crops it about its centre
 * to the target aspect ratio and scales it. All methods are static and share no state.
 */
package makesquare;

import veltenor.VBFont;
import veltenor.VBGameGraphics;
import veltenor.VBImage;
import veltenor.VBRes;

public class Gfx {

    //---------------------------------------------------------------------------------------
    // generate background image: resize and crop
    //---------------------------------------------------------------------------------------
    public static VBImage generateBgImage(String origImgName, int w, int h) {

        VBImage origImg;
        int ow, oh;
        // Returns null when the resource cannot be loaded, so callers have to handle a missing
        // image.
        try {
            origImg = VBRes.getImage(origImgName); 
            ow = origImg.getWidth();
            oh = origImg.getHeight();
        } catch (Exception e) {
            return null;
        }
        
        // original aspect ratio, and target aspect ratio
        double ar1 = ow/(double) oh;
        double ar2 = w/(double) h;

        int ow1 = ow;
        int oh1 = oh;
        
        // Crops the axis that is too long for the target ratio and centres the crop. Example: an
        // 800x600 source for a 480x800 target has ar1 about 1.33 and ar2 0.6. The height stays 600
        // and ow1 = (int)(0.5 + 600*0.6) = 360, so the crop starts at x = 220, y = 0, and the
        // 360x600 piece is then scaled to 480x800.
        if (ar2 > ar1) {
            oh1 = (int) (0.5 + ow1/ar2);
        }
        else {
            ow1 = (int) (0.5 + oh1*ar2);
        }
        
        // Any exception while cropping or scaling also yields null instead of propagating.
        try {
            VBImage bgImg = cropImage(origImg, (ow-ow1)/2,(oh-oh1)/2,ow1,oh1);
            bgImg = scaleImage(bgImg,w,h);
            return bgImg;
        }
        catch (Exception e) {
            return null;
        }
    }

    //-----------------------------------------------------------------
    // scale image
    //-----------------------------------------------------------------
    public static VBImage scaleImage(VBImage srcImg, int newW, int newH) {
       // Delegates the bilinear resampling entirely to VBImage.
       return srcImg.scaledBilinear(newW, newH);
    }

    //-----------------------------------------------------------------
    // crop image
    //-----------------------------------------------------------------
    public static VBImage cropImage(VBImage srcImg, int x, int y, int w, int h) {
        // Copies the w by h region whose top-left corner is (x, y) into a new row-major array. The
        // region must lie inside the source, because indexes are computed as (y+j)*srcW + x+i with
        // no clamping.
        final int[] a1 = srcImg.getArgb();
        final int srcW = srcImg.getWidth();
        int i, j;
        int[] a2 = new int[w*h];
        for (i=0; i<w; ++i)
            for (j=0; j<h; ++j)
                a2[j*w + i] = a1[(y+j)*srcW + x+i];
        return new VBImage(a2,w,h);
    }

    //-----------------------------------------------------------------
    // dynamic blend rectangle image
    //-----------------------------------------------------------------
    public static VBImage blendRectangle(int w, int h, int c1, int c2) {
        // Builds a vertical gradient: each channel of row y is (c1*y + c2*(h-y)) / h, so row 0 is
        // exactly c2 and the last row is one step short of c1. With h = 4 and a channel of 255 in
        // c1 and 0 in c2, the rows get 0, 63, 127 and 191.
        int[] a = new int[w*h];
        int x, y, aa1, aa2, ar1, ar2, ag1, ag2, ab1, ab2, aa, ar, ag, ab;
        for (x=0; x<w; ++x)
            for (y=0; y<h; ++y) {
                aa1  = (c1>>24)&0xff; ar1 = (c1>>16)&0xff; ag1 = (c1>>8)&0xff; ab1 = (c1)&0xff;
                aa2  = (c2>>24)&0xff; ar2 = (c2>>16)&0xff; ag2 = (c2>>8)&0xff; ab2 = (c2)&0xff;
                aa = (aa1*y + aa2*(h-y)) / h;
                ar = (ar1*y + ar2*(h-y)) / h;
                ag = (ag1*y + ag2*(h-y)) / h;
                ab = (ab1*y + ab2*(h-y)) / h;
                if (aa>255) aa=255;
                if (ar>255) ar=255;
                if (ag>255) ag=255;
                if (ab>255) ab=255;
                // Packs alpha, red, green and blue into one int by shifting the partial result
                // left 8 bits before adding each next channel.
                a[y*w + x] = (aa<<8)+ar; a[y*w + x] = (a[y*w + x]<<8)+ag; a[y*w + x] = (a[y*w + x]<<8)+ab;
            }
        return new VBImage(a,w,h);
    }

    //----------------------------------------------------------------
    // generate a shiny rounded square image
    //----------------------------------------------------------------
    public static VBImage generateShinyRoundedSquareImg(int size, int c) {

        // Zero is fully transparent, so pixels outside the rounded corners stay invisible.
        int[] a = new int[size*size];
        int i,j;
        for (i=0; i<a.length; ++i) a[i] = 0;

        int lightness, r, g, b, or, og, ob, r2, g2, b2, ar, ag, ab, minDist = 30000;
        int cx, cy;

        // squareSize is the corner radius, a third of the side, and the light spot sits a quarter
        // of the side in from the top-left; for size 31 that is radius 10 and spot (7, 7).
        int squareSize = size/3;
        int centerX    = size/4;
        int centerY    = centerX;

        int[] cX = new int[4];
        int[] cY = new int[4];

        for (i=0; i<size; ++i)
            for (j=0; j<size; ++j) {

                // determine pixel color

                cx = i-centerX;
                cy = j-centerY;
                // Lightness is 0 at the spot and grows with distance, scaled by 600/size and
                // capped at 255; at size 30, a pixel 10 away gets 10*600/30 = 200.
                lightness = (int) Math.sqrt((cx*cx + cy*cy));     // 0..sqrt(size*size+size*size)
                lightness = (lightness*600) / size;               // 0..600 (or slightly more)
                if (lightness>255) lightness = 255;               // 0..255

                r = (c>>16) & 0xff;
                g = (c>>8) & 0xff;
                b = c & 0xff;

                // and calculate the second color:
                r2 = (r + 255+255) /3;
                g2 = (g + 255+255) /3;
                b2 = (b + 255+255) /3;
                or = lightness; og = lightness; ob = lightness;

                // Mixes each base channel with its lighter variant, which lies two thirds of the
                // way to white, weighted by lightness out of 256. Near the spot the pixel is close
                // to the light variant; far away it is almost the base. Example: base 0 gives
                // variant 510/3 = 170, and lightness 128 gives 170*128/256 = 85.
                ar = ((r*or) + (r2 * (0x100-or))) / 0x100;
                ag = ((g*og) + (g2 * (0x100-og))) / 0x100;
                ab = ((b*ob) + (b2 * (0x100-ob))) / 0x100;

                if (ar<0) ar=0;
                if (ag<0) ag=0;
                if (ab<0) ab=0;
                if (ar>255) ar=255;
                if (ag>255) ag=255;
                if (ab>255) ab=255;

                // Alpha is forced to 0xff, so this image ignores the alpha byte of c.
                ar = (0xff<<8)+ar;
                ar = (ar<<8) + ag;
                ar = (ar<<8) + ab;

                // Edge pixels between the corner zones become an opaque black outline. Any other
                // pixel in the middle band of either axis takes the shaded color, and only the
                // four corner zones reach the else branch.
                if (i> squareSize && size-1-i>squareSize && (j==0 || j==size-1))
                    a[j*size + i] = 0xff000000;
                else if (j> squareSize && size-1-j>squareSize && (i==0 || i==size-1))
                    a[j*size + i] = 0xff000000;
                else if (i> squareSize && size-1-i> squareSize || j> squareSize && size-1-j> squareSize)
                    a[j*size + i] = ar;
                else {

                    // determine closesst corner
                    cX[0] = squareSize;                    cY[0] = squareSize;
                    cX[1] = size-1 - squareSize;           cY[1] = squareSize;
                    cX[2] = squareSize;                    cY[2] = size-1 - squareSize;
                    cX[3] = size-1 - squareSize;           cY[3] = size-1 - squareSize;
                    // minDist is reset for each pixel and ends as the squared distance to the
                    // nearest of the four arc centres, each inset by the radius from its corner.
                    minDist = 30000;
                    for (int k=0; k<4; ++k)
                        if ((i-cX[k])*(i-cX[k]) + (j-cY[k])*(j-cY[k]) < minDist) {
                            minDist = (i-cX[k])*(i-cX[k]) + (j-cY[k])*(j-cY[k]);
                        }

                    // distance pixel-corner, compared to corner radius
                    final int dist = (int) (0.5 + Math.sqrt(minDist));

                    // With the distance rounded to the nearest integer, pixels inside the radius
                    // are filled and those exactly at it form the black outline arc; those beyond
                    // keep their transparent 0.
                    if (dist < squareSize) {
                        a[j*size + i] = ar;
                    }
                    else if (dist == squareSize) {
                        // anti-aliased border alpha, computed but not applied
                        final int alpha = (int) ((1.0 - Math.abs(Math.sqrt(minDist) - dist) * 2.0) * 256.0);
                        a[j*size + i] = 0xff000000;
                    }
                }
            }
        return new VBImage(a,size,size);
    }

    //----------------------------------------------------------------
    // generate a rectangle image
    //----------------------------------------------------------------
    public static VBImage generateRectangle(int w, int h, int c) {
        // Every pixel gets c unchanged, so the alpha byte of c decides the opacity.
        int[] a = new int[w*h];
        for (int i=0; i<a.length; ++i) a[i] = c;
        return new VBImage(a,w,h);
    }

    //----------------------------------------------------------------
    // generate a shiny rounded rectangle image
    //----------------------------------------------------------------
    public static int[] generateShinyRoundedRectangleData(int w, int h, int squareSize, int c) {

        // Works for any w by h, with squareSize as the corner radius, and applies the alpha byte
        // of c to both the fill and the outline.
        final int[] a = new int[w*h];
        for (int i=0; i<a.length; ++i) a[i] = 0;
        int aa = (c >> 24) & 0xff;
        int lightness;
        int r, g, b, or, og, ob, r2, g2, b2, ar, ag, ab;

        final int centerX = w/4;
        final int centerY = h/4;

        for (int i=0; i<w; ++i)
            for (int j=0; j<h; ++j) {

                // determine pixel color

                lightness = (int) Math.sqrt((((i-centerX)*(i-centerX)) + ((j-centerY)*(j-centerY))));   // 0..sqrt(size*size+size*size)
                // Distance is scaled by the width only, so on a rectangle taller than wide more of
                // the lower area reaches the 255 cap.
                lightness = (lightness*600) / w;                                // 0..600 (or slightly more)
                if (lightness>255) lightness = 255;                             // 0..255

                // grab colors:
                r = (c >> 16) & 0xff;
                g = (c>>8) & 0xff;
                b = c & 0xff;

                // and calculate the second color:
                r2 = (r + 255+255) /3;
                g2 = (g + 255+255) /3;
                b2 = (b + 255+255) /3;
                or = lightness; og = lightness; ob = lightness;

                // mixture between color 1 and 2 (according to lightness):
                ar = ((r*or) + (r2 * (0x100-or))) / 0x100;
                ag = ((g*og) + (g2 * (0x100-og))) / 0x100;
                ab = ((b*ob) + (b2 * (0x100-ob))) / 0x100;

                if (ar<0) ar=0;
                if (ag<0) ag=0;
                if (ab<0) ab=0;
                if (ar>255) ar=255;
                if (ag>255) ag=255;
                if (ab>255) ab=255;

                // combine alpha and color channels:
                ar = (aa<<8)+ar;
                ar = (ar<<8) + ag;
                ar = (ar<<8) + ab;

                // Outline pixels are aa<<24: black at the opacity of c.
                if (i> squareSize && w-1-i>squareSize && (j==0 || j==h-1))
                    a[j*w + i] = aa<<24;                // top and bottom sides
                else if (j> squareSize && h-1-j>squareSize && (i==0 || i==w-1))
                    a[j*w + i] = aa<<24;                // left and right sides
                else if (i> squareSize && w-1-i> squareSize || j> squareSize && h-1-j> squareSize)
                    a[j*w + i] = ar;                    // middle: no borders
                else {
                     // determine closesst corner:
                     int[] cX = new int[4];
                     int[] cY = new int[4];
                     cX[0] = squareSize;                    cY[0] = squareSize;
                     cX[1] = w-1 - squareSize;              cY[1] = squareSize;
                     cX[2] = squareSize;                    cY[2] = h-1 - squareSize;
                     cX[3] = w-1 - squareSize;              cY[3] = h-1 - squareSize;
                     int minDist = 30000;
                     for (int k=0; k<4; ++k)
                         if ((i-cX[k])*(i-cX[k]) + (j-cY[k])*(j-cY[k]) < minDist) {
                             minDist = (i-cX[k])*(i-cX[k]) + (j-cY[k])*(j-cY[k]);
                         }

                     // distance pixel-corner, compared to corner radius
                     final int dist = (int) (Math.sqrt(minDist));
                     // The distance is truncated here, not rounded as in
                     // generateShinyRoundedSquareImg(size, c). Example with radius 8: minDist 80
                     // gives 8.94, which truncates to 8 and becomes outline here, whereas rounding
                     // gives 9 and leaves the pixel transparent.
                     if (dist == squareSize) {
                         a[j*w + i] = aa<<24;
                     }
                     else if (dist < squareSize) {
                         a[j*w + i] = ar;
                     }
                }
            }
        // Callers in this class draw over the returned array before wrapping it.
        return a;
    }

    //----------------------------------------------------------------
    // generate a shiny rounded square image
    //----------------------------------------------------------------
    public static VBImage generateShinyRoundedSquareImg(int squareSize, int border, int c) {
        // The first parameter serves as both width and height, and border is passed on as the
        // corner radius.
        return new VBImage(generateShinyRoundedRectangleData(squareSize,squareSize,border,c),squareSize,squareSize);
    }

    //----------------------------------------------------------------
    // generate a plus image
    //----------------------------------------------------------------
    public static VBImage generatePlusImg(int squareSize, int border, int c) {
        int[] a = generateShinyRoundedRectangleData(squareSize,squareSize,border,c);
        // Overwrites a black vertical line at column squareSize/2 and a horizontal one at row
        // squareSize/2. Each runs strictly between squareSize/5 and squareSize - squareSize/5; for
        // size 40 both span 9 to 31.
        for (int i=0; i<squareSize; ++i)
            for (int j=0; j<squareSize; ++j) {
                if (i == squareSize / 2 && j> squareSize /5 && squareSize -j> squareSize /5) a[j*squareSize + i] = 0xff000000;
                else if (j== squareSize /2 && i> squareSize /5 && squareSize -i> squareSize /5) a[j*squareSize + i] = 0xff000000;
            }
        return new VBImage(a,squareSize,squareSize);
    }

    //----------------------------------------------------------------
    // generate a minus image
    //----------------------------------------------------------------
    public static VBImage generateMinusImg(int squareSize, int border, int c) {
        int[] a = generateShinyRoundedRectangleData(squareSize,squareSize,border,c);
        for (int i=0; i<squareSize; ++i)
            for (int j=0; j<squareSize; ++j) {
                // Draws the same horizontal bar as generatePlusImg, without the vertical one.
                if (j== squareSize /2 && i> squareSize /5 && squareSize -i> squareSize /5) a[j*squareSize + i] = 0xff000000;
            }
        return new VBImage(a,squareSize,squareSize);
    }

    //----------------------------------------------------------------
    // generate a rot clk image
    //----------------------------------------------------------------
    public static VBImage generateRotClkImg(int squareSize, int border, int c) {
        int[] a = generateShinyRoundedRectangleData(squareSize,squareSize,border,c);
        // Draws a ring of radius squareSize/5 around the centre, kept only in the upper-right and
        // lower-left quarters, with rows growing downward. It then adds straight segments from the
        // arc ends: upward on the left side and downward on the right.
        final int centerX = squareSize/2;
        final int centerY = squareSize/2;
        final int width   = squareSize/5;
        int tmpX, tmpY;
        for (int i=0; i<squareSize; ++i)
            for (int j=0; j<squareSize; ++j) {
                tmpX = i-centerX;
                tmpY = j-centerY;
                final int dist = (int) Math.sqrt(tmpX*tmpX + tmpY*tmpY);
                if (dist == width && (i>= centerX && j<= centerY || i<= centerX && j>= centerY))
                    a[j*squareSize + i] = 0xff000000;
                else if (i==centerX-width && j<= centerY && j>= centerY -width)
                    a[j*squareSize + i] = 0xff000000;
                else if (i==centerX+width && j>= centerY && j<= centerY +width)
                    a[j*squareSize + i] = 0xff000000;
            }
        // Two diagonals at each free segment end form arrowheads: a V opening upward with its tip
        // at (centerX+width, centerY+width), and one opening downward with its tip at
        // (centerX-width, centerY-width). For size 40 the tips are at (28, 28) and (12, 12).
        for (int k=0; k<width; ++k) {
            a[(centerY+width-k)*squareSize + centerX+width+k]   = 0xff000000;
            a[(centerY+width-k)*squareSize + centerX+width-k]   = 0xff000000;
            a[(centerY-width+k)*squareSize + centerX-width+k]   = 0xff000000;
            a[(centerY-width+k)*squareSize + centerX-width-k]   = 0xff000000;
        }
        return new VBImage(a,squareSize,squareSize);
    }

    //----------------------------------------------------------------
    // generate a rot aclk image
    //----------------------------------------------------------------
    public static VBImage generateRotAclkImg(int squareSize, int border, int c) {
        int[] a = generateShinyRoundedRectangleData(squareSize,squareSize,border,c);
        // Mirrors generateRotClkImg: the ring keeps the upper-left and lower-right quarters, the
        // left segment runs down and the right one runs up.
        final int centerX = squareSize/2;
        final int centerY = squareSize/2;
        final int width   = squareSize/5;
        int tmpX, tmpY;
        for (int i=0; i<squareSize; ++i)
            for (int j=0; j<squareSize; ++j) {
                tmpX = i-centerX;
                tmpY = j-centerY;
                final int dist = (int) Math.sqrt(tmpX*tmpX + tmpY*tmpY);
                if (dist == width && (i<= centerX && j<= centerY || i>= centerX && j>= centerY))
                    a[j*squareSize + i] = 0xff000000;
                else if (i==centerX-width && j>= centerY && j<= centerY +width)
                    a[j*squareSize + i] = 0xff000000;
                else if (i==centerX+width && j<= centerY && j>= centerY -width)
                    a[j*squareSize + i] = 0xff000000;
            }
        // The arrowheads have their tips at (centerX+width, centerY-width), opening downward, and
        // at (centerX-width, centerY+width), opening upward.
        for (int k=0; k<width; ++k) {
            a[(centerY-width+k)*squareSize + centerX+width+k]   = 0xff000000;
            a[(centerY-width+k)*squareSize + centerX+width-k]   = 0xff000000;
            a[(centerY+width-k)*squareSize + centerX-width+k]   = 0xff000000;
            a[(centerY+width-k)*squareSize + centerX-width-k]   = 0xff000000;
        }
        return new VBImage(a,squareSize,squareSize);
    }


    //----------------------------------------------------------------
    // generate a jump image (two shiny rounded rectangles)
    //----------------------------------------------------------------
    public static VBImage generateJmpImg(int squareSize, int border, int c, boolean db) {

        // The upper part is a full-width, half-height rectangle. The lower part is a half-width
        // square whose corner radius is half its side; with db it is instead (squareSize/2+2) wide
        // and (squareSize/2-2) tall.
        int[] a = generateShinyRoundedRectangleData(squareSize,squareSize/2,border,c);
        int[] b = generateShinyRoundedRectangleData(squareSize/2,squareSize/2,squareSize/4,c);
        if (db) b = generateShinyRoundedRectangleData((squareSize/2+2),squareSize/2-2,squareSize/4,c);
        int i, j, x, y;

        int[] a3 = new int[squareSize*squareSize];

        // 1. reset to zero (alpha 0):
        for (i=0; i<a3.length; ++i) a3[i] = 0;

        // 2. copy upper area:
        for (i=0; i<a.length; ++i) {
               // With db the upper rectangle starts two rows down, since the offset squareSize*2
               // equals two full rows.
               if (db)   a3[squareSize * 2 + i] = a[i];
                    else a3[i] = a[i];
        }

        // 3. copy lower area:
        x = 0; y = 0;
        // dx and dy place the lower block, and w must equal its row width so the unpacking below
        // lines up. For size 40 without db it covers columns 10 to 29 and rows 20 to 39. With db
        // the upper part covers rows 2 to 21 and the lower block covers columns 9 to 30, rows 22
        // to 39.
        int dx = squareSize/4;
        int dy = squareSize/2;
        int w  = squareSize/2;
        if (db) { dx = squareSize/4-1; dy = squareSize/2+2; w = squareSize/2+2; }

        for (j=0; j<b.length; ++j) {
            x = j % w;
            y = j / w;
            a3[(dy + y)*squareSize + (dx + x)] = b[j];
        }

        return new VBImage(a3,squareSize,squareSize);
    }

    //----------------------------------------------------------------
    // generate an arrow image
    //----------------------------------------------------------------
    public static VBImage generateArrowImg(int squareSize, int c, int dir) {
        // dir is compared with the characters 'u', 'd', 'l' and 'r', and any other value returns
        // the upward arrow. c is written as is, so its alpha byte decides the opacity.
        int[] a = new int[squareSize*squareSize];
        for (int i=0; i<a.length; ++i) a[i] = 0;                    // all transparent
        final int border     = squareSize/20;                       // half width of arrow shaft, also top/bottom margin
        final int pointStart = (squareSize*9)/20;                   // vertical pos of start of arrow point
        final int centerX    = squareSize/2;

        // shaft and point
        // 1. if arrow shaft (rect)
        // 2. arrow point: linear to peak at centerX,0
        for (int i=0; i<squareSize; ++i)
            for (int j=0; j<squareSize; ++j) {
                // Example for size 40: border 2, pointStart 18, centerX 20. Rows 0, 1, 38 and 39
                // stay empty. Rows 2 to 18 form the point, widening from column 20 alone to
                // columns 12 to 28. Rows 19 to 37 form the shaft in columns 18 to 22.
                if (j<border || squareSize - 1 - j < border) continue;      // top and bottom borders
                if (j > pointStart) {
                    if (i>= centerX-border && i<= centerX+border) {
                        a[j*squareSize + i] = c;                            // shaft
                    }
                }
                else {
                    final int width = (j-border)/2;
                    if (i>= centerX-width && i<= centerX+width) a[j*squareSize + i] = c;  // point
                }
            }
        if (dir == 'u') {
            return new VBImage(a,squareSize,squareSize);
        } else if (dir == 'd') {
            // Flips the rows, so the point ends up at the bottom.
            int[] a1 = new int[squareSize*squareSize];
            for (int i=0; i<squareSize; ++i)
                for (int j=0; j<squareSize; ++j) a1[(squareSize-1-j)*squareSize + i] = a[j*squareSize + i];
            return new VBImage(a1,squareSize,squareSize);
        } else if (dir == 'l') {
            // Transposes rows and columns, so the point moves to the left edge.
            int[] a1 = new int[squareSize*squareSize];
            for (int i=0; i<squareSize; ++i)
                for (int j=0; j<squareSize; ++j) a1[i*squareSize + j] = a[j*squareSize + i];
            return new VBImage(a1,squareSize,squareSize);
        } else if (dir == 'r') {
            // Transposes and then mirrors horizontally, so the point moves to the right edge.
            int[] a1 = new int[squareSize*squareSize];
            for (int i=0; i<squareSize; ++i)
                for (int j=0; j<squareSize; ++j) a1[i*squareSize + (squareSize-1-j)] = a[j*squareSize + i];
            return new VBImage(a1,squareSize,squareSize);
        } else {
            return new VBImage(a,squareSize,squareSize);
        }
    }

    public static VBImage generateLevelCompleteImage(int w, int h, int size, int c) {
        VBImage img =  new VBImage(generateShinyRoundedRectangleData(w, h, size, c), w, h);
        // The font index grows with width: below 160 gives 0, below 240 gives 1, below 380 gives 2
        // and anything wider gives 3. For example, w = 200 picks 1.
        int font = w<160?0:w<240?1:w<380?2:3;
        VBGameGraphics.drawStringCentered(img, VBFont.getFont(font), "level complete", img.getWidth()/2, img.getHeight()/2, 0xff000000);
        return img;
    }
}
