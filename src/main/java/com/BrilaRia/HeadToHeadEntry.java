/*
 * Holds one game of the head-to-head history against a single opponent.
 */
package com.BrilaRia;

import java.util.Date;

public class HeadToHeadEntry 
{
	public Date GameDate;
	public int UserScore;
	public int OpponentScore;
	public String Result;
	public float AvgPointDiff;
}
