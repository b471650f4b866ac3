/*
 * Runs Main end to end on files under the relative folder teste/image: a blue 200x100 base and a
 * yellow sticker, with the old output removed first. It then checks that main prints only the
 * output path and that the image there keeps the base size, with the sticker blended over its
 * centre. printedBy captures standard output and is reused by Test2Test.
 */
package com.daldetix.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import javax.imageio.ImageIO;

import org.junit.Test;

public class MainTest {

	/** What the program prints on standard output. */
	public static String printedBy(Runnable program) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		// Autoflush makes each println reach the buffer straight away. The finally block restores
		// the real stream even if the program throws, so later tests print normally.
		System.setOut(new PrintStream(out, true));
		try {
			program.run();
		} finally {
			System.setOut(stdout);
		}
		// The buffer is decoded with the platform's default charset.
		return out.toString();
	}

	@Test
	public void watermarksAltaWithFotoAndPrintsTheResult() throws Exception {
		new File("teste/image").mkdirs();
		ImageIO.write(ImageLibTest.filled(200, 100, Color.BLUE), "jpg", new File("teste/image/alta.jpg"));
		ImageIO.write(ImageLibTest.filled(40, 40, Color.YELLOW), "jpg", new File("teste/image/foto.JPG"));
		// Removing the output first keeps a file from an earlier run from passing the checks.
		new File("teste/image/foto1234.JPG").delete();

		// trim drops the line separator that follows the printed path.
		assertEquals("teste/image/foto1234.JPG", printedBy(() -> Main.main(new String[0])).trim());
		BufferedImage result = ImageIO.read(new File("teste/image/foto1234.JPG"));
		assertEquals(200, result.getWidth());
		assertEquals(100, result.getHeight());
		// the sticker, resized to 100x100, is blended over the centre only
		assertTrue(new Color(result.getRGB(100, 50)).getRed() > 40);
		assertTrue(new Color(result.getRGB(10, 50)).getRed() < 10);
	}
}
