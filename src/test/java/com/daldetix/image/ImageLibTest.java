/*
 * Exercises ImageLib's in-place pixel operations and the ImageTools wrappers that apply them to an
 * Img, using small images built in memory by filled, halves, greys and row. Each test runs one
 * operation and compares exact colours through rgb. The filled and halves helpers are
 * package-visible and reused by the other image tests.
 */
package com.daldetix.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

import com.daldetix.image.ImageLib.ThresholdType;
import com.daldetix.image.colorops.ColorOperator;
import com.daldetix.image.colorops.ColorOperatorMainColor1;
import com.daldetix.image.colorops.ColorOperatorMainColor1Negative2;
import com.daldetix.image.colorops.ColorOperatorMainColor2;
import com.daldetix.image.colorops.ColorOperatorMainColor2Negative1;
import com.daldetix.image.colorops.ColorOperatorMax;
import com.daldetix.image.colorops.ColorOperatorMin;

public class ImageLibTest {

	/**
	 * TYPE_INT_RGB has no alpha channel, so every pixel of the result is the opaque colour painted
	 * by the rectangle.
	 */
	static BufferedImage filled(int width, int height, Color color) {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(color);
		g.fillRect(0, 0, width, height);
		g.dispose();
		return image;
	}

	/** Left half black, right half white. */
	static BufferedImage halves(int width, int height) {
		BufferedImage image = filled(width, height, Color.BLACK);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		// The width minus width / 2 covers odd widths too: at width 7 black keeps columns 0 to 2
		// and white fills columns 3 to 6, so no column is left unpainted.
		g.fillRect(width / 2, 0, width - width / 2, height);
		g.dispose();
		return image;
	}

	/** Black, grey 100 and white. */
	private static BufferedImage greys() {
		BufferedImage image = filled(3, 1, Color.BLACK);
		image.setRGB(1, 0, new Color(100, 100, 100).getRGB());
		image.setRGB(2, 0, Color.WHITE.getRGB());
		return image;
	}

	private static int rgb(BufferedImage image, int x, int y) {
		// getRGB puts 0xFF alpha in the top byte of an opaque pixel, so masking to 24 bits lets
		// tests compare against plain 0xRRGGBB constants.
		return image.getRGB(x, y) & 0xFFFFFF;
	}

	@Test
	public void addBorderPaintsTheEdgesOfEveryFrame() throws Exception {
		// A border of 2 on a 10x8 image covers columns 0, 1, 8 and 9 and rows 6 and 7, so (1,4),
		// (8,4) and (5,7) are red, while (2,2) is the first interior pixel and stays white.
		Img bordered = ImageTools.addBorder(new Img(filled(10, 8, Color.WHITE)), Color.RED, 2);
		BufferedImage image = ImgTest.first(bordered);
		assertEquals(0xFF0000, rgb(image, 1, 4));
		assertEquals(0xFF0000, rgb(image, 8, 4));
		assertEquals(0xFF0000, rgb(image, 5, 7));
		assertEquals(0xFFFFFF, rgb(image, 2, 2));
	}

	@Test
	public void addBorderTakesAtLeastOnePixelAndSkipsImagesTooSmall() {
		BufferedImage image = filled(4, 4, Color.WHITE);
		// A width of 0 is raised to 1: the corner turns red but (1,1) stays white.
		ImageLib.addBorder(image, Color.RED, 0);
		assertEquals(0xFF0000, rgb(image, 0, 0));
		assertEquals(0xFFFFFF, rgb(image, 1, 1));

		BufferedImage small = filled(4, 4, Color.WHITE);
		// Two borders of 3 on a 4-pixel side would need 6 pixels, so the image is left all white.
		ImageLib.addBorder(small, Color.RED, 3);
		assertEquals(0xFFFFFF, rgb(small, 0, 0));
	}

