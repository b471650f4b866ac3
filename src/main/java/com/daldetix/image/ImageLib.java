package com.daldetix.image;

import com.daldetix.image.colorops.ColorOperator;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.ComponentColorModel;
import java.awt.image.IndexColorModel;
import java.util.Hashtable;

/**
 * These static helpers work on java.awt BufferedImage pixels through getRGB and setRGB. The grey
 * levels they use come from euclideanDistance.
 */
public class ImageLib {

	//Threshold type
	public enum ThresholdType{
		MIN_MAX, AVERAGE, AVERAGE_IGNORE_ZERO
	}
	
	//private constants
	private final static double KERNEL_SOBEL_HORIZONTAL[][] = {{-1, -2, -1},
															   {0,   0,  0},
															   {1,   2,  1}};
	
	private final static double KERNEL_SOBEL_VERTICAL[][] = {{-1, 0,  1},
															 {-2, 0,  2},
															 {-1, 0,  1}};
		
	
	
	/**
	 * Filtro de deteccao da borda pelo metodo Sobel.
	 * Deve ser passado nos parametros duas imagens valida da mesma dimensao;
	 * Para que sejam evitados processamentos desnecessarios o argumento imageSrc deve ser passado pelo programador como sendo 
	 * uma imagem em escala de cinza para images coloridas poderia ser comparado com a distancia eucliana o pixel de valor mais alto 
	 * de cada banda, ou usar como base um das bandas. 
	 * 
	 * @param imageSrc o objeto contendo a imagem para para processo de obtencao das bordas
	 * @param imageDst o objeto para guardar a imagem acometida pelo processo
	 */
	public static void sobelEdgeFilter(BufferedImage imageSrc, BufferedImage imageDst) {
		// Returns without touching imageDst when either image is null or their sizes differ.
		double acumR = 0, acumG = 0, acumB = 0;
		if (imageSrc == null || imageDst == null) {
			return;
		}
		
		int height = imageSrc.getHeight();
		int width = imageSrc.getWidth();
		
		if (imageDst.getHeight() != height || imageDst.getWidth() != width) {
			return;
		}
		
		//gets the the half rounded size of each kernel
		int kernelHHDiv2 = (ImageLib.KERNEL_SOBEL_HORIZONTAL.length / 2); 
		int kernelHWDiv2 = (ImageLib.KERNEL_SOBEL_HORIZONTAL[0].length / 2);
		int kernelVHDiv2 = (ImageLib.KERNEL_SOBEL_VERTICAL.length / 2);
		int kernelVWDiv2 = (ImageLib.KERNEL_SOBEL_VERTICAL[0].length / 2);
		
		for (int i = 0; i < height; i++) {
			for (int j = 0; j < width; j++) {
				
				acumR = 0; acumG = 0; acumB = 0;
				// Neighbours outside the image are skipped, so border pixels are summed over fewer
				// cells. This acts as if the missing cells were zero.
				for (int z = -kernelHHDiv2; z <= kernelHHDiv2; z++) {

					//out-of-bounds neighbours are skipped
					if (z + i < 0 || z + i >= height) continue;
					
					for (int w = -kernelHWDiv2; w <= kernelHWDiv2; w++) {
						//out-of-bounds neighbours are skipped
						if (w + j < 0 || w + j >= width) continue;
						
						Color color = new Color(imageSrc.getRGB(j + w, i + z));
						
						acumR += ImageLib.KERNEL_SOBEL_HORIZONTAL[z + kernelHHDiv2][w + kernelHWDiv2] * color.getRed();
						acumG += ImageLib.KERNEL_SOBEL_HORIZONTAL[z + kernelHHDiv2][w + kernelHWDiv2] * color.getGreen();
						acumB += ImageLib.KERNEL_SOBEL_HORIZONTAL[z + kernelHHDiv2][w + kernelHWDiv2] * color.getBlue();
					}
					
				}
				
				//saves the current value temporarily
				double holderR = acumR;
				double holderG = acumG;
				double holderB = acumB;
				
				acumR = 0; acumG = 0; acumB = 0;
				//calculates the same pixel with the vertical kernel
				for (int z = -kernelVHDiv2; z <= kernelVHDiv2; z++) {

					//out-of-bounds neighbours are skipped
					if (z + i < 0 || z + i >= height) continue;
					
					for (int w = -kernelVWDiv2; w <= kernelVWDiv2; w++) {
						//out-of-bounds neighbours are skipped
						if (w + j < 0 || w + j >= width) continue;
						
						Color color = new Color(imageSrc.getRGB(j + w, i + z));
						
						acumR += ImageLib.KERNEL_SOBEL_VERTICAL[z + kernelVHDiv2][w + kernelVWDiv2] * color.getRed();
						acumG += ImageLib.KERNEL_SOBEL_VERTICAL[z + kernelVHDiv2][w + kernelVWDiv2] * color.getGreen();
						acumB += ImageLib.KERNEL_SOBEL_VERTICAL[z + kernelVHDiv2][w + kernelVWDiv2] * color.getBlue();
					}
				}
				
				//retrieving the highest magnitude of the two filters, so bright-to-dark edges count too
				acumR = Math.max(Math.abs(acumR), Math.abs(holderR));
				acumG = Math.max(Math.abs(acumG), Math.abs(holderG));
				acumB = Math.max(Math.abs(acumB), Math.abs(holderB));
				
				int r, g, b;
				// The value is clamped to 0..255 because Color(int, int, int) requires channels in
				// that range.
				r = ((acumR > 255) ? 255 : ((acumR < 0) ? 0 : (int)acumR));
				g = ((acumG > 255) ? 255 : ((acumG < 0) ? 0 : (int)acumG));
				b = ((acumB > 255) ? 255 : ((acumB < 0) ? 0 : (int)acumB));
				
				Color color = new Color(r, g, b);
				
				imageDst.setRGB(j, i, color.getRGB());
			}
		}
	}

	
	/**
	 * Metodo de reducao de cores para duas cores tratando da difusao do erro.
	 * Se usido em imagens RGB a imagem sera convertida para escala de cinza baseado na distancia euclidiana.
	 * 
	 * @param imageSrc o objeto contendo a imagem para o processamento
	 * @param imageDst o objeto para guardar a imagem acometida pelo processo
	 */
	public static void floydSteinbergb(BufferedImage imageSrc, BufferedImage imageDst) {
		int black = 0, white = 255;
		double erro = 0;
		// The threshold is 127.5. The grey level from euclideanDistance, 0 up to about 441.67, is
		// divided by sqrt(3) below, so it runs from 0 to 255 like black and white.
		double threshold = (white - black)/2.0;
		
		int width = imageSrc.getWidth(), height = imageSrc.getHeight();
		
		if (imageDst.getHeight() != height || imageDst.getWidth() != width) {
			return;
		}
		
		// The diffused errors are kept in doubles. Values can then leave 0..255 until the final
		// clamp.
		double[][] grayscaleImageSrc = new double[height][width];
		
		//convert the input pixels from fullcolor to grayscale
		for (int i = 0; i < height; i++) {
			for (int j = 0; j < width; j++) {
				Color c = new Color(imageSrc.getRGB(j, i));
				grayscaleImageSrc[i][j] = euclideanDistance(c) / Math.sqrt(3);
			}
		}
		
		//diffuses the quantization potential error down each column, onto pixels not yet visited
		for (int j = 0; j < width; j++) {
			for (int i = 0; i < height; i++) {
				// The error is taken from the value after earlier diffusion and before this pixel
				// is replaced. That is how the error carries forward.
				if(grayscaleImageSrc[i][j] < threshold){
					erro = grayscaleImageSrc[i][j] - black;
					grayscaleImageSrc[i][j] = black;
				}else{
					erro = grayscaleImageSrc[i][j] - white;
					grayscaleImageSrc[i][j] = white;
				}
				
				//diffuses the quantization errors
				if(i < height-1){					
					grayscaleImageSrc[i+1][j] += (7.0*erro)/16;
					if(j < width-1){					
						grayscaleImageSrc[i+1][j+1] += (1.0*erro)/16;				
					}
				}
				if(j < width-1){					
					grayscaleImageSrc[i][j+1] += (5.0*erro)/16;
					if(i > 0){										
						grayscaleImageSrc[i-1][j+1] += (3.0*erro)/16;
					}
				}
			}
		}
		
		//pack the result into the output object
		for (int i = 0; i < height; i++) {
			for (int j = 0; j < width; j++) {
				// The cast truncates toward zero. The clamp then keeps the value inside the range
				// accepted by Color.
				int v = (int)grayscaleImageSrc[i][j];
				
				v = ((v > 255) ? 255 : ((v < 0) ? 0 : v));
				
				imageDst.setRGB(j, i, new Color(v, v, v).getRGB());
			}
		}
	}
	
