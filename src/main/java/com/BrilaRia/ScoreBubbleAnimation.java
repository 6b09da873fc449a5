/*
 * Holds the timestamps and the start and end coordinates for animating one ScoreBubble.
 */
package com.BrilaRia;

public class ScoreBubbleAnimation
{
	public long startTime;
	public long endFadeInTime;
	public long startFadeOutTime;
	public long endFadeOutTime;
	
	public ScoreBubble scoreBubble;
	
	public float startX;
	public float startY;
	public float endX;
	public float endY;
}
