package com.daldetix.image.colorops;

import java.awt.Color;

/**
 * Subclasses combine color1 and color2 in calc(). The no-argument constructor leaves both null, so
 * both must be set before calc() runs.
 */
public abstract class ColorOperator {

	/**
	 * Colores de entrada
	 */
	protected Color color1;
	protected Color color2;
	
	public ColorOperator() {}
	
	/**
	 * Operacion entre dos colores.
	 * 
	 * @param c1 color primario
	 * @param c2 color secundario
	 */
	public ColorOperator(Color c1, Color c2) {
		this.color1 = c1;
		this.color2 = c2;
	}

	/**
	 * Operación entre dos RGB.
	 * 
	 * @param rgb1 rgb del color primario
	 * @param rgb2 rgb del color secundario
	 */
	public ColorOperator(int rgb1, int rgb2) {
		// Color(int) ignores the alpha byte, so colors given as RGB ints are always opaque.
		this.color1 = new Color(rgb1);
		this.color2 = new Color(rgb2);
	}
	
	/**
	 * Funcion para calcular el color.
	 * 
	 * @return el color resultante.
	 */
	public abstract Color calc();

	/**
	 * @return el color1.
	 */
	public Color getColor1() {
		return color1;
	}

	/**
	 * @param color1 el color1 a establecer.
	 */
	public void setColor1(Color color1) {
		this.color1 = color1;
	}

	/**
	 * @param rgb el color1 a establecer.
	 */
	public void setColor1(int rgb) {
		this.color1 = new Color(rgb);
	}

	/**
	 * @return el color2.
	 */
	public Color getColor2() {
		return color2;
	}

	/**
	 * @param color2 el color2 a establecer.
	 */
	public void setColor2(Color color2) {
		this.color2 = color2;
	}

	/**
	 * @param rgb el color2 a establecer
	 */
	public void setColor2(int rgb) {
		this.color2 = new Color(rgb);
	}
}