	/**
	 * Obtain the euclidean distance regarding a color.
	 * @param c the color to be analyzed
	 * @return the euclidean distance 
	 */
	public static double euclideanDistance(Color c){
		// Alpha is ignored. For 0..255 channels the result runs from 0 for black to
		// sqrt(3*255*255), about 441.67, for white.
		return Math.sqrt(c.getBlue()*c.getBlue()+c.getGreen()*c.getGreen()+c.getRed()*c.getRed());
	}
	
	/**
	 * Calculate the euclidean distance based on the parameters parsed.
	 * @param red gray level regarding red
	 * @param green gray level regarding green
	 * @param blue gray level regarding blue
	 * @return the euclidean distance
	 */
	public static double euclideanDistance(int red, int green, int blue){
		return Math.sqrt(blue*blue+green*green+red*red);
	}
	
	/**
	 * Efetua a binarizacao baseado em apenas uma comparacao feita a partir da comparacao entre os 
	 * tons de cinza convertido a partir da distancia euclidiana. 
	 * 
	 * @param image o objeto para guardar a imagem acometida pelo processo >>>>> ESTA OPERACAO SOBRESCREVE A IMAGEM ORIGINAL <<<<<
	 * @param hiValue o valor a ser qual sera substituido os pixels que passam na comparacao
	 * @param lowValue o valor a ser qual sera substituido os pixels que nao passam na comparacao
	 * @param threshold o limite que decide em qual grupo o pixel se encaixa. Caso seja null o limite sera dinamico 
	 * 						com o valor padrao calculado pela media
	 */
	public static void binaryzeImage(BufferedImage image,Color hiValue, Color lowValue, Color threshold){
		int width = image.getWidth(), height = image.getHeight();
		
		double thresholdGrayLvl;
		// A null threshold switches to the image's own average grey level.
		if(threshold != null){
			thresholdGrayLvl = ImageLib.euclideanDistance(threshold);
		}else{
			thresholdGrayLvl = ImageLib.getDynamicThreshold(image, ThresholdType.AVERAGE);
		}
		
		for (int i = 0; i < height; i++) {
			for (int j = 0; j < width; j++) {
				
				// Each pixel is read before it is written and depends only on itself, so
				// overwriting the image in place is fine.
				double grayLevel = ImageLib.euclideanDistance(new Color(image.getRGB(j, i)));
				image.setRGB(j, i, ((grayLevel >= thresholdGrayLvl) ? hiValue : lowValue).getRGB());
			}
		}
		
	}
	
