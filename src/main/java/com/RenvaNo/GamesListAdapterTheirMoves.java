/*
 * Builds each row of a games list from a Game item, reusing a recycled row when one is given and
 * inflating the row layout otherwise. getView fills a letter tile from the opponent's name and a
 * headline with the result or whose turn it is. It also writes a bottom line with the finish date,
 * a red expiry warning or the time since the last move, an unranked label and a chat indicator.
 * The list passed to the constructor is the same one the base adapter holds, and getView reads it
 * by position. The expiry windows come from the two public day counts, which can be changed before
 * rows are drawn.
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

public class GamesListAdapterTheirMoves extends ArrayAdapter<Game>
{
	/**
	 * Days an unranked game may go without a move before its row treats it as expired; it is
	 * turned into hours when the expiry time is built below.
	 */
	public int UNRANKED_DAYS_TO_EXPIRE = 30;
	/**
	 * Days a ranked game may go without a move before expiry, e.g. 5 days becomes 120 hours added
	 * to the last move time.
	 */
	public int RANKED_DAYS_TO_EXPIRE = 5;
	/**
	 * Same list reference handed to super, so getView indexes exactly the items the adapter
	 * reports.
	 */
	private ArrayList<Game> games;

	public GamesListAdapterTheirMoves(Context context, int textViewResourceId, ArrayList<Game> items) 
	{
			super(context, textViewResourceId, items);
			this.games = items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
			View v = convertView;
			// A recycled row still carries the previous game's text and visibility, so every
			// section below sets its views again rather than relying on layout defaults.
			if (v == null) 
			{
				LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.gamerowtheirmove, null);
			}
			// A null entry in the list leaves the row as inflated or recycled, with nothing
			// updated.
			Game game = games.get(position);
			if (game != null) 
			{
						ImageView iv = (ImageView) v.findViewById(R.id.gamerowTileImageView);
						TextView tt = (TextView) v.findViewById(R.id.toptext);
						TextView bt = (TextView) v.findViewById(R.id.bottomtext);
						TextView btRed = (TextView) v.findViewById(R.id.bottomtextred);
						TextView rt = (TextView) v.findViewById(R.id.rankedtext);
						View chatIndicator = v.findViewById(R.id.gamerowchatindicator);
						
						// The views are looked up on every call; a tile, headline, bottom-text,
						// ranked or chat view missing from the layout makes its section be
						// skipped.
						if (iv != null) 
						{
							String opponentName = game.GetOpponentName();
							
							// Tile image shows the opponent's first letter
							if(opponentName != null && opponentName.length() != 0)
							{
								// Only the first character is compared and case is ignored, so
								// "bob" and "Bob" both pick the b tile.
								String firstLetter = opponentName.substring(0, 1);
								
								if(firstLetter.equalsIgnoreCase("a"))
								{
									iv.setImageResource(R.drawable.tilea);
								}
								else
								if(firstLetter.equalsIgnoreCase("b"))
								{
									iv.setImageResource(R.drawable.tileb);
								}
								else
								if(firstLetter.equalsIgnoreCase("c"))
								{
									iv.setImageResource(R.drawable.tilec);
								}
								else
								if(firstLetter.equalsIgnoreCase("d"))
								{
									iv.setImageResource(R.drawable.tiled);
								}
								else
								if(firstLetter.equalsIgnoreCase("e"))
								{
									iv.setImageResource(R.drawable.tilee);
								}
								else
								if(firstLetter.equalsIgnoreCase("f"))
								{
									iv.setImageResource(R.drawable.tilef);
								}
								else
								if(firstLetter.equalsIgnoreCase("g"))
								{
									iv.setImageResource(R.drawable.tileg);
								}
								else
								if(firstLetter.equalsIgnoreCase("h"))
								{
									iv.setImageResource(R.drawable.tileh);
								}
								else
								if(firstLetter.equalsIgnoreCase("i"))
								{
									iv.setImageResource(R.drawable.tilei);
								}
								else
								if(firstLetter.equalsIgnoreCase("j"))
								{
									iv.setImageResource(R.drawable.tilej);
								}
								else
								if(firstLetter.equalsIgnoreCase("k"))
								{
									iv.setImageResource(R.drawable.tilek);
								}
								else
								if(firstLetter.equalsIgnoreCase("l"))
								{
									iv.setImageResource(R.drawable.tilel);
								}
								else
								if(firstLetter.equalsIgnoreCase("m"))
								{
									iv.setImageResource(R.drawable.tilem);
								}
								else
								if(firstLetter.equalsIgnoreCase("n"))
								{
									iv.setImageResource(R.drawable.tilen);
								}
								else
								if(firstLetter.equalsIgnoreCase("o"))
								{
									iv.setImageResource(R.drawable.tileo);
								}
								else
								if(firstLetter.equalsIgnoreCase("p"))
								{
									iv.setImageResource(R.drawable.tilep);
								}
								else
								if(firstLetter.equalsIgnoreCase("q"))
								{
									iv.setImageResource(R.drawable.tileq);
								}
								else
								if(firstLetter.equalsIgnoreCase("r"))
								{
									iv.setImageResource(R.drawable.tiler);
								}
								else
								if(firstLetter.equalsIgnoreCase("s"))
								{
									iv.setImageResource(R.drawable.tiles);
								}
								else
								if(firstLetter.equalsIgnoreCase("t"))
								{
									iv.setImageResource(R.drawable.tilet);
								}
								else
								if(firstLetter.equalsIgnoreCase("u"))
								{
									iv.setImageResource(R.drawable.tileu);
								}
								else
								if(firstLetter.equalsIgnoreCase("v"))
								{
									iv.setImageResource(R.drawable.tilev);
								}
								else
								if(firstLetter.equalsIgnoreCase("w"))
								{
									iv.setImageResource(R.drawable.tilew);
								}
								else
								if(firstLetter.equalsIgnoreCase("x"))
								{
									iv.setImageResource(R.drawable.tilex);
								}
								else
								if(firstLetter.equalsIgnoreCase("y"))
								{
									iv.setImageResource(R.drawable.tiley);
								}
								else
								if(firstLetter.equalsIgnoreCase("z"))
								{
									iv.setImageResource(R.drawable.tilez);
								}
								else
								{
									// Any first character outside a to z, such as a digit, gets
									// the blank tile, the same one used for a null or empty name.
									iv.setImageResource(R.drawable.tile_);
								}
							}
							else
							{
								iv.setImageResource(R.drawable.tile_);
							}
						}
						if (tt != null) 
						{
							// Finished games are tested in order: rejected, resignation, equal
							// scores, then higher score; the first match sets the text, so a
							// resigned game never reaches the score comparison.
							if(game.GameOver == true)
							{
								Move lastMove = game.GetLastMove();
								//See if the challenge was rejected or someone resigned
								if(game.Rejected == true)
								{
									tt.setText("Rejected challenge");
								}
								else
								if(lastMove != null && lastMove.Resign == true)
								{
									// Compares the resigning move's colour with the user's:
									// IsBlack true and PlayerIsWhite true means black resigned
									// against a white user, shown as a win; IsBlack false and
									// PlayerIsWhite false means white resigned against a black
									// user, also a win.
									if(lastMove.IsBlack == game.PlayerIsWhite)
									{
										tt.setText("You beat " + game.GetOpponentName());
									}
									else
									{
										tt.setText("You lost to " + game.GetOpponentName());										
									}
								}
								else
								if(game.WhiteScore == game.BlackScore)
								{
									tt.setText("Draw with " + game.GetOpponentName());
								}
								else
								{
									// White holds the higher score here; a local game names the
									// sides Player1 and Player2, otherwise the wording depends on
									// which colour the user plays.
									if(game.WhiteScore > game.BlackScore)
									{
										if(game.GameType == GameType.Local)
										{
											tt.setText("Player1 won!");
										}
										else
										if(game.PlayerIsWhite == false)
										{
											tt.setText("You lost to " + game.GetOpponentName());
										}
										else
										{
											tt.setText("You beat " + game.GetOpponentName());
										}
									}
									else
									{
										if(game.GameType == GameType.Local)
										{
											tt.setText("Player2 won!");
										}
										else
										if(game.PlayerIsWhite == false)
										{
											tt.setText("You beat " + game.GetOpponentName());
										}
										else
										{
											tt.setText("You lost to " + game.GetOpponentName());
										}										
									}
								}
							}
							else
							if(game.GameType == GameType.Local)
							{
								// Local games show only whose turn it is, decided by the game's
								// own move state.
								if(game.IsWhiteMove())
								{
									tt.setText("White's move...");
								}
								else
								{
									tt.setText("Black's move...");									
								}
							}
							else
							if(game.PlayerIsWhite == true)
							{
								// A white user with no moves yet has not started; a black player
								// that is null, empty or the literal text "null" means no opponent
								// is assigned.
								if(game.AllMoves.size() == 0)
									tt.setText("Make your first move...");
								else
								if(game.BlackPlayer == null || game.BlackPlayer.equals("null") || game.BlackPlayer.length() == 0)
									tt.setText("Finding an opponent...");
								else
									tt.setText("vs. " + game.BlackPlayer);
							}
							else
							{
								// A black user's row always names the white player.
								tt.setText("vs. " + game.WhitePlayer);
							}		
						}	
						
						if(bt != null)
						{
							if(game.GameOver == true)
							{
								bt.setVisibility(View.VISIBLE);
								btRed.setVisibility(View.INVISIBLE);
								// Adds 1900 to the year offset Date returns and 1 to the
								// zero-based month, so month index 11 prints as 12.
								bt.setText("on " + (1900 + game.LastMoveDate.getYear()) + "/" + (1 + game.LastMoveDate.getMonth()) + "/" + game.LastMoveDate.getDate());
							}	
							else
							{
								Time timeNow = new Time();
								timeNow.setToNow();
								// Switching zone keeps the same instant and only changes how its
								// fields read.
								timeNow.switchTimezone("GMT");
								
								Time lastMoveTime = new Time();
								// Switched to GMT before set, so the stored date's wall-clock
								// fields are read as GMT values.
								lastMoveTime.switchTimezone("GMT");
								lastMoveTime.set(game.LastMoveDate.getSeconds(),
												 game.LastMoveDate.getMinutes(), 
												 game.LastMoveDate.getHours(),
												 game.LastMoveDate.getDate(),
												 game.LastMoveDate.getMonth(),
												 1900 + game.LastMoveDate.getYear());
								
								// Each unit is whole-number division of the one before, e.g. 7,500
								// seconds gives 125 minutes, 2 hours and 0 days; a last move later
								// than now gives negative values.
								long timeSinceLastMove_Seconds = (timeNow.toMillis(false) - lastMoveTime.toMillis(false)) / 1000;
								long timeSinceLastMove_Minutes = timeSinceLastMove_Seconds / 60;
								long timeSinceLastMove_Hours = timeSinceLastMove_Minutes / 60;
								long timeSinceLastMove_Days = timeSinceLastMove_Hours / 24;
								
								long timeTilExpire_Minutes = 0;
								long timeTilExpire_Hours = 0;
								
								// Starts as a copy of the last move time, then moves forward by
								// the allowed window.
								Time expireTime = new Time();
								expireTime.switchTimezone("GMT");
								expireTime.set(lastMoveTime);								
								
								if(game.IsRanked)
								{
									// Days are added as hours and left to normalize, which carries
									// the overflow into day, month and year.
									expireTime.hour += RANKED_DAYS_TO_EXPIRE * 24;
								}
								else
								{
									expireTime.hour += UNRANKED_DAYS_TO_EXPIRE * 24;
								}
								// Passing true makes normalize ignore the stored daylight-saving
								// flag and work it out from the fields.
								expireTime.normalize(true);
								// Minutes until expiry; negative once the window has passed.
								timeTilExpire_Minutes = (expireTime.toMillis(false) - timeNow.toMillis(false)) / 1000 / 60;
								timeTilExpire_Hours = timeTilExpire_Minutes / 60;
								
								// Under 24 hours left, including a window already passed, hides
								// the normal line and shows the red warning instead.
								if(timeTilExpire_Hours < 24)
								{
									bt.setVisibility(View.INVISIBLE);
									btRed.setVisibility(View.VISIBLE);
									
									// Under two minutes, or already past, gives the fixed warning;
									// 45 minutes is 0 hours and prints in minutes, 150 minutes
									// prints as 2 hours.
									if(timeTilExpire_Minutes < 2)
									{
										btRed.setText("Game is about to expire!");
									}
									else
									if(timeTilExpire_Hours < 1)
									{
										btRed.setText("Game will expire in " + timeTilExpire_Minutes + " minutes!");
									}
									else
									{
										btRed.setText("Game will expire in " + timeTilExpire_Hours + " hours!");										
									}
								}
								else
								{
									bt.setVisibility(View.VISIBLE);
									btRed.setVisibility(View.INVISIBLE);
									
									// The largest whole unit above zero is shown, e.g. 90,000
									// seconds is 25 hours, 1 day, and prints "1 day ago".
									if(timeSinceLastMove_Days > 0)
									{
										if(timeSinceLastMove_Days == 1)
										{
											bt.setText("Last moved " + timeSinceLastMove_Days + " day ago");
										}
										else
										{
											bt.setText("Last moved " + timeSinceLastMove_Days + " days ago");	
										}
									}
									else
									if(timeSinceLastMove_Hours > 0)
									{
										if(timeSinceLastMove_Hours == 1)
										{
											bt.setText("Last moved " + timeSinceLastMove_Hours + " hour ago");
										}
										else
										{
											bt.setText("Last moved " + timeSinceLastMove_Hours + " hours ago");	
										}								
									}
									else
									if(timeSinceLastMove_Minutes > 0)
									{
										if(timeSinceLastMove_Minutes == 1)
										{
											bt.setText("Last moved " + timeSinceLastMove_Minutes + " minute ago");
										}
										else
										{
											bt.setText("Last moved " + timeSinceLastMove_Minutes + " minutes ago");
										}								
									}
									else
									if(timeSinceLastMove_Seconds > 15)
									{
										if(timeSinceLastMove_Seconds == 1)
										{
											bt.setText("Last moved " + timeSinceLastMove_Seconds + " second ago");
										}
										else
										{
											bt.setText("Last moved " + timeSinceLastMove_Seconds + " seconds ago");									
										}								
									}
									else
									{
										bt.setText("just played...");
									}
								}
							}
						}
						if(rt != null)
						{
							// Only unranked games are labelled; ranked rows clear the text so a
							// recycled row drops an old label.
							if(game.IsRanked == false)
							{
								rt.setText("(Unranked)");
							}
							else
							{
								rt.setText("");
							}
						}
						if(chatIndicator != null)
						{
							// The indicator shows when a message exists after the last viewed
							// index: with 3 messages, index 1 shows it and index 2 hides it.
							if(game.LastMessageViewedIndex < game.Messages.size() - 1)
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
