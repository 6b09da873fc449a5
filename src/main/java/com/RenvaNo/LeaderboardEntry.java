/*
 * Holds one leaderboard row's rank, username, rating and record as display strings.
 */
package com.RenvaNo;

public class LeaderboardEntry 
{
	public String Rank;
	public String Username;
	public String Rating;
	public String Record;
	
	public LeaderboardEntry(String rank, String username, String rating, String record)
	{
		Rank = rank;
		Username = username;
		Rating = rating;
		Record = record;
	}
}
