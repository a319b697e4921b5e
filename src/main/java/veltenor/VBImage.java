/*
 * Keeps an image as an int array of 0xAARRGGBB pixels in row-major order, with pixel (x, y) at
 * index y * w + x, and draws into it in software. setPixel and the rectangle methods blend colours
 * over existing pixels, drawImage composites another image over this one, and the two scaling
 * methods build new images. A static converter, set with setConverterInterface, must be installed
 * before enablePlatformSpecificImage or the backbuffer constructor asks it for a platform object.
 */
package veltenor;

/**
 * A platform-independent Image class.
 */
public class VBImage {
	/**
	 * Shared by all instances; null until setConverterInterface is called.
	 */
	private static VBImageConverterInterface converter;
	private int srcAlpha;
	private int invSrcAlpha;
	private int srcBlue;
	private int dstBlue;
	private VBFont font;
	private int srcGreen;
	private int dstGreen;
	private int srcRed;
	private int dstRed;
	private int[] argb;
	private int w;
	private int h;
	private Object platformSpecificImage;
	
	public static void setConverterInterface(VBImageConverterInterface converter) {
		VBImage.converter = converter;
	}
	
	public Object getPlatformSpecificImage() {
		return platformSpecificImage;
	}
	
	public void disablePlatformSpecificImage() {
		platformSpecificImage = null;
	}
	
	public void enablePlatformSpecificImage() {
		platformSpecificImage = converter.convertToPlatformSpecificImage(argb, w, h);
	}
	
	/**
	 * A width or height of 0 or less becomes 1 and the given array is replaced by a new
	 * zero-filled one, so (arr, 0, 5) yields a transparent 1x5 image.
	 */
	public VBImage(int[] argb, int w, int h) {
		if (w <= 0 || h <= 0) {
			if (w <= 0) w = 1;
			if (h <= 0) h = 1;
			argb = new int[w * h];
		}
		
		this.argb = argb;
		this.w = w;
		this.h = h;
		
		adjustFontSize(w, h);
	}

	/**
	 * Keeps w and h as given; with useAsBackbuffer it converts the array at once through the
	 * shared converter.
	 */
	public VBImage(int[] argb, int w, int h, boolean useAsBackbuffer) {
		this.argb = argb;
		this.w = w;
		this.h = h;
		
		if (useAsBackbuffer) {
			platformSpecificImage = converter.convertToPlatformSpecificImage(argb, w, h);
		}
		
		adjustFontSize(w, h);
	}
	
	public void adjustFontSize(int w, int h) {
		// Font tier comes from the shorter side: below 300 gives 0, below 400 gives 1, otherwise
		// 2, so a 320x480 image gets tier 1.
		final int bigSize = min(w, h) < 400 ? 1 : 2;
		setFont(VBFont.getFont((min(w, h) < 300) ?  0 : bigSize));
	}
	
	public void setFont(VBFont font) {
		this.font = font;
	}
	
	public VBFont getFont() {
		return this.font;
	}
	
	public int[] getArgb() {
		return argb;
	}
	
	public int getWidth() {
		return w;
	}
	
	public int getHeight() {
		return h;
	}
	
	public void fill(int color) {
		for (int i = 0; i < argb.length; i++) {
			argb[i] = color;
		}
	}

