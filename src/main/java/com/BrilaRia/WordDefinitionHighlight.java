/*
 * Mutable holder for a highlight's visibility, orientation, screen rectangle and board cell span;
 * it starts hidden and horizontal.
 */
package com.BrilaRia;

public class WordDefinitionHighlight {

	public boolean IsVisible;
	
	public boolean IsVertical;
	
	public float positionX = 0;
	public float positionY = 0;
	public float positionWidth = 0;
	public float positionHeight = 0;
	
	public float currentColumn = 0;
	public float currentRow = 0;
	public float currentColumnCount = 0;
	public float currentRowCount = 0;
	
	
	public WordDefinitionHighlight(){
		IsVisible = false;
		IsVertical = false;
		
	}
}
