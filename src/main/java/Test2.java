/*
 * Reads the image at one hard-coded path into an Img and saves it to a second path in PNG form,
 * then prints a completion marker; any caught exception only prints its stack trace, so main ends
 * without rethrowing.
 */
import com.daldetix.image.Img;
import com.daldetix.image.InvalidImageException;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class Test2 {

	
	public static void main(String[] args) {
		String imgAFileName = "C:/Documents and Settings/user/Desktop/imgs/sample.jpg";
		String imgBFileName = "C:/Documents and Settings/user/Desktop/imgs/sample_preview.png";
		
		try {
			Img imgA = new Img(new FileInputStream(imgAFileName));
			// The "png" argument selects the output encoding; the destination file's extension
			// plays no part in it.
			imgA.saveImage(new FileOutputStream(imgBFileName), "png");
			System.out.println("--- DONE ---");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (InvalidImageException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
