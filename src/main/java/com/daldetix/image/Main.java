package com.daldetix.image;

import java.util.ArrayList;
import java.util.Collection;

public class Main {

	/**
	 * Sets the ImageMagick path to /usr/bin, passes three fixed paths relative to the working
	 * folder and the value 30 to ImageTools.imprintImage and prints the returned string. Any
	 * exception is printed rather than rethrown.
	 */
	public static void main( String[] args ) {
		
		ImageTools.setImageMagickPath( "/usr/bin" );
		String imagemRedimensionada = "teste/image/alta.jpg";
		String marca = "teste/image/foto.JPG";
		
		Collection<String> fotos = new ArrayList<String>();
		fotos.add("C:/eclipse/projeto/teste/image/alta.jpg" );
		fotos.add("C:/eclipse/projeto/teste/image/marca.png");
		fotos.add("C:/eclipse/projeto/teste/image/foto.jpg");
		fotos.add("C:/eclipse/projeto/teste/image/Arvore.jpe");
		fotos.add("C:/eclipse/projeto/teste/image/bmp.bmp");
		fotos.add("C:/eclipse/projeto/teste/image/teste.gif");
		
		try {
			String teste = ImageTools.imprintImage( imagemRedimensionada, marca,
					"teste/image/foto1234.JPG", 30 );
			System.out.println( teste );
		} catch( Exception ex ) {
			ex.printStackTrace();
		}
	}
}
