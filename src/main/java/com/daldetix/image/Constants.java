/*
 * Groups image MIME content-type strings as shared constants, with several alternate spellings
 * each for JPEG, PNG and BMP alongside GIF and WBMP.
 */
package com.daldetix.image;

public class Constants {

	public static final String CTYPE_JPEG = "image/jpeg";
	public static final String CTYPE_JPG = "image/jpg";
	/**
	 * The progressive JPEG content type, kept apart from the two plain JPEG spellings.
	 */
	public static final String CTYPE_PROGRESSIVE_JPEG = "image/pjpeg";
	public static final String CTYPE_PNG = "image/png";
	public static final String CTYPE_X_PNG = "image/x-png";
	public static final String CTYPE_GIF = "image/gif";
	public static final String CTYPE_BMP = "image/bmp";
	public static final String CTYPE_X_WIN_BMP = "image/x-windows-bmp";
	public static final String CTYPE_X_MS_BMP = "image/x-ms-bmp";
	public static final String CTYPE_X_BMP = "image/x-bmp";
	public static final String CTYPE_WBMP = "image/vnd.wap.wbmp";
	
}
