/*
 * Holds an image as a list of IIOImage frames plus the first frame's width, height and colour
 * component count, read through ImageIO or, for a file path, measured by running ImageMagick's
 * identify. readImage decodes frames by increasing index until the reader reports an error or an
 * index past the end, retrying one JPEG decoding failure through PatchInputStream, which inserts a
 * header after the first two bytes. The public saveImage methods pick the first ImageIO writer for
 * a format name; wbmp output first goes through wbmpImageProcess, which builds a new two-colour
 * Img. Several frames are written as a sequence when the writer supports it; otherwise only the
 * first frame is written.
 */
package com.daldetix.image;

import com.daldetix.image.colorops.ColorOperatorMainColor1Negative2;
import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGImageEncoder;
import com.sun.imageio.plugins.jpeg.JPEGImageWriter;

import java.awt.Color;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ColorConvertOp;
import java.awt.image.IndexColorModel;
import java.awt.image.RenderedImage;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.imageio.IIOException;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

/**
 * Fields stay null until a constructor or readImage sets them, and which ones get set depends on
 * the constructor used.
 */
public class Img implements Serializable {

	private static final long serialVersionUID = 6459970750896034467L;
	/**
	 * Decoded frames in read order; the first frame's metadata also starts a write sequence.
	 */
	private List<IIOImage> image;
	/**
	 * Number of colour components in the first frame's colour model, not counting alpha.
	 */
	private Integer colors;
	private Integer height;
	private Integer width;
	/**
	 * Set only by the path constructor or setIsAnimatedGif; isAnimatedGif() ignores it and counts
	 * frames instead.
	 */
	private Boolean isAnimatedGif;

	/**
	 * Leaves every field null.
	 */
	protected Img() {
		
	}

	@Deprecated
	public Img(final List<IIOImage> images) throws InvalidImageException {
		super();
		try {
			IIOImage img = images.get(0);
			BufferedImage bi = (BufferedImage) img.getRenderedImage();
			this.image = images;
			this.colors = bi.getColorModel().getNumColorComponents();
			this.height = bi.getHeight();
			this.width = bi.getWidth();
		} catch(Exception e) {
			throw new InvalidImageException("The image type is invalid.", e);
		}
	}


	@Deprecated
	public Img(final byte[] vBytes) throws InvalidImageException {
		super();
		try {
			ByteArrayInputStream input = new ByteArrayInputStream( vBytes );
			readImage(input);
			input.close();
		} catch (IOException e) {
			throw new InvalidImageException("The image type is invalid.", e);
		}
	}

	@Deprecated
	public Img(final InputStream fis) throws InvalidImageException {
		super();
		try {
			readImage(fis);
		} catch (IOException e) {
			throw new InvalidImageException("The image type is invalid.", e);
		}
	}

	/**
	 * Does not decode pixels: it runs identify on the path and reads one output line per frame, so
	 * image and colors stay null and only width, height and isAnimatedGif are set.
	 */
	public Img(final String pathImages) throws InvalidImageException {
		super();
		try {
		
			String executable = ImageTools.getImageMagickPath() + "/identify" + (ImageTools.operatingSystem == ImageTools.OS.WINDOWS ? ".exe" : "");
			String file = pathImages;
			// On UNIX double quotes are removed from both arguments, because exec with an array
			// passes each element as one argument without a shell.
			if ( ImageTools.operatingSystem == ImageTools.OS.UNIX ) {
				executable = executable.replaceAll( "\"" , "" );
				file = file.replaceAll( "\"" , "" );
			}
			
			Process p = Runtime.getRuntime().exec(new String[] { executable, file });
			InputStream is = p.getInputStream();
			BufferedReader br = new BufferedReader( new InputStreamReader(is) );
			String line = null;
			int count = 0;
			while( ( line = br.readLine() ) != null ) {
				count++;
				// Reads the last field of the form WIDTHxHEIGHT+..., which is the fourth even when the
				// path holds spaces, so "320x200+0+0" gives 320 and 200. A line that does not match
				// comes back unchanged, parseInt throws, and the error is wrapped as
				// InvalidImageException.
				this.width = Integer.parseInt( line.replaceAll( "^(.*) ([0-9]+)[Xx]([0-9]+)\\+.*$", "$2" ) );
				this.height = Integer.parseInt( line.replaceAll( "^(.*) ([0-9]+)[Xx]([0-9]+)\\+.*$", "$3" ) );
				// A second output line means a second frame; reading stops there, and width and
				// height keep the values parsed from that second line.
				if( count == 2 ) {
					this.isAnimatedGif = true;
					break;
				}
			}
			// Stops identify if it is still writing frames, and closes its pipes.
			p.destroy();
			// With no output at all count stays 0, so isAnimatedGif stays null.
			if( count == 1 ) {
				this.isAnimatedGif = false;
			}
		} catch(Exception e) {
			throw new InvalidImageException("The image type is invalid.", e);
		}
	}
	
