/*
 * Draws a 15 by 15 word-game board as a scrollable, zoomable Android view and holds the board
 * state behind it: tiles committed by earlier moves, tiles the player is placing now, and the
 * animations drawn over both. SetBoardToLatestMove rebuilds everything by replaying the game's
 * moves, checking rack contents and running scores as it goes. It must run before the tile,
 * history and scoring methods, because it is what creates boardTiles. Dropped tiles stay tentative
 * until GenerateMoveForCurrentTentativeTiles checks their shape, connection and words and scores
 * them with the square premiums. A Handler tick redraws every 20 ms; onDraw advances zoom, tile
 * and score-bubble animations, which other methods queue under animationLock, then paints
 * everything through the shared scroll offset and zoom.
 */
package com.RenvaNo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class BoardView extends View {

	/**
	 * Decoded once and shared by every instance; initScrollImageView and onDraw both decode it
	 * when it is still null. Its width is the board's size in image pixels, and tileWidth and both
	 * zoom scales are derived from it.
	 */
	public static Bitmap boardImage;

	/**
	 * Kinds of premium square. Scoring adds a letter's value once more for DoubleLetter and twice
	 * more for TrippleLetter, and multiplies the word total by 2 or 3 for the two word kinds.
	 */
	public enum TileScoreModifier { None, DoubleLetter, DoubleWord, TrippleLetter, TrippleWord }
	/**
	 * Premium layout indexed [column][row], like boardTiles. Squares that
	 * InitializeTileScoreModifiers never assigns hold null rather than None, so no scoring branch
	 * matches them.
	 */
	private TileScoreModifier[][] TileScoreModifiers;
	
	
	/**
	 * Pairs a replayed move that placed tiles with the tile views it added. Squares of the word
	 * that already held a tile from an earlier move get no view here, so history stepping only
	 * shows and hides the tiles that this move put down.
	 */
	private class MoveView {
		public Move move;
		public ArrayList<BoardTileView> playedTileViews = new ArrayList<BoardTileView>();
	}

	/**
	 * Tracks the undrawn tiles; SetBoardToLatestMove resets it and removes every starting rack
	 * tile and every drawn tile while replaying.
	 */
	private TilesBag tilesBag;
	private Paint paint;
	
	/**
	 * Occupancy grid indexed [column][row] holding both committed and tentative tile views; null
	 * means an empty square. Only SetBoardToLatestMove creates it.
	 */
	private BoardTileView[][] boardTiles;
	private Game game;

	/**
	 * mTotalX and mTotalY are the screen offset of the image's top-left corner, applied to the
	 * board, tiles and bubbles alike; mCurrentX and mCurrentY keep the last raw touch point so
	 * each move event can yield a delta.
	 */
	private float mCurrentX  =  0, mCurrentY  = 0, mTotalX = 0, mTotalY = 0;
	private float mDeltaX = 0, mDeltaY = 0; 

	/**
	 * These starting values are replaced in initScrollImageView; currentZoom is the live scale
	 * from image pixels to screen pixels and moves between the two scales while a zoom animates.
	 */
	private float currentZoom = 0.3f;
	private float zoomInScale = 0.3f;
	private float zoomOutScale = 0.1f;

	/**
	 * Always covers the whole image; only the destination changes as the board scrolls and zooms.
	 */
	private Rect boardViewSourceRect = new Rect();
	private Rect boardViewDestRect = new Rect();

	private Display mDisplay;
	/**
	 * boardWidth is the side of the square view in screen pixels; tileWidth is one square's side
	 * in image pixels. A column's screen x is therefore mTotalX + column * tileWidth *
	 * currentZoom.
	 */
	private float boardWidth, tileWidth;

	/**
	 * Switched as soon as ZoomIn or ZoomOut is called, before the animation finishes;
	 * TryToDropTileOnBoard reads it to choose its vertical offset.
	 */
	public boolean IsZoomedIn = false;

	/**
	 * Scales the extra width given to tentative tiles in onDraw.
	 */
	private float pixelDensity;


	/**
	 * A zoom animation interpolates offset and scale linearly from the start values to the end
	 * values between these two timestamps; UpdateScrollZoomTransform reads them each frame.
	 */
	private long zoomAnimateStartTime;
	private long zoomAnimateEndTime;
	private float zoomAnimationStartX;
	private float zoomAnimationEndX;
	private float zoomAnimationStartY;
	private float zoomAnimationEndY;
	private float zoomAnimationStartScale;
	private float zoomAnimationEndScale;
	private float zoomAnimationPercentComplete;

	private boolean isZoomAnimating;


	public BoardView(Context context, int displayWidthHeight, float pixelDensity) {
		super(context);
		initScrollImageView(context, displayWidthHeight, pixelDensity);
	}

	/**
	 * Ignores attrs and initialises with a display size of 0 and a density of 1.0.
	 */
	public BoardView(Context context, AttributeSet attrs) {
		super(context);
		initScrollImageView(context, 0, 1.0f);
	}
	
	/**
	 * Starting runs the first tick immediately rather than waiting one period, and cancels a
	 * pause that is still waiting for its tick.
	 */
	public void StartAnimationTimer() {
		stopAnimationTimerFlag = false;
		if (!IsAnimationTimerRunning) {
			IsAnimationTimerRunning = true;
			animationRunnable.run();
		}
	}
	
	/**
	 * Pausing only sets a flag that takes effect on the next tick.
	 */
	public void PauseAnimationTimer() {
		if (IsAnimationTimerRunning) {
			stopAnimationTimerFlag = true;
		}
	}

		
	
	/**
	 * The bitmap must be loaded before the geometry because tileWidth and the zoom scales come
	 * from its width. Example: a 480 px display and a 900 px image give tileWidth 60, zoomOutScale
	 * 480 / 900 ≈ 0.533 so the whole board fits, and zoomInScale ≈ 1.0, which is 15/8 of that, so
	 * eight columns of 60 px span the 480 px view.
	 */
	private void initScrollImageView(Context context, int displayWidthHeight, float pixelDensity) {
		// "window" is the window manager service; its default display supplies the fallback sizes
		// used by onMeasure.
		mDisplay = ((WindowManager)context.getSystemService("window")).getDefaultDisplay();
		this.pixelDensity = pixelDensity;
		
		paint = new Paint();
		tilesBag = new TilesBag();
		
		if (boardImage == null) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
	 		// RGB_565 uses two bytes per pixel and has no alpha channel, which suits an opaque
	 		// board image.
	 		opts.inPreferredConfig = Bitmap.Config.RGB_565;
	 		boardImage = BitmapFactory.decodeResource(getResources(), R.drawable.board, opts);
		}
		boardViewSourceRect = new Rect( 0, 0, boardImage.getWidth(), boardImage.getHeight());
		boardWidth = displayWidthHeight;
		tileWidth = boardImage.getWidth() / 15.0f;
		zoomOutScale = (float)displayWidthHeight / (float)boardImage.getWidth();
		zoomInScale = zoomOutScale * (15.0f / 8.0f);
		currentZoom = zoomOutScale;

		InitializeTileScoreModifiers();

		// Starts the redraw loop during construction, so the view invalidates itself every period
		// from the start.
		StartAnimationTimer();
	}
	

	/**
	 * Builds the 15 by 15 grid and then sets premium squares one board row per block, each written
	 * as [column][row]; every square not listed stays null.
	 */
	private void InitializeTileScoreModifiers() {
		TileScoreModifiers = new TileScoreModifier[15][];
		for (int i = 0; i < 15; i++) {
			TileScoreModifiers[i] = new TileScoreModifier[15];
		}
		TileScoreModifiers[0][0] = TileScoreModifier.DoubleLetter;
		TileScoreModifiers[2][0] = TileScoreModifier.TrippleWord;
		TileScoreModifiers[6][0] = TileScoreModifier.TrippleLetter;
		TileScoreModifiers[8][0] = TileScoreModifier.TrippleLetter;
		TileScoreModifiers[11][0] = TileScoreModifier.DoubleLetter;
		TileScoreModifiers[13][0] = TileScoreModifier.TrippleWord;
		
		TileScoreModifiers[1][1] = TileScoreModifier.TrippleLetter;
		TileScoreModifiers[5][1] = TileScoreModifier.DoubleWord;
		TileScoreModifiers[9][1] = TileScoreModifier.DoubleLetter;
		TileScoreModifiers[12][1] = TileScoreModifier.TrippleLetter;
		TileScoreModifiers[14][1] = TileScoreModifier.TrippleWord;
		
		TileScoreModifiers[0][2] = TileScoreModifier.TrippleWord;
		TileScoreModifiers[4][2] = TileScoreModifier.DoubleLetter;
		TileScoreModifiers[10][2] = TileScoreModifier.DoubleWord;
		TileScoreModifiers[13][2] = TileScoreModifier.TrippleLetter;

		TileScoreModifiers[3][3] = TileScoreModifier.DoubleWord;
		TileScoreModifiers[7][3] = TileScoreModifier.DoubleLetter;
		TileScoreModifiers[11][3] = TileScoreModifier.DoubleLetter;
		TileScoreModifiers[14][3] = TileScoreModifier.DoubleLetter;
		
		TileScoreModifiers[2][4] = TileScoreModifier.DoubleLetter;
		TileScoreModifiers[6][4] = TileScoreModifier.DoubleWord;
		TileScoreModifiers[8][4] = TileScoreModifier.DoubleLetter;
		TileScoreModifiers[12][4] = TileScoreModifier.DoubleWord;

		TileScoreModifiers[1][5] = TileScoreModifier.DoubleWord;
		TileScoreModifiers[5][5] = TileScoreModifier.DoubleLetter;
		TileScoreModifiers[9][5] = TileScoreModifier.DoubleWord;
		TileScoreModifiers[13][5] = TileScoreModifier.DoubleLetter;

		TileScoreModifiers[0][6] = TileScoreModifier.TrippleLetter;
		TileScoreModifiers[4][6] = TileScoreModifier.DoubleWord;
		TileScoreModifiers[10][6] = TileScoreModifier.DoubleLetter;
		TileScoreModifiers[14][6] = TileScoreModifier.TrippleLetter;

		TileScoreModifiers[3][7] = TileScoreModifier.DoubleLetter;
		TileScoreModifiers[7][7] = TileScoreModifier.DoubleWord;
		TileScoreModifiers[11][7] = TileScoreModifier.DoubleLetter;

		TileScoreModifiers[0][8] = TileScoreModifier.TrippleLetter;
		TileScoreModifiers[4][8] = TileScoreModifier.DoubleLetter;
		TileScoreModifiers[10][8] = TileScoreModifier.DoubleWord;
		TileScoreModifiers[14][8] = TileScoreModifier.TrippleLetter;
		
		TileScoreModifiers[1][9] = TileScoreModifier.DoubleLetter;
		TileScoreModifiers[5][9] = TileScoreModifier.DoubleWord;
		TileScoreModifiers[9][9] = TileScoreModifier.DoubleLetter;
		TileScoreModifiers[13][9] = TileScoreModifier.DoubleWord;
		
		TileScoreModifiers[2][10] = TileScoreModifier.DoubleWord;
		TileScoreModifiers[6][10] = TileScoreModifier.DoubleLetter;
		TileScoreModifiers[8][10] = TileScoreModifier.DoubleWord;
		TileScoreModifiers[12][10] = TileScoreModifier.DoubleLetter;
		
		TileScoreModifiers[0][11] = TileScoreModifier.DoubleLetter;
		TileScoreModifiers[3][11] = TileScoreModifier.DoubleLetter;
		TileScoreModifiers[7][11] = TileScoreModifier.DoubleLetter;
		TileScoreModifiers[11][11] = TileScoreModifier.DoubleWord;
		
		TileScoreModifiers[1][12] = TileScoreModifier.TrippleLetter;
		TileScoreModifiers[4][12] = TileScoreModifier.DoubleWord;
		TileScoreModifiers[10][12] = TileScoreModifier.DoubleLetter;
		TileScoreModifiers[14][12] = TileScoreModifier.TrippleWord;

		TileScoreModifiers[0][13] = TileScoreModifier.TrippleWord;
		TileScoreModifiers[2][13] = TileScoreModifier.TrippleLetter;
		TileScoreModifiers[5][13] = TileScoreModifier.DoubleLetter;
		TileScoreModifiers[9][13] = TileScoreModifier.DoubleWord;
		TileScoreModifiers[13][13] = TileScoreModifier.TrippleLetter;
		
		TileScoreModifiers[1][14] = TileScoreModifier.TrippleWord;
		TileScoreModifiers[3][14] = TileScoreModifier.DoubleLetter;
		TileScoreModifiers[6][14] = TileScoreModifier.TrippleLetter;
		TileScoreModifiers[8][14] = TileScoreModifier.TrippleLetter;
		TileScoreModifiers[12][14] = TileScoreModifier.TrippleWord;
		TileScoreModifiers[14][14] = TileScoreModifier.DoubleLetter;
	}

	/**
	 * The display's width and height are the preferred size when the parent leaves the size open.
	 */
	@Override 
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int measuredWidth = measureDim(widthMeasureSpec, mDisplay.getWidth());
		int measuredHeight = measureDim(heightMeasureSpec, mDisplay.getHeight());
		setMeasuredDimension(measuredWidth, measuredHeight);
	}

	/**
	 * EXACTLY returns the parent's size, AT_MOST caps defaultSize by it (default 800 with a limit
	 * of 600 gives 600), and UNSPECIFIED returns defaultSize unchanged.
	 */
	private int measureDim(int measureSpec, int defaultSize) {
		int result = defaultSize;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else {
			if (specMode == MeasureSpec.AT_MOST) {
				result = Math.min(defaultSize, specSize);
			}
		}
		return result;
	}

	/**
	 * Needed before SetBoardToLatestMove and the history, scoring and animation methods, all of
	 * which read game.
	 */
	public void SetGame(Game game) {
		this.game = game;
	}

	/**
	 * Undoes the latest drop of a blank by taking it off the grid and the tentative list, and
	 * stores its current screen position so the caller can animate it back from there. It relies
	 * on currentUnspecifiedBlankTilePlayed having been set by a drop and does not clear that
	 * field.
	 */
	public BoardTileView CancelLastBlankTilePlaced() {
		tentativeTiles.remove(currentUnspecifiedBlankTilePlayed);
		boardTiles[currentUnspecifiedBlankTilePlayed.Column][currentUnspecifiedBlankTilePlayed.Row] = null;
		
		currentUnspecifiedBlankTilePlayed.recalledTileXStartPosition = currentUnspecifiedBlankTilePlayed.Column * tileWidth * currentZoom + mTotalX;
		currentUnspecifiedBlankTilePlayed.recalledTileYStartPosition = currentUnspecifiedBlankTilePlayed.Row * tileWidth * currentZoom + mTotalY;
		
		return currentUnspecifiedBlankTilePlayed;
	}

	/**
	 * Rebuilds board, bag, racks and history by replaying game.AllMoves from the two starting
	 * racks. For each move it removes played tiles from the mover's rack, adds drawn tiles,
	 * returns swapped tiles to the bag, places the word's new tiles and adds the score to that
	 * player's running total, which is stored on the move. It throws Error when a played or
	 * swapped tile is not on the rack, or, for a running game, when totals differ from the game's.
	 * History then stands at the latest move.
	 */
	public ArrayList<String> SetBoardToLatestMove(Context context) {
		tentativeTiles.clear();
		currentDecrementIndex = 0;
		tilesBag.Reset();

		int whiteScore = 0;
		int blackScore = 0;

		ArrayList<String> currentPlayerRackLetters;
		ArrayList<String> whiteRackLetters = new ArrayList<String>();
		ArrayList<String> blackRackLetters = new ArrayList<String>();

		// Set up initial racks for both players.
		for (int i = 0; i < 7; i++) {
			// Character i of each start rack becomes one rack tile and is taken out of the bag, so
			// both strings need at least seven characters.
			String whiteTile = game.WhiteStartRack.substring( i, i+1);
			whiteRackLetters.add(whiteTile);
			tilesBag.RemoveTile(whiteTile);

			String blackTile = game.BlackStartRack.substring(i, i + 1);
			blackRackLetters.add(blackTile );
			tilesBag.RemoveTile(blackTile );
		}

		playedTiles.clear();
		// A fresh grid drops any views from a previous replay; playedTiles and incrementMoveViews
		// are cleared alongside it so all three stay in step.
		boardTiles = new BoardTileView[15][];
		for (int i = 0; i < 15; i++) {
			boardTiles[i] = new BoardTileView[15];
		}

		incrementMoveViews.clear();
		// Turns alternate strictly, starting with white, whatever kind of move each one is.
		boolean isWhiteMove = true;
		for (Move move: game.AllMoves) {
			// Remove played tiles from rack
			for (int i = 0; i < move.PlayedTiles.length(); i++) {
				char currentChar = move.PlayedTiles.charAt(i);
				// A lowercase letter is a blank played as that letter and sits on the rack as "_",
				// so that is what gets removed; for "Ca" the rack loses "C" and "_".
				if (Character.isLowerCase(currentChar)) currentChar= '_';
				String letter = Character.toString(currentChar);
				if (isWhiteMove) {
					if (whiteRackLetters.remove(letter) == false) 
						throw new Error("Error: White played a tile that is not on his rack in game: " + game.ID);
				} else { 
					if (blackRackLetters.remove(letter) == false)
						throw new Error("Error: Blckplayed a tile that is not on his rack in game: " + game.ID);
				}
			}

			// Put drawn tiles on rack
			for (int i = 0; i < move.DrawnTiles.length(); i++) {
				// Drawn tiles join the rack before swapped tiles leave it, so a swap's
				// replacements are already present when its returned letters are removed below.
				String letter = move.DrawnTiles.substring(i, i + 1);
				if (isWhiteMove) {
					whiteRackLetters.add(letter);
					tilesBag.RemoveTile(letter);
				} else {
					blackRackLetters.add(letter);
					tilesBag.RemoveTile(letter);
				}
			}

			// Exchange swapped tiles.
			for (int i = 0; i < move.SwappedTiles.length(); i++) {
				String letter = move.SwappedTiles.substring(i, i + 1);
				tilesBag.ReturnTile(letter);
				if (isWhiteMove) {
					if (whiteRackLetters.remove(letter) == false) 
						throw new Error("Error: can not swap a tile that is not on the rack in game: " + game.ID);
				} else { 
					if (blackRackLetters.remove(letter) == false)
						throw new Error("Error: can not swap a tile that is not on the rack in game: " + game.ID);
				}
			}

			// Only moves that placed tiles get a MoveView, so passes and swaps never appear in
			// history stepping.
			if ((move.PlayedTiles != null) && (move.PlayedTiles.length() > 0)) {
				MoveView moveView = new MoveView();
				moveView.move = move;
				incrementMoveViews.add(moveView);

				int tempCol = move.StartCol;
				int tempRow = move.StartRow;
				// Walks PlayedWord one square per letter along the move's direction; occupied
				// squares hold letters from earlier moves and are only stepped over. Example: a
				// horizontal "CAT" from column 3 with A already at column 4 creates views at
				// columns 3 and 5.
				for (int i = 0; i < move.PlayedWord.length(); i ++) {
					if (boardTiles[tempCol][tempRow] == null) {
						String letter = (String)(move.PlayedWord.subSequence(i, i+1));
						BoardTileView boardTileView = new BoardTileView(context, new Tile(letter, true), tempRow, tempCol, tileWidth);
						moveView.playedTileViews.add(boardTileView);
						playedTiles.add(boardTileView);
						boardTiles[tempCol][tempRow] = boardTileView;
					}
					if (move.IsVertical)
						tempRow++;
					else
						tempCol++;
				}
			}

			if (isWhiteMove) whiteScore += move.Score;
			else blackScore += move.Score;

			// Running totals after this move, read back by the history score getters.
			move.WhiteTotalScore = whiteScore;
			move.BlackTotalScore = blackScore;
			
			// Alternate colors each time through the loop.
			if (isWhiteMove) isWhiteMove = false;
			else isWhiteMove = true;
		}

		// History starts at the end, with every tile-placing move shown.
		currentDecrementIndex = incrementMoveViews.size();

		// Totals are compared with the game's only while it is still running.
		if (game.GameOver == false) {
			// Check sums for debuggging.
			if (whiteScore != game.WhiteScore)
				throw new Error("Error: White score does not match the score on the server in game: " + game.ID);
			if (blackScore != game.BlackScore)
				throw new Error("Error: Black score does not match the score on the server in game: " + game.ID);
		}

		// Display the proper rack corresponding to the correct player in the UI.
		if (game.Type == GameType.Online) {
			if (game.PlayerIsWhite == true) {
				currentPlayerRackLetters = whiteRackLetters;
				opponentRackLetters = blackRackLetters;
			} else {
				currentPlayerRackLetters = blackRackLetters;
				opponentRackLetters = whiteRackLetters;
			}
		} else {
			if (isWhiteMove == true) {
				currentPlayerRackLetters = whiteRackLetters;
				opponentRackLetters = blackRackLetters;
			} else {
				currentPlayerRackLetters =  blackRackLetters;
				opponentRackLetters = whiteRackLetters;
			}
		}

		return currentPlayerRackLetters;
	}

	/**
	 * Takes every tentative tile off the grid, empties the list and returns the tiles, each
	 * carrying its current screen position as the start of a return animation. Blanks that were
	 * given a letter go back to "_"; committed tiles are untouched.
	 */
	public ArrayList<BoardTileView> RecallTentativeTiles() {
		ArrayList<BoardTileView> recalledTiles = new ArrayList<BoardTileView>();
		for (BoardTileView tile: tentativeTiles) {
			tile.recalledTileXStartPosition = tile.Column * tileWidth * currentZoom + mTotalX;
			tile.recalledTileYStartPosition = tile.Row * tileWidth * currentZoom + mTotalY;
			if (Character.isLowerCase(tile.tile.Letter.charAt(0))) {
				tile.tile.Letter = "_";
			}
			recalledTiles.add(tile);
			boardTiles[tile.Column][tile.Row] = null;
		}
		tentativeTiles.clear();
		return recalledTiles;
	}

	/**
	 * Length of a zoom in or out, in milliseconds.
	 */
	private long zoomAnimationDuration = 200;
	/**
	 * Tile-placing moves in game order; currentDecrementIndex counts how many of them history
	 * currently shows.
	 */
	private ArrayList<MoveView> incrementMoveViews = new ArrayList<MoveView>();
	/**
	 * Drawn beneath the tentative tiles each frame: replayed tiles plus the highlight copies that
	 * AnimateLatestMove appends.
	 */
	private ArrayList<BoardTileView> playedTiles = new ArrayList<BoardTileView>();
	/**
	 * Last dropped tile whose letter is "_" or lowercase; CancelLastBlankTilePlaced consumes it,
	 * and recalling or picking up the tile does not clear it.
	 */
	public BoardTileView currentUnspecifiedBlankTilePlayed = null;
	
	/**
	 * Reveals the newest tile-placing move with either or both effects, returning at once when
	 * neither is asked for. Per tile it may add a highlight copy that stays opaque for about six
	 * seconds, and may schedule the real tile to appear once every copy has started; the bubble
	 * effect also queues a score bubble held for five seconds. animationOffsetInMS delays all of
	 * it.
	 */
	public void AnimateLatestMove(int animationOffsetInMS,
			boolean animateTilePlayed,
			boolean animateScoreBubble) {
		if ((animateTilePlayed == false) && (animateScoreBubble == false)) return;
		
		if (incrementMoveViews.size() <= 0) return;
		MoveView moveView = incrementMoveViews.get(incrementMoveViews.size() - 1);
		long curTime = new Date().getTime();
		
		int ctr = 0;
		for (BoardTileView tileView : moveView.playedTileViews) {
			ArrayList<BoardTileAnimation> boardTileAnimationList = new ArrayList<BoardTileAnimation>();
			
			if (animateScoreBubble == true) {
				Tile tile = new Tile(tileView.tile.Letter, false);  // Use inactive image to highlight
				BoardTileView boardTileView = new BoardTileView(getContext(), tile, tileView.Row, tileView.Column, tileWidth);
				// Appended after the replayed tiles, so the copy is drawn over the real tile on
				// the same square.
				playedTiles.add(boardTileView);

				BoardTileAnimation boardTileAnimation = new BoardTileAnimation();
				if (animateTilePlayed == true) boardTileAnimation.startScale = 0.0f;
				boardTileAnimation.endScale = 1.0f;
				boardTileAnimation.startAlpha = 1.0f;
				boardTileAnimation.endAlpha = 0.0f;
				// Copies start 70 ms apart after the offset and scale for 500 ms each; three tiles
				// with no offset start at 0, 70 and 140 ms.
				boardTileAnimation.startTime = (ctr * 70) + curTime + animationOffsetInMS;
				boardTileAnimation.endTime = boardTileAnimation.startTime + 500;  // standard scale/alpha animation time
				// Alpha only switches to endAlpha 0 once delayedAlphaEndTime has passed, so the
				// copy stays fully visible for 6 s after its scale animation and then vanishes.
				boardTileAnimation.delayedAlphaEndTime = boardTileAnimation.endTime + 6000;
				boardTileAnimation.easeOut = true;
				boardTileAnimation.boardTileView = boardTileView;
				boardTileAnimationList.add(boardTileAnimation);
				latestMoveHighlightTiles.add(boardTileView);  // Keep track of all the board tiles highlighting the last move so we can get rid of them later.
			}

			if (animateTilePlayed == true) {
				BoardTileAnimation boardTileAnimation = new BoardTileAnimation();
				boardTileAnimation.startScale = 1.0f;  // Go directly to normal scale
				boardTileAnimation.endScale = 1.0f;
				if (animateScoreBubble == false) boardTileAnimation.startAlpha = 1.0f;  // If there is no inactive animation we want to go directly to 100% alpha.
				else boardTileAnimation.startAlpha = 0.0f;
				boardTileAnimation.endAlpha = 1.0f;
				// Start, end and alpha end coincide, so the real tile switches straight from its
				// start values to alpha 1 at this moment; with three tiles that is 210 ms after
				// the offset, once every copy has begun.
				boardTileAnimation.startTime = animationOffsetInMS + curTime + (moveView.playedTileViews.size() * 70);
				boardTileAnimation.endTime = animationOffsetInMS + curTime + (moveView.playedTileViews.size() * 70);
				boardTileAnimation.delayedAlphaEndTime = animationOffsetInMS + curTime + (moveView.playedTileViews.size() * 70);
				boardTileAnimation.boardTileView = tileView;
				boardTileAnimationList.add(boardTileAnimation);
			}

			AddBoardTileAnimations(boardTileAnimationList);

			ctr++;
		}

		if (animateScoreBubble == true) {
			boolean isOpponentScore = false;
			// The bubble counts as the opponent's when a black move meets a white local player or
			// a white move meets a black one.
			if (moveView.move.IsBlack == game.PlayerIsWhite) isOpponentScore = true;
			ScoreBubble scoreBubble = new ScoreBubble(isOpponentScore, moveView.move.Score);
			if (moveView.move.IsVertical == false) {
				// Bubble positions are kept in image pixels: centred along the word minus half a
				// tile, on the word's first row. Example: column 3, length 4, tileWidth 60 gives x
				// = (3 + 2) * 60 - 30 = 270. Vertical words use the same formula on rows.
				scoreBubble.currentX = (moveView.move.StartCol + moveView.move.PlayedWord.length() * 0.5f) * tileWidth - (tileWidth * 0.5f);
				scoreBubble.currentY = moveView.move.StartRow * tileWidth;
			} else {
				scoreBubble.currentX = moveView.move.StartCol * tileWidth;
				scoreBubble.currentY = (moveView.move.StartRow + moveView.move.PlayedWord.length() * 0.5f) * tileWidth - (tileWidth * 0.5f);

			}
			long durationInMilliseconds = 5000L;
			ScoreBubbleAnimation scoreBubbleAnimation = GenerateScoreBubbelAnimation(scoreBubble, moveView.move, animationOffsetInMS + curTime, durationInMilliseconds);
			// The bubble lists are also read and pruned by the drawing pass, so both are changed
			// under animationLock.
			animationLock.lock();
			try {
				scoreBubbles.add(scoreBubble);
				scoreBubbleAnimations.add(scoreBubbleAnimation);
			} finally {
				animationLock.unlock();
			}
		}
		

	}

	/**
	 * Builds a timeline of a 400 ms fade in while sliding from the start point to the end point, a
	 * hold of durationInMilliseconds, then a 400 ms fade out. Vertical words slide their bubble
	 * 120 image pixels right, or from column 12 onward left by 180, 220 or 250 for one-, two- or
	 * three-digit scores; horizontal words slide 120 down, or 150 up from row 12 onward.
	 */
	private ScoreBubbleAnimation GenerateScoreBubbelAnimation(ScoreBubble scoreBubble, Move move, long startTime, long durationInMilliseconds) {
		ScoreBubbleAnimation scoreBubbleAnimation = new ScoreBubbleAnimation();
		scoreBubbleAnimation.startX = scoreBubble.currentX;
		scoreBubbleAnimation.startY = scoreBubble.currentY;
		scoreBubbleAnimation.startTime = startTime;
		scoreBubbleAnimation.endFadeInTime = scoreBubbleAnimation.startTime + 400L;
		scoreBubbleAnimation.startFadeOutTime = scoreBubbleAnimation.endFadeInTime + durationInMilliseconds;
		scoreBubbleAnimation.endFadeOutTime = scoreBubbleAnimation.startFadeOutTime + 400L;
		scoreBubbleAnimation.scoreBubble = scoreBubble;

		if (move.IsVertical == true) {
			if (scoreBubbleAnimation.startX < tileWidth * 12) {
				scoreBubbleAnimation.endX = scoreBubbleAnimation.startX + 120;
			} else if (move.Score < 10) {
				scoreBubbleAnimation.endX = scoreBubbleAnimation.startX - 180;
			} else if (move.Score < 100) {
				scoreBubbleAnimation.endX = scoreBubbleAnimation.startX - 220;
			} else {
				scoreBubbleAnimation.endX = scoreBubbleAnimation.startX - 250;
			}
			scoreBubbleAnimation.endY = scoreBubbleAnimation.startY;
		} else {
			scoreBubbleAnimation.endX = scoreBubbleAnimation.startX;
			if (scoreBubbleAnimation.startY < tileWidth * 12) {
				scoreBubbleAnimation.endY =scoreBubbleAnimation.startY + 120;
			} else {
				scoreBubbleAnimation.endY = scoreBubbleAnimation.startY - 150;
			}
		}
		return scoreBubbleAnimation;
	}

	/**
	 * Counts tentative tiles only, not committed ones.
	 */
	public int GetPlayedTilesCount() {
		return tentativeTiles.size();
	}

	public int GetOpponentRackLetterCount() {
		return opponentRackLetters.size();
	}

	/**
	 * Returns the list set by SetBoardToLatestMove itself, not a copy.
	 */
	public ArrayList<String> GetOpponentRackLetters() {
		return opponentRackLetters;
	}
	
	/**
	 * Converts a drop point in view pixels to a square and places a tentative copy of the rack
	 * tile there, or in the square below when that one is taken; returns false when the point is
	 * below the board or both squares are full. The new view keeps the rack tile's RackIndex.
	 */
	public boolean TryToDropTileOnBoard(TileView tileView, float viewX, float viewY) {
		
		if (viewY > boardWidth) return false;
		float tileY = viewY;  // During the drop operation the viewY will be above the entire board not on top of the tile being dragged.
		if (IsZoomedIn == false) { // If we are zoomed in already this offset will go off the board completely.
			tileY -= (tileWidth * currentZoom);  // Adjust view coords so that they line up with the area being touched.
		}
		// round(v - 1) picks the square containing a point half a tile above the touch, and
		// round(v - 0.5) the column containing it. Example: zoom 0.5, offset 0, tileWidth 60,
		// viewX 100 gives (100 / 0.5) / 60 - 0.5 = 2.83, column 3.
		float rowFloat = -1.0f + ((float)(tileY - mTotalY) / currentZoom) / tileWidth;
		float colFloat = -0.5f + ((float)( viewX - mTotalX) / currentZoom) / tileWidth;
		int row = Math.round(rowFloat);
		int col = Math.round(colFloat);
		// Clamping puts drops near an edge on the outermost square instead of off the grid.
		if (row < 0) row = 0;
		if (col < 0) col = 0;
		if (row > 14) row = 14;
		if (col > 14) col = 14;

		// Try to place tile at desired spot.
		if (boardTiles[col][row] == null) {
			BoardTileView boardTileView = new BoardTileView(getContext(), new Tile(tileView.tile.Letter, false), row, col, tileWidth);
			boardTileView.RackIndex = tileView.RackIndex;
			tentativeTiles.add(boardTileView);
			boardTiles[col][row] = boardTileView;
			char letter = boardTileView.tile.Letter.charAt(0);
			// "_" is an unassigned blank and a lowercase letter a blank with a chosen letter;
			// either becomes the tile CancelLastBlankTilePlaced can undo.
			if ((letter == '_') || Character.isLowerCase(letter)) {
				currentUnspecifiedBlankTilePlayed = boardTileView;
			}
		} else if (row < 14 && boardTiles[col][row + 1] == null) {
			// Try to place tile one space lower on the board if the requested is taken.
			BoardTileView boardTileView = new BoardTileView(getContext(), new Tile(tileView.tile.Letter, false), row + 1, col, tileWidth);
			boardTileView.RackIndex = tileView.RackIndex;
			tentativeTiles.add(boardTileView);
			boardTiles[col][row + 1] = boardTileView;
			char letter = boardTileView.tile.Letter.charAt(0);
			if ((letter == '_') || Character.isLowerCase(letter)) {
				currentUnspecifiedBlankTilePlayed = boardTileView;
			}
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Appends under animationLock so the drawing pass, which iterates and prunes the same list,
	 * never sees it change mid-loop.
	 */
	public void AddBoardTileAnimations(ArrayList<BoardTileAnimation> boardTileAnimations) {
		animationLock.lock();
		try {
			for (BoardTileAnimation boardTileAnimation: boardTileAnimations) {
				this.boardTileAnimations.add(boardTileAnimation);
			}
		} finally {
			animationLock.unlock();
		}
	}
	
	/**
	 * Picks a tentative tile back up: maps the point like a drop but without the upward shift, and
	 * tries the square below only when the first is empty, mirroring the drop fallback. The tile
	 * found is removed from grid and list and returned with a chosen blank letter reset to "_"; a
	 * committed tile or two empty squares give null.
	 */
	public BoardTileView GetTentativeTileAt(float viewX, float viewY) {
		BoardTileView tent = null;
		if (viewY > boardWidth) return tent;
		
		float rowFloat = -0.5f + ((float)(viewY - mTotalY) / currentZoom) / tileWidth;
		float colFloat = -0.5f + ((float)( viewX - mTotalX) / currentZoom) / tileWidth;
		
		int row = Math.round(rowFloat);
		int col = Math.round(colFloat);
		if (row < 0) row = 0;
		if (col < 0) col = 0;
		if (row > 14) row = 14;
		if (col > 14) col = 14;

		BoardTileView t = boardTiles[col][row];
		if ((t != null) && (t.tile.IsPlayed == false)) {
			tent = t;
			tentativeTiles.remove(tent);
			boardTiles[col][row] = null;
		}
		if ((t == null) && (row < 14)) {
			t = boardTiles[col][row+1];
			if ((t != null) && (t.tile.IsPlayed == false)) {
				tent = t;
				tentativeTiles.remove(tent);
				boardTiles[col][row+1] = null;
			}
		}
		
		if ((tent != null) && (Character.isLowerCase(tent.tile.Letter.charAt(0)))) {
			tent.tile.Letter = "_";
		}
		return tent;
	}	
	
	////// Tiles Bag /////////
	
	public int GetRemainingTilesCount() {
		return tilesBag.GetRemainingCount();
	}
	
	/**
	 * Draws from the bag that SetBoardToLatestMove brought in line with the replayed game.
	 */
	public String DrawTile() {
		return tilesBag.DrawTile();
	}

	public void ReturnTile(String letter) {
		tilesBag.ReturnTile(letter);
	}

	///// Animation Timer /////
	private boolean IsAnimationTimerRunning = false;

	/**
	 * Created with the view, so its ticks run on the looper of the thread that constructed the
	 * view.
	 */
	private Handler animationHandler = new Handler();
	private int animationTimerPeriod = 20;  // 16ms interval is 60 frames per second
	private boolean stopAnimationTimerFlag = false;
	/**
	 * Each tick requests a redraw, then either honours a pending pause by clearing both flags or
	 * posts itself again. All animation work happens in onDraw, so while paused, animations
	 * advance only when something else invalidates the view.
	 */
	private Runnable animationRunnable = new Runnable() {
		@Override
		public void run() {
			invalidate();
			if (stopAnimationTimerFlag) {
				stopAnimationTimerFlag = false;
				IsAnimationTimerRunning = false;
			} else {
				animationHandler.postDelayed(this, animationTimerPeriod);
			}
		}
	};

	/**
	 * Highlight copies added by AnimateLatestMove; DecrementGameHistory takes them out of
	 * playedTiles.
	 */
	private ArrayList<BoardTileView> latestMoveHighlightTiles = new ArrayList<BoardTileView>();
	private ArrayList<String> opponentRackLetters = new ArrayList<String>();

	///// Animations /////
	private Lock animationLock = new ReentrantLock();
	/**
	 * Guarded by animationLock, together with scoreBubbleAnimations, scoreBubbles and the removal
	 * of highlight tiles from playedTiles.
	 */
	private ArrayList<BoardTileAnimation> boardTileAnimations = new ArrayList<BoardTileAnimation>();
	private ArrayList<ScoreBubbleAnimation> scoreBubbleAnimations = new ArrayList<ScoreBubbleAnimation>();

	/**
	 * Tiles dropped this turn in drop order; PlayedTiles of the generated move follows that order.
	 */
	private ArrayList<BoardTileView> tentativeTiles = new ArrayList<BoardTileView>();
	/**
	 * Outputs of GenerateMoveForCurrentTentativeTiles: tentativeMove is set only for a valid play,
	 * tentativeDisplayScore is -1 when shape, connection, gaps or the dictionary stop scoring, and
	 * invalidMoveReason keeps the first reason found.
	 */
	public boolean tentativeIsInvalid;
	public Move tentativeMove = null;
	public int tentativeDisplayScore = -1;
	public String invalidMoveReason = "";
	
	private ArrayList<ScoreBubble> scoreBubbles = new ArrayList<ScoreBubble>();
	
	/**
	 * Number of incrementMoveViews entries currently shown, from 0 to its size; the next move to
	 * reveal sits at this index and the last shown one at index - 1.
	 */
	private int currentDecrementIndex = 0;

	/**
	 * Reveals every hidden move at once: each tile gets a zero-length animation starting now, so
	 * it jumps to scale 1 without stagger and no score bubble is shown.
	 */
	public void ResetGameHistoryToLatestMove() {
		while (CanIncrementGameHistory()) {
			long curTime = new Date().getTime();
			ArrayList<BoardTileAnimation> boardTileAnimationList = new ArrayList<BoardTileAnimation>();
			MoveView moveView = incrementMoveViews.get(currentDecrementIndex);
			currentDecrementIndex++;
			
			for (BoardTileView tileView : moveView.playedTileViews) {
				BoardTileAnimation t = new BoardTileAnimation();
				t.startScale = 0.0f;
				t.endScale = 1.0f;
				t.easeOut = true;
				t.startTime = curTime;
				t.endTime = t.startTime;
				t.delayedAlphaEndTime = t.endTime;
				t.boardTileView = tileView;
				boardTileAnimationList.add(t);
			}
			AddBoardTileAnimations(boardTileAnimationList);
		}
	}
	
	/**
	 * Score at the history position: the game's score at the end, 0 before any tile-placing move,
	 * otherwise the running total stored on the last shown move.
	 */
	public int GetCurrentGameHistoryWhiteScore() {
		int score;
		if (currentDecrementIndex == incrementMoveViews.size()) {
			score = game.WhiteScore;
		} else if (currentDecrementIndex == 0) {
			score = 0;
		} else {
			MoveView m = incrementMoveViews.get(currentDecrementIndex - 1);
			score = m.move.WhiteTotalScore;
		}
		return score;
	}

	/**
	 * Same as the white score, using the black totals.
	 */
	public int GetCurrentGameHistoryBlackScore() {
		int score;
		if (currentDecrementIndex == incrementMoveViews.size()) {
			score = game.BlackScore;
		} else if (currentDecrementIndex == 0) {
			score = 0;
		} else {
			MoveView m = incrementMoveViews.get(currentDecrementIndex - 1);
			score = m.move.BlackTotalScore;
		}
		return score;
	}

	/**
	 * At the end the game decides; otherwise the mover of the next hidden move is the one whose
	 * turn it was.
	 */
	public boolean GetCurrentGameHistoryIsWhiteTurn() {
		boolean isWhiteTurn;
		if (currentDecrementIndex == incrementMoveViews.size()) {
			isWhiteTurn = game.IsWhiteMove();
		} else {
			MoveView m = incrementMoveViews.get(currentDecrementIndex);
			isWhiteTurn = m.move.IsBlack == false;
		}
		
		return isWhiteTurn;
	}

	/**
	 * Reveals the next hidden move: its tiles grow from scale 0 to 1 over 800 ms each, 100 ms
	 * apart, and a score bubble is held for 2 s. The board zooms out whether or not a move was
	 * revealed.
	 */
	public void IncrementGameHistory() {
		if (CanIncrementGameHistory ()) {
			long curTime = new Date().getTime();
			ArrayList<BoardTileAnimation> boardTileAnimationList = new ArrayList<BoardTileAnimation>();
			MoveView moveView = incrementMoveViews.get(currentDecrementIndex);
			currentDecrementIndex++;
			
			int ctr = 0;
			for (BoardTileView tileView : moveView.playedTileViews) {
				BoardTileAnimation t = new BoardTileAnimation();
				t.startScale = 0.0f;
				t.endScale = 1.0f;
				t.easeOut = true;
				// Three tiles start at 0, 100 and 200 ms and all finish by 1000 ms.
				t.startTime = ctr * 100 + curTime;
				t.endTime = t.startTime + 800;
				t.delayedAlphaEndTime = t.endTime;
				t.boardTileView = tileView;
				boardTileAnimationList.add(t);

				ctr++;
			}
			AddBoardTileAnimations(boardTileAnimationList);

			boolean isOpponentScore = false;
			if (moveView.move.IsBlack == game.PlayerIsWhite) isOpponentScore = true;
			ScoreBubble scoreBubble = new ScoreBubble(isOpponentScore, moveView.move.Score);
			if (moveView.move.IsVertical == false) {
				scoreBubble.currentX = (moveView.move.StartCol + moveView.move.PlayedWord.length() * 0.5f) * tileWidth - (tileWidth * 0.5f);
				scoreBubble.currentY = moveView.move.StartRow * tileWidth;
			} else {
				scoreBubble.currentX = moveView.move.StartCol * tileWidth;
				scoreBubble.currentY = (moveView.move.StartRow + moveView.move.PlayedWord.length() * 0.5f) * tileWidth - (tileWidth * 0.5f);

			}
			long durationInMilliseconds = 2000;
			ScoreBubbleAnimation scoreBubbleAnimation = GenerateScoreBubbelAnimation(scoreBubble, moveView.move, curTime, durationInMilliseconds);
			animationLock.lock();
			try {
				scoreBubbles.add(scoreBubble);
				scoreBubbleAnimations.add(scoreBubbleAnimation);
			} finally {
				animationLock.unlock();
			}
		}
		if (IsZoomedIn) ZoomOut();
	}


	public boolean CanIncrementGameHistory() {
		return currentDecrementIndex < incrementMoveViews.size();
	}

	/**
	 * Hides the last shown move: first removes every latest-move highlight copy from playedTiles,
	 * then shrinks and fades that move's tiles over 800 ms, 100 ms apart. The views stay in
	 * playedTiles and boardTiles; onDraw skips them once their alpha is 0.
	 */
	public void DecrementGameHistory() {
		if (CanDecrementGameHistory()) {
			// Delete tiles highlighting the latest move
			animationLock.lock();
			try {
				for (BoardTileView tile : latestMoveHighlightTiles) {
					playedTiles.remove(tile);
				}
			} finally {
				animationLock.unlock();
			}
			
			long curTime = new Date().getTime();
			ArrayList<BoardTileAnimation> boardTileAnimationList = new ArrayList<BoardTileAnimation>();
			// Decrementing before the lookup makes the index point at the last shown move.
			currentDecrementIndex--;
			MoveView moveView = incrementMoveViews.get(currentDecrementIndex);
			
			int ctr = 0;
			for (BoardTileView tileView : moveView.playedTileViews) {
				BoardTileAnimation t = new BoardTileAnimation();
				t.startScale = 1.0f;
				t.endScale = 0.0f;
				t.startAlpha = 1.0f;
				t.endAlpha = 0.0f;
				t.easeOut = true;
				t.startTime = ctr * 100 + curTime;
				t.endTime = t.startTime + 800;
				t.boardTileView = tileView;
				boardTileAnimationList.add(t);

				ctr++;
			}
			AddBoardTileAnimations(boardTileAnimationList);
		}
		
		if (IsZoomedIn ) ZoomOut();
	}
	
	public boolean CanDecrementGameHistory() {
		return currentDecrementIndex > 0;		
	}

	///////////////////////////////////
	// Scroll Zoom code
	///////////////////////////////////
	public void ZoomIn(float viewX, float viewY) {
		IsZoomedIn = true;
		
		if (viewX < (tileWidth * 3 * zoomOutScale)) {
			viewX = 0;
		}
		if (viewX > (tileWidth * 12 * zoomOutScale)) {
			viewX = (tileWidth * 13 * zoomOutScale);
		}
		if (viewY < (tileWidth * 3 * zoomOutScale)) {
			viewY = 0;
		}
		if (viewY > (tileWidth * 12 * zoomOutScale)) {
			viewY = (tileWidth * 13 * zoomOutScale);
		}	
		zoomAnimateStartTime = new Date().getTime();
		zoomAnimateEndTime = zoomAnimateStartTime + zoomAnimationDuration;
		zoomAnimationStartX = 0;
		zoomAnimationEndX = -viewX;
		zoomAnimationStartY = 0;
		zoomAnimationEndY = -viewY;
		zoomAnimationStartScale = currentZoom;
		zoomAnimationEndScale = zoomInScale;
		isZoomAnimating = true;
	}
	
	/**
	 * Animates from the current offset and scale back to offset 0 at zoomOutScale, where the whole
	 * board fits.
	 */
	public void ZoomOut() {
		IsZoomedIn = false;
		zoomAnimateStartTime = new Date().getTime();
		zoomAnimateEndTime = zoomAnimateStartTime + zoomAnimationDuration;
		zoomAnimationStartX = mTotalX;
		zoomAnimationEndX = 0;
		zoomAnimationStartY = mTotalY;
		zoomAnimationEndY = 0;
		zoomAnimationStartScale = currentZoom;
		zoomAnimationEndScale = zoomOutScale;
		isZoomAnimating = true;
	}

	/**
	 * Validates and scores the tentative tiles, writing only the tentative fields: tiles in one
	 * line, the centre square on the first move or contact with a committed tile later, no gaps, a
	 * loaded dictionary, and valid main and cross words. The score adds the main word and each
	 * cross word, with premiums counted only under new tiles, plus 40 for a seven-tile play.
	 */
	public void GenerateMoveForCurrentTentativeTiles() {
		tentativeMove = null;
		tentativeDisplayScore = -1;
		invalidMoveReason = "";
		tentativeIsInvalid = false;
		
		Move move = new Move();
		// With no tiles every output keeps the reset value set above.
		if (tentativeTiles.size() == 0) return;

		int maxCol = tentativeTiles.get(0).Column;
		int minCol = tentativeTiles.get(0).Column;
		int maxRow = tentativeTiles.get(0).Row;
		int minRow = tentativeTiles.get(0).Row;
		int startRow = tentativeTiles.get(0).Row;
		int startCol = tentativeTiles.get(0).Column;
		// Both flags start true and are cleared by any tile off the first tile's column or row; a
		// single tile keeps both.
		boolean isHorizontal = true;
		boolean isVertical = true;
		move.PlayedTiles = "";
		for(BoardTileView tile: tentativeTiles) {
			if (tile.Column > maxCol) maxCol = tile.Column;
			if (tile.Column < minCol) minCol = tile.Column;
			if (tile.Row > maxRow) maxRow = tile.Row;
			if (tile.Row < minRow) minRow = tile.Row;
			if (tile.Column != startCol) isVertical = false;
			if (tile.Row != startRow) isHorizontal = false;
			
			move.PlayedTiles += tile.tile.Letter;
		}
		if ((isVertical == false) && (isHorizontal == false)) {
			tentativeDisplayScore = -1;
			invalidMoveReason = "A valid move must only contain tiles in a straight line on the board.";
			tentativeIsInvalid = true;
			return;
		}
		// A single tile starts out horizontal; the connection check may turn it vertical.
		move.IsVertical = !isHorizontal;
		move.StartRow = minRow;
		move.StartCol = minCol;
		
		// Check that it connects with other played blocks
		if (incrementMoveViews.size() == 0) {
			// the first move of the game
			boolean connects = false;
			// On the first tile-placing move one new tile must sit on column 7, row 7.
			for (BoardTileView tile : tentativeTiles) {
				if ((tile.Column == 7) && (tile.Row == 7)) {
					connects = true;
					break;
				}
			}
			if (connects == false) {
				tentativeDisplayScore = -1;
				invalidMoveReason = "Your first move must use the center square.";
				tentativeIsInvalid = true;
				return;
			}
		} else {
			boolean connects = false;
			// Only committed neighbours connect; touching another tentative tile does not. For a
			// single tile, the first committed neighbour found sets the direction: left or right
			// makes it horizontal, below or above vertical.
			for (BoardTileView tile : tentativeTiles) {
				if ((tile.Column > 0) && (boardTiles[tile.Column - 1][tile.Row] != null) && (boardTiles[tile.Column - 1][tile.Row].tile.IsPlayed)) {
					connects = true;
					if (tentativeTiles.size() == 1) move.IsVertical = false;
					break;
				}
				if ((tile.Column < 14) && (boardTiles[tile.Column + 1][tile.Row] != null) && (boardTiles[tile.Column + 1][tile.Row].tile.IsPlayed)) {
					connects = true;
					if (tentativeTiles.size() == 1) move.IsVertical = false;
					break;
				}
				if ((tile.Row < 14) && (boardTiles[tile.Column][tile.Row + 1] != null) && (boardTiles[tile.Column][tile.Row + 1].tile.IsPlayed)) {
					connects = true;
					if (tentativeTiles.size() == 1) move.IsVertical = true;
					break;
				}
				if ((tile.Row > 0) && (boardTiles[tile.Column][tile.Row - 1] != null) && (boardTiles[tile.Column][tile.Row - 1].tile.IsPlayed)) {
					connects = true;
					if (tentativeTiles.size() == 1) move.IsVertical = true;
					break;
				}
			}
			if (connects == false) {
				tentativeDisplayScore = -1;
				invalidMoveReason = "Each play must connect to a previous played tile.";
				tentativeIsInvalid = true;
				return;
			}
		}
		
		// Letter premiums add extra points straight into totalPlaySubTotal, while word premiums
		// multiply scoreMultiplier, which is applied once at the end.
		int scoreMultiplier = 1;
		int totalPlaySubTotal = 0;
		if (move.IsVertical == true) {
			// Backs up to the first tile of the contiguous run, so the word includes committed
			// letters before the new tiles.
			while ((move.StartRow > 0) && (boardTiles[move.StartCol][move.StartRow - 1] != null)) {
				move.StartRow--;
			}
			int tempRow = move.StartRow;
			
			while ((tempRow <= 14) && (boardTiles[move.StartCol][tempRow] != null)) {
				BoardTileView t = boardTiles[move.StartCol][tempRow];
				if (t.tile.IsPlayed == false) {
					TileScoreModifier m = TileScoreModifiers[move.StartCol][tempRow];
					// Together with the base value added below, DoubleLetter counts a letter twice
					// and TrippleLetter three times; a 4-point letter on TrippleLetter adds 8 here
					// and 4 below, 12 in all.
					if (m == TileScoreModifier.DoubleLetter) {
						int letterScore = Tile.GetScoreForLetter(t.tile.Letter);
						totalPlaySubTotal+= letterScore;
					} else if (m == TileScoreModifier.DoubleWord) {
						scoreMultiplier *= 2;
					} else if (m == TileScoreModifier.TrippleLetter) {
						int letterScore = Tile.GetScoreForLetter(t.tile.Letter);
						letterScore = letterScore + letterScore;
						totalPlaySubTotal+= letterScore;
					} else if (m == TileScoreModifier.TrippleWord) {
						scoreMultiplier *= 3;
					}
				}    
				move.PlayedWord += t.tile.Letter;
				totalPlaySubTotal+= Tile.GetScoreForLetter(t.tile.Letter);
				tempRow++;
			}
			// tempRow stops on the first empty square after the run; if that lies before the
			// lowest new tile, a gap splits them. Example: new tiles at rows 3 and 5 with row 4
			// empty stop at 4, which is less than 5.
			if (tempRow < maxRow) {
				tentativeDisplayScore = -1;
				invalidMoveReason = "Tiles must be layed out without any gaps between them.";
				tentativeIsInvalid = true;
				return;
			}
		} else {
			// Same walk as the vertical case, along the row.
			while ((move.StartCol > 0) && (boardTiles[move.StartCol- 1][move.StartRow] != null)) {
				move.StartCol--;
			}

			int tempCol = move.StartCol;
			while ((tempCol >= 0) && (tempCol <= 14) && (boardTiles[tempCol][move.StartRow] != null)) {
				BoardTileView t = boardTiles[tempCol][move.StartRow];
				if (t.tile.IsPlayed == false) {
					TileScoreModifier m = TileScoreModifiers[tempCol][move.StartRow];
					if (m == TileScoreModifier.DoubleLetter) {
						int letterScore = Tile.GetScoreForLetter(t.tile.Letter);
						totalPlaySubTotal+= letterScore;
					} else if (m == TileScoreModifier.DoubleWord) {
						scoreMultiplier *= 2;
					} else if (m == TileScoreModifier.TrippleLetter) {
						int letterScore = Tile.GetScoreForLetter(t.tile.Letter);
						letterScore = letterScore + letterScore;
						totalPlaySubTotal+= letterScore;
					} else if (m == TileScoreModifier.TrippleWord) {
						scoreMultiplier *= 3;
					}
				}    
				move.PlayedWord += t.tile.Letter;
				totalPlaySubTotal+= Tile.GetScoreForLetter(t.tile.Letter);
				tempCol++;
			}
			if (tempCol < maxCol) {
				tentativeDisplayScore = -1;
				invalidMoveReason = "Tiles must be layed out without any gaps between them.";
				tentativeIsInvalid = true;
				return;
			}
		}

		// Example: letters worth 3, 1 and 1, with the 3 on DoubleLetter and another new tile on
		// DoubleWord, give (5 + 3) * 2 = 16.
		move.Score += totalPlaySubTotal * scoreMultiplier;
		
		// Word lookups cannot run yet, so scoring stops with tentativeDisplayScore -1 and another
		// dictionary load is requested.
		if (BrilaRiaStartup.AllWordsIsLoaded == false) {
			tentativeDisplayScore = -1;
			invalidMoveReason = "Oops.  The dictionary is still loading so we could not verify your play.  Please try to submit your move again in a couple seconds."; 
			tentativeIsInvalid = true;
			BrilaRiaStartup.TryToLoadAllWords(getContext());
			return;
		}
		
		// Score the cross words formed by each newly placed tile.
		for (BoardTileView tile : tentativeTiles) {
			// Each cross word gets a fresh total and multiplier; one exists only when the new tile
			// has a neighbour across the main direction, and premiums apply only under tentative
			// tiles.
			int totalScore = 0;
			scoreMultiplier = 1;
			if (!move.IsVertical) {
				int tempRow = tile.Row;
				if (((tempRow > 0) && (boardTiles[tile.Column][tempRow - 1] != null)) ||
	    				(((tempRow < 14) && boardTiles[tile.Column][tempRow + 1] != null))) {
					// Backs up to the top of the crossing run before reading it downward.
					while ((tempRow > 0) && (boardTiles[tile.Column][tempRow - 1] != null)) {
						tempRow--;
					}
					StringBuilder otherWordBuilder = new StringBuilder();
					while ((tempRow >= 0) && (tempRow <= 14) && (boardTiles[tile.Column][tempRow] != null)) {
						BoardTileView t = boardTiles[tile.Column][tempRow];
						String letter = t.tile.Letter;
						if (t.tile.IsPlayed == false) {
							TileScoreModifier m = TileScoreModifiers[tile.Column][tempRow];
							if (m != TileScoreModifier.None) {
								if (m == TileScoreModifier.DoubleWord) {
									scoreMultiplier *= 2;
								} else if (m == TileScoreModifier.TrippleWord) {
									scoreMultiplier *= 3;
								} else if (m == TileScoreModifier.DoubleLetter) {
									int letterScore = Tile.GetScoreForLetter(letter);
									totalScore+= letterScore;
								} else if (m == TileScoreModifier.TrippleLetter) {
									int letterScore = Tile.GetScoreForLetter(letter);
									letterScore = letterScore + letterScore;
									totalScore+= letterScore;
								}
							}
						}
						otherWordBuilder.append(letter);
						totalScore+= Tile.GetScoreForLetter(letter);
						tempRow++;
					}
					String otherWord = otherWordBuilder.toString();
					// An invalid cross word marks the play invalid but its score is still added,
					// so a number is still displayed.
					if (BrilaRiaStartup.AllWords.IsValid(otherWord.toUpperCase()) == false) {
						tentativeIsInvalid = true;
						if (invalidMoveReason.length() == 0) {
						 invalidMoveReason = "A word is not valid.";
						}
					}
					move.Score += totalScore * scoreMultiplier;
				}
			} else {  // vertical
				// Mirrors the horizontal case with rows and columns swapped.
				int tempCol = tile.Column;
				if (((tempCol > 0) && (boardTiles[tempCol- 1][tile.Row] != null)) ||
	    				(((tempCol < 14) && boardTiles[tempCol + 1][tile.Row] != null))) {
					while ((tempCol > 0) && (boardTiles[tempCol - 1][tile.Row] != null)) {
						tempCol--;
					}
					StringBuilder otherWordBuilder = new StringBuilder();
					while ((tempCol >= 0) && (tempCol <= 14) && (boardTiles[tempCol][tile.Row] != null)) {
						BoardTileView t = boardTiles[tempCol][tile.Row];
						String letter = t.tile.Letter;
						if (t.tile.IsPlayed == false) {
							TileScoreModifier m = TileScoreModifiers[tempCol][tile.Row];
							if (m != TileScoreModifier.None) {
								if (m == TileScoreModifier.DoubleWord) {
									scoreMultiplier *= 2;
								} else if (m == TileScoreModifier.TrippleWord) {
									scoreMultiplier *= 3;
								} else if (m == TileScoreModifier.DoubleLetter) {
									int letterScore = Tile.GetScoreForLetter(letter);
									totalScore+= letterScore;
								} else if (m == TileScoreModifier.TrippleLetter) {
									int letterScore = Tile.GetScoreForLetter(letter);
									letterScore = letterScore + letterScore;
									totalScore+= letterScore;
								}
							}
						}
						otherWordBuilder.append(letter);
						totalScore+= Tile.GetScoreForLetter(letter);
						tempCol++;
					}
					String otherWord = otherWordBuilder.toString();
					if (BrilaRiaStartup.AllWords.IsValid(otherWord.toUpperCase()) == false) {
						tentativeIsInvalid = true;
						if (invalidMoveReason.length() == 0) {
							invalidMoveReason = "A word is not valid.";
						}
					}
					move.Score += totalScore * scoreMultiplier;
				}
			}
			
		}
		
		// The main word is looked up only if no cross word failed; upper-casing lets blanks played
		// as lowercase letters match.
		if ((tentativeIsInvalid == false) && (BrilaRiaStartup.AllWords.IsValid(move.PlayedWord.toUpperCase()) == false)) {
			tentativeIsInvalid = true;
			if (invalidMoveReason.length() == 0) {
			 invalidMoveReason = "The word is not valid.";
			}
		}
		if (tentativeTiles.size() == 7) move.Score += 40;  // bingo bonus

		// Shown even when a word is invalid; tentativeMove then stays null.
		tentativeDisplayScore = move.Score;

		if (tentativeIsInvalid == false) {
			tentativeMove = move;
		}
	}

	/**
	 * Drags the board by raw screen deltas: DOWN records the start point, MOVE applies the
	 * movement since the last event, and the offset is then clamped so the image edge never enters
	 * the view. Example: boardWidth 480, image 900 and zoom 1.0 keep mTotalX within -420..0, while
	 * zoomed out the range is just 0.
	 */
	public boolean HandleTouch(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mCurrentX = event.getRawX();
			mCurrentY = event.getRawY();
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			float x = event.getRawX();
			float y = event.getRawY();
			mDeltaX = x - mCurrentX;
			mDeltaY = y - mCurrentY;
			mCurrentX = x;
			mCurrentY = y;
		}
		// The delta of a move is applied once, and then cleared below.
		mTotalX += mDeltaX;
		if (mTotalX > 0) mTotalX = 0;
		if (mTotalX < boardWidth - (boardImage.getWidth() * currentZoom)) mTotalX = boardWidth - (boardImage.getWidth() * currentZoom); 
		mTotalY += mDeltaY;
		if (mTotalY > 0) mTotalY = 0;
		if (mTotalY < boardWidth - (boardImage.getWidth() * currentZoom)) mTotalY = boardWidth - (boardImage.getWidth() * currentZoom); 
		mDeltaX = 0;
		mDeltaY = 0;
		invalidate();
		return true;
	}
	
	/**
	 * Paints back to front: board, committed tiles with highlights, tentative tiles, then score
	 * bubbles. Each layer's animations are advanced just before it is positioned, so every layer
	 * uses this frame's zoom and offset.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		// Decodes the board again whenever the shared bitmap is null.
		if (boardImage == null) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
	 		opts.inPreferredConfig = Bitmap.Config.RGB_565;
	 		boardImage = BitmapFactory.decodeResource(getResources(), R.drawable.board, opts);
		}
		UpdateScrollZoomTransform();
		ApplyScrollZoomTransformToBoard(boardViewSourceRect, boardViewDestRect);
		canvas.drawBitmap(boardImage, boardViewSourceRect, boardViewDestRect, paint);
		
		UpdateBoardTileAnimations();
		for (BoardTileView tile: playedTiles) {
			ApplyScrollZoomTransformToTile(tile);
			// The rectangle is updated before the alpha test, so a hidden tile's placement stays
			// current.
			if (tile.currentAlpha <= 0f) continue;
			canvas.drawBitmap(tile.Image, tile.sourceRect, tile.destRect, paint);
		}
		for (BoardTileView tile: tentativeTiles) {
			ApplyScrollZoomTransformToTile(tile);
			tile.destRect.right += 1.5f * pixelDensity;  // Widen tentative tiles so their right border shows.
			if (tile.currentAlpha <= 0f) continue;
			canvas.drawBitmap(tile.Image, tile.sourceRect, tile.destRect, paint);
		}

		UpdateScoreBubbleAnimations();
		for (ScoreBubble bubble: scoreBubbles) {
			ApplyScrollZoomTransformToScoreBubble(bubble);
			if (bubble.currentAlpha <= 0f) continue;
			paint.setAlpha((int)(bubble.currentAlpha * 255));
			DrawBubbleScoreOnCanvas(canvas, bubble, paint);
			paint.setAlpha(255);  // Must reset Alpha before doing other drawing
		}
	}

	/**
	 * Draws "+N" in a rounded box whose sizes are fixed for the zoomed-out view and scaled by
	 * currentZoom / zoomOutScale, so at zoomInScale they are 1.875 times larger. The fill depends
	 * on whose score it is, the outline and text colours are fixed, and every colour carries the
	 * bubble's alpha. The box's top-left is the bubble's screen position and its width fits the
	 * measured text plus padding.
	 */
	private void DrawBubbleScoreOnCanvas(Canvas canvas, ScoreBubble bubble,
			Paint paint) {
		float horizontalScreenScaling = currentZoom / zoomOutScale;
		float h = 46 * horizontalScreenScaling;
		float borderPaddingHorizontal = 4 * horizontalScreenScaling;
		float borderPaddingVertical = 10 * horizontalScreenScaling;
		float rectRadius = 10 * horizontalScreenScaling;
		String scoreText = String.format("+%s", bubble.Score);
		float fontSize = 34 * horizontalScreenScaling;
		paint.setStrokeWidth(1.0f * horizontalScreenScaling);
		paint.setTextSize(fontSize);
		// The text size is set first, since measureText depends on it.
		float w = paint.measureText(scoreText);
		w += 2 * borderPaddingHorizontal;
		
		int a = (int)(bubble.currentAlpha * 255);
		
		if (bubble.IsOpponentScore == true) {
			paint.setARGB(a, 27, 161, 226);
		} else {
			paint.setARGB(a, 0, 0, 0);
		}
		paint.setStyle(Paint.Style.FILL);
		RectF r = new RectF();
		r.left = bubble.destX;
		r.top = bubble.destY;
		r.right = r.left + w;
		r.bottom = r.top + h;
		canvas.drawRoundRect(r, rectRadius, rectRadius, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setARGB(a, 27, 161, 226);
		// The outline stays 2 px wide at every zoom.
		paint.setStrokeWidth(2.0f);
		canvas.drawRoundRect(r, rectRadius, rectRadius, paint);
		paint.setStyle(Paint.Style.FILL);

		paint.setARGB(a, 255, 255, 255);
		paint.setStrokeWidth(1.0f * horizontalScreenScaling);
		paint.setTextSize(fontSize);
		canvas.drawText(scoreText, r.left + borderPaddingHorizontal, r.bottom - borderPaddingVertical, paint);
	}


	
	/**
	 * Moves each bubble through its phases: during fade in it slides from start to end while alpha
	 * rises with the fraction, then it holds opaque at the end point, then alpha falls to 0, after
	 * which bubble and animation are removed. Before its start time the fade-in fraction is
	 * negative, so alpha is below 0 and onDraw skips the bubble.
	 */
	private void UpdateScoreBubbleAnimations() {
		long curTime = new Date().getTime();
		ArrayList<ScoreBubbleAnimation> completedAnimations = null;
		animationLock.lock();
		try {
			for (ScoreBubbleAnimation scoreBubbleAnimation: scoreBubbleAnimations) {
				ScoreBubble scoreBubble = scoreBubbleAnimation.scoreBubble;
				if (scoreBubble == null) continue;
				
				// Example: 100 ms into a 400 ms fade in the fraction is 0.25, so the bubble is a
				// quarter of the way along with alpha 0.25.
				float percentCompleteFadeIn = (float)(curTime - scoreBubbleAnimation.startTime) / (float)(scoreBubbleAnimation.endFadeInTime - scoreBubbleAnimation.startTime);
				float percentCompleteFadeOut = (float)(curTime - scoreBubbleAnimation.startFadeOutTime) / (float)(scoreBubbleAnimation.endFadeOutTime - scoreBubbleAnimation.startFadeOutTime);
				if (percentCompleteFadeIn < 1.0f)  {  // Worry about the fade in animation
					scoreBubble.currentX = scoreBubbleAnimation.startX + (scoreBubbleAnimation.endX - scoreBubbleAnimation.startX) *  percentCompleteFadeIn;
					scoreBubble.currentY = scoreBubbleAnimation.startY + (scoreBubbleAnimation.endY - scoreBubbleAnimation.startY) * percentCompleteFadeIn;
					scoreBubble.currentAlpha =  percentCompleteFadeIn;
				} else if (percentCompleteFadeOut > 1.0f)  { // fade out finished
					if (completedAnimations == null) {
						completedAnimations = new ArrayList<ScoreBubbleAnimation>();
					}
					completedAnimations.add(scoreBubbleAnimation);					
				} else  if (percentCompleteFadeOut > 0.0f)  { // fading out
					scoreBubble.currentX = scoreBubbleAnimation.endX;
					scoreBubble.currentY = scoreBubbleAnimation.endY;
					scoreBubble.currentAlpha = 1.0f - percentCompleteFadeOut;
				} else { // in the pause between the fade ins and fade outs.
					scoreBubble.currentX = scoreBubbleAnimation.endX;
					scoreBubble.currentY = scoreBubbleAnimation.endY;
					scoreBubble.currentAlpha = 1.0f;
				}
			}
			// Removed after the loop because removing inside a for-each over the same ArrayList
			// throws ConcurrentModificationException.
			if (completedAnimations != null) {
				for (ScoreBubbleAnimation complete : completedAnimations) {
					scoreBubbles.remove(complete.scoreBubble);
					scoreBubbleAnimations.remove(complete);
				}
			}
		} finally {
			animationLock.unlock();
		}
	}
	
	/**
	 * Sets each animated tile's scale and alpha for now. Before the start it shows the start
	 * values; in between it interpolates scale, eased when easeOut is set, while keeping the start
	 * alpha; after the end it holds the end scale and switches to the end alpha once
	 * delayedAlphaEndTime has passed, which also ends the animation.
	 */
	private void UpdateBoardTileAnimations() {
		long curTime = System.currentTimeMillis();
		ArrayList<BoardTileAnimation> completedAnimations = null;

		animationLock.lock();
		try {
			for (BoardTileAnimation boardTileAnimation: boardTileAnimations) {
				BoardTileView boardTileView = boardTileAnimation.boardTileView;
				if (boardTileView == null) continue;
				
				// A zero-length animation divides by zero here; in float that yields minus
				// infinity before the start time and plus infinity after it, so it acts as a
				// switch.
				float percentComplete = (float)(curTime - boardTileAnimation.startTime) / (float)(boardTileAnimation.endTime - boardTileAnimation.startTime);
				if (percentComplete < 0.0f) {
					boardTileView.currentAlpha = boardTileAnimation.startAlpha;
					boardTileView.currentScale = boardTileAnimation.startScale;
				} else {
					if (percentComplete > 1.0f) {
						boardTileView.currentScale = boardTileAnimation.endScale;
						if (boardTileAnimation.delayedAlphaEndTime < curTime) {
							boardTileView.currentAlpha = boardTileAnimation.endAlpha;
							if (completedAnimations == null) {
								completedAnimations = new ArrayList<BoardTileAnimation>();
							}
							completedAnimations.add(boardTileAnimation);
						}
					} else {
						if (boardTileAnimation.easeOut == true) {
							percentComplete = ApplyBackOutEasingCurve(percentComplete);
						}
						boardTileView.currentScale = boardTileAnimation.startScale + ((boardTileAnimation.endScale - boardTileAnimation.startScale) * percentComplete);
						boardTileView.currentAlpha = boardTileAnimation.startAlpha;
					}
					
				}
			}
			if (completedAnimations != null) {
				for (BoardTileAnimation completeBoardTileAnimation : completedAnimations) {
					boardTileAnimations.remove(completeBoardTileAnimation);
				}
			}
		} catch (Exception ex) {
			// Skip this frame's update if anything goes wrong.
		} finally {
			animationLock.unlock();
		}
	}

	/**
	 * Advances a running zoom linearly; once the time fraction passes 1 it snaps to the end values
	 * and stops, so later drags work at the final zoom. Example: 100 ms into a 200 ms zoom from
	 * 0.533 to 1.0 gives a scale of about 0.767.
	 */
	private void UpdateScrollZoomTransform() {
		if (isZoomAnimating == false) return;
		
		long curDate = new Date().getTime();
		zoomAnimationPercentComplete =  (float)(curDate - zoomAnimateStartTime) / (float)(zoomAnimateEndTime - zoomAnimateStartTime);

		if (zoomAnimationPercentComplete > 1.0f) {
			mTotalX = zoomAnimationEndX;
			mTotalY = zoomAnimationEndY;
			currentZoom = zoomAnimationEndScale;
			mTotalX = zoomAnimationEndX;
			mTotalY = zoomAnimationEndY;
			isZoomAnimating = false;
		} else {
			currentZoom = zoomAnimationStartScale + (zoomAnimationEndScale - zoomAnimationStartScale) * zoomAnimationPercentComplete;
			mTotalX = zoomAnimationStartX + (zoomAnimationEndX - zoomAnimationStartX) * zoomAnimationPercentComplete;
			mTotalY = zoomAnimationStartY + (zoomAnimationEndY - zoomAnimationStartY) * zoomAnimationPercentComplete;
		}
	}
	
	/**
	 * Ease-out with overshoot: 0 at 0 and 1 at 1, but about 1.625 at 0.5 because 0.125 - 0.75 =
	 * -0.625, so a tile grows past full size and settles back.
	 */
	private static float ApplyBackOutEasingCurve(float percentComplete) {
		return 1.0f - (float)(Math.pow(1 - percentComplete , 3) - (1 - percentComplete) * 1.5 * Math.sin((1 - percentComplete) * Math.PI));
	}

	/**
	 * Places the whole image with its top-left at the scroll offset and its size scaled by
	 * currentZoom.
	 */
	private void ApplyScrollZoomTransformToBoard(Rect sourceRect, Rect destinationRect) {
		destinationRect.left = (int)mTotalX;
		destinationRect.top = (int)mTotalY;
		destinationRect.right = (int)(sourceRect.right * currentZoom + mTotalX);
		destinationRect.bottom = (int)(sourceRect.bottom * currentZoom + mTotalY);
	}
	
	/**
	 * Places a tile's square from its column and row, then grows or shrinks it around its centre
	 * by currentScale, using the width for both axes. Example: a 32 px tile at scale 0.5 has
	 * sizeDelta -16, so each edge moves 8 px inward; scale 0 collapses it to its centre.
	 */
	private void ApplyScrollZoomTransformToTile(BoardTileView tile) {
		tile.destRect.left = (int) (mTotalX + (tile.Column * tileWidth * currentZoom));
		tile.destRect.top = (int) (mTotalY + (tile.Row * tileWidth * currentZoom));
		tile.destRect.right = (int) (tile.sourceRect.right * currentZoom + tile.destRect.left);
		tile.destRect.bottom = (int) (tile.sourceRect.bottom * currentZoom + tile.destRect.top);
		if (tile.currentScale != 1.0f) {
			float sizeDelta = (tile.destRect.right - tile.destRect.left) * (tile.currentScale -  1.0f);
			tile.destRect.left -= sizeDelta * 0.5f;
			tile.destRect.right += sizeDelta * 0.5f;
			tile.destRect.top -= sizeDelta * 0.5f;
			tile.destRect.bottom += sizeDelta * 0.5f;
		}
	}

	
	/**
	 * Turns a bubble's image-pixel position into screen pixels through the same offset and zoom as
	 * the tiles.
	 */
	private void ApplyScrollZoomTransformToScoreBubble(ScoreBubble scoreBubble) {
		scoreBubble.destX = (int) (mTotalX + (scoreBubble.currentX * currentZoom));
		scoreBubble.destY = (int) (mTotalY + (scoreBubble.currentY * currentZoom));
	}
	
		
}
