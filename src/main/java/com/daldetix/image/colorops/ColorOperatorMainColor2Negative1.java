package com.daldetix.image.colorops;

import com.daldetix.image.ImageLib;

import java.awt.Color;

public class ColorOperatorMainColor2Negative1 extends ColorOperator {
	/* (non-Javadoc)
	 * Color de referencia para la comparación
	 */
	private static final double referenceLevel = ImageLib.euclideanDistance(new Color(127, 127, 127));

	public ColorOperatorMainColor2Negative1() {}
	
	public ColorOperatorMainColor2Negative1(Color c1, Color c2) {
		super(c1, c2);
	}

	public ColorOperatorMainColor2Negative1(int rgb1, int rgb2) {
		super(rgb1, rgb2);
	}

	/* (non-Javadoc)
	 * Si color1 <= color ref => regresa un color igual que color2
	 * Si color1 > color ref => regresa el color1 invertido
	 * 
	 * @see com.daldetix.image.colorops.ColorOperator#calc()
	 */
	@Override
	public Color calc() {
		Color result = null;
		// Truncated to int, so color1 counts as above the reference only when its integer part
		// exceeds it.
		int grayColor1 = (int) ImageLib.euclideanDistance(this.color1);
		if (grayColor1 > referenceLevel) {
			// Each channel is inverted, e.g. (200, 10, 50) becomes (55, 245, 205). Alpha is not
			// kept.
			result = new Color(255-this.color1.getRed(), 255-this.color1.getGreen(), 255-this.color1.getBlue());
		} else {
			result = new Color(this.color2.getRed(), this.color2.getGreen(), this.color2.getBlue());
		}
		return result;
	}
}
