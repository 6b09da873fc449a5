/*
 * Keeps every added word in one asterisk-delimited string for whole-word lookup.
 */
package com.RenvaNo;

public class WordDictionary {
	StringBuilder wordsStringBuilder = new StringBuilder(1763174);

	public WordDictionary() {
		wordsStringBuilder.append("*");
	}
	
	public void AddWord(String word) {
		wordsStringBuilder.append(word);
		wordsStringBuilder.append("*");
	}
	
	public boolean IsValid(String word) {
		// Searching for "*cat*" matches only a whole entry, never a fragment like "at" inside
		// "cat".
		return wordsStringBuilder.indexOf("*" + word + "*") != -1;
	}
}
