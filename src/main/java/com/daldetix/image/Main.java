package com.daldetix.image;

import java.util.ArrayList;
import java.util.Collection;

public class Main {

	/**
	 * Passes three fixed Windows-style paths and the value 30 to ImageTools.imprintImage and
	 * prints the returned string. Any exception is printed rather than rethrown.
	 */
	public static void main( String[] args ) {
		
		String imagemRedimensionada = "C:/eclipse/projeto/teste/image/alta.jpg";
		String marca = "C:/eclipse/projeto/teste/image/foto.JPG";
		
		Collection<String> fotos = new ArrayList<String>();
		fotos.add("C:/eclipse/projeto/teste/image/alta.jpg" );
		fotos.add("C:/eclipse/projeto/teste/image/marca.png");
		fotos.add("C:/eclipse/projeto/teste/image/foto.jpg");
		fotos.add("C:/eclipse/projeto/teste/image/Arvore.jpe");
		fotos.add("C:/eclipse/projeto/teste/image/bmp.bmp");
		fotos.add("C:/eclipse/projeto/teste/image/teste.gif");
		
		try {
			String teste = ImageTools.imprintImage( imagemRedimensionada, marca,
					"C:/eclipse/projeto/teste/image/foto1234.JPG", 30 );
			System.out.println( teste );
		} catch( Exception ex ) {
			ex.printStackTrace();
		}
	}
}
