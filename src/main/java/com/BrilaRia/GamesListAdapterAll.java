/*
 * Feeds a ListView with one flat list of rows built from the player's games. UpdateGames sorts the
 * games into your-move, their-move and finished groups, orders each group by last move date, and
 * rebuilds allItemsList as a start-game row followed by header, game and footer rows. getView
 * inflates each row from the layout stored in its entry. It fills game rows with a tile for the
 * opponent's initial, a status line, an elapsed-time or expiry line from GetLastMoveDisplayString,
 * and an unrated marker. Until UpdateGames is first called the list is empty and getCount returns
 * 0.
 */
package com.BrilaRia;

import android.content.Context;
import android.text.format.Time;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;

public class GamesListAdapterAll extends BaseAdapter
{
	/**
	 * Expiry windows for Online games, counted in days from the last move;
	 * GetLastMoveDisplayString turns the one that matches IsRanked into hours to place the expiry
	 * warning.
	 */
	public int UNRANKED_DAYS_TO_EXPIRE = 30; // 30 days
	public int RANKED_DAYS_TO_EXPIRE = 5; // 5 days
	/**
	 * Used only to forward clicks on the start-new-game button.
	 */
	BrilaRiaStartup parentActivity;
	/**
	 * Working groups that only UpdateGames fills and then flattens into allItemsList; getView
	 * never reads them.
	 */
	ArrayList<Game> yourMoveGames = new ArrayList<Game>();
	ArrayList<Game> theirMoveGames = new ArrayList<Game>();
	ArrayList<Game> finishedGames = new ArrayList<Game>();
	/**
	 * One entry per ListView position, so position i in getView, getItem and getItemViewType
	 * always means allItemsList.get(i).
	 */
	ArrayList<ArrayListItemType> allItemsList = new ArrayList<ArrayListItemType>();

	public GamesListAdapterAll(BrilaRiaStartup parent)
	{
		parentActivity = parent;
	}

	/**
	 * Pairs a row's Game (null for the start, header, prompt and footer rows) with the layout to
	 * inflate and a view type from 0 to 8, which must stay below getViewTypeCount.
	 */
	private static class ArrayListItemType // Helper class
	{
		Game game;
		int layoutID;
		int viewType;

		public ArrayListItemType(Game g, int id, int type)
		{
			game = g;
			layoutID = id;
			viewType = type;
		}

		/**
		 * Rows made this way have no game, so getItem returns null for them and isEnabled reports
		 * them as not clickable.
		 */
		public ArrayListItemType(int id, int type)
		{
			game = null;
			layoutID = id;
			viewType = type;
		}
	}