	/**
	 * Calcula o valor da tonalidade de cinza limite que decide a mudanca de cor em uma binarizacao
	 * dinamica onde o limite do brilho e obtido pela imagem que esta sendo processada. 
	 * 
	 * @param image imagem que deseja ser obtida o limite
	 * @return o valor a ser utilizado como limite para a binarizacao utilizando a distancia euclidiana como padrao
	 */
	public static double getDynamicThreshold(BufferedImage image){
		return getDynamicThreshold(image, ThresholdType.AVERAGE);
	}
	
	/**
	 * Calcula o valor da tonalidade de cinza limite que decide a mudanca de cor em uma binarizacao
	 * dinamica onde o limite do brilho e obtido pela imagem que esta sendo processada. 
	 * 
	 * @param image imagem que deseja ser obtida o limite
	 * @param type tipo do limite final.
	 * @return o valor a ser utilizado como limite para a binarizacao utilizando a distancia euclidiana como padrao
	 */
	public static double getDynamicThreshold(BufferedImage image, ThresholdType type){
		double threshold = 0;
		boolean ignoreZero = false;
		
		switch (type) {
		case MIN_MAX:
			threshold = ImageLib.getDynThresholdMinMax(image);
			break;
		// This case falls through into AVERAGE on purpose. It only sets the flag before the shared
		// averaging call.
		case AVERAGE_IGNORE_ZERO:
			ignoreZero = true;
		case AVERAGE:
			threshold = ImageLib.getDynThresholdAVG(image, ignoreZero);
			break;
		default:
			break;
		}
		
		return threshold;
	}
	