	@Deprecated
	public Img(final RenderedImage rendImg) throws InvalidImageException {
		if (rendImg == null)
			throw new InvalidImageException("The image is null.");
		this.image = new LinkedList<IIOImage>();
		this.image.add(new IIOImage(rendImg,null,null));
		this.colors = rendImg.getColorModel().getNumColorComponents();
		this.height = rendImg.getHeight();
		this.width = rendImg.getWidth();
	}
	
	@Deprecated
	public void readImage(InputStream fis) throws IOException {
		// Cleared first, so when no reader matches, image stays null after the exception.
		this.image = null;
		ImageInputStream iis = ImageIO.createImageInputStream(fis);

		Iterator<ImageReader> itIr = ImageIO.getImageReaders(iis);
		if (itIr.hasNext()) {
			// Only the first matching reader is tried.
			ImageReader reader = itIr.next(); 

			reader.setInput(iis);	  

			boolean lerImagens = true;
			IIOImage img;

			this.image = new LinkedList<IIOImage>();

			int imageIndex = 0;

			while (lerImagens) {
				try {
					img = null;
					try {
						img = reader.readAll(imageIndex, null);
					} catch (IIOException iioex) {
						// Only this decoding error is retried. The bytes read so far are replayed from
						// the start, re-wrapped so that a JFIF header follows their first two bytes.
						if (iioex.getMessage() == null
								|| !iioex.getMessage().endsWith("without prior JFIF!")) {
							throw iioex;
						}
						System.err.println(
						"Trying workaround for java bug: http://bugs.sun.com/bugdatabase/view_bug.do?bug_id=4924909");
						// The anonymous stream feeds the image stream byte by byte from position
						// 0, and patch buffers it and adds the inserted segment before the retry.
						final ImageInputStream source = iis;
						source.seek(0);
						iis = patch(new InputStream() { public int read() throws IOException { return source.read(); } });
						reader.setInput(iis);
						img = reader.readAll(imageIndex, null);
					}

					BufferedImage bi = (BufferedImage) img.getRenderedImage();  

					// Sizes and colour count come from frame 0 only, so later frames of other
					// sizes do not change them.
					if (imageIndex == 0) {
						this.colors = bi.getColorModel().getNumColorComponents();
						this.height = bi.getHeight();
						this.width = bi.getWidth();
					}

					img.setRenderedImage(bi);
					this.image.add(img);	

				} catch (IIOException e) {
					// A failure on frame 0 is fatal; a failure on a later frame ends the loop,
					// keeping the frames already decoded.
					if (imageIndex == 0) {
						iis.close();
						throw e;
					} else {
						lerImagens = false;
					}
				} catch (IndexOutOfBoundsException e) { 
					lerImagens = false;
				}
				imageIndex++;
			}
			iis.close();
		} else { 
			iis.close();
			throw new IIOException("No ImageReader available for the passed InputStream");   
		} 
	}

	// Inserts a JFIF APP0 segment right after the first two bytes (the SOI marker) of the stream
	private static class PatchInputStream extends FilterInputStream {
		private static final int[] JFIF =	new int[] {
			0xFF, 0xE0, 0x00, 0x10, 0x4A, 0x46, 0x49, 0x46, 0x00, 0x01,
			0x02, 0x00, 0x00, 0x01, 0x00, 0x01, 0x00, 0x00 };

