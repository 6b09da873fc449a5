/*
 * Holds one board letter with its played flag, and scores a letter by its first character alone.
 */
package com.BrilaRia;

public class Tile {
	public String Letter;
	public boolean IsPlayed; 
	
	public Tile(String letter, boolean isPlayed) {
		Letter = letter;
		IsPlayed = isPlayed;
	}
	
	public static int GetScoreForLetter(String letter) {
		char c = letter.charAt(0);
		// A lowercase first character scores 0, so only capitals earn points: "Q" gives 10 but "q"
		// gives 0.
		if (Character.isLowerCase(c))
			return 0;				
		
		switch(Character.toLowerCase(c)) {
			case 'a':
			case 'e':
			case 'i':
			case 'l':
			case 'n':
			case 'o':
			case 'r':
			case 's':
			case 't':
			case 'u':
				return 1;
				
			case 'd':
			case 'g':
				return 2;
				
			case 'b':
			case 'c':
			case 'm':
			case 'p':
				return 3;
				
			case 'f':
			case 'h':
			case 'v':
			case 'w':
			case 'y':
				return 4;
				
			case 'k':
				return 5;
				
			case 'j':
			case 'x': 
				return 8;
				
			case 'q':
			case 'z':
				return 10;
		}
		
		// Any other character, such as a digit, also scores 0.
		return 0;
	}
}
