/*
 * Builds each row of a list of finished games from a shared ArrayList<Game>: getView reuses or
 * inflates the gamerowfinished layout, then fills it from the Game at the requested position. Two
 * tile icons get an image picked from the first letter of the opponent's name. The result then
 * decides the top line, which of the two icons stays visible, and whether the row's layout leans
 * left, right or to the centre. The bottom line shows the last move's calendar date for finished
 * games, or an elapsed-time phrase otherwise, and two small views mark unrated games and unread
 * chat.
 */
package com.BrilaRia;

import android.content.Context;
import android.text.format.Time;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class GamesListAdapterFinished extends ArrayAdapter<Game> {

	/**
	 * Holds the same list handed to the ArrayAdapter superclass; getView reads it directly by
	 * position rather than through getItem.
	 */
	private ArrayList<Game> games;
	
	/**
	 * textViewResourceId only goes to the superclass, because getView inflates its own row layout
	 * instead of relying on it.
	 */
	public GamesListAdapterFinished(Context context, int textViewResourceId,
			ArrayList<Game> objects) {
		super(context, textViewResourceId, objects);
		this.games = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflating with a null parent means the row root's layout parameters are not resolved
			// against the list.
			v = vi.inflate(R.layout.gamerowfinished, null);
		}
		Game g = games.get(position);
		if (g != null) {
			ImageView winImage = (ImageView) v.findViewById(R.id.winicon);
			ImageView loseImage = (ImageView) v.findViewById(R.id.loseicon);
			TextView topText = (TextView) v.findViewById(R.id.toptext);
			TextView bottomText = (TextView) v.findViewById(R.id.bottomtext);
			TextView rankedText = (TextView) v.findViewById(R.id.rankedtext);
			RelativeLayout rLayout = (RelativeLayout) v.findViewById(R.id.finishedgamerowlayout);
			View chatIndicator = v.findViewById(R.id.gamerowchatindicator);
			String opponentName = g.GetOpponentName();
			// Only the first character decides the tile, compared with equalsIgnoreCase, so "bob"
			// and "Bob" both give tileb. A digit or any other non-letter first character falls
			// through to tile_. Every branch gives both icons the same image; only their
			// visibility differs later.
			if (opponentName != null && opponentName.length() != 0) {
				String firstLetter = opponentName.substring(0, 1);
				if (firstLetter.equalsIgnoreCase("a"))
				{
					winImage.setImageResource(R.drawable.tilea);
					loseImage.setImageResource(R.drawable.tilea);
				}
				else if (firstLetter.equalsIgnoreCase("b"))
				{
					winImage.setImageResource(R.drawable.tileb);
					loseImage.setImageResource(R.drawable.tileb);
				}
				else if (firstLetter.equalsIgnoreCase("c"))
				{
					winImage.setImageResource(R.drawable.tilec);
					loseImage.setImageResource(R.drawable.tilec);
				}
				else if (firstLetter.equalsIgnoreCase("d"))
				{
					winImage.setImageResource(R.drawable.tiled);
					loseImage.setImageResource(R.drawable.tiled);
				}
				else if (firstLetter.equalsIgnoreCase("e"))
				{
					winImage.setImageResource(R.drawable.tilee);
					loseImage.setImageResource(R.drawable.tilee);
				}
				else if (firstLetter.equalsIgnoreCase("f"))
				{
					winImage.setImageResource(R.drawable.tilef);
					loseImage.setImageResource(R.drawable.tilef);
				}
				else if (firstLetter.equalsIgnoreCase("g"))
				{
					winImage.setImageResource(R.drawable.tileg);
					loseImage.setImageResource(R.drawable.tileg);
				}
				else if (firstLetter.equalsIgnoreCase("h"))
				{
					winImage.setImageResource(R.drawable.tileh);
					loseImage.setImageResource(R.drawable.tileh);
				}
				else if (firstLetter.equalsIgnoreCase("i"))
				{
					winImage.setImageResource(R.drawable.tilei);
					loseImage.setImageResource(R.drawable.tilei);
				}
				else if (firstLetter.equalsIgnoreCase("j"))
				{
					winImage.setImageResource(R.drawable.tilej);
					loseImage.setImageResource(R.drawable.tilej);
				}
				else if (firstLetter.equalsIgnoreCase("k"))
				{
					winImage.setImageResource(R.drawable.tilek);
					loseImage.setImageResource(R.drawable.tilek);
				}
				else if (firstLetter.equalsIgnoreCase("l"))
				{
					winImage.setImageResource(R.drawable.tilel);
					loseImage.setImageResource(R.drawable.tilel);
				}
				else if (firstLetter.equalsIgnoreCase("m"))
				{
					winImage.setImageResource(R.drawable.tilem);
					loseImage.setImageResource(R.drawable.tilem);
				}
				else if (firstLetter.equalsIgnoreCase("n"))
				{
					winImage.setImageResource(R.drawable.tilen);
					loseImage.setImageResource(R.drawable.tilen);
				}
				else if (firstLetter.equalsIgnoreCase("o"))
				{
					winImage.setImageResource(R.drawable.tileo);
					loseImage.setImageResource(R.drawable.tileo);
				}
				else if (firstLetter.equalsIgnoreCase("p"))
				{
					winImage.setImageResource(R.drawable.tilep);
					loseImage.setImageResource(R.drawable.tilep);
				}
				else if (firstLetter.equalsIgnoreCase("q"))
				{
					winImage.setImageResource(R.drawable.tileq);
					loseImage.setImageResource(R.drawable.tileq);
				}
				else if (firstLetter.equalsIgnoreCase("r"))
				{
					winImage.setImageResource(R.drawable.tiler);
					loseImage.setImageResource(R.drawable.tiler);
				}
				else if (firstLetter.equalsIgnoreCase("s"))
				{
					winImage.setImageResource(R.drawable.tiles);
					loseImage.setImageResource(R.drawable.tiles);
				}
				else if (firstLetter.equalsIgnoreCase("t"))
				{
					winImage.setImageResource(R.drawable.tilet);
					loseImage.setImageResource(R.drawable.tilet);
				}
				else if (firstLetter.equalsIgnoreCase("u"))
				{
					winImage.setImageResource(R.drawable.tileu);
					loseImage.setImageResource(R.drawable.tileu);
				}
				else if (firstLetter.equalsIgnoreCase("v"))
				{
					winImage.setImageResource(R.drawable.tilev);
					loseImage.setImageResource(R.drawable.tilev);
				}
				else if (firstLetter.equalsIgnoreCase("w"))
				{
					winImage.setImageResource(R.drawable.tilew);
					loseImage.setImageResource(R.drawable.tilew);
				}
				else if (firstLetter.equalsIgnoreCase("x"))
				{
					winImage.setImageResource(R.drawable.tilex);
					loseImage.setImageResource(R.drawable.tilex);
				}
				else if (firstLetter.equalsIgnoreCase("y"))
				{
					winImage.setImageResource(R.drawable.tiley);
					loseImage.setImageResource(R.drawable.tiley);
				}
				else if (firstLetter.equalsIgnoreCase("z"))
				{
					winImage.setImageResource(R.drawable.tilez);
					loseImage.setImageResource(R.drawable.tilez);
				}
				else
				{
					winImage.setImageResource(R.drawable.tile_);
					loseImage.setImageResource(R.drawable.tile_);
				}
			}
			else
			{
				// With a null or empty name, both icons get the blank tile.
				winImage.setImageResource(R.drawable.tile_);
				loseImage.setImageResource(R.drawable.tile_);
			}
			
			// The result line and icon visibility are set only when GameOver is true; for other
			// games these keep whatever the layout or the reused row held.
			if (topText != null) {
				if (g.GameOver)
				{
					Move lastMove = g.GetLastMove();
					// Precedence is a rejected challenge first, then a resignation on the last
					// move, and only then the score comparison, so a resigned game is judged by
					// who resigned even if that side led on points.
					if (g.Rejected)
					{
						topText.setText("Rejected challenge");
						winImage.setVisibility(View.GONE);
						loseImage.setVisibility(View.GONE);
						rLayout.setGravity(Gravity.CENTER);
					}
					else if (lastMove != null && lastMove.Resign)
					{
						// In a local game, a black last move that resigns gives "Player1 won!",
						// and a white one gives "Player2 won!".
						if (g.Type == GameType.Local)
						{
							if (lastMove.IsBlack)
							{
								topText.setText("Player1 won!");
								winImage.setVisibility(View.GONE);
								loseImage.setVisibility(View.VISIBLE);
								rLayout.setGravity(Gravity.LEFT);
							}
							else
							{
								topText.setText("Player2 won!");
								winImage.setVisibility(View.VISIBLE);
								loseImage.setVisibility(View.GONE);
								rLayout.setGravity(Gravity.RIGHT);
							}
						}
						else if (lastMove.IsBlack == g.PlayerIsWhite)
						{
							// IsBlack equal to PlayerIsWhite means the resigning move came from
							// the opponent's colour: a white player seeing black resign (true ==
							// true), or a black player seeing white resign (false == false).
							topText.setText("You beat " + g.GetOpponentName());
							winImage.setVisibility(View.VISIBLE);
							loseImage.setVisibility(View.GONE);
							rLayout.setGravity(Gravity.RIGHT);
						}
						else
						{ 
							topText.setText("You lost to " + g.GetOpponentName());
							winImage.setVisibility(View.GONE);
							loseImage.setVisibility(View.VISIBLE);
							rLayout.setGravity(Gravity.LEFT);
						}
					}
					else if (g.WhiteScore > g.BlackScore)
					{
						// White ahead on points: locally that is reported as Player1, and online
						// the viewer lost unless they play white.
						if (g.Type == GameType.Local)
						{
							topText.setText("Player1 won!");
							winImage.setVisibility(View.VISIBLE);
							loseImage.setVisibility(View.GONE);
							rLayout.setGravity(Gravity.RIGHT);
						}
						else if (!g.PlayerIsWhite)
						{
							topText.setText("You lost to " + g.GetOpponentName());
							winImage.setVisibility(View.GONE);
							loseImage.setVisibility(View.VISIBLE);
							rLayout.setGravity(Gravity.LEFT);
						}
						else
						{
							topText.setText("You beat " + g.GetOpponentName());
							winImage.setVisibility(View.VISIBLE);
							loseImage.setVisibility(View.GONE);
							rLayout.setGravity(Gravity.RIGHT);
						}	
					}
					else if (g.WhiteScore == g.BlackScore)
					{
						// Equal scores hide both icons and centre the row, the same look as a
						// rejected challenge.
						topText.setText("Draw with " + g.GetOpponentName());
						winImage.setVisibility(View.GONE);
						loseImage.setVisibility(View.GONE);
						rLayout.setGravity(Gravity.CENTER);
					}
					else
					{
						// Black ahead on points: locally Player2 won, and online a viewer playing
						// black won.
						if (g.Type == GameType.Local)
						{
							topText.setText("Player2 won!");
							winImage.setVisibility(View.VISIBLE);
							loseImage.setVisibility(View.GONE);
							rLayout.setGravity(Gravity.RIGHT);
						}
						else if (!g.PlayerIsWhite)
						{
							topText.setText("You beat " + g.GetOpponentName());
							winImage.setVisibility(View.VISIBLE);
							loseImage.setVisibility(View.GONE);
							rLayout.setGravity(Gravity.RIGHT);
						}
						else
						{
							topText.setText("You lost to " + g.GetOpponentName());
							winImage.setVisibility(View.GONE);
							loseImage.setVisibility(View.VISIBLE);
							rLayout.setGravity(Gravity.LEFT);
						}
					}					
				}
			}
			if (bottomText != null) {
				// The current instant is switched into GMT fields so both times below are compared
				// as GMT values.
				Time currentTime = new Time();
				currentTime.setToNow();
				currentTime.switchTimezone("GMT");
				
				Time compareToTime = new Time();
				compareToTime.switchTimezone("GMT");
				// The calendar fields of LastMoveDate come from Date's deprecated getters, with
				// the year counted from 1900 and the month from 0, and are set as a GMT time.
				// Time.set also takes a 0-based month, so only the year needs the +1900.
				compareToTime.set(g.LastMoveDate.getSeconds(), g.LastMoveDate.getMinutes(), g.LastMoveDate.getHours(), g.LastMoveDate.getDate(), g.LastMoveDate.getMonth(), g.LastMoveDate.getYear() + 1900);
				// Each unit below truncates the one before. For example, ms = 90,061,000 gives
				// 90,061 s, 1,501 min, 25 h and 1 day, so the row reads "Last moved 1 day ago". A
				// negative difference also truncates toward zero and ends in "just played...".
				long ms = currentTime.toMillis(false) - compareToTime.toMillis(false);
				long secondsAgo = ms / 1000;
				long minutesAgo = secondsAgo / 60;
				long hoursAgo = minutesAgo / 60;
				long daysAgo = hoursAgo / 24;
				
				if (g.GameOver)
				{
					// The date is shown as year/month/day, with the month shifted to 1-based and
					// no zero padding.
					bottomText.setText("on " + (g.LastMoveDate.getYear() + 1900) + "/" + (g.LastMoveDate.getMonth() + 1) + "/" + g.LastMoveDate.getDate());
				}
				else if (daysAgo > 0)
				{
					// The largest nonzero unit is shown, with singular wording when it is exactly
					// 1.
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
					// Reached when the difference is 15 seconds or less, including zero or
					// negative values.
					bottomText.setText("just played...");
				}
			}
			// Rated games set an empty string, so a reused row does not keep "(Unrated)".
			if (rankedText != null)
			{
				if (!g.IsRanked)
					rankedText.setText("(Unrated)");
				else
					rankedText.setText("");
			}
			if (chatIndicator != null)
			{
				// Shown when a message exists past the last viewed index. For example, 3 messages
				// and LastMessageViewedIndex 1 give 1 < 2, so it is visible. With no messages the
				// bound is -1, so an index of -1 hides it.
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