		/**
		 * Bytes returned so far, counting inserted ones; it decides whether the next byte comes
		 * from the stream or the table.
		 */
		int position = 0;	
		public PatchInputStream( InputStream in ) { super( in ); }
		/**
		 * Positions 0 and 1 come from the stream, positions 2 to 19 from the 18-entry table with
		 * no underlying read, and position 20 onward resumes the stream at its third byte.
		 */
		public int read() throws IOException {
			int result;
			if( position < 2 ) {
				result = in.read();
			} else if( position < 2 + JFIF.length ) { 
				result = JFIF[ position - 2 ]; 
			} else {
				result = in.read();
			}
			position++;
			return result;
		}
		/**
		 * Fills the range one byte at a time through read() so the insertion still applies;
		 * returns -1 only when the stream ends before any byte, otherwise the count read, which
		 * can be below len.
		 */
		public int read( byte[] b, int off, int len ) throws IOException {
			int max = off + len; int bytesread = 0;
			for( int i = off; i < max; i++ ) {
				int bi = read();
				if( bi == -1 ) {
					if( bytesread == 0 ) {
						bytesread = -1;
					}
					break;
				}
				b[ i ] = ( byte ) bi; bytesread++;
			}
			return bytesread;
		}
	}

	private static ImageInputStream patch( InputStream is ) throws IOException {
		// The buffer sits under the patch filter so the single-byte reads of the source are
		// batched.
		InputStream in = new PatchInputStream( new BufferedInputStream( is ) );
		return ImageIO.createImageInputStream( in );
	}

	@Deprecated
	public void saveImage(File arquivo, String fileExtension) throws InvalidImageException, IOException {
		// The file is created or truncated before the format is looked up, and is closed even when
		// writing fails.
		FileOutputStream fos = new FileOutputStream(arquivo);
		try {
			this.saveImage(fos, fileExtension);
			fos.flush();
		} finally {
			fos.close();
		}
	}

	@Deprecated
	public void saveImage(OutputStream arquivo, String fileExtension) throws InvalidImageException, IOException {
		Iterator<ImageWriter> itWriter = ImageIO.getImageWritersByFormatName(fileExtension);

		if (itWriter.hasNext()) {
			if ("wbmp".equalsIgnoreCase(fileExtension)) {
				this.wbmpImageProcess().saveImage(arquivo, itWriter.next());
			} else {
				this.saveImage(arquivo, itWriter.next());
			}
		} else {
			throw new IIOException("No ImageWriter available for " + fileExtension + " format");
		}		
	}

	@Deprecated
	public byte[] saveImage(String fileExtension) throws InvalidImageException, IOException {
		Iterator<ImageWriter> itWriter = ImageIO.getImageWritersByFormatName(fileExtension);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		if (itWriter.hasNext()) {
			if ("wbmp".equalsIgnoreCase(fileExtension)) {
				this.wbmpImageProcess().saveImage(baos, itWriter.next());
			} else {
				this.saveImage(baos, itWriter.next());
			}
		} else {
			throw new IIOException("No ImageWriter available for " + fileExtension + " format");
		}	
		return baos.toByteArray();
	}

	private void saveImage(OutputStream arquivo, ImageWriter writer) throws IOException {
		ImageOutputStream ios = ImageIO.createImageOutputStream(arquivo);      
		writer.setOutput(ios);
		
		boolean imageSequence = false;
		// A sequence is used only with more than one frame and a writer that supports it, started
		// with the first frame's metadata.
		if (image.size()>1 && writer.canWriteSequence()) {
			imageSequence = true;
			writer.prepareWriteSequence(image.get(0).getMetadata());
		}
		
		for(IIOImage img:image) {
			if (imageSequence) {
				writer.writeToSequence(img, null);
			} else if (writer instanceof JPEGImageWriter) {
				JPEGImageEncoder jpeg = JPEGCodec.createJPEGEncoder(arquivo);
				BufferedImage source = (BufferedImage) img.getRenderedImage();
				jpeg.encode(source);	
				break;
			} else {
				writer.write(img);
				// Without a sequence the loop stops after the first frame, so further frames are
				// not written.
				break;
			}
		}

		if (imageSequence) {
			writer.endWriteSequence();
		}
		writer.dispose();
		ios.flush();
		ios.close();
	}

