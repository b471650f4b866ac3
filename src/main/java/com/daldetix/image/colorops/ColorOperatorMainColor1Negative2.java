package com.daldetix.image.colorops;

import com.daldetix.image.ImageLib;

import java.awt.Color;

public class ColorOperatorMainColor1Negative2 extends ColorOperator {
	/* (non-Javadoc)
	 * Color de referencia para la comparación
	 */
	private static final double referenceLevel = ImageLib.euclideanDistance(new Color(127, 127, 127));

	public ColorOperatorMainColor1Negative2() {}
	
	public ColorOperatorMainColor1Negative2(Color c1, Color c2) {
		super(c1, c2);
	}

	public ColorOperatorMainColor1Negative2(int rgb1, int rgb2) {
		super(rgb1, rgb2);
	}

	/* (non-Javadoc)
	 * Si color2 <= color ref => regresa un color igual que color1
	 * Si color2 > color ref => regresa el color2 invertido
	 * 
	 * @see com.daldetix.image.colorops.ColorOperator#calc()
	 */
	@Override
	public Color calc() {
		Color result = null;
		// Truncated to int, so color2 counts as above the reference only when its integer part
		// exceeds it.
		int grayColor2 = (int) ImageLib.euclideanDistance(this.color2);
		if (grayColor2 > referenceLevel) {
			// Each channel is inverted, e.g. (200, 10, 50) becomes (55, 245, 205). Alpha is not
			// kept.
			result = new Color(255-this.color2.getRed(), 255-this.color2.getGreen(), 255-this.color2.getBlue());
		} else {
			result = new Color(this.color1.getRed(), this.color1.getGreen(), this.color1.getBlue());
		}
		return result;
	}
}
