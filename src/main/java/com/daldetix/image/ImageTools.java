package com.daldetix.image;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import javax.imageio.IIOImage;

import org.apache.log4j.Logger;

/**
 * Static helpers for image work. File-based resizing, watermarking and conversion run the
 * ImageMagick convert and composite tools as external processes. The Img-based filters work in
 * memory through ImageLib, one frame at a time.
 */
public final class ImageTools {
    
    public enum OS {
        UNIX,WINDOWS
    }

    /**
     * A backslash separator is taken to mean Windows, which adds ".exe" to the tool names.
     */
    public static final OS operatingSystem = File.separatorChar == '\\' ? OS.WINDOWS : OS.UNIX;

    private static Logger log = Logger.getLogger("imagetools");

    /**
     * The ImageMagick's path
     */
    private static String imageMagickPath;

    /**
     * Return the path to ImageMagick's tools
     * 
     * @return String the path
     */
    public static String getImageMagickPath() {
        return imageMagickPath;
    }

    /**
     * Set the path to ImageMagick's tools
     * 
     * @param tmpImageMagickPath
     *            The path
     */
    public static void setImageMagickPath(String tmpImageMagickPath) {
        imageMagickPath = tmpImageMagickPath;
    }

    /**
     * No instances; all members are static.
     */
    private ImageTools() {

    }

    /**
     * 
     * Resize a image.
     * 
     * The Distortion and the Stretch parameters are used when the size calculated is bigger than the initial size, so
     * if possible, the new size is limited to what the user set.
     * 
     * @param sourceFile
     *            The source image
     * @param destFile
     *            The image result. If null, will be apply the pattern fileNameWxH.extension
     * @param width
     *            The Target Width
     * @param height
     *            The Target Height
     * @param distortionPercent
     *            The average between the aspect ratio (-1 to 100)
     * @param stretchPercent
     *            The increase of width/height if the final size is bigger (0 to 100)
     * @return String full path of the resized image
     * @throws InvalidImageException
     *             Raised when the image is not supported.
     * 
     */
    public static String resizeImage(final String sourceFile, final String destFile, final int width, final int height, final double distortionPercent, final double stretchPercent)
            throws InvalidImageException {

        // Quality defaults to 100.
        return resizeImage(sourceFile, destFile, width, height, distortionPercent, stretchPercent, 100);
    }

    /**
     * 
     * Resize a image.
     * 
     * The Distortion and the Stretch parameters are used when the size calculated is bigger than the initial size, so
     * if possible, the new size is limited to what the user set.
     * 
     * @param sourceFile
     *            The source image
     * @param destFile
     *            The image result. If null, will be apply the pattern fileNameWxH.extension
     * @param width
     *            The Target Width
     * @param height
     *            The Target Height
     * @param distortionPercent
     *            The average between the aspect ratio (-1 to 100)
     * @param stretchPercent
     *            The increase of width/height if the final size is bigger (0 to 100)
     * @param quality
     *            Image quality (0 to 100)
     * 
     * @return String full path of the resized image
     * 
     * @throws InvalidImageException
     *             Raised when the image is not supported.
     * 
     */
    public static String resizeImage(final String sourceFile, final String destFile, final int width, final int height, final double distortionPercent, final double stretchPercent, final int quality)
            throws InvalidImageException {
        String newImage = null;

        try {
            final Img imageSource = new Img(sourceFile);
            if (imageSource != null) {
                final Proportion size = sizeCalc(imageSource.getWidth(), imageSource.getHeight(), width, height, distortionPercent, stretchPercent);

                newImage = resizeImage(sourceFile, imageSource.getWidth(),
                        imageSource.getHeight(), destFile,
                        size.getWidth(), size.getHeight(), quality);
            }

        } catch (Exception e) {
            log.error(e.toString(), e);
        }

        return newImage;
    }

