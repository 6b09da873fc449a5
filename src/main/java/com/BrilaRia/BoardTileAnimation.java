/*
 * Plain data holder: a BoardTileView, start and end times, a delayed alpha end time, start and end
 * scale and alpha that default to 1.0, and an easeOut flag.
 */
package com.BrilaRia;

public class BoardTileAnimation 
	{
		public BoardTileView boardTileView;
		public long startTime;
		public long endTime;
		public long delayedAlphaEndTime;
		public float startScale = 1.0f;
		public float endScale = 1.0f;
		public float startAlpha = 1.0f;
		public float endAlpha = 1.0f;
		
		public boolean easeOut;
	}
