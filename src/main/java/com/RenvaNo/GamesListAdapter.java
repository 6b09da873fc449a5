/*
 * Supplies the rows of an Android list of games. getView reuses a recycled row or inflates
 * R.layout.gamerow, then fills it from the Game at that position. The opponent's first letter
 * picks a tile picture, and the top line states the result or whose turn it is. The bottom line
 * shows the finishing date, a relative "last moved" time, or a red expiry warning once less than a
 * day remains. Expiry is counted from the last move, and ranked games use the shorter day count.
 * Because rows are recycled, each of the row's views is set again for every game.
 */
package com.RenvaNo;

import android.content.Context;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class GamesListAdapter extends ArrayAdapter<Game> {

	/**
	 * Same list reference that is given to the superclass; getView reads each row's Game from it
	 * by position.
	 */
	private ArrayList<Game> games;
	
	/**
	 * Days after the last move before a game expires: 30 for unranked and 5 for ranked. These are
	 * public and non-final and are read on every getView call, so a new value affects the next row
	 * drawn.
	 */
	public int UNRANKED_DAYS_TO_EXPIRE = 30;
	public int RANKED_DAYS_TO_EXPIRE = 5;
	
    /**
     * textViewResourceId is only passed on to ArrayAdapter; getView inflates its own row layout
     * and never uses it.
     */
    public GamesListAdapter(Context context, int textViewResourceId, 
    		                ArrayList<Game> items) {
            super(context, textViewResourceId, items);
            this.games = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
            // A non-null convertView is a row that scrolled away and was handed back for reuse. It
            // still holds the previous game's text, images and visibility, so everything below
            // must overwrite them.
            View v = convertView;
            if (v == null) {
                LayoutInflater vi = 
                    (LayoutInflater)getContext().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                // Inflating with a null parent attaches nothing; the list attaches the returned
                // view itself.
                v = vi.inflate(R.layout.gamerow, null);
            }
            Game game = games.get(position);
            if (game != null) {
                // findViewById returns null when the layout lacks that id, so each block below
                // checks its own view before using it.
                ImageView iv = (ImageView) v.findViewById(R.id.gamerowTileImageView);
                TextView tt = (TextView) v.findViewById(R.id.toptext);
                TextView bt = (TextView) v.findViewById(R.id.bottomtext);
                TextView btRed = (TextView) v.findViewById(R.id.bottomtextred);
                TextView rt = (TextView) v.findViewById(R.id.rankedtext);
                View chatIndicator = v.findViewById(R.id.gamerowchatindicator);
                if (iv != null) {
                	String opponentName = game.GetOpponentName();
                	// A null or empty name falls back to the blank tile. This also keeps
                	// substring(0, 1) from throwing on an empty string.
                	if (opponentName == null || opponentName.length() == 0) {
                		iv.setImageResource(R.drawable.tile_);
                	} else {
                		// Only the first character counts and case is ignored. "bob" and "Bob"
                		// both give tileb, while a name starting with a digit or symbol, such as
                		// "7up", reaches the final else and gets tile_.
                		String firstLetter = opponentName.substring(0, 1);
                		if (firstLetter.equalsIgnoreCase("a")) {
                			iv.setImageResource(R.drawable.tilea);
                		} else if (firstLetter.equalsIgnoreCase("b")) {
                			iv.setImageResource(R.drawable.tileb);
                		} else if (firstLetter.equalsIgnoreCase("c")) {
                			iv.setImageResource(R.drawable.tilec);
                		} else if (firstLetter.equalsIgnoreCase("d")) {
                			iv.setImageResource(R.drawable.tiled);
                		} else if (firstLetter.equalsIgnoreCase("e")) {
                			iv.setImageResource(R.drawable.tilee);
                		} else if (firstLetter.equalsIgnoreCase("f")) {
                			iv.setImageResource(R.drawable.tilef);
                		} else if (firstLetter.equalsIgnoreCase("g")) {
                			iv.setImageResource(R.drawable.tileg);
                		} else if (firstLetter.equalsIgnoreCase("h")) {
                			iv.setImageResource(R.drawable.tileh);
                		} else if (firstLetter.equalsIgnoreCase("i")) {
                			iv.setImageResource(R.drawable.tilei);
                		} else if (firstLetter.equalsIgnoreCase("j")) {
                			iv.setImageResource(R.drawable.tilej);
                		} else if (firstLetter.equalsIgnoreCase("k")) {
                			iv.setImageResource(R.drawable.tilek);
                		} else if (firstLetter.equalsIgnoreCase("l")) {
                			iv.setImageResource(R.drawable.tilel);
                		} else if (firstLetter.equalsIgnoreCase("m")) {
                			iv.setImageResource(R.drawable.tilem);
                		} else if (firstLetter.equalsIgnoreCase("n")) {
                			iv.setImageResource(R.drawable.tilen);
                		} else if (firstLetter.equalsIgnoreCase("o")) {
                			iv.setImageResource(R.drawable.tileo);
                		} else if (firstLetter.equalsIgnoreCase("p")) {
                			iv.setImageResource(R.drawable.tilep);
                		} else if (firstLetter.equalsIgnoreCase("q")) {
                			iv.setImageResource(R.drawable.tileq);
                		} else if (firstLetter.equalsIgnoreCase("r")) {
                			iv.setImageResource(R.drawable.tiler);
                		} else if (firstLetter.equalsIgnoreCase("s")) {
                			iv.setImageResource(R.drawable.tiles);
                		} else if (firstLetter.equalsIgnoreCase("t")) {
                			iv.setImageResource(R.drawable.tilet);
                		} else if (firstLetter.equalsIgnoreCase("u")) {
                			iv.setImageResource(R.drawable.tileu);
                		} else if (firstLetter.equalsIgnoreCase("v")) {
                			iv.setImageResource(R.drawable.tilev);
                		} else if (firstLetter.equalsIgnoreCase("w")) {
                			iv.setImageResource(R.drawable.tilew);
                		} else if (firstLetter.equalsIgnoreCase("x")) {
                			iv.setImageResource(R.drawable.tilex);
                		} else if (firstLetter.equalsIgnoreCase("y")) {
                			iv.setImageResource(R.drawable.tiley);
                		} else if (firstLetter.equalsIgnoreCase("z")) {
                			iv.setImageResource(R.drawable.tilez);
                		} else {
                			iv.setImageResource(R.drawable.tile_);
                		}
                	}
                }
                if(tt != null) {
                	if (game.GameOver) {
                		Move lastMove = game.GetLastMove();
                		// A rejected challenge is tested first, so its scores and last move are
                		// never looked at.
                		if (game.Rejected) {
                  			tt.setText("Rejected challenge");
                		} else if (lastMove != null && lastMove.Resign) {
                			// The last move belongs to the side that resigned, so the player won
                			// when that side is the opponent's colour. For example, a player on
                			// white (PlayerIsWhite true) facing a black resignation (IsBlack true)
                			// makes the two equal and shows a win.
                			if (lastMove.IsBlack == game.PlayerIsWhite)
                    			tt.setText("You beat " + game.GetOpponentName());
                			else
                    			tt.setText("You lost to " + game.GetOpponentName());
                		} else if (game.WhiteScore > game.BlackScore) {
                			// A local game has no single viewer, so white's win is reported as
                			// Player1 rather than as a win or a loss.
                			if (game.GameType == com.RenvaNo.GameType.Local) {
                    			tt.setText("Player1 won!");
                			} else {
                				if (game.PlayerIsWhite == false)
                					tt.setText("You lost to " + game.GetOpponentName());
                				else
                					tt.setText("You beat " + game.GetOpponentName());
                			}
                		} else if (game.WhiteScore == game.BlackScore) {
                			tt.setText("Draw with " + game.GetOpponentName());
                		} else {
                			// Reached when black scored more.
                			if (game.GameType == com.RenvaNo.GameType.Local) {
                				tt.setText("Player2 won!");
                			} else {
                				if (game.PlayerIsWhite == false)
                					tt.setText("You beat " + game.GetOpponentName());
                				else
                					tt.setText("You lost to " + game.GetOpponentName());
                			}
                		}
                	} else {
                		// An unfinished local game shows whose turn it is from IsWhiteMove. Online
                		// games show the opponent's name, or a prompt while white has not moved
                		// yet or has no black opponent.
                		if (game.GameType == com.RenvaNo.GameType.Local) {
                			if (game.IsWhiteMove())
                				tt.setText("Player1's move...");
                			else
                				tt.setText("Player2's move...");
                		} else if (game.PlayerIsWhite) {
                			if (game.AllMoves.size() == 0)
                				tt.setText("Make your first move...");
                    		else if (game.BlackPlayer == null || game.BlackPlayer.equals("null") || game.BlackPlayer.length() == 0)
                					tt.setText("Finding an opponent...");
                    		else
                    			tt.setText("vs. " + game.BlackPlayer);
                    	} else {
                    		tt.setText("vs. " + game.WhitePlayer);
                    	}
                	}
                }
                if(bt != null) {
                	if (game.GameOver) {
                		// Both bottom views get their visibility set in every branch, because a
                		// recycled row may still show the red warning from another game.
                		bt.setVisibility(View.VISIBLE);
                		btRed.setVisibility(View.INVISIBLE);
                		// Date.getYear counts from 1900 and getMonth from zero, hence the +1900
                		// and +1; getDate is already the day of the month.
                		bt.setText("on " + (game.LastMoveDate.getYear() + 1900) + "/" + (game.LastMoveDate.getMonth() + 1) + "/" + game.LastMoveDate.getDate());
                	} else {
            			Time timeNow = new Time();
            			timeNow.setToNow();
            			// The current time is converted to GMT so that both Time values are
            			// compared in the same zone.
            			timeNow.switchTimezone("GMT");
            			
            			Time lastMoveTime = new Time();
            			// The zone is set before the fields, so the last move's date fields are
            			// taken as GMT wall-clock values. Time.set takes a zero-based month, so
            			// getMonth is passed unchanged while the year needs +1900.
            			lastMoveTime.switchTimezone("GMT");
            			lastMoveTime.set(game.LastMoveDate.getSeconds(), 
            					         game.LastMoveDate.getMinutes(), 
            					         game.LastMoveDate.getHours(), 
            					         game.LastMoveDate.getDate(), 
            					         game.LastMoveDate.getMonth(), 
            					         game.LastMoveDate.getYear() + 1900);
            			
            			// Each coarser unit divides the one before it and truncates: 3700 seconds
            			// gives 61 minutes, 1 hour and 0 days.
            			long timeSinceLastMove_Seconds = (timeNow.toMillis(false) - lastMoveTime.toMillis(false)) / 1000;
            			long timeSinceLastMove_Minutes = timeSinceLastMove_Seconds / 60;
            			long timeSinceLastMove_Hours   = timeSinceLastMove_Minutes / 60;
            			long timeSinceLastMove_Days    = timeSinceLastMove_Hours / 24;
            			
                		Time expireTime = new Time();
            			expireTime.switchTimezone("GMT");
                		// The expiry starts as a copy of the last move time, adds the whole period
                		// in hours, and lets normalize carry the overflow. A ranked game last
                		// moved at hour 10 gets hour 130, which normalize turns into hour 10 five
                		// days later.
                		expireTime.set(lastMoveTime);
                		if (game.IsRanked)
                			expireTime.hour += 24 * RANKED_DAYS_TO_EXPIRE;
                		else
                			expireTime.hour += 24 * UNRANKED_DAYS_TO_EXPIRE;
                		expireTime.normalize(true);
                		
            			// Negative once expiry has passed; such values still satisfy the checks
            			// below.
            			long timeTilExpire_Minutes = (expireTime.toMillis(false) - timeNow.toMillis(false)) / 1000 / 60;
            			long timeTilExpire_Hours   = timeTilExpire_Minutes / 60;
            			
            			// With less than a day left, the red line replaces the plain one. Under 2
            			// minutes, including an already expired game, reads "about to expire".
            			// With 45 minutes left it shows "45 minutes"; 150 minutes truncates to 2
            			// hours.
            			if (timeTilExpire_Hours < 24) {
                           	bt.setVisibility(View.INVISIBLE);
                			btRed.setVisibility(View.VISIBLE);
            				if (timeTilExpire_Minutes < 2) {
            					btRed.setText("Game is about to expire!");
            				} else if (timeTilExpire_Hours < 1) {
                    			btRed.setText("Game will expire in " + timeTilExpire_Minutes + " minutes!");
            				} else {
                    			btRed.setText("Game will expire in " + timeTilExpire_Hours + " hours!");
            				}
            			} else {
                           	bt.setVisibility(View.VISIBLE);
                			btRed.setVisibility(View.INVISIBLE);
                			// Otherwise only the largest nonzero unit is shown, so 2 days and 5
                			// hours reads as "2 days ago".
                			if (timeSinceLastMove_Days > 0) {
                    			if (timeSinceLastMove_Days == 1)
                    				bt.setText("Last moved " + timeSinceLastMove_Days + " day ago");
                    			else
                    				bt.setText("Last moved " + timeSinceLastMove_Days + " days ago");
                			} else if (timeSinceLastMove_Hours > 0) {
                				if (timeSinceLastMove_Hours == 1)
                    				bt.setText("Last moved " + timeSinceLastMove_Hours + " hour ago");
                				else
                					bt.setText("Last moved " + timeSinceLastMove_Hours + " hours ago");
                			} else if (timeSinceLastMove_Minutes > 0) {
                				if (timeSinceLastMove_Minutes == 1)
                    				bt.setText("Last moved " + timeSinceLastMove_Minutes + " minute ago");
                				else
                					bt.setText("Last moved " + timeSinceLastMove_Minutes + " minutes ago");
                				
                			} else if (timeSinceLastMove_Seconds > 15) {
            					// Only gaps above 15 seconds get here, so this shows counts from
            					// 16 to 59 seconds.
            					if (timeSinceLastMove_Seconds == 1)
            						bt.setText("Last moved " + timeSinceLastMove_Seconds + " second ago");
            					else
            						bt.setText("Last moved " + timeSinceLastMove_Seconds + " seconds ago");
            					
                			} else {
                				// Covers 15 seconds or less, including a negative gap when the
                				// last move time is slightly ahead of now.
                				bt.setText("just played...");
                			}
            			}
                	}
                }
                if(rt != null) {
                	// Ranked rows get empty text so that a recycled row does not keep an earlier
                	// "(Unranked)" label.
                	if(game.IsRanked == false)
                		rt.setText("(Unranked)");
                	else
                		rt.setText("");
                }
                if (chatIndicator != null) {
                	// The dot shows while messages exist beyond the last one viewed. With 5
                	// messages, index 3 shows it and index 4 hides it. GONE removes its space
                	// rather than leaving a gap.
                	if (game.LastMessageViewedIndex < game.Messages.size() - 1)
                		chatIndicator.setVisibility(View.VISIBLE);
                	else
                		chatIndicator.setVisibility(View.GONE);
                		
                }
            }
            return v;
    }

}