    /**
     * Calculate the size given the size parameters and distortion percentual by the aspect ratio, like stretch when is
     * be bigger than original size.
     * 
     * @param initialWidth
     *            The original image width
     * @param initialHeight
     *            The original image height
     * @param targetWidth
     *            The target width
     * @param targetHeight
     *            The target height
     * @param distortionPercent
     *            Distortion parameter (0 to 100)
     * @param stretchPercent
     *            The increase of width/height if the final size is bigger (0 to 100)
     * @return The Proportion result
     */
    private static Proportion sizeCalc(final int initialWidth, final int initialHeight, final int targetWidth, final int targetHeight, final double distortionPercent, double stretchPercent) {
        Proportion result = null;

        int w = -1;
        int h = -1;

        final Proportion originalProp = new Proportion(initialWidth, initialHeight);
        final Proportion finalProp = new Proportion(targetWidth, targetHeight);

        // The first branch fixes the height and derives the width. The second fixes the width and
        // derives the height. With distortion, the derived side moves toward the requested one by
        // that percentage. Example: 800x600 into 400x400 on the width branch gives h =
        // round(600*400/800) = 300. Distortion 50 adds round(|400-300| * 0.5) = 50, so the result
        // is 400x350.
        if (targetWidth == -1 && targetHeight > 0 || finalProp.getProportion() > originalProp.getProportion()) {
            h = targetHeight;
            w = (int) Math.round((double) initialWidth * targetHeight / initialHeight);

            if (distortionPercent > 0) {

                final int diff = Math.abs(targetWidth - w);
                w += (int) Math.round(diff * (distortionPercent / 100D));
            }
        } else if (targetHeight == -1 && targetWidth > 0 || finalProp.getProportion() <= originalProp.getProportion()) {
            w = targetWidth;
            h = (int) Math.round((double) initialHeight * targetWidth / initialWidth);

            if (distortionPercent > 0) {
                final int diff = Math.abs(targetHeight - h);
                h += (int) Math.round(diff * (distortionPercent / 100D));
            }
        } else {
            w = targetWidth;
            h = targetHeight;
        }

        // Growth past the original size is scaled by stretchPercent, clamped to 0..100. At 0 the
        // original dimension is kept, and at 100 the computed one is kept. Example: original
        // 200x150, computed 400x300, stretch 50 gives 300x225. Only a dimension that did not
        // shrink is adjusted.
        if (w > initialWidth || h > initialHeight) {
            int diffWidth = w - initialWidth;
            int diffHeight = h - initialHeight;

            if (stretchPercent < 0) {
                stretchPercent = 0;
            }

            if (stretchPercent > 100) {
                stretchPercent = 100;
            }

            if (diffWidth >= 0) {
                w = initialWidth + (int) Math.round(diffWidth * (stretchPercent / 100D));
            }

            if (diffHeight >= 0) {
                h = initialHeight + (int) Math.round(diffHeight * (stretchPercent / 100D));
            }
        }

        result = new Proportion(w, h);

        return result;
    }

    /**
     * 
     * Resize a image limited by the aspect ratio.
     * 
     * @param sourceFile
     *            The source image
     * @param proportion
     *            The new Target proportion
     * 
     * @return String full path of the resized image
     * 
     * @throws InvalidImageException
     *             Raised when the image is not supported.
     * 
     * @throws Exception
     *             General unknowned errors
     * 
     */
    public static String resizeImage(final String sourceFile, final Proportion proportion) throws InvalidImageException, Exception {
        final Proportion originalProp = new Proportion();
        final Img imageSource = new Img(sourceFile);

        originalProp.setWidth(imageSource.getWidth());
        originalProp.setHeight(imageSource.getHeight());

        int w = -1;
        int h = -1;

        // One original dimension is kept and the other is derived from the target proportion.
        // Example: width 800 kept with proportion 2.0 gives h = round(800 / 2.0) = 400. The output
        // goes to the default WxH name, and the forced geometry stretches the image to that
        // aspect.
        if (proportion.getProportion() > originalProp.getProportion()) {
            w = imageSource.getWidth();
            h = (int) Math.round(w / proportion.getProportion());
        } else {
            h = imageSource.getHeight();
            w = (int) Math.round(h * proportion.getProportion());
        }

        final String newImage = resizeImage(sourceFile, imageSource.getWidth(),
                imageSource.getHeight(), null, w, h);

        return newImage;
    }

