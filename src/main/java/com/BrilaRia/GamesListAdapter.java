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
	 * Expiry is counted from the last move: 5 days for ranked games, 30 for unranked.
	 */
	public int RANKED_DAYS_TO_EXPIRE = 5;
	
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
	        // The recycled convertView is reused when given, so every field below must be set on
	        // each call.
	        view = vi.inflate(R.layout.gamerow, null);
	    }
	    Game g = games.get(position);
	    if (g != null) 
	    {
	    	ImageView topText1 = (ImageView) view.findViewById(R.id.gamerowTileImageView);
	        TextView topText2 = (TextView) view.findViewById(R.id.toptext);
	        TextView bottomText = (TextView) view.findViewById(R.id.bottomtext);
	        TextView bottomTextRed = (TextView) view.findViewById(R.id.bottomtextred);
	        TextView topText3 = (TextView)view.findViewById(R.id.rankedtext);
	        View w = view.findViewById(R.id.gamerowchatindicator);
	        if(topText1 != null)
	        {
	        	String name = g.GetOpponentName();
	        	// A null or empty name shows the blank tile. A first character outside a–z sets no
	        	// image, so the view keeps the image it already had.
	        	if(name != null && name.length() != 0)
	        	{
	        		String f = name.substring(0,1);
	        		if(f.equalsIgnoreCase("a"))
	        		{
	        			topText1.setImageResource(R.drawable.tilea);
	        		}
	        		else if(f.equalsIgnoreCase("b"))
	        		{
	        			topText1.setImageResource(R.drawable.tileb);
	        		}
	        		else if(f.equalsIgnoreCase("c"))
	        		{
	        			topText1.setImageResource(R.drawable.tilec);
	        		}
	        		else if(f.equalsIgnoreCase("d"))
	        		{
	        			topText1.setImageResource(R.drawable.tiled);
	        		}
	        		else if(f.equalsIgnoreCase("e"))
	        		{
	        			topText1.setImageResource(R.drawable.tilee);
	        		}
	        		else if(f.equalsIgnoreCase("f"))
	        		{
	        			topText1.setImageResource(R.drawable.tilef);
	        		}
	        		else if(f.equalsIgnoreCase("g"))
	        		{
	        			topText1.setImageResource(R.drawable.tileg);
	        		}
	        		else if(f.equalsIgnoreCase("h"))
	        		{
	        			topText1.setImageResource(R.drawable.tileh);
	        		}
	        		else if(f.equalsIgnoreCase("i"))
	        		{
	        			topText1.setImageResource(R.drawable.tilei);
	        		}
	        		else if(f.equalsIgnoreCase("j"))
	        		{
	        			topText1.setImageResource(R.drawable.tilej);
	        		}
	        		else if(f.equalsIgnoreCase("k"))
	        		{
	        			topText1.setImageResource(R.drawable.tilek);
	        		}
	        		else if(f.equalsIgnoreCase("l"))
	        		{
	        			topText1.setImageResource(R.drawable.tilel);
	        		}
	        		else if(f.equalsIgnoreCase("m"))
	        		{
	        			topText1.setImageResource(R.drawable.tilem);
	        		}
	        		else if(f.equalsIgnoreCase("n"))
	        		{
	        			topText1.setImageResource(R.drawable.tilen);
	        		}
	        		else if(f.equalsIgnoreCase("o"))
	        		{
	        			topText1.setImageResource(R.drawable.tileo);
	        		}
	        		else if(f.equalsIgnoreCase("p"))
	        		{
	        			topText1.setImageResource(R.drawable.tilep);
	        		}
	        		else if(f.equalsIgnoreCase("q"))
	        		{
	        			topText1.setImageResource(R.drawable.tileq);
	        		}
	        		else if(f.equalsIgnoreCase("r"))
	        		{
	        			topText1.setImageResource(R.drawable.tiler);
	        		}
	        		else if(f.equalsIgnoreCase("s"))
	        		{
	        			topText1.setImageResource(R.drawable.tiles);
	        		}
	        		else if(f.equalsIgnoreCase("t"))
	        		{
	        			topText1.setImageResource(R.drawable.tilet);
	        		}
	        		else if(f.equalsIgnoreCase("u"))
	        		{
	        			topText1.setImageResource(R.drawable.tileu);
	        		}
	        		else if(f.equalsIgnoreCase("v"))
	        		{
	        			topText1.setImageResource(R.drawable.tilev);
	        		}
	        		else if(f.equalsIgnoreCase("w"))
	        		{
	        			topText1.setImageResource(R.drawable.tilew);
	        		}
	        		else if(f.equalsIgnoreCase("x"))
	        		{
	        			topText1.setImageResource(R.drawable.tilex);
	        		}
	        		else if(f.equalsIgnoreCase("y"))
	        		{
	        			topText1.setImageResource(R.drawable.tiley);
	        		}
	        		else if(f.equalsIgnoreCase("z"))
	        		{
	        			topText1.setImageResource(R.drawable.tilez);
	        		}
	        		else topText1.setImageResource(R.drawable.tile_);
	        	}
	        	else
	        	{
	        		topText1.setImageResource(R.drawable.tile_);
	        	}
	        }
	        if(topText2 != null)
	        {
	        	if(g.GameOver)
	        	{
	        		Move m = g.GetLastMove();
	        		if(g.Rejected)topText2.setText("Rejected challenge");
	        		else if(m != null && m.Resign)
	        		{
	        			// The player won if the resigning move was made by the opponent's colour.
	        			// For example, a last move by black while the player is white means black
	        			// resigned.
	        			if(m.IsBlack == g.PlayerIsWhite)
	        			{
	        				topText2.setText("You beat " + g.GetOpponentName());
	        			}
	        			else
	        			{
	        				topText2.setText("You lost to " + g.GetOpponentName());
	        			}
	        		}
	        		else if(g.WhiteScore > g.BlackScore)
	        		{
	        			if(g.GameType_2 == GameType.Local)topText2.setText("Player1 won!");
	        			else if(g.PlayerIsWhite == false)
	        			{
	        				topText2.setText("You lost to " + g.GetOpponentName());
	        			}
	        			else topText2.setText("You beat " + g.GetOpponentName());
	        		}
	        		else if(g.WhiteScore == g.BlackScore)topText2.setText("Draw with " + g.GetOpponentName());
	        		else
	        		{
	        			if(g.GameType_2 == GameType.Local)topText2.setText("Player2 won!");
	        			else if(g.PlayerIsWhite == false)topText2.setText("You beat " + g.GetOpponentName());
	        			else topText2.setText("You lost to " + g.GetOpponentName());
	        		}
	        	}
	        	else
	        	{
	        		if(g.GameType_2 == GameType.Local)
	        		{
		        		//Local game.
	        			if(g.IsWhiteMove())topText2.setText("Player1's move...");
	        			else topText2.setText("Player2's move...");
	        		}
	        		else 
	        		{
	        			//Online game.
	        			if(g.PlayerIsWhite)
	        			{
	        				// "null" is checked because toString writes a null name as the text
	        				// "null", which reloads as that string.
	        				if(g.AllMoves.size() == 0)topText2.setText("Make your first move...");
	        				else if(g.BlackPlayer == null || (g.BlackPlayer != null && (g.BlackPlayer.equals("null") || g.BlackPlayer.length() == 0)))topText2.setText("Finding an opponent...");
	        				else
	        				{
	        					topText2.setText("vs. " + g.BlackPlayer);
	        				}
	        			}
	        			else
	        			{
	        				topText2.setText("vs. " + g.WhitePlayer);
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
	        		// Date's getYear counts from 1900 and getMonth from 0, so month 0 shows as 1.
	        		bottomText.setText("on " + (g.LastMoveDate.getYear()+1900) + "/" + (g.LastMoveDate.getMonth()+1) + "/" + g.LastMoveDate.getDate());
	        	}
	        	else
	        	{
	        		Time now = new Time();

	        		//Text that shows the last move time
	        		now.setToNow();
	        		now.switchTimezone("GMT");
	        		Time xtime = new Time();
	        		xtime.switchTimezone("GMT");
	        		// Fields are read from Date in the default zone and placed into a GMT Time.
	        		// Time.set also takes a zero-based month, so no +1 is added here.
	        		xtime.set(g.LastMoveDate.getSeconds(),g.LastMoveDate.getMinutes(),g.LastMoveDate.getHours(),g.LastMoveDate.getDate(),g.LastMoveDate.getMonth(),(g.LastMoveDate.getYear()+1900));
	        		// These are elapsed seconds, then minutes, hours and days, truncated at each
	        		// step. For example, 90000 s gives 1500 min, 25 h and 1 day.
	        		long val = (now.toMillis(false) - xtime.toMillis(false))/1000;
	        		long val2 = val/60;
	        		long val3 =	val2/60;
	        		long val4 = val3/24;

	        		Time expireTime = new Time();
	        		expireTime.switchTimezone("GMT");
	        		expireTime.set(xtime);
	        		// Days are added as hours, and normalize rolls the overflow into days and
	        		// months. For example, 5 ranked days add 120 hours.
	        		if(g.IsRanked)expireTime.hour += RANKED_DAYS_TO_EXPIRE*24;
	        		else expireTime.hour += UNRANKED_DAYS_TO_EXPIRE*24;
	        		expireTime.normalize(true);
	        		long val5 = (expireTime.toMillis(false) - now.toMillis(false))/1000;
	        		long val6 = val5/60;
	        		long val7 = val6/60;
	        		// Only online games get the red warning, shown within 24 hours of expiry.
	        		// After expiry the counts go negative, so val6 < 2 shows "about to expire".
	        		if(val7 < 24 && g.GameType_2 == GameType.Online)
	        		{
	        			bottomText.setVisibility(View.INVISIBLE);
	        			bottomTextRed.setVisibility(View.VISIBLE);
	        			if(val6 < 2)bottomTextRed.setText("Game is about to expire!");
	        			else if(val7 < 1)bottomTextRed.setText("Game will expire in " + val6 + " minutes!");
	        			else bottomTextRed.setText("Game will expire in " + val7 + " hours!");
	        		}
	        		else
	        		{
	        			bottomText.setVisibility(View.VISIBLE);
	        			bottomTextRed.setVisibility(View.INVISIBLE);
	        			
	        			if(val4 > 0)
	        			{
	        				if(val4==1)bottomText.setText("Last moved " + val4 + " day ago");
	        				else bottomText.setText("Last moved " + val4 + " days ago");
	        			}
	        			else if(val3 > 0)
	        			{
	        				if(val3==1)bottomText.setText("Last moved " + val3 + " hour ago");
	        				else bottomText.setText("Last moved " + val3 + " hours ago");
	        			}
	        			else if(val2 > 0)
	        			{
	        				if(val2==1)bottomText.setText("Last moved " + val2 + " minute ago");
	        				else bottomText.setText("Last moved " + val2 + " minutes ago");
	        			}
	        			else
	        			{
	        				// Anything up to 15 seconds, including a last move slightly in the
	        				// future, shows "just played...".
	        				if(val>15)
	        				{
	        					if(val==1)bottomText.setText("Last moved " + val + " second ago");
	        					else bottomText.setText("Last moved " + val + " seconds ago");
	        				}
	        				else bottomText.setText("just played...");
	        			}
		        	}
	        	}
	        }
	        
	        if(topText3 != null)
	        {
	        	if(g.IsRanked == false)topText3.setText("(Unrated)");
	        	else topText3.setText("");
	        }

	        if(w != null)
	        {
	        	// With no messages, -1 < -1 is false, so the indicator stays hidden.
	        	if(g.LastMessageViewedIndex < (g.Messages.size()-1))
	        	{
	        		w.setVisibility(View.VISIBLE);
	        	}
	        	else
	        	{
	        		w.setVisibility(View.GONE);
	        	}
	        }
	    }
	    return view;
	}
}
