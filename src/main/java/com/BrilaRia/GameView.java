/*
 * Runs the screen for one game, loading it from its file into a BoardView and keeping the player's
 * rack as an ordered list of places. A rack tile dragged onto the board goes through
 * OnRackTileTouched, and every change to the tiles placed this turn runs OnTentativeTilesChanged,
 * which rescores them and refreshes texts and buttons through UpdateGameInfo. Submitting builds a
 * Move that SubmitMove adds at once for a hand-off game, or sends from a background thread for an
 * online game and adds only after the server accepts it. AddMoveToGame saves and reloads, and a
 * sync broadcast naming this game reloads it as well.
 */
package com.BrilaRia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.TimeZone;

/**
 * Plays one game: the board, the player's rack and the moves. A hand-off game is kept on the phone
 * only; the moves of an online game go to the server first. Every change is saved to the game's file.
 */
public class GameView extends AppCompatActivity {
	/**
	 * Filled in order with the username, the password, the game ID, the comma-joined move info,
	 * the optional flags and the current time in milliseconds, so each request URL differs.
	 */
	static String SubmitMoveRestFormat = "http://www.wordgames.example/brilaria/methods/submitmove.php?user=%s&pass=%s&gameID=%s&m=%s%s&cache=%s";
	/**
	 * Takes definedWord, which is always lowercase.
	 */
	static String WordDefinitionUrlFormat = "http://www.wordgame-server.example/brilaria/define.html?word=%s";