	public void setPixel(int x, int y, int newColor) {
		// Coordinates outside the image are ignored, so callers may draw past the edges.
		if (x < 0) return;
		if (y < 0) return;
		if (x >= w) return;
		if (y >= h) return;
		
		int newAlpha = newColor & 0xFF000000;
		// Zero alpha changes nothing and full alpha is stored as is; only partial alphas reach the
		// blend below.
		if (newAlpha == 0) return;
		if (newAlpha == 0xFF000000) {
			argb[y * w + x] = newColor;
			return;
		}
		
		int oldColor = getPixel(x, y);
		
		srcBlue = (newColor >> 0) & 0xFF;
		srcGreen = (newColor >> 8) & 0xFF;
		srcRed = (newColor >> 16) & 0xFF;
		srcAlpha = (newColor >> 24) & 0xFF;
		invSrcAlpha = 0xFF - srcAlpha;
		
		dstBlue = (oldColor >> 0) & 0xFF;
		dstGreen = (oldColor >> 8) & 0xFF;
		dstRed = (oldColor >> 16) & 0xFF;
		
		// The old colour's weight is the squared inverse alpha over 255: for srcAlpha 128 it is
		// 127 * 127 / 255 = 63, so pure red over black gives (255 * 128) >> 8 = 127 red, stored
		// with alpha 0xFF.
		int dstAlpha = invSrcAlpha * (0xFF - srcAlpha) / 0xFF;
		
		int r = (srcRed * srcAlpha + dstRed * dstAlpha) >> 8;
		int g = (srcGreen * srcAlpha + dstGreen * dstAlpha) >> 8;
		int b = (srcBlue * srcAlpha + dstBlue * dstAlpha) >> 8;
		int a = 0xFF;
		int res = (a << 8) + r;
		res = (res << 8) + g;
		res = (res << 8) + b;
		
		argb[y * w + x] = res;
	}
	
	public int getPixel(int x, int y) {
		// Only the upper bounds are checked; an x or y at or past the size returns 0.
		if (x >= w) return 0;
		if (y >= h) return 0;
		return argb[y * w + x];
	}
	
	/**
	 * Blends col1 over col2 with the same arithmetic as setPixel: a zero-alpha col1 returns col2
	 * unchanged, an opaque col1 returns col1, and a blend always comes out opaque.
	 */
	private static int colorMix(int col1, int col2) {
		int c1 = col1;
		int c2 = col2;
	 	
		int dstAlpha = c1 & 0xFF000000;
		if (dstAlpha == 0) {
			return c2;
		}
		if (dstAlpha == 0xFF000000) {
			return c1;
		}
		
		int srcBlue = (c1) & 0xFF;
		c1 = c1 >> 8;
		int srcGreen = (c1) & 0xFF;
		c1 = c1 >> 8;
		int srcRed = (c1) & 0xFF;
		c1 = c1 >> 8;
		int srcAlpha = (c1) & 0xFF;
		int invSrcAlpha = 0xFF - srcAlpha;
		
		int dstBlue = (c2) & 0xFF;
		c2 = c2 >> 8;
		int dstGreen = (c2) & 0xFF;
		c2 = c2 >> 8;
		int dstRed = (c2) & 0xFF;
		
		dstAlpha = invSrcAlpha * invSrcAlpha / 0xFF;
		int r = (srcRed * srcAlpha + dstRed * dstAlpha) >> 8;
		int g = (srcGreen * srcAlpha + dstGreen * dstAlpha) >> 8;
		int b = (srcBlue * srcAlpha + dstBlue * dstAlpha) >> 8;
		int a = 0xFF;
		
		int res = (a << 8) + r;
		res = (res << 8) + g;
		res = (res << 8) + b;
		
		return res;
	}
	