    /**
     * 
     * Resize the image limited by the entire size.
     * 
     * @param sourceFile
     *            The source image
     * @param initialWidth
     *            The original width
     * @param initialHeight
     *            The original height
     * @param newPath
     *            The target image
     * @param width
     *            The target width
     * @param height
     *            The target height
     * 
     * @return String The resized image full path.
     * @throws InvalidImageException
     *             Raised when image is not recognized
     */
    private static String resizeImage(final String sourceFile, final int initialWidth, final int initialHeight, final String newPath, final int width, final int height) throws InvalidImageException {

        return resizeImage(sourceFile, initialWidth, initialHeight, newPath, width, height, 100);
    }

    /**
     * 
     * Resize the image limited by the entire size.
     * 
     * @param sourceFile
     *            The source image
     * @param initialWidth
     *            The original width
     * @param initialHeight
     *            The original height
     * @param newPath
     *            The target image
     * @param width
     *            The target width
     * @param height
     *            The target height
     * @param quality
     *            Image quality (0 to 100)
     * 
     * @return String The resized image full path.
     * @throws InvalidImageException
     *             Raised when image is not recognized
     */
    private static String resizeImage(final String sourceFile, final int initialWidth, final int initialHeight, String newPath, final int width, final int height, final int quality)
            throws InvalidImageException {
        String tamanho = "";

        // If the source path has no dot, the substring on the default-name line throws
        // StringIndexOutOfBoundsException. This happens before the try block, so it is not wrapped
        // in InvalidImageException.
        final String extensao = sourceFile.substring(sourceFile.lastIndexOf(".") + 1).toLowerCase();
        boolean conversao = false;

        if (newPath == null || "".equals(newPath)) {
            // Default name example: /img/photo.jpg at 300x200 becomes /img/photo300x200.jpg, next
            // to the source.
            newPath = sourceFile.substring(0, sourceFile.lastIndexOf(".")) + width + "x" + height + "." + extensao;
        }

        final String extensaoDestino = newPath.substring(newPath.lastIndexOf(".") + 1).toLowerCase();

        // A GIF written to another format is cut down to its first frame. "-delete 1--1" removes
        // frames from index 1 to the last, so the target never receives an animation.
        if ("gif".equalsIgnoreCase(extensao) && !"gif".equalsIgnoreCase(extensaoDestino)) {
            conversao = true;
        }

        try {

            // In ImageMagick geometry, "WxH!" forces the exact size and ignores aspect ratio. "xH"
            // sets only the height and "Wx" only the width, and the other side keeps the aspect
            // ratio.
            if (width > 0 && height > 0) {
                tamanho += width + "x" + height + "!";
            } else if (width <= 0) {
                tamanho = "x" + height;
            } else if (height <= 0) {
                tamanho = width + "x";
            }

            final List<String> command = new ArrayList<String>();
            // The ImageMagick path must be set through setImageMagickPath first. Otherwise the
            // concatenation yields "null/convert".
            command.add(getImageMagickPath() + "/convert" + (operatingSystem == OS.WINDOWS ? ".exe" : ""));
            command.add(sourceFile);
            // The extension is already lower-cased here. Coalescing expands every GIF frame to the
            // full canvas before resizing, so frames with offsets scale consistently.
            if ("gif".equals(extensao)) {
                command.add("-coalesce");
            }
            command.add("-resize");
            command.add(tamanho);
            if (conversao) {
                command.add("-delete");
                command.add("1--1");
            }
            command.add("-quality");
            command.add(String.valueOf(quality));
            command.add(newPath);

            log.debug(command);
            // exec with an array passes each argument as-is without a shell, so paths containing
            // spaces stay single arguments.
            final Process p = Runtime.getRuntime().exec(command.toArray(new String[command.size()]));

            final InputStream is = p.getErrorStream();
            final BufferedReader br = new BufferedReader(new InputStreamReader(is));
            final String line = br.readLine();
            // Success is judged only by the error stream. If it closes without output, newPath is
            // returned. If there is any line, even a warning, it is logged and null is returned.
            // The exit code is not consulted. Either way the process is stopped and its pipes closed.
            p.destroy();
            if (line == null) {
                return newPath;
            } else {
                log.error(line);
                return null;
            }

        } catch (final Exception e) {
            throw new InvalidImageException("The image type is invalid.", e);
        }

    }

