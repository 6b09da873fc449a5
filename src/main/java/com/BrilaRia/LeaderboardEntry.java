/*
 * Holds one leaderboard row as display strings: rank, username, rating and record.
 */
package com.BrilaRia;

public class LeaderboardEntry {
	public String Rank;
	public String Username;
	public String Rating;
	public String Record;
	
	public LeaderboardEntry(String rank, String username, String rating, String record) {
		this.Rank = rank;
		this.Username = username;
		this.Rating = rating;
		this.Record = record;
	}
}
