/*
 * Tests how Img is built from streams, byte arrays, rendered images and frame lists, how it saves
 * to each format, file and stream, and how Proportion reduces a width and height. The frames and
 * first helpers are shared with the other image tests.
 */
package com.daldetix.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertThrows;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.IIOException;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ImgTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Each colour becomes one 30x20 frame wrapped in an IIOImage with no thumbnails or metadata,
	 * and the list is handed to Img as a multi-frame image.
	 */
	static Img frames(Color... colors) throws InvalidImageException {
		List<IIOImage> list = new ArrayList<IIOImage>();
		for (Color color : colors) {
			list.add(new IIOImage(ImageLibTest.filled(30, 20, color), null, null));
		}
		return new Img(list);
	}

	static BufferedImage first(Img img) {
		// The cast expects the first frame to be a BufferedImage; any other RenderedImage would
		// throw ClassCastException.
		return (BufferedImage) img.getImage().get(0).getRenderedImage();
	}

	@Test
	public void decodesStreamsBytesAndEveryGifFrame() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(ImageLibTest.filled(30, 20, Color.RED), "png", png);
		Img fromStream = new Img(new ByteArrayInputStream(png.toByteArray()));
		assertEquals(30, (int) fromStream.getWidth());
		assertEquals(20, (int) fromStream.getHeight());
		assertEquals(3, (int) fromStream.getColorNumber());
		assertEquals(0xFF0000, first(fromStream).getRGB(5, 5) & 0xFFFFFF);

		// Saving three frames as GIF bytes and decoding them again must give back all three, with
		// the third still blue.
		Img gif = new Img(frames(Color.RED, Color.GREEN, Color.BLUE).saveImage("gif"));
		assertEquals(3, gif.getImage().size());
		assertTrue(gif.isAnimatedGif());
		assertEquals(0x0000FF, ((BufferedImage) gif.getImage().get(2).getRenderedImage()).getRGB(5, 5) & 0xFFFFFF);
	}

	@Test
	public void rejectsWhatIsNoImage() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(ImageLibTest.filled(30, 20, Color.RED), "png", png);
		// The first 40 bytes keep the PNG signature but cut the image data, so decoding must fail.
		// Null input and an empty frame list are rejected with the same exception.
		byte[] truncated = Arrays.copyOf(png.toByteArray(), 40);
		assertThrows(InvalidImageException.class, () -> new Img(truncated));
		assertThrows(InvalidImageException.class, () -> new Img("no image".getBytes()));
		assertThrows(InvalidImageException.class, () -> new Img((RenderedImage) null));
		assertThrows(InvalidImageException.class, () -> new Img(new ArrayList<IIOImage>()));
	}

	@Test
	public void savesEachFormat() throws Exception {
		Img img = new Img(ImageLibTest.filled(30, 20, Color.RED));
		for (String format : new String[] { "png", "bmp", "gif" }) {
			// Each format must decode back at the same width with pure red kept; the palette of
			// GIF holds red exactly.
			BufferedImage back = ImageIO.read(new ByteArrayInputStream(img.saveImage(format)));
			assertEquals(format, 30, back.getWidth());
			assertEquals(format, 0xFF0000, back.getRGB(5, 5) & 0xFFFFFF);
		}

		File jpeg = folder.newFile("red.jpg");
		img.saveImage(jpeg, "jpg");
		ImageInputStream in = ImageIO.createImageInputStream(jpeg);
		// Asking the reader for its format proves the file is really JPEG, not only named .jpg.
		ImageReader reader = ImageIO.getImageReaders(in).next();
		assertEquals("jpeg", reader.getFormatName().toLowerCase());
		reader.setInput(in);
		BufferedImage back = reader.read(0);
		assertEquals(30, back.getWidth());
		assertEquals(20, back.getHeight());
		// JPEG is lossy, so only a strong red is required rather than an exact value.
		assertTrue(new Color(back.getRGB(15, 10)).getRed() > 240);

		// An unknown format name surfaces as IIOException.
		assertThrows(IIOException.class, () -> img.saveImage("no-such-format"));
	}

	@Test
	public void savesSeveralFramesAsAGifSequence() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		frames(Color.RED, Color.BLUE).saveImage(out, "gif");
		ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
		reader.setInput(ImageIO.createImageInputStream(new ByteArrayInputStream(out.toByteArray())));
		// getNumImages(true) scans the whole stream, so it counts both written frames.
		assertEquals(2, reader.getNumImages(true));
		assertEquals(0x0000FF, reader.read(1).getRGB(5, 5) & 0xFFFFFF);
	}

	@Test
	public void savesWbmpAsATwoColourImage() throws Exception {
		BufferedImage wbmp = ImageIO.read(new ByteArrayInputStream(new Img(ImageLibTest.halves(30, 20)).saveImage("wbmp")));
		assertEquals(30, wbmp.getWidth());
		assertEquals(20, wbmp.getHeight());
		// WBMP stores one bit per pixel, so the halves image comes back as black and white only.
		assertEquals(1, wbmp.getColorModel().getPixelSize());
		// the one-pixel border is black, the white half stays white
		assertEquals(0x000000, wbmp.getRGB(29, 10) & 0xFFFFFF);
		assertEquals(0xFFFFFF, wbmp.getRGB(25, 10) & 0xFFFFFF);
	}

	@Test
	public void proportionReducesItsRatio() throws Exception {
		// 1920 and 1080 share a factor of 120, so the text is 16x9, while getProportion keeps the
		// unreduced ratio 1.777. A zero width gives 0, and a 30x20 Img reduces by 10 to 3x2.
		Proportion fullHd = new Proportion(1920, 1080);
		assertEquals("16x9", fullHd.toString());
		assertEquals(1920.0 / 1080, fullHd.getProportion(), 1e-9);
		assertEquals(0.0, new Proportion(0, 1080).getProportion(), 0);
		assertEquals("3x2", new Img(ImageLibTest.filled(30, 20, Color.RED)).getProportion().toString());
	}
}