    /**
     * Walks the source pixels with one index i and matching array positions fromOffset2 and
     * toOffset2; pixels landing outside this image are skipped, but every branch advances both
     * positions and adds the row-width difference at the end of each source row.
     */
    public void drawImage(VBImage img, int ox, int oy) {
		int[] fromArray = img.argb;
		int fromLength = fromArray.length;
		int fromOffset = 0;
    	int fromScanlength = img.getWidth();
    	int fromHeight = img.getHeight();
		
		int[] toArray = argb;
		int toLength = toArray.length;
		int toOffset = 0;
    	int toScanlength = getWidth();
    	int toHeight = getHeight();
		
    	int xp = 0;
    	int yp = 0;
    	int x = 0;
    	int y = 0;
    	int fromOffset2 = fromOffset + y * fromScanlength + x;
    	// For a 3-wide source at ox 2, oy 1 on a 10-wide image this starts at 12, and after three
    	// pixels and the jump of 7 it reaches 22, which is row 2, column 2.
    	int toOffset2 = toOffset + (oy + y) * toScanlength + ox + x;
    	for (int i = 0; i < fromLength;) {
    		xp = i % fromScanlength;
    		yp = i / fromScanlength;
			
			x = xp + ox;
			y = yp + oy;
			if (x < 0) {
				toOffset2++;
				fromOffset2++;
				if (++i % fromScanlength == 0) {
					toOffset2 += toScanlength - fromScanlength;
				}
				continue;
			}
			if (y < 0) {
				toOffset2++;
				fromOffset2++;
				if (++i % fromScanlength == 0) {
					toOffset2 += toScanlength - fromScanlength;
				}
				continue;
			}
			if (x >= toScanlength) {
				toOffset2++;
				fromOffset2++;
				if (++i % fromScanlength == 0) {
					toOffset2 += toScanlength - fromScanlength;
				}
				continue;
			}
			if (y >= toHeight) {
				toOffset2++;
				fromOffset2++;
				if (++i % fromScanlength == 0) {
					toOffset2 += toScanlength - fromScanlength;
				}
				continue;
			}
			
			toArray[toOffset2] = colorMix(fromArray[fromOffset2], toArray[toOffset2]);
			toOffset2++;
			fromOffset2++;
			
			if (++i % fromScanlength == 0) {
				toOffset2 += toScanlength - fromScanlength;
			}
    	}
    }
    
    /**
     * Corners are inclusive; the side loop skips y1 and y2 so no corner pixel is blended twice.
     */
    public void drawRect(int x1, int y1, int x2, int y2, int color) {
    	for (int x = x1; x <= x2; x++) {
    		setPixel(x, y1, color);
    		setPixel(x, y2, color);
    	}
    	for (int y = y1 + 1; y < y2; y++) {
    		setPixel(x1, y, color);
    		setPixel(x2, y, color);
    	}
    }
    
    /**
     * Both ends are inclusive, and going through setPixel gives clipping and blending.
     */
    public void fillRect(int x1, int y1, int x2, int y2, int color) {
    	for (int x = x1; x <= x2; x++) {
    		for (int y = y1; y <= y2; y++) {
    			setPixel(x, y, color);
    		}
    	}
    }
    
    /**
     * A size of -1 keeps the aspect ratio, so 200x100 with (50, -1) gives 50x25. Each output pixel
     * advances srcW / destW source columns, plus one whenever the summed remainder reaches destW.
     */
    public VBImage scaledNearest(int newW, int newH) {
		int[] srcArray = argb;
		int srcW = w;
		int srcH = h;
		
		if (newW == -1) {
			newW = (newH * srcW) / srcH;
		} else if (newH == -1) {
			newH = (newW * srcH) / srcW;
		}
		
		int[] destArray = new int[newW * newH];
		int destW = newW;
		int destH = newH;
		
		int srcPitch = srcW;
		
		// a full row advances the source position by exactly srcPitch, so subtract it again
		int srcErrorAdjustLines = srcH / destH * srcPitch - srcPitch;
		// Rows follow the same scheme, with srcH / destH source rows per output row and the
		// remainder collected in errorDown.
		int srcErrorAdjustDown = srcH % destH;
		int srcG = srcW / destW;
		int srcE = srcW % destW;
		
		int posSrc = 0;
		int posDst = 0;
		
		int errorDown = 0;
		int l, k;
		
		k = destH;
		while (k > 0) {
			k--;
			
			// For srcW 5 and destW 2 this reads columns 0 and 2 and ends with posSrc at 5, because
			// each row adds srcG * destW + srcE = srcW.
			int error = 0;
			l = destW;
			while (l > 0) {
				l--;
				
				destArray[posDst++] = srcArray[posSrc];
				posSrc += srcG;
				error += srcE;
				if (error >= destW) {
					error -= destW;
					posSrc++;
				}
			}
			
			posSrc += srcErrorAdjustLines;
			errorDown += srcErrorAdjustDown;
			if (errorDown >= destH) {
				errorDown -= destH;
				posSrc += srcPitch;
			}
		}
		
		return new VBImage(destArray, newW, newH);
    }
    
