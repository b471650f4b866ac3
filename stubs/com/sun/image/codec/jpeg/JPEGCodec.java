/*
 * Stand-in for the JDK's removed JPEG codec (com.sun.image.codec.jpeg): only what Img calls.
 * The encoding itself is done by javax.imageio's JPEG writer.
 */
package com.sun.image.codec.jpeg;

import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

public class JPEGCodec {

	private JPEGCodec() {
	}

	public static JPEGImageEncoder createJPEGEncoder(final OutputStream dest) {
		return image -> {
			if (!ImageIO.write(image, "jpeg", dest)) {
				throw new IOException("No JPEG writer takes this image type: " + image.getType());
			}
		};
	}
}
