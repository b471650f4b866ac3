/*
 * Holds a width and height pair and gives their ratio as a double and as a reduced string, so 1920
 * by 1080 prints as 16x9.
 */
package com.daldetix.image;

import java.io.Serializable;

public class Proportion implements Serializable {

	private static final long serialVersionUID = -2781333873640722314L;

	private int width;
	private int height;
 

	public Proportion() {
		super();
	}

	public Proportion(final int vWidth, final int vHeight) {
		super();
		this.setWidth(vWidth);
		this.setHeight(vHeight);
	}
	
	public int getHeight() {
		return height;
	}

	public void setHeight(final int height) {
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(final int width) {
		this.width = width;
	}

	public double getProportion() {
		// Stays 0.0 unless both sides are positive, which avoids dividing by zero; 300 by 200
		// gives 1.5.
		double proportion = 0.0;

		if (this.height > 0 && this.width > 0) {
			proportion = (double)this.width / this.height;
		}

		return proportion;
	}

	public String toString() {
		int[] valores = simplify(width, height);

		return valores[0] + "x" + valores[1];
	}

	/**
	 * Divides out common factors by trial division: 12 and 8 become 6 and 4, then 3 and 2, then 3
	 * no longer divides by 2 and i passes the minimum. Zero or negative input skips the loop and
	 * comes back unchanged.
	 */
	private int[] simplify(final int n1, final int n2) {
		int n1c = n1;
		int n2c = n2;
		// the divisor only advances once it no longer divides both values
		for (int i = 2; i <= Math.min(n1c, n2c); ) {
			if (n1c % i == 0 && n2c % i == 0) {
				n1c /= i;
				n2c /= i;
			} else {
				i++;
			}
		}

		return new int[]{n1c, n2c};
	}
}