	/**
	 * Rebuilds every row from scratch and returns how many unfinished Online games landed in the
	 * your-move group; for example one Online game awaiting the player, one Local game and one
	 * finished Online game give 1.
	 */
	public int UpdateGames(ArrayList<Game> newgames)
	{
		int numOpenInvites = 0;

		// Cleared on each call because the groups are rebuilt from newgames alone, and stale
		// entries would otherwise appear twice.
		yourMoveGames.clear();
		theirMoveGames.clear();
		finishedGames.clear();
		for (Game g : newgames)
		{
			// GameOver is tested first, so a finished game goes to the finished group whoever's
			// turn it was.
			if (g.GameOver)
			{
				finishedGames.add(g);
			}
			else if (g.Type != GameType.Local && !g.IsPlayersMove())
			{
				// Only non-Local games waiting on the opponent land here; Local games always fall
				// through to the your-move group.
				theirMoveGames.add(g);
			}
			else
			{
				yourMoveGames.add(g);
				if (g.Type == GameType.Online) numOpenInvites++;
			}
		}

		// Each game needs a non-null LastMoveDate, or these sorts throw; your-move games run
		// oldest first, the other two groups newest first.
		yourMoveGames.sort(Comparator.comparing(x -> x.LastMoveDate)); // sort oldest to newest
		theirMoveGames.sort((x, y) -> y.LastMoveDate.compareTo(x.LastMoveDate)); // sort newest to oldest
		finishedGames.sort((x, y) -> y.LastMoveDate.compareTo(x.LastMoveDate)); // sort newest to oldest

		allItemsList.clear();
		// The start-game row is always added, so after any call the list has at least one row, and
		// with no games it is the only row.
		allItemsList.add(new ArrayListItemType(R.layout.game_row_start_game, 0));
		if (yourMoveGames.size() + theirMoveGames.size() + finishedGames.size() > 0)
		{
			allItemsList.add(new ArrayListItemType(R.layout.game_row_your_move_header, 1));
			// When other sections have games but none await the player, a prompt row stands in for
			// an empty your-move section.
			if (yourMoveGames.size() == 0) allItemsList.add(new ArrayListItemType(R.layout.game_row_your_move_prompt, 2));
			else
			{
				for (Game g : yourMoveGames)
				{
					allItemsList.add(new ArrayListItemType(g, R.layout.game_row_your_move, 3));
				}
			}
			// All three sections share footer type 4 with the same layout, so footers recycle into
			// each other. For example, 2 your-move, 0 their-move and 1 finished game give 8 rows:
			// start, header, 2 games, footer, finished header, 1 game, footer.
			allItemsList.add(new ArrayListItemType(R.layout.game_row_footer, 4));
			if (theirMoveGames.size() > 0)
			{
				allItemsList.add(new ArrayListItemType(R.layout.game_row_their_move_header, 5));
				for (Game g : theirMoveGames)
				{
					allItemsList.add(new ArrayListItemType(g, R.layout.game_row_their_move, 6));
				}
				allItemsList.add(new ArrayListItemType(R.layout.game_row_footer, 4));
			}
			if (finishedGames.size() > 0)
			{
				allItemsList.add(new ArrayListItemType(R.layout.game_row_finished_header, 7));
				for (Game g : finishedGames)
				{
					allItemsList.add(new ArrayListItemType(g, R.layout.game_row_finished, 8));
				}
				allItemsList.add(new ArrayListItemType(R.layout.game_row_footer, 4));
			}
		}

		// Makes the ListView query getCount and getView again for the new rows.
		notifyDataSetChanged();
		return numOpenInvites;
	}

	@Override
	public int getCount()
	{
		return allItemsList.size();
	}

	@Override
	public Object getItem(int position)
	{
		// Returns the Game for game rows and null for every other row.
		return allItemsList.get(position).game;
	}