    /**
     * Uses the same -1 rule as scaledNearest; each output pixel blends its four surrounding source
     * pixels, weighted by the fractional distances.
     */
    public VBImage scaledBilinear(int newW, int newH) {
		int srcW = w;
		int srcH = h;
		
		if (newW == -1) {
			newW = (newH * srcW) / srcH;
		} else if (newH == -1) {
			newH = (newW * srcH) / srcW;
		}
		
		int[] src = argb;
		int[] dest = new int[newW * newH];
		// Dividing srcW - 1 by newW keeps j * x_ratio below srcW - 1, so for images at least 2x2
		// the neighbours b, c and d stay inside the array. For srcW 4 and newW 2 the ratio is 1.5,
		// and j = 1 blends columns 1 and 2 equally.
		float x_ratio = (float) (srcW - 1) / newW;
		float y_ratio = (float) (srcH - 1) / newH;
		int offset = 0;

		for (int i = 0; i < newH; i++) {
			for (int j = 0; j < newW; j++) {
				float x_diff = j * x_ratio - (int) (j * x_ratio);
				float y_diff = i * y_ratio - (int) (i * y_ratio);
				int index = (int) (i * y_ratio) * srcW + (int) (j * x_ratio);

				int a = src[index];
				int b = src[index + 1];
				int c = src[index + srcW];
				int d = src[index + srcW + 1];

				// blue
				double blue = (a & 0xFF) * (1.0f - x_diff) * (1.0f - y_diff) + (b & 0xFF) * x_diff * (1.0f - y_diff)
						+ (c & 0xFF) * y_diff * (1.0f - x_diff) + (d & 0xFF) * (x_diff * y_diff);
				// The 0.5 makes the int cast below round to nearest.
				blue += 0.5;

				// green
				double green = ((a >> 8) & 0xFF) * (1.0f - x_diff) * (1.0f - y_diff) + ((b >> 8) & 0xFF) * x_diff * (1.0f - y_diff)
						+ ((c >> 8) & 0xFF) * y_diff * (1.0f - x_diff) + ((d >> 8) & 0xFF) * (x_diff * y_diff);
				green += 0.5;

				// red
				double red = ((a >> 16) & 0xFF) * (1.0f - x_diff) * (1.0f - y_diff) + ((b >> 16) & 0xFF) * x_diff * (1.0f - y_diff)
						+ ((c >> 16) & 0xFF) * y_diff * (1.0f - x_diff) + ((d >> 16) & 0xFF) * (x_diff * y_diff);
				red += 0.5;

				// alpha
				double alpha = ((a >> 24) & 0xFF) * (1.0f - x_diff) * (1.0f - y_diff) + ((b >> 24) & 0xFF) * x_diff * (1.0f - y_diff)
						+ ((c >> 24) & 0xFF) * y_diff * (1.0f - x_diff) + ((d >> 24) & 0xFF) * (x_diff * y_diff);
				alpha += 0.5;
				
				int b_result = (int) blue;
				int g_result = (int) green;
				int r_result = (int) red;
				int a_result = (int) alpha;
				
				if (a_result < 0)
					a_result = 0x00;

				if (a_result > 0xFF)
					a_result = 0xFF;

				if (r_result < 0)
					r_result = 0x00;

				if (r_result > 0xFF)
					r_result = 0xFF;

				if (g_result < 0)
					g_result = 0x00;

				if (g_result > 0xFF)
					g_result = 0xFF;

				if (b_result < 0)
					b_result = 0x00;

				if (b_result > 0xFF)
					b_result = 0xFF;

				// Unlike setPixel, alpha here is interpolated rather than forced to 0xFF.
				int rgba_result = 0;
				rgba_result = rgba_result | a_result << 24;
				rgba_result = rgba_result | r_result << 16;
				rgba_result = rgba_result | g_result << 8;
				rgba_result = rgba_result | b_result;

				dest[offset++] = rgba_result;
			}
		}
		
		return new VBImage(dest, newW, newH);
    }
    
    private static int max(int v1, int v2) {
    	return v1 > v2 ? v1 : v2;
    }
    
    private static int min(int v1, int v2) {
    	return v1 < v2 ? v1 : v2;
    }
}
