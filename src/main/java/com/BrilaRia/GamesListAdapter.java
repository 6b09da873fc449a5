/*
 * Fills each row of a game list: a tile icon taken from the opponent's first letter, a status
 * line, a time line, an "(Unrated)" label and a chat indicator. Rows are recycled: a passed-in
 * view is reused and only inflated from gamerow when there is none. The bottom line shows either
 * how long ago the last move was, or a red expiry warning for online games. Expiry is the last
 * move time plus the ranked or unranked day count below.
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

/**
 * The list adapter for displaying games in a list.
 * 
 *
 */
public class GamesListAdapter extends ArrayAdapter<Game> {

	//Days after the last move before a game expires.
	public int UNRANKED_DAYS_TO_EXPIRE = 30;
	/**
	 * Added to the last move time as hours (days × 24). Ranked gives 120 hours, unranked 720.
	 */
	public int RANKED_DAYS_TO_EXPIRE = 5;
	
	/**
	 * The same list handed to ArrayAdapter, so getView reads the rows the adapter counts.
	 */
	private ArrayList<Game> games;
	public GamesListAdapter(Context context, int textViewResourceId,
			ArrayList<Game> games) 
	{
		super(context, textViewResourceId, games);
		this.games = games;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) 
	{
	    View view = convertView;
	    if (view == null) 
	    {
	        String inflater = Context.LAYOUT_INFLATER_SERVICE;
	        LayoutInflater vi;
	        vi = (LayoutInflater)getContext().getSystemService(inflater);
	        view = vi.inflate(R.layout.gamerow, null);
	    }
	    Game g = games.get(position);
	    if (g != null) 
	    {
	    	ImageView iconImage = (ImageView) view.findViewById(R.id.gamerowTileImageView);
	        TextView topText = (TextView) view.findViewById(R.id.toptext);
	        TextView bottomText = (TextView) view.findViewById(R.id.bottomtext);
	        TextView bottomTextRed = (TextView) view.findViewById(R.id.bottomtextred);
	        TextView rankedText = (TextView)view.findViewById(R.id.rankedtext);
	        View chatIndicator = view.findViewById(R.id.gamerowchatindicator);
	        if(iconImage != null)
	        {
	        	// The icon comes from the first letter, ignoring case. "bob" gives tileb; a digit,
	        	// a symbol, or a null or empty name gives tile_.
	        	String name = g.GetOpponentName();
	        	if(name != null && name.length() != 0)
	        	{
	        		String f = name.substring(0,1);
	        		if(f.equalsIgnoreCase("a"))
	        		{
	        			iconImage.setImageResource(R.drawable.tilea);
	        		}
	        		else if(f.equalsIgnoreCase("b"))
	        		{
	        			iconImage.setImageResource(R.drawable.tileb);
	        		}
	        		else if(f.equalsIgnoreCase("c"))
	        		{
	        			iconImage.setImageResource(R.drawable.tilec);
	        		}
	        		else if(f.equalsIgnoreCase("d"))
	        		{
	        			iconImage.setImageResource(R.drawable.tiled);
	        		}
	        		else if(f.equalsIgnoreCase("e"))
	        		{
	        			iconImage.setImageResource(R.drawable.tilee);
	        		}
	        		else if(f.equalsIgnoreCase("f"))
	        		{
	        			iconImage.setImageResource(R.drawable.tilef);
	        		}
	        		else if(f.equalsIgnoreCase("g"))
	        		{
	        			iconImage.setImageResource(R.drawable.tileg);
	        		}
	        		else if(f.equalsIgnoreCase("h"))
	        		{
	        			iconImage.setImageResource(R.drawable.tileh);
	        		}
	        		else if(f.equalsIgnoreCase("i"))
	        		{
	        			iconImage.setImageResource(R.drawable.tilei);
	        		}
	        		else if(f.equalsIgnoreCase("j"))
	        		{
	        			iconImage.setImageResource(R.drawable.tilej);
	        		}
	        		else if(f.equalsIgnoreCase("k"))
	        		{
	        			iconImage.setImageResource(R.drawable.tilek);
	        		}
	        		else if(f.equalsIgnoreCase("l"))
	        		{
	        			iconImage.setImageResource(R.drawable.tilel);
	        		}
	        		else if(f.equalsIgnoreCase("m"))
	        		{
	        			iconImage.setImageResource(R.drawable.tilem);
	        		}
	        		else if(f.equalsIgnoreCase("n"))
	        		{
	        			iconImage.setImageResource(R.drawable.tilen);
	        		}
	        		else if(f.equalsIgnoreCase("o"))
	        		{
	        			iconImage.setImageResource(R.drawable.tileo);
	        		}
	        		else if(f.equalsIgnoreCase("p"))
	        		{
	        			iconImage.setImageResource(R.drawable.tilep);
	        		}
	        		else if(f.equalsIgnoreCase("q"))
	        		{
	        			iconImage.setImageResource(R.drawable.tileq);
	        		}
	        		else if(f.equalsIgnoreCase("r"))
	        		{
	        			iconImage.setImageResource(R.drawable.tiler);
	        		}
	        		else if(f.equalsIgnoreCase("s"))
	        		{
	        			iconImage.setImageResource(R.drawable.tiles);
	        		}
	        		else if(f.equalsIgnoreCase("t"))
	        		{
	        			iconImage.setImageResource(R.drawable.tilet);
	        		}
	        		else if(f.equalsIgnoreCase("u"))
	        		{
	        			iconImage.setImageResource(R.drawable.tileu);
	        		}
	        		else if(f.equalsIgnoreCase("v"))
	        		{
	        			iconImage.setImageResource(R.drawable.tilev);
	        		}
	        		else if(f.equalsIgnoreCase("w"))
	        		{
	        			iconImage.setImageResource(R.drawable.tilew);
	        		}
	        		else if(f.equalsIgnoreCase("x"))
	        		{
	        			iconImage.setImageResource(R.drawable.tilex);
	        		}
	        		else if(f.equalsIgnoreCase("y"))
	        		{
	        			iconImage.setImageResource(R.drawable.tiley);
	        		}
	        		else if(f.equalsIgnoreCase("z"))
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
	        if(topText != null)
	        {
	        	// Checks run in order: rejection, then a resignation as the last move, then the
	        	// score comparison, where equal scores are a draw.
	        	if(g.GameOver)
	        	{
	        		Move m = g.GetLastMove();
	        		if(g.Rejected)topText.setText("Rejected challenge");
	        		else if(m != null && m.Resign)
	        		{
	        			// The player wins when the resigner is on the other side. A white player
	        			// with a black resignation gives true == true, so "You beat".
	        			if(m.IsBlack == g.PlayerIsWhite)
	        			{
	        				topText.setText("You beat " + g.GetOpponentName());
	        			}
	        			else
	        			{
	        				topText.setText("You lost to " + g.GetOpponentName());
	        			}
	        		}
	        		else if(g.WhiteScore > g.BlackScore)
	        		{
	        			// Local games show seat names rather than player names, because both seats
	        			// are on one device.
	        			if(g.Type == GameType.Local)topText.setText("Player1 won!");
	        			else if(g.PlayerIsWhite == false)
	        			{
	        				topText.setText("You lost to " + g.GetOpponentName());
	        			}
	        			else topText.setText("You beat " + g.GetOpponentName());
	        		}
	        		else if(g.WhiteScore == g.BlackScore)topText.setText("Draw with " + g.GetOpponentName());
	        		else
	        		{
	        			if(g.Type == GameType.Local)topText.setText("Player2 won!");
	        			else if(g.PlayerIsWhite == false)topText.setText("You beat " + g.GetOpponentName());
	        			else topText.setText("You lost to " + g.GetOpponentName());
	        		}
	        	}
	        	else
	        	{
	        		if(g.Type == GameType.Local)
	        		{
		        		//Local game.
	        			if(g.IsWhiteMove())topText.setText("Player1's move...");
	        			else topText.setText("Player2's move...");
	        		}
	        		else 
	        		{
	        			//Online game.
	        			if(g.PlayerIsWhite)
	        			{
	        				// A white player with no moves is asked to move first. After that, the
	        				// opponent is treated as missing if BlackPlayer is null, empty or the
	        				// text "null", which is what toString writes for a null name.
	        				if(g.AllMoves.size() == 0)topText.setText("Make your first move...");
	        				else if(g.BlackPlayer == null || (g.BlackPlayer != null && (g.BlackPlayer.equals("null") || g.BlackPlayer.length() == 0)))topText.setText("Finding an opponent...");
	        				else
	        				{
	        					topText.setText("vs. " + g.BlackPlayer);
	        				}
	        			}
	        			else
	        			{
	        				// A black player always has a white opponent, so the name is shown
	        				// directly.
	        				topText.setText("vs. " + g.WhitePlayer);
	        			}
	        		}
	        	}
	        }
	        if(bottomText != null)
	        {
	        	if(g.GameOver)
	        	{
	        		bottomText.setVisibility(View.VISIBLE);
	        		bottomTextRed.setVisibility(View.INVISIBLE);
	        		// Date counts years from 1900 and months from 0, so both are shifted before
	        		// display.
	        		bottomText.setText("on " + (g.LastMoveDate.getYear()+1900) + "/" + (g.LastMoveDate.getMonth()+1) + "/" + g.LastMoveDate.getDate());
	        	}
	        	else
	        	{
	        		Time now = new Time();

	        		//Text that shows the last move time
	        		now.setToNow();
	        		// The last move time is copied field by field into a Time marked GMT. Both
	        		// times then go through toMillis to give an elapsed count.
	        		now.switchTimezone("GMT");
	        		Time xtime = new Time();
	        		xtime.switchTimezone("GMT");
	        		xtime.set(g.LastMoveDate.getSeconds(),g.LastMoveDate.getMinutes(),g.LastMoveDate.getHours(),g.LastMoveDate.getDate(),g.LastMoveDate.getMonth(),(g.LastMoveDate.getYear()+1900));
	        		// Each unit is truncated from the one before it. For example, 90000 seconds
	        		// gives 1500 minutes, then 25 hours, then 1 day.
	        		long secondsAgo = (now.toMillis(false) - xtime.toMillis(false))/1000;
	        		long minutesAgo = secondsAgo/60;
	        		long hoursAgo =	minutesAgo/60;
	        		long daysAgo = hoursAgo/24;

	        		Time expireTime = new Time();
	        		expireTime.switchTimezone("GMT");
	        		// Starts from the last move time; the expiry span is then added to its hour
	        		// field.
	        		expireTime.set(xtime);
	        		if(g.IsRanked)expireTime.hour += RANKED_DAYS_TO_EXPIRE*24;
	        		else expireTime.hour += UNRANKED_DAYS_TO_EXPIRE*24;
	        		// normalize rolls the extra hours into days and months, so adding 120 hours
	        		// lands five days later.
	        		expireTime.normalize(true);
	        		// Counts down from expiry; each unit is truncated toward zero.
	        		long secondsToExpire = (expireTime.toMillis(false) - now.toMillis(false))/1000;
	        		long minutesToExpire = secondsToExpire/60;
	        		long hoursToExpire = minutesToExpire/60;
	        		// Only online games get the red warning, shown within 24 hours of expiry.
	        		// After expiry the counts go negative, so minutesToExpire < 2 shows "about to expire".
	        		if(hoursToExpire < 24 && g.Type == GameType.Online)
	        		{
	        			bottomText.setVisibility(View.INVISIBLE);
	        			bottomTextRed.setVisibility(View.VISIBLE);
	        			// The minutes test comes first, so 1 minute or less left shows the generic
	        			// warning. For example, 150 minutes left gives hoursToExpire 2, so "2
	        			// hours".
	        			if(minutesToExpire < 2)bottomTextRed.setText("Game is about to expire!");
	        			else if(hoursToExpire < 1)bottomTextRed.setText("Game will expire in " + minutesToExpire + " minutes!");
	        			else bottomTextRed.setText("Game will expire in " + hoursToExpire + " hours!");
	        		}
	        		else
	        		{
	        			bottomText.setVisibility(View.VISIBLE);
	        			bottomTextRed.setVisibility(View.INVISIBLE);
	        			
	        			// Only the largest nonzero unit is shown, truncated. For example, 125
	        			// minutes ago gives hoursAgo 2, so "2 hours ago".
	        			if(daysAgo > 0)
	        			{
	        				if(daysAgo==1)bottomText.setText("Last moved " + daysAgo + " day ago");
	        				else bottomText.setText("Last moved " + daysAgo + " days ago");
	        			}
	        			else if(hoursAgo > 0)
	        			{
	        				if(hoursAgo==1)bottomText.setText("Last moved " + hoursAgo + " hour ago");
	        				else bottomText.setText("Last moved " + hoursAgo + " hours ago");
	        			}
	        			else if(minutesAgo > 0)
	        			{
	        				if(minutesAgo==1)bottomText.setText("Last moved " + minutesAgo + " minute ago");
	        				else bottomText.setText("Last moved " + minutesAgo + " minutes ago");
	        			}
	        			else
	        			{
	        				// 16 to 59 seconds shows a count; 15 seconds or fewer shows "just
	        				// played...".
	        				if(secondsAgo>15)
	        				{
	        					if(secondsAgo==1)bottomText.setText("Last moved " + secondsAgo + " second ago");
	        					else bottomText.setText("Last moved " + secondsAgo + " seconds ago");
	        				}
	        				else bottomText.setText("just played...");
	        			}
		        	}
	        	}
	        }
	        
	        if(rankedText != null)
	        {
	        	// Ranked rows set empty text so a recycled row does not keep an old "(Unrated)".
	        	if(g.IsRanked == false)rankedText.setText("(Unrated)");
	        	else rankedText.setText("");
	        }

	        if(chatIndicator != null)
	        {
	        	// Visible when a message after the last viewed one exists. For example, 3 messages
	        	// with index 1 gives 1 < 2, so visible. With no messages and index -1, -1 < -1 is
	        	// false, so hidden.
	        	if(g.LastMessageViewedIndex < (g.Messages.size()-1))
	        	{
	        		chatIndicator.setVisibility(View.VISIBLE);
	        	}
	        	else
	        	{
	        		chatIndicator.setVisibility(View.GONE);
	        	}
	        }
	    }
	    return view;
	}
}
