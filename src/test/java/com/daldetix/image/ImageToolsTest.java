/*
 * Runs ImageTools' file operations, which call ImageMagick's tools, on images written into a JUnit
 * temporary folder, then reads the results back with ImageIO to check output names, sizes and
 * colours. The ImageMagick path is static state: setUp sets it to /usr/bin before each test, which
 * undoes the test that points it elsewhere.
 */
package com.daldetix.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Runs ImageMagick's tools from /usr/bin. */
public class ImageToolsTest {

	/**
	 * The rule makes a fresh folder before each test and deletes it afterwards, so outputs never
	 * leak between tests.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private String photo;

	@Before
	public void setUp() throws Exception {
		ImageTools.setImageMagickPath("/usr/bin");
		// An 80x60 (4:3) blue JPEG is the source for most cases.
		photo = write("photo.jpg", 80, 60, Color.BLUE);
	}

	private String write(String name, int width, int height, Color color) throws Exception {
		File file = new File(folder.getRoot(), name);
		// The ImageIO format name is the text after the first dot, so "my photo.png" is written as
		// png.
		ImageIO.write(ImageLibTest.filled(width, height, color), name.substring(name.indexOf('.') + 1), file);
		return file.getPath();
	}

	private String animatedGif() throws Exception {
		File gif = new File(folder.getRoot(), "anim.gif");
		// Three 30x20 frames, red, green and blue, saved as one GIF.
		ImgTest.frames(Color.RED, Color.GREEN, Color.BLUE).saveImage(gif, "gif");
		return gif.getPath();
	}

	private static void assertSize(int width, int height, String path) throws Exception {
		BufferedImage image = ImageIO.read(new File(path));
		assertEquals(path + " width", width, image.getWidth());
		assertEquals(path + " height", height, image.getHeight());
	}

	@Test
	public void identifyReadsSizeAndAnimation() throws Exception {
		Img still = new Img(photo);
		assertEquals(80, (int) still.getWidth());
		assertEquals(60, (int) still.getHeight());
		assertFalse(still.getIsAnimatedGif());
		assertTrue(new Img(animatedGif()).getIsAnimatedGif());
		// A space in the file name must still reach the tool intact.
		assertEquals(40, (int) new Img(write("my photo.png", 40, 30, Color.BLUE)).getWidth());

		// The temporary folder holds no ImageMagick tools, so identifying the image fails and Img
		// reports it as InvalidImageException.
		ImageTools.setImageMagickPath(folder.getRoot().getPath());
		assertThrows(InvalidImageException.class, () -> new Img(photo));
	}

	@Test
	public void resizeToABoxUnderTheDefaultName() throws Exception {
		// A null target builds the name from the source plus WxH. An 80x60 image fitted into 40x40
		// keeps its ratio and becomes 40x30.
		String resized = ImageTools.resizeImage(photo, null, 40, 40, 0, 0);
		assertEquals(photo.replace("photo.jpg", "photo40x30.jpg"), resized);
		assertSize(40, 30, resized);
	}

	@Test
	public void resizeBoxRules() throws Exception {
		// distortion moves the derived side halfway towards the box: 30 + (40 - 30) / 2
		assertSize(40, 35, ImageTools.resizeImage(photo, folder.getRoot() + "/d.jpg", 40, 40, 50, 0));
		// a taller box fixes the height
		assertSize(20, 15, ImageTools.resizeImage(photo, folder.getRoot() + "/t.jpg", 40, 15, 0, 0));
		// growth past the original is kept by the stretch percentage: 80 + 80 / 2, 60 + 60 / 2
		assertSize(120, 90, ImageTools.resizeImage(photo, folder.getRoot() + "/s.png", 160, 160, 0, 50, 80));
		// no growth at stretch 0
		assertSize(80, 60, ImageTools.resizeImage(photo, folder.getRoot() + "/k.png", 160, 160, 0, 0));
		// A missing source yields null rather than an exception.
		assertNull(ImageTools.resizeImage(folder.getRoot() + "/missing.jpg", null, 40, 40, 0, 0));
	}

	@Test
	public void resizeToAProportion() throws Exception {
		// At 16:9 the width 80 is kept and the height becomes 80 * 9 / 16 = 45. At 1:1 the shorter
		// side of 60 sets both sides.
		String wide = ImageTools.resizeImage(photo, new Proportion(16, 9));
		assertEquals(photo.replace("photo.jpg", "photo80x45.jpg"), wide);
		assertSize(80, 45, wide);
		assertSize(60, 60, ImageTools.resizeImage(photo, new Proportion(1, 1)));
	}

	@Test
	public void imprintBlendsTheStickerOverTheCentre() throws Exception {
		// A null target gives the "waterMark" suffix. The 20x20 yellow sticker adds red at the
		// centre (40,30), while the left edge at (5,30) stays blue.
		String marked = ImageTools.imprintImage(photo, write("sticker.png", 20, 20, Color.YELLOW), null, 30);
		assertEquals(photo.replace("photo.jpg", "photowaterMark.jpg"), marked);
		BufferedImage image = ImageIO.read(new File(marked));
		assertEquals(80, image.getWidth());
		assertTrue(new Color(image.getRGB(40, 30)).getRed() > 40);
		assertTrue(new Color(image.getRGB(5, 30)).getRed() < 10);

		// An empty base path yields null.
		assertNull(ImageTools.imprintImage("", "sticker.png", null, 30));
	}

	@Test
	public void imprintOnAGifBaseKeepsOneFrame() throws Exception {
		// The GIF base is three 30x20 frames, but the marked result keeps a single frame at width
		// 30.
		String marked = ImageTools.imprintImage(animatedGif(), write("sticker.png", 10, 10, Color.YELLOW),
				folder.getRoot() + "/marked.gif", 30);
		Img result = new Img(marked);
		assertFalse(result.getIsAnimatedGif());
		assertEquals(30, (int) result.getWidth());
	}

	@Test
	public void convertKeepsTheFirstFrameOnly() throws Exception {
		// The output keeps the source's folder and base name with the new extension, and only the
		// first, red frame survives.
		String png = ImageTools.convertImage(animatedGif(), "png");
		assertEquals(folder.getRoot() + "/anim.png", png);
		BufferedImage image = ImageIO.read(new File(png));
		assertEquals(0xFF0000, image.getRGB(5, 5) & 0xFFFFFF);
		assertFalse(new Img(png).getIsAnimatedGif());
	}

	@Test
	public void bestResizedImageTakesTheClosestRatio() throws Exception {
		String wide = write("wide.png", 100, 50, Color.GREEN);
		// Target ratio 60/30 = 2 matches wide (100/50 = 2) rather than photo (80/60 ≈ 1.33), so
		// wide is resized to 60x30.
		String best = ImageTools.getBestResizedImage(60, 30, Arrays.asList(photo, wide));
		assertEquals(wide.replace("wide.png", "wide60x30.png"), best);
		assertSize(60, 30, best);
	}

	@Test
	public void bestProportionTakesTheClosestRatio() {
		Proportion square = new Proportion(1, 1), wide = new Proportion(16, 9);
		// 1920/1080 ≈ 1.778, which equals 16:9 exactly, against 1.333 for 4:3 and 1.0 for 1:1.
		assertEquals(wide, ImageTools.getBestProportion(1920, 1080, Arrays.asList(new Proportion(4, 3), wide, square)));
		// ties keep the earlier one
		assertEquals(square, ImageTools.getBestProportion(10, 10, Arrays.asList(square, new Proportion(2, 2))));
		// An empty candidate list yields null.
		assertNull(ImageTools.getBestProportion(10, 10, Collections.<Proportion>emptyList()));
	}
}
