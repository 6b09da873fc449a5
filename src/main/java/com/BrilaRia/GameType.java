/*
 * Kind of game; parsing maps any text except "Local" to Online.
 */
package com.BrilaRia;

public enum GameType
{
	Online,
	Local
}
