/*
 * Checks game shapes and images without a device: turning of blocks and players, overlap of tiles
 * by opaque pixels, cropping of images and backgrounds, and rectangle hit tests. Every image is
 * built straight from an ARGB array after the class-wide setup installs a converter that returns
 * null.
 */
package makesquare;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import veltenor.VBImage;
import veltenor.VBRes;

public class ShapesTest {

	@BeforeClass
	public static void noPlatformImages() {
		VBImage.setConverterInterface((argb, w, h) -> null);
	}

	@Test
	public void blockTurnsWithinItsGroupAndFindsItsCentre() {
		Block block = new Block(6, 0, 0, 0xFFFF0000, 4);
		int[][] first = {block.pixels[0].clone(), block.pixels[1].clone(), block.pixels[2].clone(), block.pixels[3].clone()};
		int[] figs = new int[4];
		for (int i = 0; i < 4; i++) {
			block.rotate();
			figs[i] = block.fig;
		}
		// Four turns from figure 6 give 7, 4, 5 and then 6 again, so turning wraps inside 4 to 7,
		// and the pixel rows come back equal to the first ones.
		assertArrayEquals(new int[] {7, 4, 5, 6}, figs);
		assertArrayEquals(first, block.pixels);
		Block square = new Block(96, 2, 3, 0xFFFF0000, 4); // 2 x 2 in the middle of its 4 x 4
		assertEquals(4, square.gX);
		assertEquals(5, square.gY);
	}

	@Test
	public void playerTurnsRoundAgainAfterAFullCircle() {
		Player player = new Player();
		player.tileCode = 65;
		for (int i = 0; i < 4; i++) player.rotate(1);
		assertEquals(65, player.tileCode);
		player.rotate(1);
		assertEquals(67, player.tileCode);
	}

	@Test
	public void tilesOverlapOnlyWhereBothAreOpaque() {
		VBImage small = new VBImage(new int[] {0xFF000000, 0, 0, 0}, 2, 2);
		assertTrue(TileIntersection.intersection(0, 0, 0, 0, small, small));
		// Shifted one pixel each way, the single opaque pixel of each image lies over a
		// transparent pixel of the other.
		assertFalse(TileIntersection.intersection(0, 0, 1, 1, small, small));
		int[] corner = new int[16];
		corner[15] = 0xFF000000;
		VBImage large = new VBImage(corner, 4, 4);
		// The only opaque pixel is the last one, at (3, 3), so the check has to reach the far
		// corner.
		assertTrue(TileIntersection.intersection(0, 0, 0, 0, large, large));
	}

	@Test
	public void backgroundsAreCroppedToTheTargetsAspect() {
		int[] grid = {0, 1, 2, 3, 4, 5, 6, 7, 8};
		assertArrayEquals(new int[] {4, 5, 7, 8}, Gfx.cropImage(new VBImage(grid, 3, 3), 1, 1, 2, 2).getArgb());
		// 8 x 4: red in the two outer columns on each side, blue on the top and bottom rows
		int red = 0xFFFF0000, blue = 0xFF0000FF, green = 0xFF00FF00;
		int[] argb = new int[32];
		for (int i = 0; i < 32; i++) argb[i] = i % 8 < 2 || i % 8 >= 6 ? red : i / 8 == 0 || i / 8 == 3 ? blue : green;
		VBRes.load("bg/test.JPG", new VBImage(argb, 8, 4));
		VBImage narrower = Gfx.generateBgImage("bg/test.JPG", 4, 4);
		VBImage wider = Gfx.generateBgImage("bg/test.JPG", 16, 4);
		assertEquals(16, wider.getWidth());
		assertEquals(4, wider.getHeight());
		// The 4 x 4 target is narrower than the 2:1 source, so its sides are cut away with the red
		// columns; the 16 x 4 target is wider, so the blue top and bottom rows go instead.
		assertFalse(holds(narrower, red));
		assertTrue(holds(narrower, blue) && holds(narrower, green));
		assertFalse(holds(wider, blue));
		assertTrue(holds(wider, red) && holds(wider, green));
	}

	private static boolean holds(VBImage image, int colour) {
		for (int p : image.getArgb()) if (p == colour) return true;
		return false;
	}

	@Test
	public void rectangleContainsItsEdges() {
		Rectangle r = new Rectangle();
		r.x = 1;
		r.y = 2;
		r.w = 3;
		r.h = 4;
		// Both edges count: x runs from 1 to 4 = 1 + 3 and y from 2 to 6 = 2 + 4.
		assertTrue(r.contains(1, 2) && r.contains(4, 6));
		assertFalse(r.contains(0, 2) || r.contains(1, 1) || r.contains(5, 6) || r.contains(4, 7));
	}
}