	/**
	 * Turns each frame into a one-bit image by mixing a dithered copy with a thresholded edge map,
	 * adding a border, thresholding again and filtering into a two-entry palette; returns null
	 * when there are no frames.
	 */
	private Img wbmpImageProcess() throws InvalidImageException {
		Img result = null;
		List<IIOImage> frames = new LinkedList<IIOImage>();
		BufferedImageOp imageOperation;
		BufferedImage bi,floydImg,destImg,sobelImg;
		for(IIOImage img:this.image) {
			destImg = null;
			bi = (BufferedImage) img.getRenderedImage();
			// The grey op serves only to create destinations with the source colour model and for
			// the final filter into the palette image.
			imageOperation = new ColorConvertOp(ColorSpace.getInstance(ColorSpace.CS_GRAY), null);
			floydImg =
				imageOperation.createCompatibleDestImage(bi, bi.getColorModel());
			ImageLib.floydSteinbergb(bi, floydImg);
			sobelImg = imageOperation.createCompatibleDestImage(bi, bi.getColorModel());
			ImageLib.sobelEdgeFilter(bi,sobelImg);
			ImageLib.binaryzeImage (sobelImg, Color.WHITE, Color.BLACK, null);
			destImg = imageOperation.createCompatibleDestImage(bi, bi.getColorModel());
			ImageLib.imageMix(floydImg, sobelImg, destImg, new ColorOperatorMainColor1Negative2());
			ImageLib.addBorder(destImg,Color.BLACK,1);
			ImageLib.binaryzeImage (destImg, Color.WHITE, Color.BLACK, new Color(127,127,127));
			bi = destImg;
			
			// Palette index 0 is black and index 1 is white.
			byte comp[] = new byte[]{0x00,(byte)0xFF};
			IndexColorModel cm = new IndexColorModel(2,2,comp,comp,comp);
			destImg = new BufferedImage(bi.getWidth(),bi.getHeight(),
					BufferedImage.TYPE_BYTE_BINARY, cm);
			bi =  imageOperation.filter(bi, destImg);
			
			// Thumbnails and metadata of the source frame carry over.
			frames.add(new IIOImage(bi, img.getThumbnails(), img.getMetadata()));
		}
		if (frames.size() > 0) {
			// Built through the list constructor, so sizes come from the first converted frame.
			result = new Img(frames);
		}
		return result;
	}

	public boolean isAnimatedGif() {
		try {
			// Counts decoded frames; when image is null, as after the path constructor, the
			// exception is caught and false returned.
			return this.image.size() > 1;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public Proportion getProportion() {
		// Unboxes the Integer sizes, so a null width or height throws NullPointerException here.
		int newWidth = getWidth();
		int newHeight = getHeight();
		
		Proportion proportion = new Proportion(newWidth,newHeight);
		return proportion;
	}

	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("[Img:");
		buffer.append(" width: ");
		buffer.append(this.getWidth());
		buffer.append(" height: ");
		buffer.append(this.getHeight());
		buffer.append(" colors: ");
		buffer.append(this.getColorNumber());
		buffer.append(" is animated GIF: ");
		buffer.append(this.isAnimatedGif());
		buffer.append("]");
		return buffer.toString();
	}

	@Deprecated
	public Integer getColorNumber() {
		return colors;
	}

	public Integer getHeight() {
		return height;
	}

	public Integer getWidth() {
		return width;
	}

	public List<IIOImage> getImage() {
		// Returns the live list, so changes to it change this Img.
		return image;
	}

	public Boolean getIsAnimatedGif() {
		return isAnimatedGif;
	}

	public void setIsAnimatedGif(Boolean isAnimatedGif) {
		this.isAnimatedGif = isAnimatedGif;
	}

}