    /**
     * Imprint a image in another
     * 
     * @param baseImage
     *            The "background" image
     * @param sticker
     *            The image that will be imprinted
     * @param destinationImage
     *            The destination image
     * @param transparency
     *            The image transparency parameter (0 to 100)
     * @return String Destination image full path
     * @throws InvalidImageException
     *             Raised when image is not recognized.
     */
    public static String imprintImage(String baseImage, final String sticker, String destinationImage, final int transparency) throws InvalidImageException {
        if (baseImage == null || "".equals(baseImage) || sticker == null || "".equals(sticker)) {
            return null;
        }

        final String extensao = baseImage.substring(baseImage.lastIndexOf(".") + 1).toLowerCase();

        if (destinationImage == null || "".equals(destinationImage)) {
            // Default name example: /img/photo.jpg becomes /img/photowaterMark.jpg.
            destinationImage = baseImage.substring(0, baseImage.lastIndexOf(".")) + "waterMark" + "." + extensao;
        }

        String[] command;

        try {
            final Img imageSticker = new Img(sticker);
            final Img imageBase = new Img(baseImage);

            // Distortion 0 keeps the sticker's aspect ratio. Stretch 100 lets it grow to the full
            // fitted size within the base image.
            final Proportion stickerSize = sizeCalc(imageSticker.getWidth(),
                    imageSticker.getHeight(), imageBase.getWidth(),
                    imageBase.getHeight(), 0D, 100D);

            // The resized sticker is written next to the sticker file under the default WxH name.
            // It becomes the overlay input of the composite command.
            final String stickerEnd = resizeImage(sticker, null, stickerSize.getWidth(),
                    stickerSize.getHeight(), 0, 100);

            // For a GIF base, its first frame is written to destinationImage first. The composite
            // step then reads that file as its base and overwrites it with the watermarked result.
            if ("gif".equals(extensao)) {
                command = new String[] { getImageMagickPath() + "/convert" + 
                (operatingSystem == OS.WINDOWS ? ".exe" : ""),
                        baseImage, "-delete", "1--1",
                        destinationImage };

                log.debug(Arrays.toString(command));

                final Process p = Runtime.getRuntime().exec(command);

                final InputStream is = p.getErrorStream();
                final BufferedReader br = new BufferedReader(new InputStreamReader(is));
                final String line = br.readLine();
                p.destroy();
                baseImage = destinationImage;
                if (line != null) {
                    log.error(line);
                    return null;
                }
            }
            // The sticker is blended at the given transparency, centred on the base.
            command = new String[] { getImageMagickPath() + "/composite" + 
            (operatingSystem == OS.WINDOWS ? ".exe" : ""), "-watermark", String.valueOf(transparency),
                    "-gravity", "Center",
                    
                    stickerEnd,
                    baseImage,
                    destinationImage };

            log.debug(Arrays.toString(command));

            final Process p = Runtime.getRuntime().exec(command);

            final InputStream is = p.getErrorStream();
            final BufferedReader br = new BufferedReader(new InputStreamReader(is));
            final String line = br.readLine();
            p.destroy();

            if (line != null) {
                log.error(line);
                return null;
            }

        } catch (final Exception e) {
            throw new InvalidImageException("The image type is invalid.", e);
        }

        if (destinationImage == null) {
            destinationImage = baseImage;
        }

        return destinationImage;
    }