	/**
	 * LoadGame leaves this null and shows corruptGameView when the file can't be read.
	 */
	Game game;
	/**
	 * Built from the game ID: a negative ID gives "gamea" plus its absolute value, so -3 gives
	 * "gamea3" and 5 gives "game5".
	 */
	String curGameFile;
	BoardView boardView;
	int boardWidth;
	/**
	 * An eighth of the board width, so a 1080-pixel-wide screen gives 135-pixel rack tiles.
	 */
	int rackTileWidth;
	/**
	 * The rack's places in order; a place is null while its tile lies on the board.
	 */
	ArrayList<String> rackSlots = new ArrayList<String>();
	LinearLayout rackLayout;
	TextView whitePlayerNameTextView, whitePlayerScoreTextView, blackPlayerNameTextView, blackPlayerScoreTextView;
	TextView gameTitleTextView, potentialScoreTextView, remainingTilesCountTextView;
	View invalidMoveView, blankTileSelectView, swapTilesView, skipTurnConfirmationView, endGameConfirmationView;
	View submittingProgressView, submittingErrorView, gameOverView, corruptGameView, curtainsLayout, unreadChatIndicator;
	TextView invalidMoveViewReasonTextView, submittingErrorFeedbackTextView, gameOverTextView;
	Button submitMoveButton, recallTilesButton, shuffleTilesButton, swapTilesButton, skipTurnButton, endGameButton;
	Button decrementMoveButton, incrementMoveButton, headToHeadButton;
	ToggleButton boardColorToggleButton, wordDefinitionsToggleButton;
	String definedWord;
	/**
	 * Index i of both arrays stands for rack place i, as ShowSwapTilesView fills them straight
	 * from rackSlots.
	 */
	ImageView[] swapTileImageViews = new ImageView[7];
	boolean[] swapTileSelected = new boolean[7];
	/**
	 * Set by GetUrl: true when the last request threw, false when a response was read.
	 */
	boolean InternetErrorDetected;
	/**
	 * Written on the submit thread and read inside the runOnUiThread block that shows the error.
	 */
	String submitErrorMessage;
	/**
	 * The thread's runnable takes no arguments, so the move reaches AsyncSubmitMove through this
	 * field.
	 */
	Move submittingMove;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gameview);

		// The starting intent must carry extras; a missing key reads as 0, which gives the file
		// "game0".
		int gameID = getIntent().getExtras().getInt("com.BrilaRia.Game");
		curGameFile = gameID < 0 ? "gamea" + Math.abs(gameID) : "game" + gameID;

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		boardWidth = metrics.widthPixels;
		rackTileWidth = boardWidth / 8;
		// The board is a square as wide as the screen.
		boardView = new BoardView(this, boardWidth, metrics.density);
		((ViewGroup)findViewById(R.id.boardOffsetContainer)).addView(boardView, new ViewGroup.LayoutParams(boardWidth, boardWidth));
		boardView.setOnTouchListener((v, event) -> OnBoardTouched(event));

		rackLayout = findViewById(R.id.rackLayout);
		whitePlayerNameTextView = findViewById(R.id.whitePlayerNameTextView);
		whitePlayerScoreTextView = findViewById(R.id.whitePlayerScoreTextView);
		blackPlayerNameTextView = findViewById(R.id.blackPlayerNameTextView);
		blackPlayerScoreTextView = findViewById(R.id.blackPlayerScoreTextView);
		gameTitleTextView = findViewById(R.id.gameTitleTextView);
		potentialScoreTextView = findViewById(R.id.potentialScoreTextView);
		remainingTilesCountTextView = findViewById(R.id.remainingTilesCountTextView);
		invalidMoveView = findViewById(R.id.invalidMoveView);
		invalidMoveViewReasonTextView = findViewById(R.id.invalidMoveViewReasonTextView);
		blankTileSelectView = findViewById(R.id.blankTileSelectView);
		swapTilesView = findViewById(R.id.swapTilesView);
		skipTurnConfirmationView = findViewById(R.id.skipTurnConfirmationView);
		endGameConfirmationView = findViewById(R.id.endGameConfirmationView);
		submittingProgressView = findViewById(R.id.submittingProgressView);
		submittingErrorView = findViewById(R.id.submittingErrorView);
		submittingErrorFeedbackTextView = findViewById(R.id.submittingErrorFeedbackTextView);
		gameOverView = findViewById(R.id.gameOverView);
		gameOverTextView = findViewById(R.id.gameOverTextView);
		corruptGameView = findViewById(R.id.corruptGameView);
		curtainsLayout = findViewById(R.id.curtainsLayout);
		unreadChatIndicator = findViewById(R.id.gameunreadchatindicator);

		submitMoveButton = findViewById(R.id.submitMoveButton);
		submitMoveButton.setOnClickListener(v -> SubmitTentativeMove());
		recallTilesButton = findViewById(R.id.recallTilesButton);
		recallTilesButton.setOnClickListener(v -> RecallTiles());
		shuffleTilesButton = findViewById(R.id.shuffleTilesButton);
		shuffleTilesButton.setOnClickListener(v -> ShuffleRack());
		swapTilesButton = findViewById(R.id.swapTilesButton);
		swapTilesButton.setOnClickListener(v -> ShowSwapTilesView());
		skipTurnButton = findViewById(R.id.skipTurnButton);
		// Skipping and resigning both need a confirmation overlay before a move is built.
		skipTurnButton.setOnClickListener(v -> skipTurnConfirmationView.setVisibility(View.VISIBLE));
		endGameButton = findViewById(R.id.endGameButton);
		endGameButton.setOnClickListener(v -> endGameConfirmationView.setVisibility(View.VISIBLE));
		decrementMoveButton = findViewById(R.id.decrementMoveButton);
		// The history buttons step the shown position through past moves; UpdateGameInfo then
		// shows that position's scores and re-enables the buttons at the ends of the history.
		decrementMoveButton.setOnClickListener(v -> {
			boardView.DecrementGameHistory();
			UpdateGameInfo();
		});
		incrementMoveButton = findViewById(R.id.incrementMoveButton);
		incrementMoveButton.setOnClickListener(v -> {
			boardView.IncrementGameHistory();
			UpdateGameInfo();
		});
		findViewById(R.id.chatButton).setOnClickListener(v -> {
			Intent chatIntent = new Intent(GameView.this, ChatView.class);
			chatIntent.putExtra("com.BrilaRia.Game", game.ID);
			startActivityForResult(chatIntent, BrilaRiaStartup.CHAT_VIEW);
		});

		boardColorToggleButton = findViewById(R.id.boardColorToggleButton);
		SettingsDatabase settings = new SettingsDatabase(this);
		settings.open();
		// An unset key reads as "", which counts as the light board.
		boardColorToggleButton.setChecked(settings.getSetting("boardcolor").equals("dark"));
		settings.close();
		boardColorToggleButton.setOnClickListener(v -> {
			SettingsDatabase db = new SettingsDatabase(this);
			db.open();
			db.putSetting("boardcolor", boardColorToggleButton.isChecked() ? "dark" : "light");
			db.close();
			// The board reads the setting again when it draws without an image.
			BoardView.boardImage = null;
			boardView.invalidate();
		});
		wordDefinitionsToggleButton = findViewById(R.id.wordDefinitionsToggleButton);
		wordDefinitionsToggleButton.setOnClickListener(v -> {
			// Switching definitions on or off clears any framed word and its link.
			boardView.HideWordDefinitionLink();
			boardView.invalidate();
		});

		findViewById(R.id.invalidMoveOKButton).setOnClickListener(v -> invalidMoveView.setVisibility(View.GONE));
		String letters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
		int[] blankButtonIds = { R.id.blankileSelectA, R.id.blankileSelectB, R.id.blankileSelectC, R.id.blankileSelectD,
				R.id.blankileSelectE, R.id.blankileSelectF, R.id.blankileSelectG, R.id.blankileSelectH, R.id.blankileSelectI,
				R.id.blankileSelectJ, R.id.blankileSelectK, R.id.blankileSelectL, R.id.blankileSelectM, R.id.blankileSelectN,
				R.id.blankileSelectO, R.id.blankileSelectP, R.id.blankileSelectQ, R.id.blankileSelectR, R.id.blankileSelectS,
				R.id.blankileSelectT, R.id.blankileSelectU, R.id.blankileSelectV, R.id.blankileSelectW, R.id.blankileSelectX,
				R.id.blankileSelectY, R.id.blankileSelectZ };
		// Button i gives letter i of the alphabet in lowercase, so the first button gives "a".
		for (int i = 0; i < blankButtonIds.length; i++) {
			final String letter = letters.substring(i, i + 1).toLowerCase();
			findViewById(blankButtonIds[i]).setOnClickListener(v -> OnBlankLetterSelected(letter));
		}
		// Takes back the blank placed last, clears the pending blank, puts it back on the rack and
		// rescores.
		findViewById(R.id.blankTileSelectCancelButton).setOnClickListener(v -> {
			BoardTileView blank = boardView.CancelLastBlankTilePlaced();
			boardView.currentUnspecifiedBlankTilePlayed = null;
			blankTileSelectView.setVisibility(View.GONE);
			ReturnTileToRack(blank);
			OnTentativeTilesChanged();
		});

		int[] swapImageIds = { R.id.swapTilesPosition0ImageView, R.id.swapTilesPosition1ImageView, R.id.swapTilesPosition2ImageView,
				R.id.swapTilesPosition3ImageView, R.id.swapTilesPosition4ImageView, R.id.swapTilesPosition5ImageView,
				R.id.swapTilesPosition6ImageView };
		for (int i = 0; i < swapImageIds.length; i++) {
			final int position = i;
			swapTileImageViews[i] = findViewById(swapImageIds[i]);
			// Each tap flips the place's selection and its highlight; a background of 0 clears the
			// highlight.
			swapTileImageViews[i].setOnClickListener(v -> {
				swapTileSelected[position] = !swapTileSelected[position];
				v.setBackgroundColor(swapTileSelected[position] ? 0xFFFFC107 : 0);
			});
		}
		findViewById(R.id.swapTilesSubmitButton).setOnClickListener(v -> SubmitSwap());
		findViewById(R.id.swapTilesCancelButton).setOnClickListener(v -> swapTilesView.setVisibility(View.GONE));

		findViewById(R.id.skipTurnAcceptButton).setOnClickListener(v -> {
			skipTurnConfirmationView.setVisibility(View.GONE);
			// A skip is an empty move with only IsSkip set.
			Move move = NewMove();
			move.IsSkip = true;
			SubmitMove(move);
		});
		findViewById(R.id.SkipTurnCancelButton).setOnClickListener(v -> skipTurnConfirmationView.setVisibility(View.GONE));
		findViewById(R.id.endGameConfirmationResignButton).setOnClickListener(v -> {
			endGameConfirmationView.setVisibility(View.GONE);
			Move move = NewMove();
			move.Resign = true;
			SubmitMove(move);
		});
		findViewById(R.id.endGameConfirmationCancelButton).setOnClickListener(v -> endGameConfirmationView.setVisibility(View.GONE));
		findViewById(R.id.submittingErrorAcceptButton).setOnClickListener(v -> submittingErrorView.setVisibility(View.GONE));
		// The curtains cover the rack between hand-off turns until this button is pressed.
		findViewById(R.id.revealTilesButton).setOnClickListener(v -> curtainsLayout.setVisibility(View.GONE));
		headToHeadButton = findViewById(R.id.finishedGameOptionsHeadToHeadStatsButton);
		headToHeadButton.setOnClickListener(v -> {
			Intent headToHeadIntent = new Intent(GameView.this, HeadToHeadView.class);
			headToHeadIntent.putExtra("com.BrilaRia.Username", game.PlayerIsWhite ? game.WhitePlayer : game.BlackPlayer);
			headToHeadIntent.putExtra("com.BrilaRia.Opponent", game.GetOpponentName());
			startActivityForResult(headToHeadIntent, BrilaRiaStartup.SHOW_HEADTOHEAD);
		});
		findViewById(R.id.finishedGameOptionsCloseButton).setOnClickListener(v -> gameOverView.setVisibility(View.GONE));
		findViewById(R.id.corruptGameButton).setOnClickListener(v -> finish());

		BrilaRiaStartup.TryToLoadAllWords(this);
		LoadGame();
		// The latest move is animated only for a game that loaded and is still open.
		if (game != null && !game.GameOver) {
			boardView.AnimateLatestMove(0, false, true);
		}

		IntentFilter filter = new IntentFilter();
		filter.addAction(SyncGames.SYNCGAMES_COMPLETED);
		// Not exported, so only broadcasts from this app reach the receiver; onDestroy unregisters
		// it.
		ContextCompat.registerReceiver(this, syncGamesReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The board animates only while the screen is in the foreground, started here and paused
		// in onPause.
		boardView.StartAnimationTimer();
	}

	@Override
	protected void onPause() {
		boardView.PauseAnimationTimer();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(syncGamesReceiver);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a return from the chat screen reloads the game.
		if (requestCode == BrilaRiaStartup.CHAT_VIEW) {
			// ChatView saved its own copy of the game.
			LoadGame();
		}
	}

	private BroadcastReceiver syncGamesReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The extra lists game IDs joined by "@"; "12@40" reloads when this game's ID is 12 or
			// 40. Each part must parse as an integer.
			String changedGames = intent.getStringExtra(SyncGames.SYNC_GAMESWITHCHANGEDMOVES);
			if (game != null && changedGames != null && changedGames.length() > 0) {
				for (String id : changedGames.split("@")) {
					if (Integer.parseInt(id) == game.ID) {
						LoadGame();
						return;
					}
				}
			}
		}
	};

	/**
	 * Reads the game file and sets the board, the rack and the texts from it. Tiles placed but not
	 * submitted are dropped.
	 */
	private void LoadGame() {
		// On failure the game stays null, and no other view is updated.
		game = BrilaRiaStartup.LoadGameFromStorage(this, curGameFile);
		if (game == null) {
			corruptGameView.setVisibility(View.VISIBLE);
			return;
		}
		boardView.SetGame(game);
		ArrayList<String> rack;
		try {
			// Replays the moves and returns the rack; any RuntimeException during the replay
			// counts as a corrupt game.
			rack = boardView.SetBoardToLatestMove(this);
		} catch (RuntimeException ex) {
			corruptGameView.setVisibility(View.VISIBLE);
			return;
		}
		// The shuffled order is kept while it holds exactly this rack's tiles.
		ArrayList<String> previousOrder = new ArrayList<String>();
		// Splits the saved order into single letters.
		for (int i = 0; i < game.PreviousRackOrder.length(); i++) {
			previousOrder.add(game.PreviousRackOrder.substring(i, i + 1));
		}
		// Sorted copies compare the two as multisets: rack [E, A, T] with a saved "TEA" keeps the
		// order T, E, A, while a saved "" or "TEN" falls back to the replayed order. Either way
		// the list has no null places.
		ArrayList<String> sortedRack = new ArrayList<String>(rack);
		ArrayList<String> sortedPrevious = new ArrayList<String>(previousOrder);
		Collections.sort(sortedRack);
		Collections.sort(sortedPrevious);
		rackSlots = sortedRack.equals(sortedPrevious) ? previousOrder : rack;
		ShowRack();
		OnTentativeTilesChanged();
		// The game-over panel shows after every load of a finished game.
		gameOverView.setVisibility(game.GameOver ? View.VISIBLE : View.GONE);
		boardView.invalidate();
	}

	private boolean CanPlay() {
		// Either side may play a hand-off game on the one phone; an online game can be played only
		// on the player's turn, and no game can be played once it is over.
		return !game.GameOver && (game.Type == GameType.Local || game.IsPlayersMove());
	}

	/**
	 * Rebuilds every rack view. Null places are skipped, but each view keeps its list index, so
	 * with [A, null, C] the view for C has RackIndex 2 and later writes hit the right place.
	 */
	private void ShowRack() {
		rackLayout.removeAllViews();
		for (int i = 0; i < rackSlots.size(); i++) {
			if (rackSlots.get(i) == null) {
				continue;
			}
			TileView tileView = new TileView(this, new Tile(rackSlots.get(i), false), rackTileWidth);
			tileView.RackIndex = i;
			tileView.setOnTouchListener((v, event) -> OnRackTileTouched((TileView)v, event));
			rackLayout.addView(tileView);
		}
	}

	/**
	 * A rack tile follows the finger and is dropped on the board where it is let go.
	 */
	private boolean OnRackTileTouched(TileView tileView, MotionEvent event) {
		// Returning false leaves the touch unconsumed when the player can't move.
		if (!CanPlay()) {
			return false;
		}
		int action = event.getAction();
		if (action == MotionEvent.ACTION_MOVE) {
			int[] tileLocation = new int[2];
			tileView.getLocationOnScreen(tileLocation);
			// The view's untranslated left edge is its screen position minus its current
			// translation; moving it to the finger minus that edge and half its width centres the
			// tile under the finger.
			tileView.setTranslationX(event.getRawX() - (tileLocation[0] - tileView.getTranslationX()) - tileView.getWidth() / 2f);
			tileView.setTranslationY(event.getRawY() - (tileLocation[1] - tileView.getTranslationY()) - tileView.getHeight() / 2f);
		} else if (action == MotionEvent.ACTION_UP) {
			// The tile snaps back first; on a successful drop ShowRack removes its view anyway.
			tileView.setTranslationX(0);
			tileView.setTranslationY(0);
			int[] boardLocation = new int[2];
			boardView.getLocationOnScreen(boardLocation);
			float x = event.getRawX() - boardLocation[0];
			float y = event.getRawY() - boardLocation[1];
			// Only releases from the board's left edge to its right edge and not above its top are
			// offered to the board.
			if (x >= 0 && x <= boardWidth && y >= 0) {
				// Drops land on the latest position, not on a past move shown from the history.
				boardView.ResetGameHistoryToLatestMove();
				if (boardView.TryToDropTileOnBoard(tileView, x, y)) {
					// The place is set to null rather than removed, so other tiles keep their
					// RackIndex.
					rackSlots.set(tileView.RackIndex, null);
					ShowRack();
					// A dropped blank needs its letter chosen before the move can be scored as
					// meant.
					if (boardView.currentUnspecifiedBlankTilePlayed != null) {
						blankTileSelectView.setVisibility(View.VISIBLE);
					}
					OnTentativeTilesChanged();
				}
			}
		}
		return true;
	}

	/**
	 * With definitions on, a touch on a played tile frames its word and one on the "?" link looks
	 * the word up. A touch on a tile placed this turn lifts it back to the rack; other touches pan
	 * and zoom.
	 */
	private boolean OnBoardTouched(MotionEvent event) {
		// Definition touches are handled on ACTION_DOWN only, and only with the toggle on; a touch
		// on neither the link nor a played tile hides the link, then falls through.
		if (event.getAction() == MotionEvent.ACTION_DOWN && wordDefinitionsToggleButton.isChecked()) {
			if (boardView.IsTouchOnWordDefinitionLink(event.getX(), event.getY())) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(WordDefinitionUrlFormat, definedWord))));
				return true;
			}
			BoardTileView played = boardView.GetPlayedTileAt(event.getX(), event.getY());
			if (played != null) {
				ShowWordDefinitionLink(played);
				return true;
			}
			boardView.HideWordDefinitionLink();
			boardView.invalidate();
		}
		// A touch on a tile placed this turn lifts it back to the rack, only when the player may
		// move.
		if (event.getAction() == MotionEvent.ACTION_DOWN && CanPlay()) {
			BoardTileView lifted = boardView.GetTentativeTileAt(event.getX(), event.getY());
			if (lifted != null) {
				ReturnTileToRack(lifted);
				OnTentativeTilesChanged();
				return true;
			}
		}
		// Everything else, including drags and pinches, goes to the board.
		return boardView.HandleTouch(event);
	}

	/**
	 * The board is 15 by 15, so any place outside 0 to 14 counts as empty, and a played tile
	 * counts only while its alpha is above zero.
	 */
	private boolean IsShownPlayedTile(int column, int row) {
		if (column < 0 || row < 0 || column > 14 || row > 14) {
			return false;
		}
		BoardTileView tile = boardView.boardTiles[column][row];
		return tile != null && tile.tile.IsPlayed && tile.currentAlpha > 0;
	}

	/**
	 * Frames the word played through the tile: the run across it, or the run down where the run
	 * across is the tile alone. The "?" link goes just before the word, or just after it where the
	 * word starts at the board's edge.
	 */
	private void ShowWordDefinitionLink(BoardTileView tile) {
		// The word runs down only when the tile has no shown played neighbour on either side
		// across, so a lone tile across reads its column.
		boolean vertical = !IsShownPlayedTile(tile.Column - 1, tile.Row) && !IsShownPlayedTile(tile.Column + 1, tile.Row);
		int columnStep = vertical ? 0 : 1;
		int rowStep = vertical ? 1 : 0;
		int startColumn = tile.Column;
		int startRow = tile.Row;
		// Walks back to the first letter of the word.
		while (IsShownPlayedTile(startColumn - columnStep, startRow - rowStep)) {
			startColumn -= columnStep;
			startRow -= rowStep;
		}
		StringBuilder word = new StringBuilder();
		int column = startColumn;
		int row = startRow;
		// Reads forward to the last letter, leaving column and row one place past the word's end.
		while (IsShownPlayedTile(column, row)) {
			word.append(boardView.boardTiles[column][row].tile.Letter);
			column += columnStep;
			row += rowStep;
		}
		definedWord = word.toString().toLowerCase();

		WordDefinitionHighlight highlight = boardView.wordDefinitionHighlight;
		highlight.IsVertical = vertical;
		highlight.currentColumn = startColumn;
		highlight.currentRow = startRow;
		// A word across of three letters starting at column 3 frames 3 columns and 1 row.
		highlight.currentColumnCount = vertical ? 1 : word.length();
		highlight.currentRowCount = vertical ? word.length() : 1;
		highlight.IsVisible = true;
		// When the place before the word is off the board, the link goes on the place just after
		// the word: CAT across from column 0 puts it at column 3. Otherwise it goes one place
		// before the start.
		boolean atEdge = startColumn - columnStep < 0 || startRow - rowStep < 0;
		boardView.wordDefinitionLink.currentColumn = atEdge ? column : startColumn - columnStep;
		boardView.wordDefinitionLink.currentRow = atEdge ? row : startRow - rowStep;
		boardView.wordDefinitionLink.IsVisible = true;
		boardView.invalidate();
	}

	private void OnBlankLetterSelected(String letter) {
		// Needs a pending blank, which a drop sets when a blank reaches the board.
		BoardTileView blank = boardView.currentUnspecifiedBlankTilePlayed;
		blank.tile.Letter = letter;
		blank.SetTileImage(this);
		boardView.currentUnspecifiedBlankTilePlayed = null;
		blankTileSelectView.setVisibility(View.GONE);
		OnTentativeTilesChanged();
	}

	private void ReturnTileToRack(BoardTileView tile) {
		int slot = tile.RackIndex;
		// The tile goes back to its own place when that place is still empty; otherwise it takes
		// the first empty place. With [A, null, C, null], a tile whose place 1 was filled
		// meanwhile lands in place 3. At least one place must be empty.
		if (slot >= rackSlots.size() || rackSlots.get(slot) != null) {
			slot = rackSlots.indexOf(null);
		}
		rackSlots.set(slot, tile.tile.Letter);
		ShowRack();
	}

	private void RecallTiles() {
		// Returns every placed tile, then clears any pending blank so no blank choice stays open.
		for (BoardTileView tile : boardView.RecallTentativeTiles()) {
			ReturnTileToRack(tile);
		}
		boardView.currentUnspecifiedBlankTilePlayed = null;
		blankTileSelectView.setVisibility(View.GONE);
		OnTentativeTilesChanged();
	}

	private void ShuffleRack() {
		// Recalling first leaves no null places, so the saved order holds every rack letter.
		RecallTiles();
		Collections.shuffle(rackSlots);
		StringBuilder order = new StringBuilder();
		for (String letter : rackSlots) {
			order.append(letter);
		}
		// Saved so LoadGame can restore this order while the rack is unchanged.
		game.PreviousRackOrder = order.toString();
		BrilaRiaStartup.SaveGameToStorage(this, game);
		ShowRack();
	}

	/**
	 * Scores the tiles placed so far and refreshes every text and button from the game.
	 */
	private void OnTentativeTilesChanged() {
		boardView.GenerateMoveForCurrentTentativeTiles();
		// No tiles placed clears the text; a negative score shows only the reason; otherwise the
		// score shows, with the reason added when the move is invalid, as in "12 points: "
		// followed by the reason.
		if (boardView.GetPlayedTilesCount() == 0) {
			potentialScoreTextView.setText("");
		} else if (boardView.tentativeDisplayScore < 0) {
			potentialScoreTextView.setText(boardView.invalidMoveReason);
		} else {
			potentialScoreTextView.setText(boardView.tentativeDisplayScore + " points" + (boardView.tentativeIsInvalid ? ": " + boardView.invalidMoveReason : ""));
		}
		boardView.invalidate();
		UpdateGameInfo();
	}

	private void UpdateGameInfo() {
		whitePlayerNameTextView.setText(game.WhitePlayer);
		// The scores are those of the position shown in the history, not the game totals.
		whitePlayerScoreTextView.setText(String.valueOf(boardView.GetCurrentGameHistoryWhiteScore()));
		// An online game without a second player yet shows "(waiting)".
		blackPlayerNameTextView.setText(game.BlackPlayer == null || game.BlackPlayer.length() == 0 ? "(waiting)" : game.BlackPlayer);
		blackPlayerScoreTextView.setText(String.valueOf(boardView.GetCurrentGameHistoryBlackScore()));
		remainingTilesCountTextView.setText(boardView.GetRemainingTilesCount() + " tiles left in the bag");
		if (game.GameOver) {
			gameTitleTextView.setText(GetGameOverText());
		} else if (game.Type == GameType.Local) {
			gameTitleTextView.setText((game.IsWhiteMove() ? game.WhitePlayer : game.BlackPlayer) + "'s move");
		} else if (game.IsPlayersMove()) {
			gameTitleTextView.setText("Your move");
		} else {
			String opponent = game.GetOpponentName();
			gameTitleTextView.setText(opponent == null || opponent.length() == 0 ? "Finding an opponent..." : "Waiting for " + opponent);
		}
		gameOverTextView.setText(GetGameOverText());
		headToHeadButton.setVisibility(game.Type == GameType.Online ? View.VISIBLE : View.GONE);
		// With 5 messages and the last one seen at index 3 the indicator shows; once index 4 is
		// seen it hides.
		unreadChatIndicator.setVisibility(game.LastMessageViewedIndex < game.Messages.size() - 1 ? View.VISIBLE : View.GONE);

		// Every action button follows CanPlay, while the history buttons follow the board's
		// history position.
		boolean canPlay = CanPlay();
		submitMoveButton.setEnabled(canPlay);
		recallTilesButton.setEnabled(canPlay);
		shuffleTilesButton.setEnabled(canPlay);
		swapTilesButton.setEnabled(canPlay);
		skipTurnButton.setEnabled(canPlay);
		endGameButton.setEnabled(canPlay);
		decrementMoveButton.setEnabled(boardView.CanDecrementGameHistory());
		incrementMoveButton.setEnabled(boardView.CanIncrementGameHistory());
	}

	private String GetGameOverText() {
		Move lastMove = game.GetLastMove();
		String winner;
		// A resign makes the other player the winner whatever the scores; otherwise equal scores
		// draw and the higher score wins.
		if (lastMove != null && lastMove.Resign) {
			winner = lastMove.IsBlack ? game.WhitePlayer : game.BlackPlayer;
		} else if (game.WhiteScore == game.BlackScore) {
			return "Draw game!";
		} else {
			winner = game.WhiteScore > game.BlackScore ? game.WhitePlayer : game.BlackPlayer;
		}
		if (game.Type == GameType.Local) {
			return winner + " won!";
		}
		// An online game is worded from the player's side by comparing the winner with the
		// opponent's name.
		return winner.equals(game.GetOpponentName()) ? "You lost to " + winner : "You beat " + game.GetOpponentName() + "!";
	}

	/**
	 * A move for the player whose turn it is, with no tiles and no score yet.
	 */
	private Move NewMove() {
		Move move = new Move();
		move.IsBlack = !game.IsWhiteMove();
		return move;
	}

	private void SubmitTentativeMove() {
		Move move = boardView.tentativeMove;
		// A null tentative move means no valid play; the reason dialog opens only when the board
		// gave a reason.
		if (move == null) {
			if (boardView.invalidMoveReason.length() > 0) {
				invalidMoveViewReasonTextView.setText(boardView.invalidMoveReason);
				invalidMoveView.setVisibility(View.VISIBLE);
			}
			return;
		}
		move.IsBlack = !game.IsWhiteMove();
		// The player draws one tile for each placed, but never more than the bag holds: 5 placed
		// with 3 left draws 3.
		int drawCount = Math.min(boardView.GetPlayedTilesCount(), boardView.GetRemainingTilesCount());
		StringBuilder drawnTiles = new StringBuilder();
		for (int i = 0; i < drawCount; i++) {
			drawnTiles.append(boardView.DrawTile());
		}
		move.DrawnTiles = drawnTiles.toString();
		// Going out: the whole rack is on the board and the bag had nothing left to draw.
		move.IsEndGame = drawCount == 0 && Collections.frequency(rackSlots, null) == rackSlots.size();
		SubmitMove(move);
	}

	private void ShowSwapTilesView() {
		// Recalling first removes the null places, so swap image i shows rack place i; with 5
		// tiles, images 5 and 6 are hidden.
		RecallTiles();
		for (int i = 0; i < swapTileImageViews.length; i++) {
			swapTileSelected[i] = false;
			swapTileImageViews[i].setBackgroundColor(0);
			if (i < rackSlots.size()) {
				swapTileImageViews[i].setImageResource(TileView.GetImageResource(rackSlots.get(i), false));
				swapTileImageViews[i].setVisibility(View.VISIBLE);
			} else {
				swapTileImageViews[i].setVisibility(View.GONE);
			}
		}
		swapTilesView.setVisibility(View.VISIBLE);
	}

	/**
	 * The new tiles are drawn before the swapped ones go back into the bag, the order in which
	 * BoardView replays a swap.
	 */
	private void SubmitSwap() {
		StringBuilder swappedTiles = new StringBuilder();
		for (int i = 0; i < rackSlots.size(); i++) {
			if (swapTileSelected[i]) {
				swappedTiles.append(rackSlots.get(i));
			}
		}
		// With nothing selected the press does nothing and the overlay stays open.
		if (swappedTiles.length() == 0) {
			return;
		}
		swapTilesView.setVisibility(View.GONE);
		// A swap can't take back more tiles than the bag holds: choosing 4 with 3 left is refused.
		if (swappedTiles.length() > boardView.GetRemainingTilesCount()) {
			invalidMoveViewReasonTextView.setText("There are only " + boardView.GetRemainingTilesCount() + " tiles left in the bag.");
			invalidMoveView.setVisibility(View.VISIBLE);
			return;
		}
		Move move = NewMove();
		move.IsSwapMove = true;
		move.SwappedTiles = swappedTiles.toString();
		StringBuilder drawnTiles = new StringBuilder();
		for (int i = 0; i < swappedTiles.length(); i++) {
			drawnTiles.append(boardView.DrawTile());
		}
		for (int i = 0; i < swappedTiles.length(); i++) {
			boardView.ReturnTile(swappedTiles.substring(i, i + 1));
		}
		move.DrawnTiles = drawnTiles.toString();
		SubmitMove(move);
	}

	/**
	 * A hand-off game takes the move at once; an online game only once the server has it.
	 */
	private void SubmitMove(Move move) {
		if (game.Type == GameType.Local) {
			AddMoveToGame(move);
			if (!game.GameOver) {
				// After a hand-off move the curtains hide the rack from the next player.
				curtainsLayout.setVisibility(View.VISIBLE);
			}
			return;
		}
		submittingMove = move;
		submittingProgressView.setVisibility(View.VISIBLE);
		// The request runs off the UI thread; the progress view stays up until the result is
		// shown.
		new Thread(null, this::AsyncSubmitMove, "SubmitMoveBackground").start();
	}

	private void AsyncSubmitMove() {
		// The stored username and password go into the request.
		SettingsDatabase db = new SettingsDatabase(this);
		db.open();
		String username = db.getSetting("username");
		String password = db.getSetting("password");
		db.close();
		Move move = submittingMove;
		// The fields are joined by commas in this fixed order; skip and resign moves send them
		// unset.
		String moveInfo = move.PlayedWord + "," + move.StartRow + "," + move.StartCol + "," + move.PlayedTiles + "," + move.DrawnTiles + ","
				+ (move.IsVertical ? 1 : 0) + "," + move.Score;
		String flags = (move.IsSwapMove ? "&swappedtiles=" + move.SwappedTiles : "") + (move.IsSkip ? "&isSkip=1" : "")
				+ (move.Resign ? "&resign=1" : "") + (move.IsEndGame ? "&isEndGame=1" : "");
		String result = GetUrl(String.format(SubmitMoveRestFormat, username, password, game.ID, moveInfo, flags, new Date().getTime()));
		// Only a response of exactly "<Success />" adds the move, back on the UI thread, and then
		// starts the sync service.
		if (result.equals("<Success />")) {
			runOnUiThread(() -> {
				submittingProgressView.setVisibility(View.GONE);
				AddMoveToGame(move);
				startService(new Intent(GameView.this, SyncGames.class));
			});
			return;
		}
		// An empty response or a failed request reads as a server problem. A reply starting with
		// "<ErrorMessage>" shows its text up to the next "<", so "<ErrorMessage>Not your
		// turn</ErrorMessage>" shows "Not your turn".
		if (result.length() == 0 || InternetErrorDetected) {
			submitErrorMessage = "Oops, the server seems to be down.  Please check your internet connection and try again.";
		} else if (result.startsWith("<ErrorMessage>")) {
			submitErrorMessage = result.substring("<ErrorMessage>".length(), result.indexOf("<", "<ErrorMessage>".length()));
		} else {
			submitErrorMessage = "Oops, there was an error submitting your move.";
		}
		runOnUiThread(() -> {
			submittingProgressView.setVisibility(View.GONE);
			submittingErrorFeedbackTextView.setText(submitErrorMessage);
			submittingErrorView.setVisibility(View.VISIBLE);
			// Reloading from the file puts the board and rack back to the last saved game.
			LoadGame();
		});
	}

	/**
	 * Adds the move with its score, ends a hand-off game that is over, saves and shows the new
	 * position. An online game ends when the server says so, but a resign the server took is final.
	 */
	private void AddMoveToGame(Move move) {
		game.AllMoves.add(move);
		// The move's score goes to the side that played it.
		if (move.IsBlack) {
			game.BlackScore += move.Score;
		} else {
			game.WhiteScore += move.Score;
		}
		long now = new Date().getTime();
		// Move dates are kept as UTC wall-clock time, as the server sends them.
		game.LastMoveDate = new Date(now - TimeZone.getDefault().getOffset(now));
		if (game.Type == GameType.Local && move.IsEndGame) {
			// The letters left on the other rack go from that player to the one who went out.
			int rackValue = 0;
			// If the other rack's letters are worth 11, the player who went out gains 11 and the
			// other loses 11.
			for (String letter : boardView.GetOpponentRackLetters()) {
				rackValue += Tile.GetScoreForLetter(letter);
			}
			game.WhiteScore += move.IsBlack ? -rackValue : rackValue;
			game.BlackScore += move.IsBlack ? rackValue : -rackValue;
			game.GameOver = true;
		}
		if (move.Resign) {
			game.GameOver = true;
		}
		// The rack has changed, so the saved order no longer applies.
		game.PreviousRackOrder = "";
		BrilaRiaStartup.SaveGameToStorage(this, game);
		// The reload rebuilds the board and rack from the saved game, and the new move is then
		// animated.
		LoadGame();
		boardView.AnimateLatestMove(0, false, true);
	}

	/**
	 * Reads the whole response in 50-byte chunks and decodes it with the platform's default
	 * charset; any exception gives "" and sets InternetErrorDetected.
	 */
	private String GetUrl(String urlString) {
		try {
			InputStream in = new URL(urlString).openConnection().getInputStream();
			BufferedInputStream bis = new BufferedInputStream(in);
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] chunk = new byte[50];
			int done;
			while ((done = bis.read(chunk, 0, chunk.length)) != -1) {
				buf.write(chunk, 0, done);
			}
			bis.close();
			InternetErrorDetected = false;
			return new String(buf.toByteArray());
		} catch (Exception e) {
			InternetErrorDetected = true;
			return "";
		}
	}
}
