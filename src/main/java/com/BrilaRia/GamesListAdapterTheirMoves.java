/*
 * Builds each row of a list of games from a shared ArrayList<Game>, inflating or reusing the
 * gamerowtheirmove layout and filling it from the Game at the given position. One tile icon
 * follows the opponent's first letter. The top line gives either the final result or whose turn it
 * is and against whom. The bottom area shows a date, an elapsed-time phrase, or a red expiry
 * warning in a second text view. The warning is worked out from the last move time plus
 * RANKED_DAYS_TO_EXPIRE or UNRANKED_DAYS_TO_EXPIRE, which are read on every bind.
 */
package com.BrilaRia;

import android.content.Context;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class GamesListAdapterTheirMoves extends ArrayAdapter<Game> {

	/**
	 * Both limits are counted in days, are public and mutable, and getView multiplies the chosen
	 * one by 24 before adding it to the hour field of the last-move time.
	 */
	public int UNRANKED_DAYS_TO_EXPIRE = 30; // used to show a warning if the opponent is about to run out of time
	public int RANKED_DAYS_TO_EXPIRE = 5; // used to show a warning if the opponent is about to run out of time

	/**
	 * Same list given to the superclass; getView reads it directly by position.
	 */
	private ArrayList<Game> games;
	
	public GamesListAdapterTheirMoves(Context context, int textViewResourceId,
			ArrayList<Game> objects) {
		super(context, textViewResourceId, objects);
		this.games = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.gamerowtheirmove, null);
		}
		Game g = games.get(position);
		if (g != null) {
			ImageView iconImage = (ImageView) v.findViewById(R.id.gamerowTileImageView);
			TextView topText = (TextView) v.findViewById(R.id.toptext);
			TextView bottomText = (TextView) v.findViewById(R.id.bottomtext);
			TextView bottomTextRed = (TextView) v.findViewById(R.id.bottomtextred);
			TextView rankedText = (TextView) v.findViewById(R.id.rankedtext);
			View chatIndicator = v.findViewById(R.id.gamerowchatindicator);
			if (iconImage != null) {
				String opponentName = g.GetOpponentName();
				// This is the same mapping as the finished list: the first character, compared
				// case-insensitively, picks tilea to tilez. Any other character, or a null or
				// empty name, gives tile_.
				if (opponentName != null && opponentName.length() != 0) {
					String firstLetter = opponentName.substring(0, 1);
					if (firstLetter.equalsIgnoreCase("a"))
					{
						iconImage.setImageResource(R.drawable.tilea);
					}
					else if (firstLetter.equalsIgnoreCase("b"))
					{
						iconImage.setImageResource(R.drawable.tileb);
					}
					else if (firstLetter.equalsIgnoreCase("c"))
					{
						iconImage.setImageResource(R.drawable.tilec);
					}
					else if (firstLetter.equalsIgnoreCase("d"))
					{
						iconImage.setImageResource(R.drawable.tiled);
					}
					else if (firstLetter.equalsIgnoreCase("e"))
					{
						iconImage.setImageResource(R.drawable.tilee);
					}
					else if (firstLetter.equalsIgnoreCase("f"))
					{
						iconImage.setImageResource(R.drawable.tilef);
					}
					else if (firstLetter.equalsIgnoreCase("g"))
					{
						iconImage.setImageResource(R.drawable.tileg);
					}
					else if (firstLetter.equalsIgnoreCase("h"))
					{
						iconImage.setImageResource(R.drawable.tileh);
					}
					else if (firstLetter.equalsIgnoreCase("i"))
					{
						iconImage.setImageResource(R.drawable.tilei);
					}
					else if (firstLetter.equalsIgnoreCase("j"))
					{
						iconImage.setImageResource(R.drawable.tilej);
					}
					else if (firstLetter.equalsIgnoreCase("k"))
					{
						iconImage.setImageResource(R.drawable.tilek);
					}
					else if (firstLetter.equalsIgnoreCase("l"))
					{
						iconImage.setImageResource(R.drawable.tilel);
					}
					else if (firstLetter.equalsIgnoreCase("m"))
					{
						iconImage.setImageResource(R.drawable.tilem);
					}
					else if (firstLetter.equalsIgnoreCase("n"))
					{
						iconImage.setImageResource(R.drawable.tilen);
					}
					else if (firstLetter.equalsIgnoreCase("o"))
					{
						iconImage.setImageResource(R.drawable.tileo);
					}
					else if (firstLetter.equalsIgnoreCase("p"))
					{
						iconImage.setImageResource(R.drawable.tilep);
					}
					else if (firstLetter.equalsIgnoreCase("q"))
					{
						iconImage.setImageResource(R.drawable.tileq);
					}
					else if (firstLetter.equalsIgnoreCase("r"))
					{
						iconImage.setImageResource(R.drawable.tiler);
					}
					else if (firstLetter.equalsIgnoreCase("s"))
					{
						iconImage.setImageResource(R.drawable.tiles);
					}
					else if (firstLetter.equalsIgnoreCase("t"))
					{
						iconImage.setImageResource(R.drawable.tilet);
					}
					else if (firstLetter.equalsIgnoreCase("u"))
					{
						iconImage.setImageResource(R.drawable.tileu);
					}
					else if (firstLetter.equalsIgnoreCase("v"))
					{
						iconImage.setImageResource(R.drawable.tilev);
					}
					else if (firstLetter.equalsIgnoreCase("w"))
					{
						iconImage.setImageResource(R.drawable.tilew);
					}
					else if (firstLetter.equalsIgnoreCase("x"))
					{
						iconImage.setImageResource(R.drawable.tilex);
					}
					else if (firstLetter.equalsIgnoreCase("y"))
					{
						iconImage.setImageResource(R.drawable.tiley);
					}
					else if (firstLetter.equalsIgnoreCase("z"))
					{
						iconImage.setImageResource(R.drawable.tilez);
					}
					else iconImage.setImageResource(R.drawable.tile_);
				}
				else
				{
					iconImage.setImageResource(R.drawable.tile_);
				}
			}
			if (topText != null) {
				if (g.GameOver)
				{
					Move lastMove = g.GetLastMove();
					if (g.Rejected)
						topText.setText("Rejected challenge");
					else if (lastMove != null && lastMove.Resign)
					{
						// The resignation test is IsBlack == PlayerIsWhite for every game type
						// here, with no Player1/Player2 wording for local games.
						if (lastMove.IsBlack == g.PlayerIsWhite)
							topText.setText("You beat " + g.GetOpponentName());
						else
							topText.setText("You lost to " + g.GetOpponentName());
					}
					else if (g.WhiteScore > g.BlackScore)
					{
						if (g.Type == GameType.Local)
							topText.setText("Player1 won!");
						else if (!g.PlayerIsWhite)
							topText.setText("You lost to " + g.GetOpponentName());
						else
							topText.setText("You beat " + g.GetOpponentName());						
					}
					else if (g.WhiteScore == g.BlackScore)
						topText.setText("Draw with " + g.GetOpponentName());
					else
					{
						if (g.Type == GameType.Local)
							topText.setText("Player2 won!");
						else if (!g.PlayerIsWhite)
							topText.setText("You beat " + g.GetOpponentName());
						else
							topText.setText("You lost to " + g.GetOpponentName());
					}
				}
				else
				{
					// For unfinished games, local play only reports whose turn it is.
					if (g.Type == GameType.Local)
					{
						if (g.IsWhiteMove())
							topText.setText("White's move...");
						else
							topText.setText("Black's move...");
					}
					else if (g.PlayerIsWhite)
					{
						// A white player with no moves yet is prompted to start. The BlackPlayer
						// check treats null, the literal text "null" and an empty string alike as
						// no opponent yet.
						if (g.AllMoves.size() == 0)
							topText.setText("Make your first move...");
						else if ((g.BlackPlayer == null) || (g.BlackPlayer.equals("null") || (g.BlackPlayer.length() == 0)))
							topText.setText("Finding an opponent...");
						else
							topText.setText("vs. " + g.BlackPlayer);
					}
					else
					{
						// A black player's row names WhitePlayer directly, without the checks
						// applied to BlackPlayer.
						topText.setText("vs. " + g.WhitePlayer);
					}					
				}
			}
			if (bottomText != null) {
				if (g.GameOver)
				{
					// INVISIBLE rather than GONE keeps the hidden view's space in the layout. Both
					// views are reset here in case the reused row showed the warning.
					bottomText.setVisibility(View.VISIBLE);
					bottomTextRed.setVisibility(View.INVISIBLE);
					bottomText.setText("on " + (g.LastMoveDate.getYear() + 1900) + "/" + (g.LastMoveDate.getMonth() + 1) + "/" + g.LastMoveDate.getDate());
				}
				else
				{
					Time currentTime = new Time();
					currentTime.setToNow();
					currentTime.switchTimezone("GMT");
					
					Time compareToTime = new Time();
					compareToTime.switchTimezone("GMT");
					// LastMoveDate's fields are set as a GMT time here in the same way as in the
					// finished list.
					compareToTime.set(g.LastMoveDate.getSeconds(), g.LastMoveDate.getMinutes(), g.LastMoveDate.getHours(), g.LastMoveDate.getDate(), g.LastMoveDate.getMonth(), g.LastMoveDate.getYear() + 1900);
					long ms = currentTime.toMillis(false) - compareToTime.toMillis(false);
					long secondsAgo = ms / 1000;
					long minutesAgo = secondsAgo / 60;
					long hoursAgo = minutesAgo / 60;
					long daysAgo = hoursAgo / 24;
					Time expireTime = new Time();
					expireTime.switchTimezone("GMT");
					// expireTime starts as a copy of the last move time. Adding days times 24
					// overflows its hour field, and normalize(true) carries the excess into days,
					// months and years. A ranked game last moved at hour 10 gets hour 130, which
					// normalizes to hour 10 five days later.
					expireTime.set(compareToTime);
					if (g.IsRanked)
						expireTime.hour = expireTime.hour + RANKED_DAYS_TO_EXPIRE * 24;
					else
						expireTime.hour = expireTime.hour + UNRANKED_DAYS_TO_EXPIRE * 24;
					expireTime.normalize(true);
					// Time left until expiry, which turns negative once the deadline has passed.
					ms = expireTime.toMillis(false) - currentTime.toMillis(false);
					long secondsToExpire = ms / 1000;
					long minutesToExpire = secondsToExpire / 60;
					long hoursToExpire = minutesToExpire / 60;					
					// Under 24 hours left switches to the red warning. For example, a ranked game
					// last moved 116 hours ago has 120 - 116 = 4 hours left and reads "Game will
					// expire in 4 hours!". Under 2 minutes, or past the deadline, the row reads
					// "Game is about to expire!".
					if (hoursToExpire < 24)
					{
						bottomText.setVisibility(View.INVISIBLE);
						bottomTextRed.setVisibility(View.VISIBLE);
						if (minutesToExpire < 2)
							bottomTextRed.setText("Game is about to expire!");
						else if (hoursToExpire < 1)
							bottomTextRed.setText("Game will expire in " + minutesToExpire + " minutes!");
						else
							bottomTextRed.setText("Game will expire in " + hoursToExpire + " hours!");
					}
					else
					{
						// Otherwise the plain line shows elapsed time with the same largest-unit
						// rule and 15-second threshold as the finished list.
						bottomText.setVisibility(View.VISIBLE);
						bottomTextRed.setVisibility(View.INVISIBLE);						
						if (daysAgo > 0)
						{
							if (daysAgo == 1)
								bottomText.setText("Last moved " + daysAgo + " day ago");
							else
								bottomText.setText("Last moved " + daysAgo + " days ago");
						}
						else if (hoursAgo > 0)
						{
							if (hoursAgo == 1)
								bottomText.setText("Last moved " + hoursAgo + " hour ago");
							else
								bottomText.setText("Last moved " + hoursAgo + " hours ago");
						}
						else if (minutesAgo > 0)
						{
							if (minutesAgo == 1)
								bottomText.setText("Last moved " + minutesAgo + " minute ago");
							else
								bottomText.setText("Last moved " + minutesAgo + " minutes ago");
						}
						else if (secondsAgo > 15)
						{
							if (secondsAgo == 1)
								bottomText.setText("Last moved " + secondsAgo + " second ago");
							else
								bottomText.setText("Last moved " + secondsAgo + " seconds ago");
						}
						else
						{
							bottomText.setText("just played...");
						}						
					}
				}
			}
			if (rankedText != null)
			{
				// Rated games set an empty string, so a reused row does not keep "(Unrated)".
				if (!g.IsRanked)
					rankedText.setText("(Unrated)");
				else
					rankedText.setText("");
			}
			if (chatIndicator != null)
			{
				// The indicator shows when some message lies beyond LastMessageViewedIndex, the
				// same rule as the finished list.
				if (g.LastMessageViewedIndex < g.Messages.size() - 1)
				{
					chatIndicator.setVisibility(View.VISIBLE);
				}
				else
				{
					chatIndicator.setVisibility(View.GONE);
				}
			}
		}
		return v;
	}

}
