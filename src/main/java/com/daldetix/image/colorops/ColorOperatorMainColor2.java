package com.daldetix.image.colorops;

import com.daldetix.image.ImageLib;

import java.awt.Color;

public class ColorOperatorMainColor2 extends ColorOperator {
	/* (non-Javadoc)
	 * Color de referencia para la comparación
	 */
	private static final double referenceLevel = ImageLib.euclideanDistance(new Color(127, 127, 127));

	public ColorOperatorMainColor2() {}
	
	public ColorOperatorMainColor2(Color c1, Color c2) {
		super(c1, c2);
	}

	public ColorOperatorMainColor2(int rgb1, int rgb2) {
		super(rgb1, rgb2);
	}

	/* (non-Javadoc)
	 * Si color1 > color ref => regresa un color igual que color1
	 * Si color1 <= color ref => regresa un color igual que color2
	 * 
	 * @see com.daldetix.image.colorops.ColorOperator#calc()
	 */
	@Override
	public Color calc() {
		Color result = null;
		// Truncated to int, so color1 counts as above the reference only when its integer part
		// exceeds it. Ties pick color2.
		int grayColor1 = (int) ImageLib.euclideanDistance(this.color1);
		if (grayColor1 > referenceLevel) {
			// Rebuilding from getRGB drops alpha, so the result is an opaque new instance.
			result = new Color(this.color1.getRGB());
		} else {
			result = new Color(this.color2.getRGB());
		}
		return result;
	}
}
