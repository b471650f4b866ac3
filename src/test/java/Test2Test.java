/*
 * Checks that Test2's main, run with no arguments, finds a JPEG in a fixed folder and writes a PNG
 * preview of the same size beside it, printing a done marker. The preview is deleted first, so a
 * file left by an earlier run cannot make the test pass.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;

import com.daldetix.image.MainTest;

public class Test2Test {

	@Test
	public void writesAPngPreviewOfTheJpegBesideIt() throws Exception {
		File folder = new File("C:/Documents and Settings/user/Desktop/imgs");
		folder.mkdirs();
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", new File(folder, "sample.jpg"));
		File preview = new File(folder, "sample_preview.png");
		preview.delete();

		// printedBy swaps System.out for a buffer while main runs, so the marker check sees only
		// what the program printed.
		assertTrue(MainTest.printedBy(() -> Test2.main(new String[0])).contains("--- DONE ---"));
		BufferedImage png = ImageIO.read(preview);
		assertEquals(40, png.getWidth());
		assertEquals(30, png.getHeight());
	}
}
