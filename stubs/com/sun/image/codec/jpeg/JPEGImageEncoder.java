/*
 * Stand-in for the JDK's removed JPEG codec (com.sun.image.codec.jpeg): only what Img calls.
 */
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;

public interface JPEGImageEncoder {

	/**
	 * Writes the image as a JPEG onto the encoder's stream.
	 */
	void encode(BufferedImage image) throws IOException;
}
