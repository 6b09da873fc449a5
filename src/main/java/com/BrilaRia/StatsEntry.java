/*
 * Holds one rated game's row for the stats list and graph, with the date and rating display
 * strings built once in the constructor.
 */
package com.BrilaRia;

import java.util.Date;

public class StatsEntry 
{
    public int GameID;
    public Date Date;
    public String DateString;
    public String Opponent;
    public String Result;
    public int Rating;
    public String RatingString;

    public StatsEntry(int GameID, Date Date, String Opponent, String Result, int Rating)
    {
        this.GameID = GameID;
        this.Date = Date;
        // getYear counts from 1900 and getMonth from zero, hence the offsets; parts are not
        // zero-padded, so month 3, day 5 ends in "/3/5".
        this.DateString = String.format("%s/%s/%s", 1900 + Date.getYear(), Date.getMonth() + 1, Date.getDate());
        this.Opponent = Opponent;
        this.Result = Result;
        this.Rating = Rating;
        RatingString = String.format("%s", Rating);
    }

    public String toString()
    {
        // Fields are joined with "@" plus a trailing "@", and the date is written as epoch
        // milliseconds rather than DateString.
        return GameID + "@" + Date.getTime() + "@" + Opponent + "@" + Result + "@" + RatingString + "@";
    }
}