	@Override
	public long getItemId(int position)
	{
		// The position serves as the id, so ids refer to a different game whenever UpdateGames
		// reorders the rows.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		View v = convertView;
		// A recycled convertView is reused as it is. This works only because getItemViewType ties
		// each layout to one view type, so the ListView passes back a view of the matching layout.
		if (v == null)
		{

			LayoutInflater vi = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// attachToRoot is false because the ListView attaches the returned row itself.
			v = vi.inflate(allItemsList.get(position).layoutID, parent, false);
		}
		ArrayListItemType arrayListItem = allItemsList.get(position);
		if (arrayListItem.game == null)
		{
			// The listener is set again on each bind, because a recycled start row may come back
			// here.
			if (arrayListItem.viewType == 0)
			{
				Button startnewgamebutton = (Button) v.findViewById(R.id.game_row_start_game_button);
				startnewgamebutton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						parentActivity.OnStartNewGameClicked();
					}
				});
				return v;
			}
			// Headers, prompts and footers have no data to fill, so their inflated layout is
			// returned as it is.
			return v;
		}
		Game g = arrayListItem.game;

		// Not every row layout has a chat indicator, so a null result just skips this step.
		View chatIndicator = v.findViewById(R.id.game_row_chat_indicator);
		if (chatIndicator != null)
		{
			// Shown while messages remain past the last one viewed; for example, with 3 messages
			// an index of 1 gives 1 < 2, so it is visible, and an index of 2 hides it.
			if (g.LastMessageViewedIndex < g.Messages.size() - 1) chatIndicator.setVisibility(View.VISIBLE);
			else chatIndicator.setVisibility(View.GONE);
		}

		// Types 3 and 6 use layouts with the same view ids, so one block fills both.
		if (arrayListItem.viewType == 3 || arrayListItem.viewType == 6) // our_move
																		// || their_move
		{
			ImageView tilepic = (ImageView) v.findViewById(R.id.gamerowTileImageView);
			TextView ColorBoldText = (TextView) v.findViewById(R.id.toptext);
			TextView GrayText = (TextView) v.findViewById(R.id.bottomtext);
			TextView RedGrayText = (TextView) v.findViewById(R.id.bottomtextred);
			TextView RankedText = (TextView) v.findViewById(R.id.rankedtext);

			// first set the tile pic
			if (tilepic != null)
			{
				String name = g.GetOpponentName();
				if (name != null && name.length() != 0)
				{
					// The first character, compared case-insensitively, picks one of 26 letter
					// tiles; a digit, symbol or other letter gets tile_, as does an empty or null
					// name.
					String s1 = name.substring(0, 1);
					if (s1.equalsIgnoreCase("a")) tilepic.setImageResource(R.drawable.tilea);
					else if (s1.equalsIgnoreCase("b")) tilepic.setImageResource(R.drawable.tileb);
					else if (s1.equalsIgnoreCase("c")) tilepic.setImageResource(R.drawable.tilec);
					else if (s1.equalsIgnoreCase("d")) tilepic.setImageResource(R.drawable.tiled);
					else if (s1.equalsIgnoreCase("e")) tilepic.setImageResource(R.drawable.tilee);
					else if (s1.equalsIgnoreCase("f")) tilepic.setImageResource(R.drawable.tilef);
					else if (s1.equalsIgnoreCase("g")) tilepic.setImageResource(R.drawable.tileg);
					else if (s1.equalsIgnoreCase("h")) tilepic.setImageResource(R.drawable.tileh);
					else if (s1.equalsIgnoreCase("i")) tilepic.setImageResource(R.drawable.tilei);
					else if (s1.equalsIgnoreCase("j")) tilepic.setImageResource(R.drawable.tilej);
					else if (s1.equalsIgnoreCase("k")) tilepic.setImageResource(R.drawable.tilek);
					else if (s1.equalsIgnoreCase("l")) tilepic.setImageResource(R.drawable.tilel);
					else if (s1.equalsIgnoreCase("m")) tilepic.setImageResource(R.drawable.tilem);
					else if (s1.equalsIgnoreCase("n")) tilepic.setImageResource(R.drawable.tilen);
					else if (s1.equalsIgnoreCase("o")) tilepic.setImageResource(R.drawable.tileo);
					else if (s1.equalsIgnoreCase("p")) tilepic.setImageResource(R.drawable.tilep);
					else if (s1.equalsIgnoreCase("q")) tilepic.setImageResource(R.drawable.tileq);
					else if (s1.equalsIgnoreCase("r")) tilepic.setImageResource(R.drawable.tiler);
					else if (s1.equalsIgnoreCase("s")) tilepic.setImageResource(R.drawable.tiles);
					else if (s1.equalsIgnoreCase("t")) tilepic.setImageResource(R.drawable.tilet);
					else if (s1.equalsIgnoreCase("u")) tilepic.setImageResource(R.drawable.tileu);
					else if (s1.equalsIgnoreCase("v")) tilepic.setImageResource(R.drawable.tilev);
					else if (s1.equalsIgnoreCase("w")) tilepic.setImageResource(R.drawable.tilew);
					else if (s1.equalsIgnoreCase("x")) tilepic.setImageResource(R.drawable.tilex);
					else if (s1.equalsIgnoreCase("y")) tilepic.setImageResource(R.drawable.tiley);
					else if (s1.equalsIgnoreCase("z")) tilepic.setImageResource(R.drawable.tilez);
					else tilepic.setImageResource(R.drawable.tile_);
				}
				else
				{
					tilepic.setImageResource(R.drawable.tile_);
				}
			}

			// set black bold text
			if (g.Type == GameType.Local)
			{
				// For Local games the side to move is named; White's turn shows Player1.
				if (g.IsWhiteMove()) ColorBoldText.setText("Player1's move...");
				else ColorBoldText.setText("Player2's move...");
			}
			else
			{
				if (g.PlayerIsWhite)
				{
					// A White player with no moves made yet is prompted first. After that, a
					// BlackPlayer that is null, the text "null" or empty means no opponent has
					// joined.
					if (g.AllMoves.size() == 0) ColorBoldText.setText("Make your first move...");
					else if (g.BlackPlayer == null || g.BlackPlayer.equals("null") || g.BlackPlayer.length() == 0)
						ColorBoldText.setText("Finding an opponent...");
					else ColorBoldText.setText("vs. " + g.BlackPlayer);
				}
				else
				{
					ColorBoldText.setText("vs. " + g.WhitePlayer);
				}
			}

			// set red or gray text
			String redgray = GetLastMoveDisplayString(g);
			// Only the expiry warnings start with "Game"; they go in the red field. INVISIBLE,
			// unlike GONE, keeps the hidden field's space, so the row layout does not shift.
			if (redgray.startsWith("Game"))
			{
				GrayText.setVisibility(View.INVISIBLE);
				RedGrayText.setVisibility(View.VISIBLE);
				RedGrayText.setText(redgray);
			}
			else
			{
				GrayText.setVisibility(View.VISIBLE);
				RedGrayText.setVisibility(View.INVISIBLE);
				GrayText.setText(redgray);
			}

			// set ranked text
			if (!g.IsRanked)
			{
				// Only unrated games are marked; the text is cleared for rated ones because the
				// view may be recycled.
				RankedText.setText("(Unrated)");
			}
			else
			{
				RankedText.setText("");
			}
		}

		else if (arrayListItem.viewType == 8) // finished game
		{
			// Both icons get the same tile; the outcome below decides which one is visible and on
			// which side the row's content sits.
			ImageView winicon = (ImageView) v.findViewById(R.id.winicon);
			ImageView loseicon = (ImageView) v.findViewById(R.id.loseicon);
			TextView ColorBoldText = (TextView) v.findViewById(R.id.toptext);
			TextView GrayText = (TextView) v.findViewById(R.id.bottomtext);
			TextView RankedText = (TextView) v.findViewById(R.id.rankedtext);
			RelativeLayout layout = (RelativeLayout) v.findViewById(R.id.finishedgamerowlayout);

			// first set the trophy pic
			String name = g.GetOpponentName();
			if (name != null && name.length() != 0)
			{
				String s1 = name.substring(0, 1);
				if (s1.equalsIgnoreCase("a"))
				{
					winicon.setImageResource(R.drawable.tilea);
					loseicon.setImageResource(R.drawable.tilea);
				}
				else if (s1.equalsIgnoreCase("b"))
				{
					winicon.setImageResource(R.drawable.tileb);
					loseicon.setImageResource(R.drawable.tileb);
				}
				else if (s1.equalsIgnoreCase("c"))
				{
					winicon.setImageResource(R.drawable.tilec);
					loseicon.setImageResource(R.drawable.tilec);
				}
				else if (s1.equalsIgnoreCase("d"))
				{
					winicon.setImageResource(R.drawable.tiled);
					loseicon.setImageResource(R.drawable.tiled);
				}
				else if (s1.equalsIgnoreCase("e"))
				{
					winicon.setImageResource(R.drawable.tilee);
					loseicon.setImageResource(R.drawable.tilee);
				}
				else if (s1.equalsIgnoreCase("f"))
				{
					winicon.setImageResource(R.drawable.tilef);
					loseicon.setImageResource(R.drawable.tilef);
				}
				else if (s1.equalsIgnoreCase("g"))
				{
					winicon.setImageResource(R.drawable.tileg);
					loseicon.setImageResource(R.drawable.tileg);
				}
				else if (s1.equalsIgnoreCase("h"))
				{
					winicon.setImageResource(R.drawable.tileh);
					loseicon.setImageResource(R.drawable.tileh);
				}
				else if (s1.equalsIgnoreCase("i"))
				{
					winicon.setImageResource(R.drawable.tilei);
					loseicon.setImageResource(R.drawable.tilei);
				}
				else if (s1.equalsIgnoreCase("j"))
				{
					winicon.setImageResource(R.drawable.tilej);
					loseicon.setImageResource(R.drawable.tilej);
				}
				else if (s1.equalsIgnoreCase("k"))
				{
					winicon.setImageResource(R.drawable.tilek);
					loseicon.setImageResource(R.drawable.tilek);
				}
				else if (s1.equalsIgnoreCase("l"))
				{
					winicon.setImageResource(R.drawable.tilel);
					loseicon.setImageResource(R.drawable.tilel);
				}
				else if (s1.equalsIgnoreCase("m"))
				{
					winicon.setImageResource(R.drawable.tilem);
					loseicon.setImageResource(R.drawable.tilem);
				}
				else if (s1.equalsIgnoreCase("n"))
				{
					winicon.setImageResource(R.drawable.tilen);
					loseicon.setImageResource(R.drawable.tilen);
				}
				else if (s1.equalsIgnoreCase("o"))
				{
					winicon.setImageResource(R.drawable.tileo);
					loseicon.setImageResource(R.drawable.tileo);
				}
				else if (s1.equalsIgnoreCase("p"))
				{
					winicon.setImageResource(R.drawable.tilep);
					loseicon.setImageResource(R.drawable.tilep);
				}
				else if (s1.equalsIgnoreCase("q"))
				{
					winicon.setImageResource(R.drawable.tileq);
					loseicon.setImageResource(R.drawable.tileq);
				}
				else if (s1.equalsIgnoreCase("r"))
				{
					winicon.setImageResource(R.drawable.tiler);
					loseicon.setImageResource(R.drawable.tiler);
				}
				else if (s1.equalsIgnoreCase("s"))
				{
					winicon.setImageResource(R.drawable.tiles);
					loseicon.setImageResource(R.drawable.tiles);
				}
				else if (s1.equalsIgnoreCase("t"))
				{
					winicon.setImageResource(R.drawable.tilet);
					loseicon.setImageResource(R.drawable.tilet);
				}
				else if (s1.equalsIgnoreCase("u"))
				{
					winicon.setImageResource(R.drawable.tileu);
					loseicon.setImageResource(R.drawable.tileu);
				}
				else if (s1.equalsIgnoreCase("v"))
				{
					winicon.setImageResource(R.drawable.tilev);
					loseicon.setImageResource(R.drawable.tilev);
				}
				else if (s1.equalsIgnoreCase("w"))
				{
					winicon.setImageResource(R.drawable.tilew);
					loseicon.setImageResource(R.drawable.tilew);
				}
				else if (s1.equalsIgnoreCase("x"))
				{
					winicon.setImageResource(R.drawable.tilex);
					loseicon.setImageResource(R.drawable.tilex);
				}
				else if (s1.equalsIgnoreCase("y"))
				{
					winicon.setImageResource(R.drawable.tiley);
					loseicon.setImageResource(R.drawable.tiley);
				}
				else if (s1.equalsIgnoreCase("z"))
				{
					winicon.setImageResource(R.drawable.tilez);
					loseicon.setImageResource(R.drawable.tilez);
				}
				else
				{
					winicon.setImageResource(R.drawable.tile_);
					loseicon.setImageResource(R.drawable.tile_);
				}
			}
			else
			{
				winicon.setImageResource(R.drawable.tile_);
				loseicon.setImageResource(R.drawable.tile_);
			}
			// set black bold text
			Move lastmove = g.GetLastMove();
			// A rejected invite is checked first, so no win or loss is shown for it whatever the
			// scores are.
			if (g.Rejected) // rejected invite
			{
				ColorBoldText.setText("Rejected challenge");
				winicon.setVisibility(View.GONE);
				loseicon.setVisibility(View.GONE);
				layout.setGravity(Gravity.CENTER);
			}
			else if (lastmove != null && lastmove.Resign)
			{
				if (g.Type == GameType.Local)
				{
					// The side that resigned loses: a Black resignation means Player1, the White
					// side as in the move text above, has won.
					if (lastmove.IsBlack)
					{
						ColorBoldText.setText("Player1 won!");
						winicon.setVisibility(View.VISIBLE);
						loseicon.setVisibility(View.GONE);
						layout.setGravity(Gravity.RIGHT);
					}
					else
					{
						ColorBoldText.setText("Player2 won!");
						winicon.setVisibility(View.VISIBLE);
						loseicon.setVisibility(View.GONE);
						layout.setGravity(Gravity.RIGHT);
					}
				}
				else if (lastmove.IsBlack == g.PlayerIsWhite)
				{
					// IsBlack equal to PlayerIsWhite means the opponent resigned; for example, the
					// player is White (true) and the resigning move was Black's (IsBlack true).
					ColorBoldText.setText("You beat " + g.GetOpponentName());
					winicon.setVisibility(View.VISIBLE);
					loseicon.setVisibility(View.GONE);
					layout.setGravity(Gravity.RIGHT);
				}
				else
				{
					ColorBoldText.setText("You lost to " + g.GetOpponentName());
					winicon.setVisibility(View.GONE);
					loseicon.setVisibility(View.VISIBLE);
					layout.setGravity(Gravity.LEFT);
				}
			}
			else if (g.WhiteScore > g.BlackScore)
			{
				// With no resignation the scores decide; a higher WhiteScore means White won, and
				// that is Player1 in a Local game.
				if (g.Type == GameType.Local)
				{
					ColorBoldText.setText("Player1 won!");
					winicon.setVisibility(View.VISIBLE);
					loseicon.setVisibility(View.GONE);
					layout.setGravity(Gravity.RIGHT);
				}
				else if (!g.PlayerIsWhite)
				{
					ColorBoldText.setText("You lost to " + g.GetOpponentName());
					winicon.setVisibility(View.GONE);
					loseicon.setVisibility(View.VISIBLE);
					layout.setGravity(Gravity.LEFT);
				}
				else
				{
					ColorBoldText.setText("You beat " + g.GetOpponentName());
					winicon.setVisibility(View.VISIBLE);
					loseicon.setVisibility(View.GONE);
					layout.setGravity(Gravity.RIGHT);
				}
			}
			else if (g.WhiteScore == g.BlackScore)
			{
				// Equal scores are a draw, with no icon shown and the content centred.
				ColorBoldText.setText("Draw with " + g.GetOpponentName());
				winicon.setVisibility(View.GONE);
				loseicon.setVisibility(View.GONE);
				layout.setGravity(Gravity.CENTER);
			}
			else
			{
				// Reached only when BlackScore is higher, so Black won: Player2 in a Local game,
				// or the player when not White.
				if (g.Type == GameType.Local)
				{
					ColorBoldText.setText("Player2 won!");
					winicon.setVisibility(View.VISIBLE);
					loseicon.setVisibility(View.GONE);
					layout.setGravity(Gravity.RIGHT);
				}
				else if (!g.PlayerIsWhite)
				{
					ColorBoldText.setText("You beat " + g.GetOpponentName());
					winicon.setVisibility(View.VISIBLE);
					loseicon.setVisibility(View.GONE);
					layout.setGravity(Gravity.RIGHT);
				}
				else
				{
					ColorBoldText.setText("You lost to " + g.GetOpponentName());
					winicon.setVisibility(View.GONE);
					loseicon.setVisibility(View.VISIBLE);
					layout.setGravity(Gravity.LEFT);
				}
			}

			// set gray text; we don't use the red text for finished games
			String gray = GetLastMoveDisplayString(g);
			// Finished games always take the date branch of GetLastMoveDisplayString, which never
			// starts with "Game".
			GrayText.setText(gray);

			// set ranked text
			if (!g.IsRanked)
			{
				RankedText.setText("(Unrated)");
			}
			else
			{
				RankedText.setText("");
			}
		}
		return v;
	}

	// Get the string to display below the opponent's player name. If the game
	// is about to expire, it's red and begins with the string "Game". Otherwise
	// it's gray.
	private String GetLastMoveDisplayString(Game game)
	{
		if (game.GameOver)
		{
			// Date's getYear counts from 1900 and getMonth from 0, hence the +1900 and +1. The
			// fields are read as GMT and shown as a date in the device's zone, so a move at 01:00
			// GMT shows as the previous day in a zone five hours behind.
			return ZonedDateTime.of(game.LastMoveDate.getYear() + 1900, game.LastMoveDate.getMonth() + 1, game.LastMoveDate.getDate(),
					game.LastMoveDate.getHours(), game.LastMoveDate.getMinutes(), game.LastMoveDate.getSeconds(), 0, ZoneId.of("GMT"))
							.withZoneSameInstant(ZoneId.systemDefault()).format(DateTimeFormatter.ofPattern("yyyy/MM/dd"));
		}

		// The current time is held in GMT, so it can be subtracted from lastMove, which is also
		// read as GMT.
		Time now = new Time();
		now.setToNow();
		now.switchTimezone("GMT"); // UTC and GMT are the same thing, basically
		// what happens here is we assume the date in
		// game.LastMoveDate is in GMT.
		// So we switch 'lastMove' to GMT first, then set the same
		// hours/min/sec/date info so the info doesn't change.
		Time lastMove = new Time();
		lastMove.switchTimezone("GMT");
		// Time.set expects a 0-based month like Date.getMonth, so only the year needs the 1900
		// offset.
		lastMove.set(game.LastMoveDate.getSeconds(), game.LastMoveDate.getMinutes(), game.LastMoveDate.getHours(), game.LastMoveDate.getDate(),
				game.LastMoveDate.getMonth(), game.LastMoveDate.getYear() + 1900);
		// now do the subtraction and see how much time has elapsed

		// first see if the game is about to expire
		if (game.Type == GameType.Online) // only online games get an
												// expiry warning
		{
			Time expire = new Time();
			expire.switchTimezone("GMT");
			expire.set(lastMove);
			// Adds the window as hours (5 days gives 120 ranked, 30 days gives 720 unrated);
			// normalize then rolls the extra hours into days, months and years.
			expire.hour += ((game.IsRanked ? RANKED_DAYS_TO_EXPIRE : UNRANKED_DAYS_TO_EXPIRE) * 24);
			expire.normalize(true);
			// Integer division truncates each unit, so 90 minutes left gives remaininghr 1.
			long remainingsec = (expire.toMillis(false) - now.toMillis(false)) / 1000;
			long remainingmin = remainingsec / 60;
			long remaininghr = remainingmin / 60;
			// With under a day left a warning replaces the elapsed time. 23.5 hours gives "23
			// hours", 45 minutes gives "45 minutes", and anything under 2 minutes, including a
			// time already past, gives "about to expire".
			if (remaininghr < 24)
			{
				if (remainingmin < 2) return "Game is about to expire!";
				else if (remaininghr < 1) return "Game will expire in " + remainingmin + " minutes!";
				return "Game will expire in " + remaininghr + " hours!";
			}
		}

		// display time since the last move instead of "Game will expire in..."
		long elapsedsec = (now.toMillis(false) - lastMove.toMillis(false)) / 1000;
		long elapsedmin = elapsedsec / 60;
		long elapsedhr = elapsedmin / 60;
		long elapseddays = elapsedhr / 24;
		if (elapseddays > 0) return "Last moved " + elapseddays + ((elapseddays == 1) ? " day ago" : " days ago");
		else if (elapsedhr > 0) return "Last moved " + elapsedhr + ((elapsedhr == 1) ? " hour ago" : " hours ago");
		else if (elapsedmin > 0) return "Last moved " + elapsedmin + ((elapsedmin == 1) ? " minute ago" : " minutes ago");
		else if (elapsedsec > 15) return "Last moved " + elapsedsec + " seconds ago";
		return "just played...";
	}

	@Override
	public int getViewTypeCount()
	{
		// Must exceed the largest viewType set in UpdateGames, which is 8, or the ListView's
		// recycling by type fails.
		return 9;
	}

	@Override
	public int getItemViewType(int position)
	{
		// Lets the ListView hand getView only convertViews inflated from the same layout.
		return allItemsList.get(position).viewType;
	}

	@Override
	public boolean isEnabled(int position)
	{
		// Only rows that carry a Game are enabled, so the start, header, prompt and footer rows
		// are not selectable.
		return allItemsList.get(position).game != null;
	}
}