	private static double getDynThresholdAVG(BufferedImage image, boolean ignoreZero){
		double threshold = 0, acum = 0;
		int height = image.getHeight(), width = image.getWidth();
		long cont = 0;
		
		for (int i = 0; i < height; i++) {
			for (int j = 0; j < width; j++) {
				double d = ImageLib.euclideanDistance(new Color(image.getRGB(j, i)));
				
				// With ignoreZero set, pure black pixels, grey level 0, are left out of both the
				// sum and the count.
				if(d > 0 || !ignoreZero){
					acum += d;
					cont++;					
				}
			}
		}
		
		// If nothing was counted, 0.0/0 gives NaN. Every comparison against NaN is false, so
		// binaryzeImage would then write lowValue everywhere.
		threshold = acum/cont;
		
		return threshold;
	}
	
	private static double getDynThresholdMinMax(BufferedImage image){
		double threshold = 0, min = Double.MAX_VALUE, max = 0;
		int height = image.getHeight(), width = image.getWidth();
		
		for (int i = 0; i < height; i++) {
			for (int j = 0; j < width; j++) {
				
				double d = ImageLib.euclideanDistance(new Color(image.getRGB(j, i)));
				
				if(d < min) min = d;
				if(d > max) max = d;
			}
		}
		
		// This is the midpoint of the darkest and brightest grey levels. For example, 0 and 441.67
		// give about 220.8.
		threshold = (min+max)/2;
		
		return threshold;
	}
	
	/**
	 * Mistura duas imagens utilizando a classe ColorOperator parseada no parametro colorOp, a operacao e 
	 * efetuada pixel a pixel logo e necessario que as imagens de origem e destino sejam da mesma dimensao.
	 * 
	 * @param imageSrc1 primeira imagem de origem dos pixels para a operacao
	 * @param imageSrc2 segunda imagem de origem dos pixels para a operacao
	 * @param imageDst imagem de destino da operacao deve ser da mesma dimensao para evitar erros
	 * @param colorOp Operador de cores controla o tipo da operacao da operacao. Ele deve ser uma inst&acirc;ncia de subclasse da classe abstrata.
	 */
	public static void imageMix(BufferedImage imageSrc1, BufferedImage imageSrc2, BufferedImage imageDst, ColorOperator colorOp){
		int width = imageSrc1.getWidth(), height = imageSrc1.getHeight();
		
		// A size mismatch returns silently and leaves imageDst unchanged.
		if(
			imageSrc2.getHeight() != height || imageSrc2.getWidth() != width ||
			imageDst.getHeight() != height || imageDst.getWidth() != width
		) return;

		//para cada pixel
		for (int i = 0; i < height; i++) {
			for (int j = 0; j < width; j++) {
				
				// One operator instance is reused for every pixel. Both colours must be set before
				// each calc.
				colorOp.setColor1(imageSrc1.getRGB(j, i));
				colorOp.setColor2(imageSrc2.getRGB(j, i));      			     				
  			
  				imageDst.setRGB(j, i, colorOp.calc().getRGB());
			} 				
		}
	}
	
	/**
	 * Adiciona uma borda na imagem
	 * @param image
	 * @param color
	 * @param borderWidth
	 */
	public static void addBorder(BufferedImage image, Color color, int borderWidth){
		int width = image.getWidth(), height = image.getHeight();
		int bWidth = borderWidth;
		// Widths below 1 become 1.
		bWidth = (bWidth < 1) ? 1 : bWidth;
		
		// The image is left untouched unless two borders fit in each dimension. For width 10 and
		// border 3, columns 0-2 and 7-9 are painted.
		if(height < 2*bWidth || width < 2*bWidth) return;
		
		//printing left and right border	
		for (int i = 0; i < height; i++) {
			//left
			for (int j = 0; j < bWidth; j++) {
				image.setRGB(j, i, color.getRGB());
			}
			//right
			for (int j = width - bWidth; j < width; j++) {
				image.setRGB(j, i, color.getRGB());
			}
		}
		
		//printing top and bottom border
		for (int j = 0; j < width; j++) {
			//top
			for (int i = 0; i < bWidth; i++) {
				image.setRGB(j, i, color.getRGB());
			}
			//bottom
			for (int i = height - bWidth; i < height; i++) {
				image.setRGB(j, i, color.getRGB());
			}
		}
		
	}
	
