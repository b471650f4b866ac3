/*
 * Returns a fresh Color copied from whichever input scores lower under ImageLib.euclideanDistance;
 * both colors must be set before calc, since the no-argument constructor leaves them null.
 */
package com.daldetix.image.colorops;

import com.daldetix.image.ImageLib;

import java.awt.Color;

public class ColorOperatorMin extends ColorOperator {

	public ColorOperatorMin() {}
	
	public ColorOperatorMin(Color c1, Color c2) {
		super(c1, c2);
	}

	public ColorOperatorMin(int rgb1, int rgb2) {
		super(rgb1, rgb2);
	}

	/* (non-Javadoc)
	 * @see com.daldetix.image.colorops.ColorOperator#calc()
	 */
	@Override
	public Color calc() {
		Color result = null;
		int grayC1 = (int) ImageLib.euclideanDistance(this.color1);
		int grayC2 = (int) ImageLib.euclideanDistance(this.color2);
		// Scores are truncated to int first, so equal or nearly equal scores fall to the else
		// branch and return color1.
		if (grayC1 > grayC2) {
			result = new Color(this.color2.getRGB());
		} else {
			result = new Color(this.color1.getRGB());
		}
		return result;
	}
}
