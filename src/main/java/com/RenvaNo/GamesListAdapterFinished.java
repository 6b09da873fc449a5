/*
 * Builds list rows that report how a game ended. getView reuses or inflates
 * R.layout.gamerowfinished and fills it from the Game at that position. Both a win icon and a lose
 * icon receive the opponent's letter tile. The outcome then shows exactly one of them, or neither
 * for a rejected challenge, and sets the row layout's gravity to right, left or centre to match.
 * The top line is written only when GameOver is set, while the bottom line gives the finishing
 * date for ended games and a relative "last moved" time otherwise.
 */
package com.RenvaNo;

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
	 * Same list reference as the superclass holds; rows are read from it by position.
	 */
	private ArrayList<Game> games;
	
    /**
     * textViewResourceId goes only to ArrayAdapter; the row layout used is fixed in getView.
     */
    public GamesListAdapterFinished(Context context, int textViewResourceId, 
    		                ArrayList<Game> items) {
            super(context, textViewResourceId, items);
            this.games = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row arrives with another game's icons, gravity and text, which the code
            // below overwrites.
            View v = convertView;
            if (v == null) {
                LayoutInflater vi = 
                    (LayoutInflater)getContext().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.gamerowfinished, null);
            }
            Game game = games.get(position);
            if (game != null) {
            	// winIcon, loseIcon and finishedLayout are used below without null checks, so the
            	// row layout must contain these ids; the other views are checked before use.
            	ImageView winIcon = (ImageView) v.findViewById(R.id.winicon);
            	ImageView loseIcon = (ImageView) v.findViewById(R.id.loseicon);
            	TextView tt = (TextView) v.findViewById(R.id.toptext);
            	TextView bt = (TextView) v.findViewById(R.id.bottomtext);
            	TextView rt = (TextView) v.findViewById(R.id.rankedtext);
                RelativeLayout finishedLayout = (RelativeLayout) v.findViewById(R.id.finishedgamerowlayout);
                View chatIndicator = v.findViewById(R.id.gamerowchatindicator);
                String opponentName = game.GetOpponentName();
                // Null or empty names get the blank tile on both icons, which also keeps substring
                // from failing on an empty string.
                if (opponentName == null || opponentName.length() == 0) {
                	winIcon.setImageResource(R.drawable.tile_);
                	loseIcon.setImageResource(R.drawable.tile_);
                } else {
                	// Both icons get the same tile, so whichever one the outcome reveals shows the
                	// opponent's letter. Case is ignored: "Ann" gives tilea, and anything outside
                	// a to z, such as "9lives", gets tile_.
                	String firstLetter = opponentName.substring(0, 1);
                	if (firstLetter.equalsIgnoreCase("a")) {
                		winIcon.setImageResource(R.drawable.tilea);
                		loseIcon.setImageResource(R.drawable.tilea);
                	} else if (firstLetter.equalsIgnoreCase("b")) {
                		winIcon.setImageResource(R.drawable.tileb);
                		loseIcon.setImageResource(R.drawable.tileb);
                	} else if (firstLetter.equalsIgnoreCase("c")) {
                		winIcon.setImageResource(R.drawable.tilec);
                		loseIcon.setImageResource(R.drawable.tilec);
                	} else if (firstLetter.equalsIgnoreCase("d")) {
                		winIcon.setImageResource(R.drawable.tiled);
                		loseIcon.setImageResource(R.drawable.tiled);
                	} else if (firstLetter.equalsIgnoreCase("e")) {
                		winIcon.setImageResource(R.drawable.tilee);
                		loseIcon.setImageResource(R.drawable.tilee);
                	} else if (firstLetter.equalsIgnoreCase("f")) {
                		winIcon.setImageResource(R.drawable.tilef);
                		loseIcon.setImageResource(R.drawable.tilef);
                	} else if (firstLetter.equalsIgnoreCase("g")) {
                		winIcon.setImageResource(R.drawable.tileg);
                		loseIcon.setImageResource(R.drawable.tileg);
                	} else if (firstLetter.equalsIgnoreCase("h")) {
                		winIcon.setImageResource(R.drawable.tileh);
                		loseIcon.setImageResource(R.drawable.tileh);
                	} else if (firstLetter.equalsIgnoreCase("i")) {
                		winIcon.setImageResource(R.drawable.tilei);
                		loseIcon.setImageResource(R.drawable.tilei);
                	} else if (firstLetter.equalsIgnoreCase("j")) {
                		winIcon.setImageResource(R.drawable.tilej);
                		loseIcon.setImageResource(R.drawable.tilej);
                	} else if (firstLetter.equalsIgnoreCase("k")) {
                		winIcon.setImageResource(R.drawable.tilek);
                		loseIcon.setImageResource(R.drawable.tilek);
                	} else if (firstLetter.equalsIgnoreCase("l")) {
                		winIcon.setImageResource(R.drawable.tilel);
                		loseIcon.setImageResource(R.drawable.tilel);
                	} else if (firstLetter.equalsIgnoreCase("m")) {
                		winIcon.setImageResource(R.drawable.tilem);
                		loseIcon.setImageResource(R.drawable.tilem);
                	} else if (firstLetter.equalsIgnoreCase("n")) {
                		winIcon.setImageResource(R.drawable.tilen);
                		loseIcon.setImageResource(R.drawable.tilen);
                	} else if (firstLetter.equalsIgnoreCase("o")) {
                		winIcon.setImageResource(R.drawable.tileo);
                		loseIcon.setImageResource(R.drawable.tileo);
                	} else if (firstLetter.equalsIgnoreCase("p")) {
                		winIcon.setImageResource(R.drawable.tilep);
                		loseIcon.setImageResource(R.drawable.tilep);
                	} else if (firstLetter.equalsIgnoreCase("q")) {
                		winIcon.setImageResource(R.drawable.tileq);
                		loseIcon.setImageResource(R.drawable.tileq);
                	} else if (firstLetter.equalsIgnoreCase("r")) {
                		winIcon.setImageResource(R.drawable.tiler);
                		loseIcon.setImageResource(R.drawable.tiler);
                	} else if (firstLetter.equalsIgnoreCase("s")) {
                		winIcon.setImageResource(R.drawable.tiles);
                		loseIcon.setImageResource(R.drawable.tiles);
                	} else if (firstLetter.equalsIgnoreCase("t")) {
                		winIcon.setImageResource(R.drawable.tilet);
                		loseIcon.setImageResource(R.drawable.tilet);
                	} else if (firstLetter.equalsIgnoreCase("u")) {
                		winIcon.setImageResource(R.drawable.tileu);
                		loseIcon.setImageResource(R.drawable.tileu);
                	} else if (firstLetter.equalsIgnoreCase("v")) {
                		winIcon.setImageResource(R.drawable.tilev);
                		loseIcon.setImageResource(R.drawable.tilev);
                	} else if (firstLetter.equalsIgnoreCase("w")) {
                		winIcon.setImageResource(R.drawable.tilew);
                		loseIcon.setImageResource(R.drawable.tilew);
                	} else if (firstLetter.equalsIgnoreCase("x")) {
                		winIcon.setImageResource(R.drawable.tilex);
                		loseIcon.setImageResource(R.drawable.tilex);
                	} else if (firstLetter.equalsIgnoreCase("y")) {
                		winIcon.setImageResource(R.drawable.tiley);
                		loseIcon.setImageResource(R.drawable.tiley);
                	} else if (firstLetter.equalsIgnoreCase("z")) {
                		winIcon.setImageResource(R.drawable.tilez);
                		loseIcon.setImageResource(R.drawable.tilez);
                	} else {
                		winIcon.setImageResource(R.drawable.tile_);
                		loseIcon.setImageResource(R.drawable.tile_);
                	}
                }
            	// The outcome block runs only for ended games; for other games the top text, icon
            	// visibility and gravity are left unchanged here.
            	if(tt != null && game.GameOver) {
            		Move lastMove = game.GetLastMove();
            		// Rejected is checked first; it hides both icons and centres what remains in
            		// the row.
            		if (game.Rejected) {
              			tt.setText("Rejected challenge");
              			winIcon.setVisibility(View.GONE);
              			loseIcon.setVisibility(View.GONE);
              			finishedLayout.setGravity(Gravity.CENTER);
            		} else if (lastMove != null && lastMove.Resign) {
              			// In a local game, a black resignation is reported as Player1 winning,
              			// with the lose icon on the left. A white resignation is reported as
              			// Player2 winning, with the win icon on the right.
              			if (game.GameType == com.RenvaNo.GameType.Local) {
              				if (lastMove.IsBlack) {
                      			tt.setText("Player1 won!");
                  				winIcon.setVisibility(View.GONE);
                  				loseIcon.setVisibility(View.VISIBLE);
                           		finishedLayout.setGravity(Gravity.LEFT);
              				} else {
                      			tt.setText("Player2 won!");
                  				winIcon.setVisibility(View.VISIBLE);
                  				loseIcon.setVisibility(View.GONE);
                           		finishedLayout.setGravity(Gravity.RIGHT);
              				}
              			} else {
      						// Equal values mean the side that resigned is the opponent's colour,
      						// so the player won; for example, a player on white with a final move
      						// by black.
      						if (lastMove.IsBlack == game.PlayerIsWhite) {
      							tt.setText("You beat " + game.GetOpponentName());
      		    				// Online results follow one pattern: a win shows winIcon with
      		    				// RIGHT gravity, and a loss shows loseIcon with LEFT gravity. Both
      		    				// visibilities are set each time, since a recycled row may have
      		    				// either one hidden.
      		    				winIcon.setVisibility(View.VISIBLE);
      		    				loseIcon.setVisibility(View.GONE);
      		                	finishedLayout.setGravity(Gravity.RIGHT);
      		    			}
      		    			else {
      							tt.setText("You lost to " + game.GetOpponentName());
      		    				winIcon.setVisibility(View.GONE);
      		    				loseIcon.setVisibility(View.VISIBLE);
      		                	finishedLayout.setGravity(Gravity.LEFT);
      		    			}
              			}
            		} else if (game.WhiteScore > game.BlackScore) {
            			// White's higher score in a local game is reported as Player1 winning,
            			// with the win icon on the right.
            			if (game.GameType == com.RenvaNo.GameType.Local) {
                			tt.setText("Player1 won!");
            				winIcon.setVisibility(View.VISIBLE);
            				loseIcon.setVisibility(View.GONE);
                        	finishedLayout.setGravity(Gravity.RIGHT);
            			} else {		
    						if (game.PlayerIsWhite == false) {
    		    				tt.setText("You lost to " + game.GetOpponentName());
    		    				winIcon.setVisibility(View.GONE);
    		    				loseIcon.setVisibility(View.VISIBLE);
    		                	finishedLayout.setGravity(Gravity.LEFT);
    						} else {
    		    				tt.setText("You beat " + game.GetOpponentName());
    		    				winIcon.setVisibility(View.VISIBLE);
    		    				loseIcon.setVisibility(View.GONE);
    		                	finishedLayout.setGravity(Gravity.RIGHT);
    						}
            			}
            		} else {
            			// Reached when black scored more and also when the scores are equal, since
            			// no separate tie test comes before it. A local game reports this as
            			// Player2 winning.
            			if (game.GameType == com.RenvaNo.GameType.Local) {
            				tt.setText("Player2 won!");
            				winIcon.setVisibility(View.VISIBLE);
            				loseIcon.setVisibility(View.GONE);
                        	finishedLayout.setGravity(Gravity.RIGHT);
            			} else {
    						// A player who is not white is black here, so they beat the opponent.
    						if (game.PlayerIsWhite == false) {
    		    				tt.setText("You beat " + game.GetOpponentName());
    		    				winIcon.setVisibility(View.VISIBLE);
    		    				loseIcon.setVisibility(View.GONE);
    		                	finishedLayout.setGravity(Gravity.RIGHT);
    						} else {
    		    				tt.setText("You lost to " + game.GetOpponentName());
    		    				winIcon.setVisibility(View.GONE);
    		    				loseIcon.setVisibility(View.VISIBLE);
    		                	finishedLayout.setGravity(Gravity.LEFT);
    						}
            			}
            		}
            	}
            	if(bt != null) {
	    			// The gap since the last move is worked out for every row but is read only
	    			// when the game is not over.
	    			Time timeNow = new Time();
	    			timeNow.setToNow();
	    			// Converted to GMT so that it matches the zone given to the last move time
	    			// below.
	    			timeNow.switchTimezone("GMT");
	    			
	    			Time lastMoveTime = new Time();
	    			// The zone is set first, so the last move's date fields are read as GMT
	    			// wall-clock values. Time.set wants a zero-based month and a full year, hence
	    			// getMonth unchanged and getYear() + 1900.
	    			lastMoveTime.switchTimezone("GMT");
	    			lastMoveTime.set(game.LastMoveDate.getSeconds(), 
	    					         game.LastMoveDate.getMinutes(), 
	    					         game.LastMoveDate.getHours(), 
	    					         game.LastMoveDate.getDate(), 
	    					         game.LastMoveDate.getMonth(), 
	    					         game.LastMoveDate.getYear() + 1900);
	    			
	    			// Each unit truncates the one before it: 7300 seconds gives 121 minutes, 2
	    			// hours and 0 days, so the row reads "2 hours ago".
	    			long timeSinceLastMove_Seconds = (timeNow.toMillis(false) - lastMoveTime.toMillis(false)) / 1000;
	    			long timeSinceLastMove_Minutes = timeSinceLastMove_Seconds / 60;
	    			long timeSinceLastMove_Hours   = timeSinceLastMove_Minutes / 60;
	    			long timeSinceLastMove_Days    = timeSinceLastMove_Hours / 24;
	    			
	        		if (game.GameOver) {
	            		// getYear is offset from 1900 and getMonth starts at zero, hence the +1900
	            		// and +1 in the displayed date.
	            		bt.setText("on " + (game.LastMoveDate.getYear() + 1900) + "/" + (game.LastMoveDate.getMonth() + 1) + "/" + game.LastMoveDate.getDate());
	            	} else {
	        			// The first nonzero unit from days down to minutes is shown, with the
	        			// singular word when the count is exactly 1.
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
	    					// Only gaps over 15 seconds arrive here, so counts from 16 to 59
	    					// seconds are shown.
	    					if (timeSinceLastMove_Seconds == 1)
	    						bt.setText("Last moved " + timeSinceLastMove_Seconds + " second ago");
	    					else
	    						bt.setText("Last moved " + timeSinceLastMove_Seconds + " seconds ago");
	        			} else {
	        				// Gaps of 15 seconds or less land here, as does a negative gap when
	        				// the stored time is slightly ahead of now.
	        				bt.setText("just played...");
	        			}
	            	}
            	}
            	if(rt != null) {
                	// Empty text on ranked rows clears any "(Unranked)" left by a recycled row.
                	if(game.IsRanked == false)
                		rt.setText("(Unranked)");
                	else
                		rt.setText("");
            	}
                if (chatIndicator != null) {
                	// The dot appears while messages lie past the last one viewed. With 3
                	// messages, index 1 shows it and index 2 hides it.
                	if (game.LastMessageViewedIndex < game.Messages.size() - 1)
                		chatIndicator.setVisibility(View.VISIBLE);
                	else
                		chatIndicator.setVisibility(View.GONE);
                		
                }
            }
            return v;
    }

}
