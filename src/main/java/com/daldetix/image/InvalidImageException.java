/*
 * Checked exception that Img's constructors throw when an image cannot be decoded, measured or
 * wrapped, usually carrying the underlying cause.
 */
package com.daldetix.image;

public class InvalidImageException extends Exception {
	
	private static final long serialVersionUID = 390051249661832287L;

	public InvalidImageException() {
		super();
	}

	public InvalidImageException(final String msg) {
		super(msg);
	}

	public InvalidImageException(final Throwable cause) {
		super(cause);
	}

	public InvalidImageException(final String msg, final Throwable cause) {
		super(msg, cause);
	}
}