    /**
     * Convert a image in a differentes format
     * 
     * @param nome
     *            The source full path
     * @param extensaoDestino
     *            Extension of the destination image
     * @return String Destination image full path
     * @throws InvalidImageException
     *             Raised when the image is invalid.
     */
    public static String convertImage(final String nome, final String extensaoDestino) throws InvalidImageException {
        try {
            // Only the first frame is kept. The output lies next to the source with the new
            // extension, for example a.gif with "png" becomes a.png.
            final String[] command = { getImageMagickPath() + "/convert" + 
            (operatingSystem == OS.WINDOWS ? ".exe" : ""), nome, "-delete", "1--1",
                    nome.substring(0, nome.lastIndexOf(".")) + "." + extensaoDestino };

            log.debug(Arrays.toString(command));

            final Process p = Runtime.getRuntime().exec(command);

            final InputStream is = p.getErrorStream();
            final BufferedReader br = new BufferedReader(new InputStreamReader(is));
            final String line = br.readLine();
            p.destroy();
            if (line != null) {
                log.error(line);
                return null;
            }

        } catch (final Exception e) {
            log.error(e.toString(), e);
            return null;
        }

        return nome.substring(0, nome.lastIndexOf(".")) + "." + extensaoDestino;
    }

    /**
     * Calculate the best image in a range of sizes
     * 
     * @param width
     *            Target width
     * @param height
     *            Target height
     * @param pathImages
     *            Collection with the possible images
     * @return String Full path of the destination image
     * @throws InvalidImageException
     *             Raised when the image is not recognized.
     */
    public static String getBestResizedImage(final int width, final int height, final Collection<String> pathImages) throws InvalidImageException {
        double diference = Double.MAX_VALUE;
        String selectedPath = "";
        final Proportion proportion = new Proportion(width, height);
        try {
            // The path whose aspect ratio is closest to the target wins. Because the comparison is
            // strict, the first of equal candidates is kept. An exception stops the scan and keeps
            // the best path found so far.
            for (final String pathImage : pathImages) {
                final Img image = new Img(pathImage);
                final int imgWidth = image.getWidth();
                final int imgHeight = image.getHeight();

                final Proportion imgProportion = new Proportion(imgWidth, imgHeight);
                final double df = Math.abs(imgProportion.getProportion() - proportion.getProportion());

                if (diference > df) {
                    diference = df;
                    selectedPath = pathImage;
                }

            }
        } catch (final Exception e) {
            log.error(e.toString(), e);
        }

        // Stretch 0 means the chosen image is never enlarged beyond its original size. An empty
        // collection leaves the path empty, and the resize then logs the failure and returns null.
        final String newImage = resizeImage(selectedPath, null, width, height, 0, 0);

        return newImage;

    }

    /**
     * Get the best proportion between a target size and a set of proportions
     * 
     * @param width
     *            Target width
     * @param height
     *            Target height
     * @param proportions
     *            Collection with the possible proportions
     * @return The selected Proportion
     */
    public static Proportion getBestProportion(final int width,
            final int height, final Collection<Proportion> proportions) {

        double diference = Double.MAX_VALUE;
        Proportion selectedProp = null;
        final Proportion proportion = new Proportion(width, height);

        // The closest aspect ratio wins, and ties keep the earlier element. An empty collection
        // returns null.
        for (final Proportion iterProportion : proportions) {

            final double df = Math.abs(iterProportion.getProportion() - proportion.getProportion());

            if (diference > df) {
                diference = df;
                selectedProp = iterProportion;
            }
        }

        return selectedProp;

    }

