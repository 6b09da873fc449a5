/*
 * Mutable holder for a link's visibility, screen position and board cell; it starts hidden.
 */
package com.BrilaRia;

public class WordDefinitionLink {
	
	public boolean IsVisible;
	
	public float positionX = 0;
	public float positionY = 0;
	
	public float currentRow = 0;
	public float currentColumn = 0;
	
	public WordDefinitionLink(){
		IsVisible = false;
		
	}
}