	@Test
	public void binaryzeUsesTheGivenThresholdOrTheImageAverage() throws Exception {
		// With a fixed grey 50 threshold, black falls below it and takes the second colour, while
		// grey 100 lies above it and takes the first.
		Img result = ImageTools.binaryzeImage(new Img(greys()), Color.WHITE, Color.BLACK, new Color(50, 50, 50));
		BufferedImage given = ImgTest.first(result);
		assertEquals(0x000000, rgb(given, 0, 0));
		assertEquals(0xFFFFFF, rgb(given, 1, 0));

		// the average grey level of black, 100 and white lies above the grey pixel
		BufferedImage dynamic = greys();
		// A null threshold makes binaryzeImage derive one from the image, so the grey pixel now
		// turns black.
		ImageLib.binaryzeImage(dynamic, Color.WHITE, Color.BLACK, null);
		assertEquals(0x000000, rgb(dynamic, 1, 0));
		assertEquals(0xFFFFFF, rgb(dynamic, 2, 0));
	}

	@Test
	public void dynamicThresholdByType() {
		BufferedImage image = greys();
		// Each grey level is the length of the RGB vector, sqrt(3) * v: about 173.2 for grey 100
		// and 441.7 for white. MIN_MAX gives 220.8 from 0 and white, AVERAGE gives 205.0 over all
		// three pixels, and AVERAGE_IGNORE_ZERO gives 307.4 over the two non-black pixels.
		double grey = Math.sqrt(3) * 100, white = Math.sqrt(3) * 255;
		assertEquals(white / 2, ImageLib.getDynamicThreshold(image, ThresholdType.MIN_MAX), 1e-9);
		assertEquals((grey + white) / 3, ImageLib.getDynamicThreshold(image, ThresholdType.AVERAGE), 1e-9);
		assertEquals((grey + white) / 2, ImageLib.getDynamicThreshold(image, ThresholdType.AVERAGE_IGNORE_ZERO), 1e-9);
	}

	@Test
	public void floydSteinbergReducesAFlatGreyToBlackAndWhite() throws Exception {
		// Dithering a flat dark grey must leave only pure black and pure white, with no grey left
		// over.
		Img dithered = ImageTools.floydSteinbergb(new Img(filled(16, 16, new Color(60, 60, 60))));
		BufferedImage image = ImgTest.first(dithered);
		Set<Integer> values = new HashSet<Integer>();
		for (int y = 0; y < 16; y++) {
			for (int x = 0; x < 16; x++) {
				values.add(rgb(image, x, y));
			}
		}
		assertEquals(2, values.size());
		assertTrue(values.contains(0x000000));
		assertTrue(values.contains(0xFFFFFF));

		// mid grey dithers to about as many white pixels as black
		BufferedImage mid = filled(16, 16, new Color(128, 128, 128));
		// Source and destination are the same image here, so the result overwrites the input.
		ImageLib.floydSteinbergb(mid, mid);
		int white = 0;
		for (int y = 0; y < 16; y++) {
			for (int x = 0; x < 16; x++) {
				white += rgb(mid, x, y) == 0xFFFFFF ? 1 : 0;
			}
		}
		// Grey 128 is about half of full white, so about 128 of the 256 pixels should be white,
		// within a tolerance of 8.
		assertEquals(128, white, 8);
	}

	@Test
	public void sobelFindsTheEdgeBetweenTwoFlatAreas() throws Exception {
		// In an 8x8 halves image, black fills columns 0 to 3 and white fills 4 to 7. Column 3
		// touches the change and turns white, while columns 1 and 6 sit inside flat areas where
		// the gradient is zero.
		Img edges = ImageTools.sobelEdgeFilter(new Img(halves(8, 8)));
		BufferedImage image = ImgTest.first(edges);
		assertEquals(0xFFFFFF, rgb(image, 3, 4));
		assertEquals(0x000000, rgb(image, 1, 4));
		assertEquals(0x000000, rgb(image, 6, 4));

		// bright to dark counts as an edge too
		BufferedImage falling = row(0, 0, 0, 0, 0, 0);
		// Here white comes first and black follows from column 3, so the gradient at column 2 is
		// negative, yet the pixel must still turn white.
		ImageLib.sobelEdgeFilter(row(0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 0, 0, 0), falling);
		assertEquals(0xFFFFFF, rgb(falling, 2, 0));
	}

	private static BufferedImage row(int... colors) {
		BufferedImage image = new BufferedImage(colors.length, 1, BufferedImage.TYPE_INT_RGB);
		// A scansize equal to the array length writes the whole array as a single row.
		image.setRGB(0, 0, colors.length, 1, colors, 0, colors.length);
		return image;
	}