    /**
     * Add a border in a image
     * 
     * @param image
     *            The source image
     * @param color
     *            The border color
     * @param borderWidth
     *            The border width
     * @return Img A new image with a border
     * @throws InvalidImageException
     */
    public static Img addBorder(final Img image, final Color color, final int borderWidth) throws InvalidImageException {
        Img toolImage = null;
        try {
            final List<IIOImage> frames = new LinkedList<IIOImage>();

            for (final IIOImage current : image.getImage()) {

                // Every frame must be a BufferedImage. Any other rendered image fails the cast,
                // and that failure is wrapped in InvalidImageException.
                final BufferedImage bi = (BufferedImage) current.getRenderedImage();

                ImageLib.addBorder(bi, color, borderWidth);
                // The same BufferedImage taken from the source frame goes into the result,
                // together with that frame's thumbnails and metadata.
                frames.add(new IIOImage(bi, current.getThumbnails(), current.getMetadata()));
            }

            // An image without frames yields null rather than an empty Img.
            if (frames.size() > 0) {
                toolImage = new Img(frames);
            }
        } catch (final Exception e) {
            throw new InvalidImageException("The image type is invalid.", e);
        }

        return toolImage;
    }

    /**
     * Binaryze a image
     * 
     * @param image
     *            The source image
     * @param hiValue
     *            The highest value
     * @param lowValue
     *            The lowest value
     * @param threshold
     * @return Img A binaryzed version of the source image
     * @throws InvalidImageException
     */
    public static Img binaryzeImage(final Img image, final Color hiValue, final Color lowValue, final Color threshold) throws InvalidImageException {
        Img toolImage = null;

        try {
            final List<IIOImage> frames = new LinkedList<IIOImage>();

            for (final IIOImage current : image.getImage()) {

                final BufferedImage bi = (BufferedImage) current.getRenderedImage();

                ImageLib.binaryzeImage(bi, hiValue, lowValue, threshold);
                frames.add(new IIOImage(bi, current.getThumbnails(), current.getMetadata()));
            }

            if (frames.size() > 0) {
                toolImage = new Img(frames);
            }

        } catch (final Exception e) {
            throw new InvalidImageException("The image type is invalid.", e);
        }

        return toolImage;
    }

    /**
     * Apply the Floyd Steinberg dithering algorithm
     * 
     * @param image
     *            Source image
     * @return Img A binarized version of image using the Floyd Steinberg algorithm
     * @throws InvalidImageException
     */
    public static Img floydSteinbergb(final Img image) throws InvalidImageException {
        Img toolImage = null;

        try {
            final List<IIOImage> frames = new LinkedList<IIOImage>();

            for (final IIOImage current : image.getImage()) {

                final BufferedImage bi = (BufferedImage) current.getRenderedImage();

                // The output is a fresh image of the same size and type. A source of TYPE_CUSTOM
                // makes this constructor throw IllegalArgumentException, which is wrapped below.
                final BufferedImage dest = new BufferedImage(bi.getWidth(), bi.getHeight(), bi.getType());
                ImageLib.floydSteinbergb(bi, dest);

                frames.add(new IIOImage(dest, current.getThumbnails(), current.getMetadata()));

            }

            if (frames.size() > 0) {
                toolImage = new Img(frames);
            }

        } catch (final Exception e) {
            throw new InvalidImageException("The image type is invalid.", e);
        }

        return toolImage;
    }

    /**
     * Apply the sobel edge effect
     * 
     * @param image
     *            Source image
     * @return Img A image with a sobel filter applied
     * @throws InvalidImageException
     */
    public static Img sobelEdgeFilter(final Img image) throws InvalidImageException {
        Img toolImage = null;

        try {
            final List<IIOImage> frames = new LinkedList<IIOImage>();

            for (final IIOImage current : image.getImage()) {
                final BufferedImage bi = (BufferedImage) current.getRenderedImage();

                // Same rule as the dithering filter: the destination copies the size and type, so
                // TYPE_CUSTOM sources fail here.
                final BufferedImage dest = new BufferedImage(bi.getWidth(), bi.getHeight(), bi.getType());
                ImageLib.sobelEdgeFilter(bi, dest);

                frames.add(new IIOImage(dest, current.getThumbnails(), current.getMetadata()));

            }

            if (frames.size() > 0) {
                toolImage = new Img(frames);
            }

        } catch (final Exception e) {
            throw new InvalidImageException("The image type is invalid.", e);
        }

        return toolImage;
    }

}