	/**
	 * Retorna imagem redimensionada para o tamanho indicado.
	 * 
	 * @param image imagem que deve ser redimensionada 
	 * @param width nova largura da imagem
	 * @param height nova altura da imagem
	 * @return nova imagem redimensionada
	 */
	public static BufferedImage resize(BufferedImage image, int width, int height){
		BufferedImage result = null;
		
		// Shrinking is used only when neither dimension grows. A mix, such as wider but shorter,
		// goes to resizeMagnify.
		if(height <= image.getHeight() && width <= image.getWidth()){			
			result = ImageLib.resizeShrink(image, width, height);
		}else{
			result = ImageLib.resizeMagnify(image, width, height);
		}
		
		return result;
	}
	
	private static BufferedImage resizeMagnify(BufferedImage source, int width, int height) {
		
		BufferedImage target = null;
		
		// Make a compatible BufferedImage
		if(source.getColorModel() instanceof IndexColorModel)
			target = new BufferedImage(width, height, source.getType(), (IndexColorModel)source.getColorModel());
		else if(source.getColorModel() instanceof ComponentColorModel){			
			// Getting the properties of the source image
			Hashtable<String, Object> properties = null;
			// getPropertyNames returns null when the image has no properties. The constructor then
			// receives null.
			if(source.getPropertyNames() != null){
				properties = new Hashtable<String, Object>();
				for (String key : source.getPropertyNames()) {
					properties.put(key, source.getProperty(key));				
				}
			}
		    
			// Initializing the target image
			target = new BufferedImage(source.getColorModel(),
		    		source.getRaster().createCompatibleWritableRaster(width, height),
		    		false, properties);
		}else // Just a common bufferedimage
			target = new BufferedImage(width, height, source.getType());
		
		Graphics2D g = target.createGraphics();
		
		// Prepare for transparency
		g.setComposite(AlphaComposite.Src);
		g.setRenderingHint(
		    RenderingHints.KEY_ALPHA_INTERPOLATION,
		    RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
		
		// Verify if the image can be transparent
		if(source.getColorModel().getTransparency() != Transparency.OPAQUE){
			// Drawing the image
			double scalex = (double) width / source.getWidth();
			double scaley = (double) height / source.getHeight();
			AffineTransform xform = AffineTransform.getScaleInstance(scalex, scaley);
			g.drawRenderedImage(source, xform);
		}else{
			// Drawing the image
			g.drawImage(	source.getScaledInstance( width, height, Image.SCALE_SMOOTH ) , 0, 0, width, height, null);
		}
	
		g.dispose();
		
		return target;
	}
	
	private static BufferedImage resizeShrink(BufferedImage source, int width, int height) {
		BufferedImage result = source;
		boolean higherQuality = true;
		
		// Handle with border cases
		if (width <= 0)	width = 1;
		 
		if (height <= 0) height = 1;
	
		int w, h;
		if (higherQuality) {
			w = source.getWidth();
			h = source.getHeight();
		} else {
			w = width;
			h = height;
		}
	
		// Each pass halves each dimension until it reaches the target, never going below it. For
		// example, width 1000 to 200 passes through 1000, 500, 250 and then 200. The loop ends
		// only when both sizes match.
		do {
			if (higherQuality && w > width) {
				w /= 2;
				if (w < width) w = width;
			}
	
			if (higherQuality && h > height) {
				h /= 2;
				if (h < height) h = height;
			}
	
			// Chooses how we should create the temporary image
			BufferedImage tmp = null;
			if(source.getColorModel() instanceof IndexColorModel)
				tmp = new BufferedImage(w, h, source.getType(), (IndexColorModel)source.getColorModel());
			else if(source.getColorModel() instanceof ComponentColorModel){			
				// Getting the properties of the source image
				Hashtable<String, Object> properties = null;
				if(source.getPropertyNames() != null){
					properties = new Hashtable<String, Object>();
					for (String key : source.getPropertyNames()) {
						properties.put(key, source.getProperty(key));				
					}
				}
			    
				// Initializing the temporary image
				tmp = new BufferedImage(source.getColorModel(),
			    		source.getRaster().createCompatibleWritableRaster(w, h),
			    		false, properties);
			}else // Just a common bufferedimage
				tmp = new BufferedImage(w, h, source.getType());
					
			Graphics2D g = tmp.createGraphics();
			
			// Prepare for transparency
			g.setComposite(AlphaComposite.Src);
			g.setRenderingHint(
			    RenderingHints.KEY_ALPHA_INTERPOLATION,
			    RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
			
			// Verify if the image can be transparent
			if(source.getColorModel().getTransparency() != Transparency.OPAQUE)
				g.drawImage(result, 0, 0, w, h, null);
			else// Drawing image
				g.drawImage(	result.getScaledInstance( w, h, Image.SCALE_SMOOTH ) , 0, 0, w, h, null);
		    
			g.dispose();
			result = tmp;
			
		} while (w != width || h != height);
	
		return result;
	}
	
    /**
     * Imprime uma imagem em outra.<br>
     * Informa-se a imagem final na qual se inserira outra imagem e informa as posicoes X e Y a imagem absorvida da sua esquerda para direita
     * e de cima para baixo.
     * 
     * @param base imagem de base para o layer
     * @param layer imagem que deve ser inserida na base
     * @param layerWidth largura que a imagem devera ter quando inserida
     * @param layerHeight Altura que a imagem devera ter quando inserida
     * @param offsetX posicao X que a imagem vai conter apos mesclada
     * @param offsetY posicao Y que a imagem vai conter apos mesclada
     * @return imagem resultante da juncao das duas anteriores
     */
    public static BufferedImage imprintImage(BufferedImage base, BufferedImage layer, int layerWidth, int layerHeight, int offsetX, int offsetY) {
        BufferedImage target = null;
        
        //pega o tamanho da base
        int width = base.getWidth();
        int height = base.getHeight();
       
        Graphics2D g = null;
        // The composition is drawn on a premultiplied ARGB image. SrcOver then blends the layer
        // over the base using the layer's alpha.
        target = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB_PRE);
        g = target.createGraphics();
        
        // Habilita opacidade no SRC
        g.setComposite(AlphaComposite.SrcOver);
        g.setRenderingHint(
        	    RenderingHints.KEY_ALPHA_INTERPOLATION,
        	    RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
        
        //copia a base para a memoria criada 
        g.drawImage(base, 0, 0, base.getWidth(), base.getHeight(), null);
       
        //cola o layer na nova memoria
        g.drawImage(layer, offsetX, offsetY, layerWidth, layerHeight, null);
        g.dispose();
        
        BufferedImage target2 = null;
        
        // The result is converted back to the base's colour model, so the output keeps its type or
        // palette.
        if(base.getColorModel() instanceof IndexColorModel)
    		target2 = new BufferedImage(width, height, base.getType(), (IndexColorModel)base.getColorModel());
    	else if(base.getColorModel() instanceof ComponentColorModel){			
    		// Getting the properties of the source image
    		Hashtable<String, Object> properties = null;
    		if(base.getPropertyNames() != null){
    			properties = new Hashtable<String, Object>();
    			for (String key : base.getPropertyNames()) {
    				properties.put(key, base.getProperty(key));				
    			}
    		}
            
    		// Initializing the temporary image
    		target2 = new BufferedImage(base.getColorModel(), base.getRaster().createCompatibleWritableRaster(width, height), false, properties);    		
    	}else // Just a common bufferedimage
    		target2 = new BufferedImage(width, height, base.getType());
        
        g = target2.createGraphics();

        // Habilita AntiAliasing
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        
        //realiza a copia do que foi desenhado na imagem anterior
        g.drawImage(target, 0, 0, base.getWidth(), base.getHeight(), null);
        g.dispose();
        
        target = target2;
        
        return target;
    }
    
    
}