	private static void assertMix(ColorOperator operator, int... expected) {
		// per pixel: bright over dark, dark under bright, white over light grey, mid grey over dark
		BufferedImage mixed = row(0, 0, 0, 0);
		// The two sources are paired column by column, and the result goes into mixed, which
		// starts all black.
		ImageLib.imageMix(row(0xFAF0E6, 0x14283C, 0xFFFFFF, 0x646464), row(0x1E1E1E, 0xFAC896, 0xF0F0F0, 0x1E1E1E),
				mixed, operator);
		for (int x = 0; x < expected.length; x++) {
			// The message names the operator and the column, so a failure shows which case broke.
			assertEquals(operator.getClass().getSimpleName() + " at " + x, expected[x], rgb(mixed, x, 0));
		}
	}

	@Test
	public void imageMixWithEachOperator() {
		assertMix(new ColorOperatorMax(), 0xFAF0E6, 0xFAC896, 0xFFFFFF, 0x646464);
		assertMix(new ColorOperatorMin(), 0x1E1E1E, 0x14283C, 0xF0F0F0, 0x1E1E1E);
		assertMix(new ColorOperatorMainColor1(), 0xFAF0E6, 0xFAC896, 0xF0F0F0, 0x646464);
		assertMix(new ColorOperatorMainColor2(), 0xFAF0E6, 0xFAC896, 0xFFFFFF, 0x1E1E1E);
		// The Negative variants output the inverse, 0xFFFFFF minus the pixel, when they take the
		// other image's pixel. For example, column 1 of MainColor1 gives 0xFAC896, so
		// MainColor1Negative2 gives 0x053769 there. Pixels taken from the named image pass through
		// unchanged.
		assertMix(new ColorOperatorMainColor1Negative2(), 0xFAF0E6, 0x053769, 0x0F0F0F, 0x646464);
		assertMix(new ColorOperatorMainColor2Negative1(), 0x050F19, 0xFAC896, 0x000000, 0x1E1E1E);
	}

	@Test
	public void resizeShrinksAndMagnifies() {
		BufferedImage source = filled(100, 80, Color.GREEN);
		// Shrinks both sides by 4; the centre pixel of a flat green image must stay pure green.
		BufferedImage small = ImageLib.resize(source, 25, 20);
		assertEquals(25, small.getWidth());
		assertEquals(20, small.getHeight());
		assertEquals(0x00FF00, rgb(small, 12, 10));

		BufferedImage large = ImageLib.resize(source, 200, 160);
		assertEquals(200, large.getWidth());
		assertEquals(160, large.getHeight());
		assertEquals(0x00FF00, rgb(large, 100, 80));

		// Widens while it shortens (150/100 up, 40/80 down); only the size is checked for this
		// mixed case.
		BufferedImage mixed = ImageLib.resize(source, 150, 40);
		assertEquals(150, mixed.getWidth());
		assertEquals(40, mixed.getHeight());
	}

	@Test
	public void imprintImageDrawsTheLayerAtItsOffsetAndKeepsTheBaseType() {
		// The 2x2 red layer is drawn at offset 4,4 with 5,5 as the last arguments. (6,6) turns red
		// and (9,9) stays blue, so the layer is enlarged beyond its own 2x2 without reaching
		// column 9.
		BufferedImage result = ImageLib.imprintImage(filled(20, 20, Color.BLUE), filled(2, 2, Color.RED), 4, 4, 5, 5);
		assertEquals(BufferedImage.TYPE_INT_RGB, result.getType());
		assertEquals(0xFF0000, rgb(result, 6, 6));
		assertEquals(0x0000FF, rgb(result, 0, 0));
		assertEquals(0x0000FF, rgb(result, 9, 9));

		// a base with a component colour model is left as it was
		BufferedImage base = new BufferedImage(20, 20, BufferedImage.TYPE_3BYTE_BGR);
		// The return value is discarded; the check is only that the TYPE_3BYTE_BGR base keeps its
		// black pixel.
		ImageLib.imprintImage(base, filled(2, 2, Color.RED), 4, 4, 5, 5);
		assertEquals(0x000000, rgb(base, 6, 6));
	}
}
