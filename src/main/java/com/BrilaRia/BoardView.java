/*
 * Draws a 15x15 word-game board as a custom Android view and keeps the game state behind it: the
 * letter grid, the tile bag, both racks, the history position and the player's uncommitted tiles.
 * The board bitmap and everything on it are placed on screen as bitmap pixels times currentZoom
 * plus the pan offsets mTotalX/mTotalY. SetGame must come first; SetBoardToLatestMove then replays
 * the game's moves to build boardTiles, incrementMoveViews, the bag and the racks, and the
 * history, drop and scoring methods all rely on that grid. Animations are plain records with
 * wall-clock start and end times; onDraw turns them into scale, alpha and position each frame. A
 * handler loop invalidates the view every 20 ms so frames keep coming, and animationLock guards
 * the lists that onDraw and the callers share.
 */
package com.BrilaRia;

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

/**
 * Board coordinates are in unscaled bitmap pixels (one cell is tileWidth wide); screen pixels are
 * bitmap pixels times currentZoom plus the pan offset, and touch handlers reverse that mapping.
 */
public class BoardView extends View {

	/**
	 * Bonus kinds a square can carry. Squares never assigned in TileScoreModifiers stay null, and
	 * the scoring branches treat null like None because no comparison matches it.
	 */
	public enum TileScoreModifier {
		None,
		DoubleLetter,
		DoubleWord,
		TrippleLetter,
		TrippleWord,
	}
	
	/**
	 * Default display, whose width and height cap the size in onMeasure.
	 */
	private Display mDisplay;
	
	private Paint paint;
	/**
	 * Static, so one decoded board bitmap is shared by every BoardView in the process; it is
	 * decoded only when still null, so a later change of the colour setting does not replace it.
	 */
	public static Bitmap boardImage;
	/**
	 * Multiplies fixed pixel amounts such as the score bubble's sideways shift, border widths and
	 * the widening of tentative tiles.
	 */
	private float pixelDensity;
	/**
	 * Indexed [column][row], 15 by 15, null for an empty cell; holds both committed tiles and
	 * tentative ones, which the methods tell apart through tile.IsPlayed.
	 */
	public BoardTileView[][] boardTiles;
	private TilesBag tilesBag;
	private Game game;
	/**
	 * Width of one cell in bitmap pixels, the bitmap width divided by 15.
	 */
	private float tileWidth;
	/**
	 * On-screen size of the board at the zoomed-out scale; touches with a y beyond it are treated
	 * as off the board, and it also bounds panning on both axes.
	 */
	private float boardWidth;
	
	/**
	 * Indexed [column][row] like boardTiles.
	 */
	private TileScoreModifier[][] TileScoreModifiers;
	
	/**
	 * Last raw touch position, used to turn each ACTION_MOVE into a delta.
	 */
	private float mCurrentX = 0;
	private float mCurrentY = 0;
	/**
	 * Pan offsets in screen pixels; HandleTouch keeps them between boardWidth minus the zoomed
	 * bitmap size and 0.
	 */
	private float mTotalX = 0;
	private float mTotalY = 0;
	private float mDeltaX = 0.0f;
	private float mDeltaY = 0.0f;
	public WordDefinitionLink wordDefinitionLink;
	public WordDefinitionHighlight wordDefinitionHighlight;
	public boolean tentativeIsInvalid;
	/**
	 * These three start values are replaced in initScrollImageView by values derived from the
	 * bitmap and boardWidth.
	 */
	private float currentZoom = 0.3f;
	private float zoomInScale = 0.3f;
	private float zoomOutScale = 0.1f;
	private Rect boardViewSourceRect = new Rect();
	private Rect boardViewDestRect = new Rect();
		
	/**
	 * Cleared at the start of each onDraw and set by HideWordDefinitionLink.
	 */
	public boolean IsScreenDirty = true;
	
	/**
	 * Links a move to the tile views it newly placed; letters of the played word that were already
	 * on the board are not in playedTileViews.
	 */
	private class MoveView {
		public Move move;
		public ArrayList<BoardTileView> playedTileViews = new ArrayList<BoardTileView>();
	}
	
	public boolean IsZoomedIn = false;
	/**
	 * Time in ms of the last ACTION_DOWN that did not complete a double tap; reset to 0 after a
	 * double tap so a third quick tap starts a new pair.
	 */
	private long lastTap = 0;
	/**
	 * Set by GenerateMoveForCurrentTentativeTiles only when the placement passes every check;
	 * tentativeDisplayScore stays -1 when no score could be computed.
	 */
	public Move tentativeMove = null;
	public int tentativeDisplayScore = -1;
	public String invalidMoveReason = "";
	/**
	 * Created with the view, so its runnables run on the looper of the constructing thread.
	 */
	private Handler animationHandler = new Handler();
	private int animationTimerPeriod = 20;
	private boolean isZoomAnimating;
	private long zoomAnimateStartTime;
	private long zoomAnimateEndTime;
	private float zoomAnimationStartX;
	private float zoomAnimationStartY;
	private float zoomAnimationEndX;
	private float zoomAnimationEndY;
	private float zoomAnimationStartScale;
	private float zoomAnimationEndScale;
	private float zoomAnimationPercentComplete;
	private long zoomAnimationDuration = 200;
	/**
	 * One entry per move that placed tiles, in game order; moves with no played tiles, such as
	 * exchanges, get no entry.
	 */
	private ArrayList<MoveView> incrementMoveViews = new ArrayList<MoveView>();
	/**
	 * Drawn every frame; holds the replayed history tiles plus highlight copies added by
	 * AnimateLatestMove.
	 */
	private ArrayList<BoardTileView> playedTiles = new ArrayList<BoardTileView>();
	/**
	 * Tiles dropped this turn, in drop order; drawn above playedTiles.
	 */
	private ArrayList<BoardTileView> tentativeTiles = new ArrayList<BoardTileView>();
	private ArrayList<ScoreBubble> scoreBubbles = new ArrayList<ScoreBubble>();
	public BoardTileView curSelectedBoardTile = null;
	public String curHighlightWord  = "";
	/**
	 * Number of entries of incrementMoveViews currently shown; equal to its size when the board
	 * shows the latest position, 0 when it shows the empty board.
	 */
	private int currentDecrementIndex = 0;
	private ArrayList<String> opponentRackLetters = new ArrayList<String>();
	private ArrayList<BoardTileAnimation> boardTileAnimations = new ArrayList<BoardTileAnimation>();
	private ArrayList<ScoreBubbleAnimation> scoreBubbleAnimations = new ArrayList<ScoreBubbleAnimation>();
	/**
	 * Last tentative tile whose letter was '_' or lowercase; it is not cleared when the tile is
	 * recalled.
	 */
	public BoardTileView currentUnspecifiedBlankTilePlayed = null;
	/**
	 * IsAnimationTimerRunning prevents a second loop; stopAnimationTimerFlag asks the running loop
	 * to end at its next tick.
	 */
	private boolean IsAnimationTimerRunning = false;
	private boolean stopAnimationTimerFlag = false;
	/**
	 * Highlight copies added to playedTiles by AnimateLatestMove; DecrementGameHistory removes
	 * these copies from playedTiles.
	 */
	private ArrayList<BoardTileView> latestMoveHighlightTiles = new ArrayList<BoardTileView>();
	/**
	 * Guards boardTileAnimations, scoreBubbles and scoreBubbleAnimations, and the highlight
	 * removal, between callers and onDraw.
	 */
	private Lock animationLock = new ReentrantLock();
	
	/**
	 * boardWidth fixes the zoomed-out scale, and pixelDensityScale scales fixed pixel sizes.
	 */
	public BoardView(Context context, int boardWidth, final float pixelDensityScale)
    {
        super(context);
        initScrollImageView(context, boardWidth, pixelDensityScale);
    }
	
	/**
	 * Layout constructor: it passes boardWidth 0 and density 1, so zoomOutScale and zoomInScale
	 * both come out as 0.
	 */
	public BoardView(Context context, AttributeSet attrs)
    {
        super(context);
        initScrollImageView(context, 0, 1);
    }
	
	/**
	 * Runs one tick at once, then reposts every 20 ms through animationHandler, which belongs to
	 * the looper of the thread that built the view. The flag keeps a second loop from starting;
	 * a pause still waiting for its tick is cancelled.
	 */
	public void StartAnimationTimer() {
		// Clearing the flag first also cancels a stop that PauseAnimationTimer requested but the
		// loop has not reached yet; if the loop is already running nothing else happens.
		stopAnimationTimerFlag = false;
		if (!IsAnimationTimerRunning) {
			IsAnimationTimerRunning = true;
			animationRunnable.run();			
		}
	}
	
	/**
	 * Only requests the stop; the loop still runs one more tick, so one more invalidate is issued
	 * before it ends.
	 */
	public void PauseAnimationTimer() {
		
		if (IsAnimationTimerRunning) {
			stopAnimationTimerFlag = true;
		}
	}
	
	/**
	 * Each tick invalidates the view so onDraw can advance the time-based animations; when it sees
	 * the stop flag it clears both flags and does not repost, which lets StartAnimationTimer start
	 * a fresh loop later.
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
      * The bitmap has to exist before its width is read for tileWidth and the scales. Example: a
      * 1500 px bitmap and boardWidth 480 give tileWidth 100, zoomOutScale 0.32 (board fills 480
      * px) and zoomInScale 15 * 0.32 / 8 = 0.6, so about 8 columns fill the same width when zoomed
      * in.
      */
     private void initScrollImageView(Context context, int boardWidth, final float pixelDensityScale)
     {
    	 final WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
         mDisplay = manager.getDefaultDisplay();

		 pixelDensity = pixelDensityScale;
    	 
    	 paint = new Paint();
    	 tilesBag = new TilesBag();
    	 wordDefinitionLink = new WordDefinitionLink();
    	 wordDefinitionHighlight = new WordDefinitionHighlight();
    	
    	// The board colour setting chooses the resource: "dark" selects the dark board drawable,
    	// anything else the light one. RGB_565 stores two bytes per pixel instead of four.
    	if (boardImage == null) {
    		SettingsDatabase settingsDatabase = new SettingsDatabase(getContext());
    		settingsDatabase.open();
    		boolean isDarkColors = settingsDatabase.getSetting("boardcolor").compareTo("dark") == 0;
    		settingsDatabase.close();
    		
    		BitmapFactory.Options opt = new BitmapFactory.Options();
    		opt.inPreferredConfig = Bitmap.Config.RGB_565;
    		if (isDarkColors) {
    			boardImage = BitmapFactory.decodeResource(getResources(), R.drawable.board, opt);
    		} else {
    			boardImage = BitmapFactory.decodeResource(getResources(), R.drawable.boardlight, opt);	
    		}
    	}
    	
    	// Source is the whole bitmap; onDraw scales it into boardViewDestRect.
    	boardViewSourceRect = new Rect(0, 0, boardImage.getWidth(), boardImage.getHeight());

    	this.boardWidth = boardWidth; 

    	tileWidth = (float)boardImage.getWidth() / 15;

        zoomOutScale = (float)boardWidth / (float)boardImage.getWidth();
        zoomInScale = 15 *zoomOutScale / 8;
        currentZoom = zoomOutScale;
        
        InitializeTileScoreModifiers();
        
        //Start animation timer
        StartAnimationTimer();
    }
     
     private void InitializeTileScoreModifiers() {
    	 	// Each inner array is one column; the assignments below are grouped by the second
    	 	// index, the row, and every cell not listed stays null.
    	 	TileScoreModifiers = new TileScoreModifier[15][];
    	 	
    	 	for (int x = 0; x < 15; x++) {
    	 		TileScoreModifiers[x] = new TileScoreModifier[15];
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
      * Reports the display size unless the parent fixes or caps it; measureDim applies the measure
      * spec to each axis.
      */
     @Override
     protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
         setMeasuredDimension(
                 measureDim(widthMeasureSpec, mDisplay.getWidth()),
                 measureDim(heightMeasureSpec, mDisplay.getHeight()));
     }  

     /*
      * Determines the width or height of this view
      * @param measureSpec A measureSpec packed into an int
      * @param maxSize The maximum width or height for this view
      * @return The size of the view, honoring constraints from measureSpec
      */
     private int measureDim(int measureSpec, int maxSize) {
         int result = 0;

         // Decode the measurement specifications.
         int specMode = MeasureSpec.getMode(measureSpec);
         int specSize = MeasureSpec.getSize(measureSpec);

         if (specMode == MeasureSpec.EXACTLY) {
             // The parent has determined an exact size for the child.
             result = specSize;
         } else if (specMode == MeasureSpec.AT_MOST) {
             // The child can be as large as it wants up to the specified size.
             result = Math.min(maxSize, specSize);
         } else {
             // The parent has not imposed any constraint on the child.
             result = maxSize;
         }
         return result;
     }

    /**
     * Must be called before SetBoardToLatestMove, AnimateLatestMove, IncrementGameHistory or the
     * history score getters, which all read game.
     */
    public void SetGame(Game game) {
    	this.game = game;    	
    }
    
    
    /*
     * Removes the last placed blank tile from the board and returns it.
     */
    public BoardTileView CancelLastBlankTilePlaced() {
    	// Requires currentUnspecifiedBlankTilePlayed to be set. The tile leaves the tentative list
    	// and the grid, and its recall start point is the cell's current screen position (column *
    	// tileWidth * currentZoom + mTotalX), so the caller can animate it back from where it sat.
    	tentativeTiles.remove(currentUnspecifiedBlankTilePlayed);
    	boardTiles[currentUnspecifiedBlankTilePlayed.Column][currentUnspecifiedBlankTilePlayed.Row] = null;
    	currentUnspecifiedBlankTilePlayed.recalledTileXStartPosition = currentUnspecifiedBlankTilePlayed.Column * tileWidth * currentZoom + mTotalX;
    	currentUnspecifiedBlankTilePlayed.recalledTileYStartPosition = currentUnspecifiedBlankTilePlayed.Row * tileWidth * currentZoom + mTotalY;
    	
    	return currentUnspecifiedBlankTilePlayed;
    }
    
    /*
     * Returns a list of rack letters
     */
    public ArrayList<String> SetBoardToLatestMove(final Context context) {

    	// Replays game.AllMoves from the start racks to rebuild the grid, bag, racks and running
    	// totals, throwing RuntimeException when a move uses a letter its mover does not hold or,
    	// for unfinished games, when totals differ from the game's scores. It returns the local
    	// player's rack for online games, otherwise the rack of the player to move next, and
    	// stores the other rack in opponentRackLetters.
    	tentativeTiles.clear();
    	currentDecrementIndex = 0;
    	tilesBag.Reset();
    	
    	//Loop through game start racks and remove them from the tiles bag.
    	ArrayList<String> myRackLetters = new ArrayList<String>();
		// This local list shadows the field of the same name until it is assigned at the end;
		// during the replay myRackLetters is white's rack and this one is black's.
		ArrayList<String> opponentRackLetters = new ArrayList<String>();
		String tileLetter;
		
    	// Each start rack is read as 7 single-letter strings; those letters leave the bag before
    	// any move is replayed.
    	for (int index = 0; index < 7; index++) {
    		tileLetter = game.WhiteStartRack.substring(index, index + 1);
			myRackLetters.add(tileLetter);
			tilesBag.RemoveTile(tileLetter);
			
			tileLetter = game.BlackStartRack.substring(index, index + 1);
			opponentRackLetters.add(tileLetter);
			tilesBag.RemoveTile(tileLetter);
    	}
    	
    	playedTiles.clear();
    	// A fresh grid each time, so tile views from an earlier replay are dropped rather than
    	// reused.
    	boardTiles = new BoardTileView[15][];
    	for (int x = 0; x < 15; x++) {
    		boardTiles[x] = new BoardTileView[15];
    	}
    	
    	incrementMoveViews.clear();
    	int whiteTotalScore = 0;
    	int blackTotalScore = 0;
    	// Moves are assigned to players by strict alternation, white first, not by move.IsBlack.
    	boolean currentMoveIsWhite = true;
    	char letter;
    	String letterString;
    	
    	//Loops through each played move placing letters on board to generate board lettering.  Also adds letters back to tiles bag if exchanged.
    	for (Move move: game.AllMoves) {
    		
    		for (int stringIndex = 0; stringIndex < move.PlayedTiles.length(); stringIndex++) {
    			
    			letter = move.PlayedTiles.charAt(stringIndex);
    			// A lowercase letter is a blank given a letter; racks hold blanks as "_", so that
    			// is what gets removed. Example: PlayedTiles "Ca" removes "C" and "_".
    			if (Character.isLowerCase(letter)) {
    				letter = '_';
    			}
    			letterString = Character.toString(letter);
    					
    			if (currentMoveIsWhite) {
    				if (!myRackLetters.remove(letterString)) {
    					throw new RuntimeException("Error: White played a tile that is not on his rack in game: " + game.ID);
    				}
    			} else {
    				if (!opponentRackLetters.remove(letterString)) {
    					throw new RuntimeException("Error: Blckplayed a tile that is not on his rack in game: " + game.ID);
    				}
    			}
    		}
    		
    		// Drawn letters go from the bag to the mover's rack; this runs before the swap loop,
    		// so a swapped letter may match one just drawn.
    		for (int stringIndex = 0; stringIndex < move.DrawnTiles.length(); stringIndex++) {
    			
    			letterString = move.DrawnTiles.substring(stringIndex, stringIndex + 1);
    					
    			if (currentMoveIsWhite) {
    				myRackLetters.add(letterString);
    				tilesBag.RemoveTile(letterString);
    			} else {
    				opponentRackLetters.add(letterString);
    				tilesBag.RemoveTile(letterString);
    			}
    		}
    		
    		// Swapped letters go back into the bag and must be on the mover's rack.
    		for (int stringIndex = 0; stringIndex < move.SwappedTiles.length(); stringIndex++) {
    			
    			letterString = move.SwappedTiles.substring(stringIndex, stringIndex + 1);
    			tilesBag.ReturnTile(letterString);
    					
    			if (currentMoveIsWhite) {
    				if (!myRackLetters.remove(letterString)) {
    					throw new RuntimeException("Error: can not swap a tile that is not on the rack in game: " + game.ID);
    				}
    			} else {
    				if (!opponentRackLetters.remove(letterString)) {
    					throw new RuntimeException("Error: can not swap a tile that is not on the rack in game: " + game.ID);
    				}
    			}
    		}

    		//Only places tiles on board if this was not an exchange move
    		if (move.PlayedTiles != null && move.PlayedTiles.length() > 0) {
    			
    			// PlayedWord is walked from StartCol/StartRow one cell per letter; occupied cells
    			// are letters already on the board and get no new view. Example: horizontal "CAT"
    			// from column 3 with A already at column 4 creates views only at columns 3 and 5.
    			MoveView moveView = new MoveView();
    			moveView.move = move;
    			incrementMoveViews.add(moveView);
    			
    			int moveStartCol = move.StartCol;
    			int moveStartRow = move.StartRow;
		    	for (int stringIndex = 0; stringIndex < move.PlayedWord.length(); stringIndex++) {
		    		
		    		if (boardTiles[moveStartCol][moveStartRow] == null) {
		    			letterString = (String) move.PlayedWord.subSequence(stringIndex, stringIndex + 1);
			    		// The BoardTileView constructor takes the row before the column; the Tile
			    		// is built with true here, while tentative and highlight tiles use false.
			    		final BoardTileView boardTile = new BoardTileView(context, new Tile(letterString, true), moveStartRow,  moveStartCol,  tileWidth);		    		
			    		moveView.playedTileViews.add(boardTile);
			    		
			    		playedTiles.add(boardTile);
			    		boardTiles[moveStartCol][moveStartRow] = boardTile;		    			
		    		}
		    		
		    		if (move.IsVertical) {
		    			moveStartRow++;
		    		} else {
		    			moveStartCol++;
		    		}
		    	}
    		}
	    	
	    	// Running totals are stored on every move, including exchanges, so the history getters
	    	// can read them back.
	    	if (currentMoveIsWhite) {
	    		whiteTotalScore += move.Score;
	    	} else {
	    		blackTotalScore += move.Score;
	    	}
	    	move.WhiteTotalScore = whiteTotalScore;
	    	move.BlackTotalScore = blackTotalScore;
	    	
	    	currentMoveIsWhite = !currentMoveIsWhite;
    	}
    	
    	// The board ends showing every replayed move.
    	currentDecrementIndex = incrementMoveViews.size();
    	
    	//Verify that the total score matches the server
    	if (!game.GameOver) {
    		// The check is skipped for finished games, whose final scores are not compared.
    		if (whiteTotalScore != game.WhiteScore) {
    			throw new RuntimeException("Error: White score does not match the score on the server in game: " + game.ID);
    		}
        	if (blackTotalScore != game.BlackScore) {
    			throw new RuntimeException("Error: Black score does not match the score on the server in game: " + game.ID);
    		}
    	}
    	
    	// Online games return the rack of the local player's colour; other games return the rack
    	// of whoever moves next.
    	if (game.Type == GameType.Online) {
    		//Determine if current user is white and return white's rack if so.
    		//myRackLetters was built for white and oppontentRackLetters was built for black.
    		if (game.PlayerIsWhite) {
    			this.opponentRackLetters = opponentRackLetters;
        		return myRackLetters;
    		} else {
    			this.opponentRackLetters = myRackLetters;
    			return opponentRackLetters;
    		}
    	} else {
    		//Return the rack for the next player to move
    		if (currentMoveIsWhite) {
    			// After the loop currentMoveIsWhite names the next mover. Example: after 3 moves
    			// it is false, so black's rack is returned and white's becomes
    			// opponentRackLetters.
    			this.opponentRackLetters = opponentRackLetters;
    			return myRackLetters;    			
    		} else {
    			this.opponentRackLetters = myRackLetters;
    			return opponentRackLetters;
    		}
    	}	
    }
    
    /*
     * Returns list of tentative tiles so that they can be added back to the rack
     */
    public ArrayList<BoardTileView> RecallTentativeTiles() {
    	// Each tile gets its current screen position as a recall start point before its cell is
    	// cleared, and lowercase blank letters go back to "_" so the blank returns to the rack
    	// unassigned.
    	ArrayList<BoardTileView> recalledTiles = new ArrayList<BoardTileView>();
    		
		for (BoardTileView tile : tentativeTiles) {
			
			tile.recalledTileXStartPosition = (float)tile.Column * tileWidth * currentZoom + mTotalX;
			tile.recalledTileYStartPosition = (float)tile.Row * tileWidth * currentZoom + mTotalY;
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
     * Does nothing unless hideTiles or IsPlayerMove is set; otherwise it animates the last entry
     * of incrementMoveViews. For a player move each tile gets a highlight copy that grows in over
     * 500 ms, tiles starting 70 ms apart, stays 6 s and then drops to alpha 0, plus a score bubble
     * shown for 5 s. Example: startDelay 500 and 3 tiles give copies starting at +500, +570 and
     * +640 ms.
     */
    public void AnimateLatestMove(int startDelay, boolean hideTiles, boolean IsPlayerMove) {
    	
    
    	if (!hideTiles && !IsPlayerMove) {
    		return;
    	}
    	
    	if (incrementMoveViews.size() > 0) {
	
	    	MoveView moveView = incrementMoveViews.get(incrementMoveViews.size() - 1);
	    	long timeNow = new Date().getTime();
	    	int index = 0;
	    	for (BoardTileView tileView : moveView.playedTileViews) {
	    		
	    		// This local list shadows the field; it collects one tile's animations and is
	    		// handed to AddBoardTileAnimations, which appends them to the shared field.
	    		ArrayList<BoardTileAnimation> boardTileAnimations = new ArrayList<BoardTileAnimation>();    		
	    		
	    		if (IsPlayerMove) {
		    		//Add a highlight copy of the tile to playedTiles.
		    		final Tile t = new Tile(tileView.tile.Letter, false);		    		
		    		
		    		// The copy sits in playedTiles above the real tile and keeps its own scale and
		    		// alpha, so the real tile can be handled separately.
		    		final BoardTileView newTileView = new BoardTileView(getContext(), t, tileView.Row, tileView.Column, tileWidth);
		    		playedTiles.add(newTileView);
		    		
		    		BoardTileAnimation tileAnimation = new BoardTileAnimation();
		    		if (hideTiles) {
		    			// Only when tiles are hidden does the copy grow from zero.
		    			tileAnimation.startScale = 0;
		    		}
		    		tileAnimation.endScale = 1;
		    		tileAnimation.startAlpha = 1;
		    		tileAnimation.endAlpha = 0;
		    		tileAnimation.startTime = timeNow + (index * 70) + startDelay;
		    		tileAnimation.endTime = tileAnimation.startTime + 500;
		    		// The copy keeps its start alpha for 6 s after it has grown, then switches to
		    		// alpha 0 and its animation is removed.
		    		tileAnimation.delayedAlphaEndTime = tileAnimation.endTime + 6000;
		    		tileAnimation.easeOut = true;
		    		tileAnimation.boardTileView = newTileView;
		    		boardTileAnimations.add(tileAnimation);
	    		
		    		latestMoveHighlightTiles.add(newTileView);
	    		}	
	    		
	    		// The real tile is held at its start alpha until every copy has begun, then
	    		// switches to alpha 1. For a player move it starts at 0, so only the growing copy
	    		// is seen.
	    		if (hideTiles) {	    		
		    		BoardTileAnimation tileAnimation = new BoardTileAnimation();    		
		    		tileAnimation.startScale = 1;
		    		tileAnimation.endScale = 1;
		    		if (IsPlayerMove) {
		    			tileAnimation.startAlpha = 0;
		    		} else {
		    			tileAnimation.startAlpha = 1;	
		    		}
		    		
		    		tileAnimation.endAlpha = 1;
		    		// Start, end and delayed end are equal, a zero-length animation: the float
		    		// division gives negative infinity before that time and positive infinity
		    		// after, so the update switches from start to end values in one step.
		    		tileAnimation.startTime = timeNow + startDelay + (moveView.playedTileViews.size() * 70);
		    		tileAnimation.endTime = timeNow + startDelay + (moveView.playedTileViews.size() * 70);
		    		tileAnimation.delayedAlphaEndTime = timeNow + startDelay + (moveView.playedTileViews.size() * 70);
		    		tileAnimation.boardTileView = tileView;
		    		boardTileAnimations.add(tileAnimation);
	    		}
	    		
	    		AddBoardTileAnimations(boardTileAnimations);
	    		
	    		index++;
	    	}
	    	
	    	if (IsPlayerMove) {
		    	// The move counts as the opponent's when its colour is not the local player's:
		    	// black while the player is white, or white while the player is black.
		    	boolean IsOpponentMove = moveView.move.IsBlack == game.PlayerIsWhite;
			    ScoreBubble newScoreBubble = new ScoreBubble(IsOpponentMove, moveView.move.Score);
	    		
	    		// A horizontal word centres the bubble over the word's middle in bitmap pixels.
	    		// Example: StartCol 3, length 4, tileWidth 100 gives x = 5 and currentX = 450,
	    		// half a tile left of the span's midpoint at 500.
	    		if (!moveView.move.IsVertical) {
	    			float x = moveView.move.StartCol + (moveView.move.PlayedWord.length() * 0.5f);
	    			newScoreBubble.currentX = (x * tileWidth) - (tileWidth * 0.5f);
	    			newScoreBubble.currentY = moveView.move.StartRow * tileWidth;
	    		} else {
	    			newScoreBubble.currentX = (moveView.move.StartCol * tileWidth);
	    			float y = moveView.move.StartRow + (moveView.move.PlayedWord.length() * 0.5f);
	    			newScoreBubble.currentY = (y * tileWidth) - (tileWidth * 0.5f);
	    		}
	    		
	    		ScoreBubbleAnimation scoreBubbleAnimation = GenerateScoreBubbleAnimation(newScoreBubble, moveView.move, timeNow + startDelay, 5000);
	    		// onDraw iterates these lists, so they are only changed under the lock.
	    		animationLock.lock();
	    		try {
	    			scoreBubbles.add(newScoreBubble);
	    			scoreBubbleAnimations.add(scoreBubbleAnimation);
	    		} finally {
	    			animationLock.unlock();
	    		}
	    	}
    	}
	}    
    
    /*
     * Returns a score bubble animation for the provided score bubble.
     */
    private ScoreBubbleAnimation GenerateScoreBubbleAnimation(ScoreBubble scoreBubble, final Move move, long startTime, long stayOnScreenTime) {
    	
    	// Timeline: fade in and slide from start to end over 400 ms, stay for stayOnScreenTime,
    	// fade out over 400 ms. Example: start 1000 and stay 2000 give endFadeIn 1400,
    	// startFadeOut 3400 and endFadeOut 3800.
    	ScoreBubbleAnimation scoreBubbleAnimation = new ScoreBubbleAnimation();
    	
    	scoreBubbleAnimation.startX = scoreBubble.currentX;
    	scoreBubbleAnimation.startY = scoreBubble.currentY;
    	scoreBubbleAnimation.startTime = startTime;
		scoreBubbleAnimation.endFadeInTime = scoreBubbleAnimation.startTime + 400;
		scoreBubbleAnimation.startFadeOutTime = scoreBubbleAnimation.endFadeInTime + stayOnScreenTime;
		scoreBubbleAnimation.endFadeOutTime = scoreBubbleAnimation.startFadeOutTime + 400;
		scoreBubbleAnimation.scoreBubble = scoreBubble;
		
		// Vertical words push the bubble one tile right, and horizontal words one tile down,
		// unless that would pass column or row 12; then it moves back 1.5 tiles instead so it
		// stays on the board.
		if (move.IsVertical) {
			if (scoreBubbleAnimation.startX < 12 * tileWidth) {
				scoreBubbleAnimation.endX = scoreBubbleAnimation.startX + tileWidth;
			} else {
				// The extra left shift in density pixels is 10 for scores below 100 and 20 for 100
				// or more. Example: tileWidth 100 at column 13 gives endX = 1300 - 150 - 10 *
				// pixelDensity.
				if (move.Score < 10) {
					scoreBubbleAnimation.endX = scoreBubbleAnimation.startX - (1.5f * tileWidth) - 10 * pixelDensity;
				} else if (move.Score < 100) {
					scoreBubbleAnimation.endX = scoreBubbleAnimation.startX - (1.5f * tileWidth) - 10 * pixelDensity;
				} else {
					scoreBubbleAnimation.endX = scoreBubbleAnimation.startX - (1.5f * tileWidth) - 20 * pixelDensity;
				}
			}

			scoreBubbleAnimation.endY = scoreBubbleAnimation.startY;			
		} else {
			scoreBubbleAnimation.endX = scoreBubbleAnimation.startX;
			if (scoreBubbleAnimation.startY < 12 * tileWidth) {
				scoreBubbleAnimation.endY = scoreBubbleAnimation.startY + tileWidth;
			} else {
				scoreBubbleAnimation.endY = scoreBubbleAnimation.startY - 1.5f * tileWidth;
			}
		}
		
		return scoreBubbleAnimation;
		
    }
    
    /**
     * Counts only the tiles placed this turn, not committed ones.
     */
    public int GetPlayedTilesCount() {
    	return tentativeTiles.size();
    }
    
    /*
     * Returns the number of tiles remaining in the opponent's rack
     */
    public int GetOpponentRackLetterCount() {
    	// The list is set by SetBoardToLatestMove; before that it is the empty list created with
    	// the view.
    	return this.opponentRackLetters.size();
    }
    
    /*
     * Returns the list of opponent rack letters
     */
    public ArrayList<String> GetOpponentRackLetters() {
    	// Returns the list object itself, so changes by the caller also change this view's
    	// opponent rack.
    	return opponentRackLetters;
    }
    
    
    
    /*
     * Adds a new tentative tile to the board at the specified x and y offsets.  Returns true if successful.
     */
    public boolean TryToDropTileOnBoard(TileView tileView, float xOffset, float yOffset) {
    	
    	// The raw y is compared to boardWidth before any pan adjustment, so drops below the
    	// board's screen area are refused.
    	if (yOffset > boardWidth) {
    		return false;
    	}
    	
    	
    	// Undoes pan and zoom to get a cell index; subtracting 0.5 then rounding picks the cell
    	// the point lies in. Example: zoom 0.32, tileWidth 100, no pan, x = 150 gives 150 / 32 -
    	// 0.5 = 4.19, column 4.
    	float xOffsetTranslated = ((xOffset - mTotalX) / currentZoom / tileWidth) - 0.5f;
    	float yOffsetTranslated = ((yOffset - mTotalY) / currentZoom / tileWidth) - 0.5f;
    	int row = Math.round(yOffsetTranslated);
    	int column = Math.round(xOffsetTranslated);
    	
    	// Clamping makes a drop just past an edge land in the edge cell instead of being rejected.
    	if (row < 0) {
    		row = 0;
    	}
    	if (column < 0) {
    		column = 0;
    	}
    	if (row > 14) {
    		row = 14;
    	}
    	if (column > 14) {
    		column = 14;
    	}
    	
    	//Row and column must be within the boundries.  See if the tile is available.
    	if (boardTiles[column][row] != null) {
    		//Tile is not available.  Try to offset down one and see if we can add tile there.
    		if (row < 14 && boardTiles[column][row + 1] == null) {
    			// The cell is taken, so the drop falls back to the empty cell just below; row 14
    			// has none below, and if that cell is also taken the drop fails.
    			final Tile t = new Tile(tileView.tile.Letter, false);
    	    	final BoardTileView boardTile = new BoardTileView(getContext(), t, row + 1, column, tileWidth);
    	    	// RackIndex is copied so the caller can tell which rack slot the tile came from.
    	    	boardTile.RackIndex = tileView.RackIndex;
    	    	
    	    	tentativeTiles.add(boardTile);
    			boardTiles[column][row + 1] = boardTile;
    			char letter = boardTile.tile.Letter.charAt(0);
    			// A blank, or a blank already given a lowercase letter, is remembered so the
    			// caller can ask for its letter or cancel it through CancelLastBlankTilePlaced.
    			if (letter == '_' || Character.isLowerCase(letter)) {
    				currentUnspecifiedBlankTilePlayed = boardTile;
        		}
    			return true;
    		}
    		
    		//If we could not place tile, then return false;
    		return false;
    	}
    	
    	// Normal case: the new tentative view goes into both the grid and tentativeTiles, which
    	// must stay in step for recall and scoring.
    	final Tile t = new Tile(tileView.tile.Letter, false);
    	final BoardTileView boardTile = new BoardTileView(getContext(), t, row, column, tileWidth);
    	boardTile.RackIndex = tileView.RackIndex;
    	
    	tentativeTiles.add(boardTile);
    	boardTiles[column][row] = boardTile;
    	char letter = boardTile.tile.Letter.charAt(0);
		if (letter == '_' || Character.isLowerCase(letter)) {
			currentUnspecifiedBlankTilePlayed = boardTile;
		}
		return true;
    }
    
    /**
     * Appends under the lock so the per-frame update never sees the list while it is being
     * changed.
     */
    public void AddBoardTileAnimations(ArrayList<BoardTileAnimation> newAnimations) {
    	animationLock.lock();
		try {
			for (BoardTileAnimation animation : newAnimations) {
				boardTileAnimations.add(animation);
			}
	    } finally {
	        animationLock.unlock();
	    }
    }
    
    /**
     * Picks up a tentative tile at a screen point: the tile leaves the grid and the tentative list
     * and is returned. When the cell is empty the cell below is tried, the same fallback the drop
     * uses; a committed tile in the cell, a point below the board or nothing found returns null.
     */
    public BoardTileView GetTentativeTileAt(float x, float y) {	
    	BoardTileView result = null;
    	
    	if (y <= boardWidth) {
			float xOffsetTranslated = ((x - mTotalX) / currentZoom / tileWidth) - 0.5f;
	    	float yOffsetTranslated = ((y - mTotalY) / currentZoom / tileWidth) - 0.5f;
	    	int row = Math.round(yOffsetTranslated);
	    	int column = Math.round(xOffsetTranslated);
	    	
	    	if (row < 0) {
	    		row = 0;
	    	}
	    	if (column < 0) {
	    		column = 0;
	    	}
	    	if (row > 14) {
	    		row = 14;
	    	}
	    	if (column > 14) {
	    		column = 14;
	    	}
	    	
	    	// The point is mapped to a cell with the same pan, zoom and clamping as a drop.
	    	result = boardTiles[column][row];
	    	
			if (result != null && !result.tile.IsPlayed) {
				tentativeTiles.remove(result);
				boardTiles[column][row] = null;
			} else {
				// A committed tile in the cell blocks the fallback, so only an empty cell looks
				// one row down.
				result = null;
				if (boardTiles[column][row] == null && row < 14) {
					result = boardTiles[column][row+1];
					if (result != null && !result.tile.IsPlayed) {
						tentativeTiles.remove(result);
						boardTiles[column][row+1] = null;
					} else {
						return null;
					}
				}
			}
    	}
    	
    	// A blank given a letter returns to the rack as "_".
    	if (result != null && Character.isLowerCase(result.tile.Letter.charAt(0))) {
    		result.tile.Letter = "_"; 
    	}
    	
    	return result;
    }
    
    /*
     * Returns true if the x and y touch offset is within the window defined by WordDefinitionLink
     */
    public boolean IsTouchOnWordDefinitionLink(float xOffset, float yOffset) {
    	
    	
    	// Only the highlight's IsVisible is checked, not the link's. The touch is mapped to a cell
    	// like a drop; a touch on the link cell or the cell just above it counts.
    	if (wordDefinitionHighlight.IsVisible && yOffset <= boardWidth) {
    		float yOffsetTranslated = ((yOffset - mTotalY) / currentZoom / tileWidth) - 0.5f;
        	float xOffsetTranslated = ((xOffset - mTotalX) / currentZoom / tileWidth) - 0.5f;
        	int row = Math.round(yOffsetTranslated);
        	int column = Math.round(xOffsetTranslated);
        	
        	if (row < 0) {
        		row = 0;
        	}
        	if (column < 0) {
        		column = 0;
        	}
        	if (row > 14) {
        		row = 14;
        	}
        	if (column > 14) {
        		column = 14;
        	}
        	
        	//Accept a touch on the link tile or one row above it.
        	if (row == wordDefinitionLink.currentRow && column == wordDefinitionLink.currentColumn) {
        		return true;
        	} else if (row + 1 == wordDefinitionLink.currentRow && column == wordDefinitionLink.currentColumn) {
        		return true;
        	}
    	}

    	return false;
    }
    
    /*
     * Returns a BoardTileView from the board that is played at the location, if any.
     */
    public BoardTileView GetPlayedTileAt(float x, float y) {
    	
    	// Returns only committed tiles with alpha above zero, so tiles hidden by stepping back
    	// through history cannot be picked. The cell below is tried only when the touched cell is
    	// empty; nothing is removed from the board.
    	if (y <= boardWidth) {
	    	float xOffsetTranslated = ((x - mTotalX) / currentZoom / tileWidth) - 0.5f;
	    	float yOffsetTranslated = ((y - mTotalY) / currentZoom / tileWidth) - 0.5f;
	    	int row = Math.round(yOffsetTranslated);
	    	int column = Math.round(xOffsetTranslated);
	    	
	    	if (row < 0) {
	    		row = 0;
	    	}
	    	if (column < 0) {
	    		column = 0;
	    	}
	    	if (row > 14) {
	    		row = 14;
	    	}
	    	if (column > 14) {
	    		column = 14;
	    	}
	    	BoardTileView result = boardTiles[column][row];
	    	if (result != null && result.tile.IsPlayed && result.currentAlpha > 0) {
	    		return result;
	    	} else {
				if (boardTiles[column][row] == null && row < 14) {
					result = boardTiles[column][row+1];
					if (result != null && result.tile.IsPlayed && result.currentAlpha > 0) {
						return result;
					} else {
						return null;
					}
				}
	    	}
    	}
    	
    	return null;
    }
    
    /**
     * The bag reflects what SetBoardToLatestMove left in it, changed by later DrawTile and
     * ReturnTile calls.
     */
    public int GetRemainingTilesCount() {
    	return tilesBag.GetRemainingCount();
    }
    
    public String DrawTile() {
    	return tilesBag.DrawTile();
    }
    
    public void ReturnTile(String letter) {
    	tilesBag.ReturnTile(letter);
    }

    /**
     * Shows every move not yet shown with zero-length scale animations, so tiles appear at full
     * size on the next frame without stagger or score bubbles.
     */
    public void ResetGameHistoryToLatestMove() {
    	
    	//Hide any word definition windows
    	HideWordDefinitionLink();
    	
    	while (CanIncrementGameHistory()) {
    		
    		long timeNow = new Date().getTime();
    		ArrayList<BoardTileAnimation> boardTileAnimations = new ArrayList<BoardTileAnimation>();
    		
    		// The index moves past the move before its tiles are animated, so
    		// CanIncrementGameHistory ends the loop after the last move.
    		MoveView moveView = incrementMoveViews.get(currentDecrementIndex);
    		currentDecrementIndex+=1;
    		
    		for (BoardTileView tileView : moveView.playedTileViews) {
	    		BoardTileAnimation tileAnimation = new BoardTileAnimation();
	    		tileAnimation.startScale = 0;
	    		tileAnimation.endScale = 1;
	    		tileAnimation.easeOut = true;
	    		tileAnimation.startTime = timeNow;
	    		tileAnimation.endTime = timeNow;
	    		tileAnimation.delayedAlphaEndTime = tileAnimation.endTime;
	    		tileAnimation.boardTileView = tileView;
	    		boardTileAnimations.add(tileAnimation);
    		}
    		
    		AddBoardTileAnimations(boardTileAnimations);
    		
    	}
    }
    
    public int GetCurrentGameHistoryWhiteScore() {
    	// At the latest position the game's score is used; at the empty board 0; otherwise the
    	// running total stored on the last shown move. Example: index 2 reads the totals of entry
    	// 1, which include any exchange scored before it.
    	if (currentDecrementIndex == incrementMoveViews.size()) {
	    	return game.WhiteScore;
    	} else if (currentDecrementIndex == 0) {
    		return 0;
    	} else {
    		return incrementMoveViews.get(currentDecrementIndex-1).move.WhiteTotalScore;
    	}
    }
    
    public int GetCurrentGameHistoryBlackScore() {
    	if (currentDecrementIndex == incrementMoveViews.size()) {
	    	return game.BlackScore;
    	} else if (currentDecrementIndex == 0) {
    		return 0;
    	} else {
    		return incrementMoveViews.get(currentDecrementIndex-1).move.BlackTotalScore;
    	}
    }
    
    /**
     * At the latest position the game decides; otherwise it is the colour of the next move still
     * hidden: white unless that move is black.
     */
    public boolean GetCurrentGameHistoryIsWhiteTurn() {
    	if (currentDecrementIndex == incrementMoveViews.size()) {
	    	return game.IsWhiteMove();
    	} else {
    		return !incrementMoveViews.get(currentDecrementIndex).move.IsBlack;
    	}
    }
    
    /**
     * Shows the next hidden move: its tiles grow with the back-out curve over 800 ms, starting 100
     * ms apart, and a score bubble stays 2 s. Example: 3 tiles start at +0, +100, +200 ms and
     * finish at +800, +900, +1000 ms.
     */
    public void IncrementGameHistory() {
    	
    	//Hide any word definition windows
    	HideWordDefinitionLink();
    	
    	if (CanIncrementGameHistory()) {
			
			long timeNow = new Date().getTime();
			ArrayList<BoardTileAnimation> boardTileAnimations = new ArrayList<BoardTileAnimation>();
			
			MoveView moveView = incrementMoveViews.get(currentDecrementIndex);
			currentDecrementIndex+=1;
			int index = 0;
			for (BoardTileView tileView : moveView.playedTileViews) {
	    		BoardTileAnimation tileAnimation = new BoardTileAnimation();
	    		tileAnimation.startScale = 0;
	    		tileAnimation.endScale = 1;
	    		tileAnimation.easeOut = true;
	    		tileAnimation.startTime = timeNow + (index * 100);
	    		tileAnimation.endTime = tileAnimation.startTime + 800;
	    		tileAnimation.delayedAlphaEndTime = tileAnimation.endTime;
	    		tileAnimation.boardTileView = tileView;
	    		boardTileAnimations.add(tileAnimation);
	    		index++;
			}
			
			AddBoardTileAnimations(boardTileAnimations);
			
		    // Opponent when the move's colour differs from the local player's, which selects the
		    // bubble's colour.
		    boolean IsOpponentMove = moveView.move.IsBlack == game.PlayerIsWhite;
		    ScoreBubble newScoreBubble = new ScoreBubble(IsOpponentMove, moveView.move.Score);
		    
		    // Same bubble placement as AnimateLatestMove: centred over the word in bitmap pixels.
		    if (!moveView.move.IsVertical) {
    			float x = moveView.move.StartCol + (moveView.move.PlayedWord.length() * 0.5f);
    			newScoreBubble.currentX = (x * tileWidth) - (tileWidth * 0.5f);
    			newScoreBubble.currentY = moveView.move.StartRow * tileWidth;
    		} else {
    			newScoreBubble.currentX = (moveView.move.StartCol * tileWidth);
    			float y = moveView.move.StartRow + (moveView.move.PlayedWord.length() * 0.5f);
    			newScoreBubble.currentY = (y * tileWidth) - (tileWidth * 0.5f);
    		}
    		
		    ScoreBubbleAnimation scoreBubbleAnimation = GenerateScoreBubbleAnimation(newScoreBubble, moveView.move, timeNow, 2000);
		    animationLock.lock();
    		try {
    			scoreBubbles.add(newScoreBubble);
    			scoreBubbleAnimations.add(scoreBubbleAnimation);
    		} finally {
    			animationLock.unlock();
    		}
    	}
    }
    
    public boolean CanIncrementGameHistory() {
    	return currentDecrementIndex < incrementMoveViews.size();
    }
    
    /**
     * Steps back one move: its tiles shrink to zero and switch to alpha 0 after 800 ms, starting
     * 100 ms apart. They stay in boardTiles and playedTiles and are only hidden; alpha 0 is also
     * what makes GetPlayedTileAt ignore them.
     */
    public void DecrementGameHistory() {
    	
    	//Hide any word definition windows
    	HideWordDefinitionLink();
    	
    	if (CanDecrementGameHistory()) {
    		
    		//Clear any latest player move highlight tiles
    		animationLock.lock();
    		try {
		    	// Highlight copies are taken out of playedTiles so they do not stay visible over
		    	// the earlier position.
		    	for (BoardTileView highlightTile : latestMoveHighlightTiles) {
		    		playedTiles.remove(highlightTile);
		    	}
    		} finally {
    			animationLock.unlock();
    		}
    		
    		long timeNow = new Date().getTime();
    		ArrayList<BoardTileAnimation> boardTileAnimations = new ArrayList<BoardTileAnimation>();
    		
    		// Pre-decrement: with 5 moves shown, entry 4 is hidden and the index becomes 4.
    		MoveView moveView = incrementMoveViews.get(--currentDecrementIndex);
    		
    		int index = 0;
    		for (BoardTileView tileView : moveView.playedTileViews) {
	    		BoardTileAnimation tileAnimation = new BoardTileAnimation();
	    		tileAnimation.startScale = 1;
	    		tileAnimation.endScale = 0;
	    		tileAnimation.startAlpha = 1;
	    		tileAnimation.endAlpha = 0;
	    		tileAnimation.easeOut = true;
	    		tileAnimation.startTime = timeNow + (index * 100);
	    		tileAnimation.endTime = tileAnimation.startTime + 800;
	    		tileAnimation.boardTileView = tileView;
	    		boardTileAnimations.add(tileAnimation);
	    		index++;
    		}
    		
    		AddBoardTileAnimations(boardTileAnimations);
    		
    	}
    }
    
    public boolean CanDecrementGameHistory() {
    	return currentDecrementIndex > 0;
    }
    
    /*
     * Zoom into the board at the provided touch offset of the canvas
     */
    public void ZoomIn(float touchOffsetX, float touchOffsetY) {
    	
    	//Hide any word definition windows
    	HideWordDefinitionLink();
    	
    	// Pan targets come from the touch point at zoomed-out scale: near the left or top edge
    	// (under 3 tiles) the pan stays 0, past 11 tiles it is pinned at 13 tiles, otherwise it
    	// equals the touch offset. Example: tileWidth 100, zoomOutScale 0.32: thresholds 96 and
    	// 352 px; a touch at 200 pans to -200, one at 400 pans to -416.
    	IsZoomedIn = true;
    	
    	float newXOffset = 0;
    	float newYOffset = 0;
    	
    	if (touchOffsetX < (tileWidth * 3 * zoomOutScale)) {
    		//do nothing!
    	} else if (touchOffsetX > (tileWidth * 11 * zoomOutScale)) {
    		newXOffset = tileWidth * 13 * zoomOutScale;
    	} else {
    		newXOffset = touchOffsetX;
    	}
    	
    	if (touchOffsetY < (tileWidth * 3 * zoomOutScale)) {
    		//do nothing!
    	} else if (touchOffsetY > (tileWidth * 11 * zoomOutScale)) {
    		newYOffset = tileWidth * 13 * zoomOutScale;
    	} else {
    		newYOffset = touchOffsetY;
    	}


		// The animation starts from pan 0, which is where HandleTouch's clamp keeps a zoomed-out
		// board; it lasts zoomAnimationDuration, 200 ms.
		zoomAnimateStartTime = new Date().getTime();
    	zoomAnimateEndTime = zoomAnimateStartTime + zoomAnimationDuration;
    	zoomAnimationStartX = 0;
    	zoomAnimationEndX = -newXOffset;
    	zoomAnimationStartY = 0;
    	zoomAnimationEndY = -newYOffset;
    	zoomAnimationStartScale = currentZoom;
    	zoomAnimationEndScale = zoomInScale;
    	isZoomAnimating = true;

    }
    
    /*
     * Zoom out of the board
     */
    public void ZoomOut() {
    	
    	//Hide any word definition windows
    	HideWordDefinitionLink();
    	
    	// Animates from the current pan and zoom back to pan 0 and zoomOutScale over 200 ms.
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
     * Checks the tentative tiles and scores them. The main word plus each cross-word score letter
     * values summed, with bonus squares counted only under new tiles: letter bonuses add the value
     * again (double) or twice (triple), and word bonuses multiply that word's sum. Example: values
     * 1, 4, 1 with a double letter under the 4 and a double word elsewhere give (1 + 8 + 1) * 2 =
     * 20. Placing 7 tiles adds 40.
     */
    public void GenerateMoveForCurrentTentativeTiles() {
    	
    	tentativeMove = null;
    	tentativeDisplayScore = -1;
    	invalidMoveReason="";
    	tentativeIsInvalid = false;
    	
    	//Validate move
    	//1. all tiles are in straight line
    	//2. there are no gaps between tiles
    	//3. move touches an existing tile
    	//4. all words formed are valid
    	
    	Move myMove = new Move();
    	
    	// With no tiles the method returns leaving tentativeMove null, score -1 and the invalid
    	// flag false.
    	if (tentativeTiles.size() == 0) {
    		return;
    	}
    	
    	int minRow = tentativeTiles.get(0).Row;
    	int maxRow = tentativeTiles.get(0).Row;
    	int minCol = tentativeTiles.get(0).Column;
    	int maxCol = tentativeTiles.get(0).Column;
    	boolean sameCol = true;
    	boolean sameRow = true;
    	int fixedCol = tentativeTiles.get(0).Column;
    	int fixedRow = tentativeTiles.get(0).Row;
    	
    	myMove.PlayedTiles = "";
    	
    	for (BoardTileView tentative : tentativeTiles) {
    		if (tentative.Column > maxCol) {
    			maxCol = tentative.Column;
    		}
    		if (tentative.Column < minCol) {
    			minCol = tentative.Column;
    		}
    		if (tentative.Row > maxRow) {
    			maxRow = tentative.Row;
    		}
    		if (tentative.Row < minRow) {
    			minRow = tentative.Row;
    		}
    		
    		if (tentative.Column != fixedCol) {
    			sameCol = false;
    		}
    		if (tentative.Row != fixedRow) {
    			sameRow = false;
    		}
    		
    		myMove.PlayedTiles = myMove.PlayedTiles + tentative.tile.Letter;
    	}
    	
    	// A single tile sets both sameCol and sameRow, so it passes here and starts as horizontal.
    	if (!sameCol && !sameRow) {
    		tentativeDisplayScore = -1;
    		invalidMoveReason="A valid move must only contain tiles in a straight line on the board.";
    		tentativeIsInvalid = true;
    		return;
    	}
    	
    	myMove.IsVertical = !sameRow;
    	myMove.StartRow = minRow;
    	myMove.StartCol = minCol;
    	
    	
    	// Once any move with tiles exists, a tile must touch a committed tile orthogonally; on an
    	// empty board one tile must cover the centre cell (7,7).
    	if (incrementMoveViews.size() != 0) {
	    	boolean touchesExistingTile = false;
	    	
	    	for (BoardTileView tentative : tentativeTiles) {
	    		// For a single tile the first committed neighbour sets the direction: left or
	    		// right makes it horizontal, below or above makes it vertical, and the order of
	    		// these checks decides ties.
	    		if (tentative.Column > 0 && boardTiles[tentative.Column - 1][tentative.Row] != null && boardTiles[tentative.Column - 1][tentative.Row].tile.IsPlayed) {
	        		touchesExistingTile = true;
	        		if (tentativeTiles.size() == 1) {
	        			myMove.IsVertical = false;
	        		}
	        		break;
	        	}
	        	if (tentative.Column < 14 && boardTiles[tentative.Column + 1][tentative.Row] != null && boardTiles[tentative.Column + 1][tentative.Row].tile.IsPlayed) {
	        		touchesExistingTile = true;
	        		if (tentativeTiles.size() == 1) {
	        			myMove.IsVertical = false;
	        		}
	        		break;
	        	}
	        	if (tentative.Row < 14 && boardTiles[tentative.Column][tentative.Row + 1] != null && boardTiles[tentative.Column][tentative.Row + 1].tile.IsPlayed) {
	        		touchesExistingTile = true;
	        		if (tentativeTiles.size() == 1) {
	        			myMove.IsVertical = true;
	        		}
	        		break;
	        	}
	        	if (tentative.Row > 0 && boardTiles[tentative.Column][tentative.Row - 1] != null && boardTiles[tentative.Column][tentative.Row - 1].tile.IsPlayed) {
	        		touchesExistingTile = true;
	        		if (tentativeTiles.size() == 1) {
	        			myMove.IsVertical = true;
	        		}
	        		break;
	        	}
	    	}
	    	
	    	if (!touchesExistingTile) {
	    		tentativeDisplayScore = -1;
	    		invalidMoveReason="Each play must connect to a previous played tile.";
	    		tentativeIsInvalid = true;
	    		return;
	    	}
    	} 
    	else {
    		boolean touchesCenterTile = false;
    		for (BoardTileView tentative : tentativeTiles) {
        		if (tentative.Column == 7 && tentative.Row == 7) {
        			touchesCenterTile = true;
        			break;
        		}
    		}
        	if (!touchesCenterTile) {
        		tentativeDisplayScore = -1;
        		invalidMoveReason="Your first move must use the center square.";
        		tentativeIsInvalid = true;
        		return;
        	}
    	}
    	
    	//iterate from top to bottom the entire word and score the play
    	int startRow;
    	// The main word runs from the first empty cell before the start to the first empty cell
    	// after it, so committed letters on either side join the word.
    	int endRow;
    	int startCol;
    	int endCol;
    	int tileScore = 0;
    	int scoreModifier = 1;
    	if (myMove.IsVertical) {
	    	startCol = myMove.StartCol;
	    	startRow = myMove.StartRow;
	    	while (startRow > 0 && boardTiles[startCol][startRow - 1] != null) {
	    		startRow--;
	    	}
	    	myMove.StartRow = startRow;
	    	
	    	for (endRow = startRow; endRow <= 14 && boardTiles[startCol][endRow] != null; endRow++) {
	    		
	    		BoardTileView tile = boardTiles[startCol][endRow];
	    		
	    		if (!tile.tile.IsPlayed) {
	    			TileScoreModifier modifier = TileScoreModifiers[startCol][endRow];
	    			if (modifier == TileScoreModifier.DoubleLetter) {
	    				tileScore += Tile.GetScoreForLetter(tile.tile.Letter);
	    			} else if (modifier == TileScoreModifier.DoubleWord) {
	    				scoreModifier *= 2;
	    			} else if (modifier == TileScoreModifier.TrippleLetter) {
	    				tileScore += Tile.GetScoreForLetter(tile.tile.Letter);
	    				tileScore += Tile.GetScoreForLetter(tile.tile.Letter);
	    			} else if (modifier == TileScoreModifier.TrippleWord) {
	    				scoreModifier *= 3;
	    			}
	    		}
	    		
	    		myMove.PlayedWord = myMove.PlayedWord + tile.tile.Letter;
	    		tileScore += Tile.GetScoreForLetter(tile.tile.Letter);
	    	}
	    	
	    	// The walk stops at the first empty cell; if that is before the last tentative tile, a
	    	// gap splits the placement.
	    	if (endRow < maxRow) {
	    		tentativeDisplayScore = -1;
	    		invalidMoveReason="Tiles must be layed out without any gaps between them.";
	    		tentativeIsInvalid = true;
	    		return;
	    	}
    	} else {
    		startRow = myMove.StartRow;
	    	startCol = myMove.StartCol;
	    	// Same walk along the row for a horizontal placement.
	    	while (startCol > 0 && boardTiles[startCol - 1][startRow] != null) {
	    		startCol--;
	    	}
	    	myMove.StartCol = startCol;
	    	
	    	for (endCol = startCol; endCol >= 0 && endCol <= 14 && boardTiles[endCol][startRow] != null; endCol++) {
	    		
	    		BoardTileView tile = boardTiles[endCol][startRow];
	    		
	    		if (!tile.tile.IsPlayed) {
	    			TileScoreModifier modifier = TileScoreModifiers[endCol][startRow];
	    			if (modifier == TileScoreModifier.DoubleLetter) {
	    				tileScore += Tile.GetScoreForLetter(tile.tile.Letter);
	    			} else if (modifier == TileScoreModifier.DoubleWord) {
	    				scoreModifier *= 2;
	    			} else if (modifier == TileScoreModifier.TrippleLetter) {
	    				tileScore += Tile.GetScoreForLetter(tile.tile.Letter);
	    				tileScore += Tile.GetScoreForLetter(tile.tile.Letter);
	    			} else if (modifier == TileScoreModifier.TrippleWord) {
	    				scoreModifier *= 3;
	    			}
	    		}
	    		
	    		myMove.PlayedWord = myMove.PlayedWord + tile.tile.Letter;
	    		tileScore += Tile.GetScoreForLetter(tile.tile.Letter);
	    	}
	    	
	    	if (endCol < maxCol) {
	    		tentativeDisplayScore = -1;
	    		invalidMoveReason="Tiles must be layed out without any gaps between them.";
	    		tentativeIsInvalid = true;
	    		return;
	    	}
    	}
    	
    	myMove.Score += (tileScore * scoreModifier);
    	
    	//Verify that allWords has been loaded
    	if (!BrilaRiaStartup.AllWordsIsLoaded) {
    		// Without the dictionary the move is marked invalid and a reload is requested, leaving
    		// the score at -1.
    		tentativeDisplayScore = -1;
    		invalidMoveReason="Oops.  The dictionary is still loading so we could not verify your play.  Please try to submit your move again in a couple seconds.";
    		tentativeIsInvalid = true;
        	
        	//Try to load the dictionary again
		 	BrilaRiaStartup.TryToLoadAllWords(getContext());
		 	
    		return;
    	}
    	
    	//Verify any connected words
    	for (BoardTileView tentative : tentativeTiles) {
    		
    		// Each tentative tile with a perpendicular neighbour forms a cross-word, scored the
    		// same way and added to the move even when it fails the dictionary; only the first
    		// failure's reason is kept.
    		if (myMove.IsVertical) {
    			
    			if ((tentative.Column > 0 && boardTiles[tentative.Column - 1][tentative.Row] != null) || 
	    			(tentative.Column < 14 && boardTiles[tentative.Column + 1][tentative.Row] != null)) {

    				startCol = tentative.Column;
	    			while (startCol > 0 && boardTiles[startCol - 1][tentative.Row] != null) {
	    				startCol--;
	    			}

	    			tileScore = 0;
	    			scoreModifier = 1;
	    			StringBuilder word = new StringBuilder();
	    			for (endCol = startCol; endCol >= 0 && endCol <= 14 && boardTiles[endCol][tentative.Row] != null; endCol++) {
			    		
			    		BoardTileView tile = boardTiles[endCol][tentative.Row];
			    		String letter = tile.tile.Letter;
			    		
			    		if (!tile.tile.IsPlayed) {
			    			TileScoreModifier modifier = TileScoreModifiers[endCol][tentative.Row];
			    			
			    			if (modifier != TileScoreModifier.None) {		    			
				    			if (modifier == TileScoreModifier.DoubleLetter) {
				    				tileScore += Tile.GetScoreForLetter(letter);
				    			} else if (modifier == TileScoreModifier.DoubleWord) {
				    				scoreModifier *= 2;
				    			} else if (modifier == TileScoreModifier.TrippleLetter) {
				    				tileScore += Tile.GetScoreForLetter(letter);
				    				tileScore += Tile.GetScoreForLetter(letter);
				    			} else if (modifier == TileScoreModifier.TrippleWord) {
				    				scoreModifier *= 3;
				    			}
			    			}
			    		}
		    			word.append(letter);		    			
	    				tileScore += Tile.GetScoreForLetter(letter);
			    	}
	    			
	    			String wordString = word.toString();
	    			if (!BrilaRiaStartup.AllWords.IsValid(wordString.toUpperCase(), getContext())) {
	    				tentativeIsInvalid = true;
	    				if (invalidMoveReason.length() == 0) {
	    					invalidMoveReason = wordString.toUpperCase() + " is not a valid word.";
	    				}	    				
	    			}
	    			
	    			myMove.Score += (tileScore * scoreModifier);
	    			
    			}
    		} else {
    			if ((tentative.Row > 0 && boardTiles[tentative.Column][tentative.Row - 1] != null) || 
    				(tentative.Row < 14 && boardTiles[tentative.Column][tentative.Row + 1] != null)) {

    				startRow = tentative.Row;
	    			while (startRow > 0 && boardTiles[tentative.Column][startRow - 1] != null) {
	    				startRow--;
	    			}

	    			tileScore = 0;
	    			scoreModifier = 1;
	    			StringBuilder word = new StringBuilder();
	    			for (endRow = startRow; endRow >= 0 && endRow <= 14 && boardTiles[tentative.Column][endRow] != null; endRow++) {
			    		
			    		BoardTileView tile = boardTiles[tentative.Column][endRow];
			    		String letter = tile.tile.Letter;
			    		
			    		if (!tile.tile.IsPlayed) {
			    			TileScoreModifier modifier = TileScoreModifiers[tentative.Column][endRow];
			    			
			    			if (modifier != TileScoreModifier.None) {		    			
				    			if (modifier == TileScoreModifier.DoubleLetter) {
				    				tileScore += Tile.GetScoreForLetter(letter);
				    			} else if (modifier == TileScoreModifier.DoubleWord) {
				    				scoreModifier *= 2;
				    			} else if (modifier == TileScoreModifier.TrippleLetter) {
				    				tileScore += Tile.GetScoreForLetter(letter);
				    				tileScore += Tile.GetScoreForLetter(letter);
				    			} else if (modifier == TileScoreModifier.TrippleWord) {
				    				scoreModifier *= 3;
				    			}
			    			}
			    		}
		    			word.append(letter);		    			
	    				tileScore += Tile.GetScoreForLetter(letter);
			    	}
	    			
	    			String wordString = word.toString();
	    			if (!BrilaRiaStartup.AllWords.IsValid(wordString.toUpperCase(), getContext())) {
	    				tentativeIsInvalid = true;
	    				if (invalidMoveReason.length() == 0) {
	    					invalidMoveReason = wordString.toUpperCase() + " is not a valid word.";
	    				}
	    				
	    			}
	    			
	    			myMove.Score += (tileScore * scoreModifier);
    			}
    		}
    	}
    	
    	// The main word is checked only when no cross-word failed.
    	if (!tentativeIsInvalid && !BrilaRiaStartup.AllWords.IsValid(myMove.PlayedWord.toUpperCase(), getContext())) {
			tentativeIsInvalid = true;
			if (invalidMoveReason.length() == 0) {
				invalidMoveReason = myMove.PlayedWord.toUpperCase() + " is not a valid word.";
			}
		}
    	
    	if (tentativeTiles.size() == 7) {
    		myMove.Score += 40;
    	}
    	
    	// The score is shown even for a move that failed the dictionary, but tentativeMove is only
    	// set when no check failed.
    	tentativeDisplayScore = myMove.Score;
    	
    	if (!tentativeIsInvalid) {
    		tentativeMove = myMove;
    	}
    	
    }
    
    public boolean HandleTouch(MotionEvent event)
    {
        final int action = event.getAction();

        // Two ACTION_DOWNs within 300 ms toggle zoom, using view-relative coordinates for the zoom
        // target.
        if (action == MotionEvent.ACTION_DOWN) {
        	mCurrentX = event.getRawX();
        	mCurrentY = event.getRawY();
        	
        	long clickTime = System.currentTimeMillis();
        	long duration = clickTime - lastTap;
        	if (duration < 300) {
        		//Handle a double tap
        		if (IsZoomedIn) {
        			ZoomOut();
        		} else {
        			ZoomIn(event.getX(), event.getY());
        		}
        		
        		lastTap = 0;
        		
        	} else {
        		lastTap = clickTime;
        	}
        } else if (action == MotionEvent.ACTION_MOVE) {
        	// Raw screen coordinates give the finger's movement independent of the view's own
        	// position.
        	float rawX = event.getRawX();
        	float rawY = event.getRawY();
        	mDeltaX = rawX - mCurrentX;
        	mDeltaY = rawY - mCurrentY;
        	
        	mCurrentX = rawX;
        	mCurrentY = rawY;
        	
        }

        // The clamp runs for every event, so a zoom change also pulls the pan back into range.
        // Example: zoomed out, 1500 * 0.32 = 480 equals boardWidth, so the range is [0, 0] and no
        // panning happens; at zoom 0.6 it is [-420, 0].
        mTotalX += mDeltaX;
        if (mTotalX > 0) {
        	mTotalX = 0;
        }
        
        if (mTotalX < boardWidth - (boardImage.getWidth() * currentZoom)) {
        	mTotalX = boardWidth - (boardImage.getWidth() * currentZoom);
        }
        
        mTotalY += mDeltaY;
        if (mTotalY > 0) {
        	mTotalY = 0;
        }
        
        if (mTotalY < boardWidth - (boardImage.getWidth() * currentZoom)) {
        	mTotalY = boardWidth - (boardImage.getWidth() * currentZoom);
        }
        // A move's delta pans the board once.
        mDeltaX = 0;
        mDeltaY = 0;
        
        invalidate();

        // Returns true only while zoomed in, telling the caller the gesture was used for panning.
        if (IsZoomedIn) {
        	return true;
        }
        	
    	return false;
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
    	// The bitmap is loaded here too when still null, in the same way as at construction; zoom
    	// is updated before anything is drawn, so the board, tiles and bubbles all use this
    	// frame's pan and zoom.
    	IsScreenDirty = false;
    	
    	if (boardImage == null) {
    		SettingsDatabase settingsDatabase = new SettingsDatabase(getContext());
    		settingsDatabase.open();
    		boolean isDarkColors = settingsDatabase.getSetting("boardcolor").compareTo("dark") == 0;
    		settingsDatabase.close();
    		
    		BitmapFactory.Options opt = new BitmapFactory.Options();
    		opt.inPreferredConfig = Bitmap.Config.RGB_565;
    		if (isDarkColors) {
    			boardImage = BitmapFactory.decodeResource(getResources(), R.drawable.board, opt);
    		} else {
    			boardImage = BitmapFactory.decodeResource(getResources(), R.drawable.boardlight, opt);	
    		}
    	}
    
    	//Apply pan and zoom scroll transform
    	UpdateScrollZoomTransform();
    	
    	//Scale and translate board coordinates for scroll and zoom changes
    	ApplyScrollZoomTransformToBoard(boardViewSourceRect, boardViewDestRect);
    	
        canvas.drawBitmap(boardImage, boardViewSourceRect, boardViewDestRect, paint);
        
        //Check for current tiles that are in an animation state and interpolate that
        UpdateBoardTileAnimations();
        
        //Draw played tiles
        for(BoardTileView myTile : playedTiles){
    		
        	//Apply scrollZoom transformation
        	ApplyScrollZoomTransformToTile(myTile);
        	
        	// Tiles with alpha above zero are drawn at full opacity, so alpha works as on or off
        	// for tiles.
        	if (myTile.currentAlpha > 0) {
	            canvas.drawBitmap(myTile.Image, myTile.sourceRect, myTile.destRect, paint);
        	}
        }
        
        //Draw tentative tiles
        for(BoardTileView myTile : tentativeTiles){
        	
        	//Apply scrollZoom transformation
        	ApplyScrollZoomTransformToTile(myTile);
        	// Tentative tiles are drawn 1.5 density pixels wider on the right.
        	myTile.destRect.right += (1.5f * pixelDensity);
        	
        	if (myTile.currentAlpha > 0) {
        		canvas.drawBitmap(myTile.Image, myTile.sourceRect, myTile.destRect, paint);
        	}
        }
        
        //Check for current score bubbles that are in an animation state and interpolate that
        UpdateScoreBubbleAnimations();
        
        //Draw score bubbles
        for (ScoreBubble scoreBubble : scoreBubbles) {
        	
        	//Apply scrollZoom transformation
        	ApplyScrollZoomTransformToScoreBubble(scoreBubble);
        	
        	if (scoreBubble.currentAlpha > 0) {
        		// The bubble's alpha is applied through the paint and set back to 255 afterwards,
        		// so later bitmap draws are opaque.
        		paint.setAlpha((int)(scoreBubble.currentAlpha * 255.0f));
        		DrawBubbleScoreOnCanvas(canvas, scoreBubble, paint);
        		paint.setAlpha(255);
            
        	}
        }
        
        //Draw current word definition link if visible
        if (wordDefinitionHighlight.IsVisible) {
        	// Drawn last, so it sits above tiles and bubbles.
        	DrawWordDefinitionHighlightOnCanvas(canvas, paint);
        }
    }
    
    private void DrawWordDefinitionHighlightOnCanvas(Canvas canvas, Paint paint) {
    	// zoomFactor is 1 zoomed out and grows with zoom (0.6 / 0.32 = 1.875 in the example), so
    	// strokes, radius and text grow with the board. A white outline covers the highlighted
    	// span, then a tile-sized rounded box with a "?" is drawn at the link cell; both screen
    	// positions are written back to the two objects.
    	float zoomFactor = currentZoom / zoomOutScale;
    	
    	
    	float strokeWidth = 1f * zoomFactor;
    	paint.setStrokeWidth(strokeWidth);
    	
    	float rectHeight = wordDefinitionHighlight.currentRowCount * tileWidth * currentZoom;
    	float rectWidth = wordDefinitionHighlight.currentColumnCount * tileWidth * currentZoom;
    	
    	wordDefinitionHighlight.positionX = (int)(mTotalX + wordDefinitionHighlight.currentColumn * tileWidth * currentZoom);
		wordDefinitionHighlight.positionY = (int)(mTotalY + wordDefinitionHighlight.currentRow * tileWidth * currentZoom);
		
		RectF rectangle = new RectF();
		rectangle.left = wordDefinitionHighlight.positionX;
		rectangle.top = wordDefinitionHighlight.positionY;
		rectangle.right = rectangle.left + rectWidth;
		rectangle.bottom = rectangle.top + rectHeight;
		
		paint.setStyle(Paint.Style.STROKE);
		paint.setARGB(255, 255, 255, 255);
		paint.setStrokeWidth(strokeWidth);
		canvas.drawRect(rectangle, paint);
		
		float vertPadding = 6f * zoomFactor;
		float radius = 15f * zoomFactor;
		float fontSize = 30f * zoomFactor;
		paint.setTextSize(fontSize);
		
		Rect bounds = new Rect();
		String text = "?";
		paint.getTextBounds(text, 0, text.length(), bounds);
		
		//Calculate new font size
		fontSize =  fontSize * (tileWidth * currentZoom - vertPadding * 2) / bounds.height();
		// The font is rescaled so the glyph fills the tile height minus padding. Example: a 32 px
		// tile, padding 6 and a measured height of 22 at size 30 give 30 * 20 / 22, about 27.3.
		paint.setTextSize(fontSize);
		strokeWidth = 1f * zoomFactor;
		paint.setStrokeWidth(strokeWidth);
		
		wordDefinitionLink.positionX = (int)(mTotalX + wordDefinitionLink.currentColumn * tileWidth * currentZoom);
		wordDefinitionLink.positionY = (int)(mTotalY + wordDefinitionLink.currentRow * tileWidth * currentZoom);
		//Draw the background of the popup
		paint.setARGB(255, 255, 255, 255);
		paint.setStyle(Paint.Style.FILL);
	    rectangle = new RectF();
		rectangle.left = wordDefinitionLink.positionX;
		rectangle.top = wordDefinitionLink.positionY;
		rectangle.right = rectangle.left + (tileWidth * currentZoom);
		rectangle.bottom = rectangle.top + (tileWidth * currentZoom);
	    
	
		canvas.drawRoundRect(rectangle, radius, radius, paint);
		
		//Draw the border
		paint.setStyle(Paint.Style.STROKE);
		paint.setARGB(255, 27, 161, 226);
		paint.setStrokeWidth(2 * pixelDensity * zoomFactor);
		canvas.drawRoundRect(rectangle, radius, radius, paint);
		
		//Draw the ?
		paint.setStyle(Paint.Style.FILL);
		paint.setARGB(255, 0, 0, 0);
		paint.setStrokeWidth(2 * pixelDensity * zoomFactor);
		paint.setTextSize(fontSize);
		paint.setTextAlign(Paint.Align.CENTER);
		// The text baseline is one padding above the box bottom, centred horizontally.
		canvas.drawText(text, rectangle.centerX(), rectangle.bottom - vertPadding, paint);
		
    	 
    }
    
    private void DrawBubbleScoreOnCanvas(Canvas canvas, ScoreBubble scoreBubble, Paint paint) {
    	// Sizes scale with zoomFactor; the width fits the measured "+N" text plus padding.
    	// Example: score 23 draws "+23". Opponent bubbles get a blue fill and the player's own a
    	// black one.
    	float zoomFactor = currentZoom / zoomOutScale;
    	
    	float height = 46f * zoomFactor;
    	float horizPadding = 4f * zoomFactor;
    	float radius = 10f * zoomFactor;
    	String scoreString = String.format("+%s", scoreBubble.Score);
    	float fontSize = 34f * zoomFactor;
    	float strokeWidth = 1f * zoomFactor;
    	
    	paint.setStrokeWidth(strokeWidth);
    	paint.setTextSize(fontSize);
    	
    	float width = paint.measureText(scoreString) + horizPadding * 2;
    	
    	int opacity = (int)(scoreBubble.currentAlpha * 255);
    	
    	//Draw the background of the popup
    	if (scoreBubble.IsOpponentScore) {
    		paint.setARGB(opacity, 27, 161, 226);	
    	} else {
    		paint.setARGB(opacity, 0, 0, 0);
    	}
    	
    	paint.setStyle(Paint.Style.FILL);
	    RectF rectangle = new RectF();
		rectangle.left = scoreBubble.destX;
		rectangle.top = scoreBubble.destY;
		rectangle.right = rectangle.left + width;
		rectangle.bottom = rectangle.top + height;	    
	
		canvas.drawRoundRect(rectangle, radius, radius, paint);
		
		//Draw the border
		paint.setStyle(Paint.Style.STROKE);
		paint.setARGB(opacity, 27, 161, 226);
		// The border width is a fixed 2 px and does not scale with zoom.
		paint.setStrokeWidth(2);
		canvas.drawRoundRect(rectangle, radius, radius, paint);
		
		//Draw the score
		paint.setStyle(Paint.Style.FILL);
		paint.setARGB(opacity, 255, 255, 255);
		paint.setStrokeWidth(strokeWidth);
		paint.setTextSize(fontSize);
		paint.setTextAlign(Paint.Align.LEFT);
		// The baseline sits one corner radius above the bottom and the alignment is set back to
		// LEFT, since the highlight drawing leaves it CENTER.
		canvas.drawText(scoreString, rectangle.left + horizPadding, rectangle.bottom - radius, paint);
		
    }
    
    private void UpdateScoreBubbleAnimations() {
    	
    	// Each bubble goes through fade-in, hold and fade-out by wall-clock time. Example: start
    	// 1000, endFadeIn 1400, startFadeOut 3400, endFadeOut 3800: at 1200 it is halfway along
    	// with alpha 0.5; at 2000 it sits at the end with alpha 1; at 3600 alpha is 0.5; after
    	// 3800 it is removed.
    	long timeNow = new Date().getTime();
    	float percentIn, percentOut;
    	
    	//Use time to determine animation point for each score bubble
    	ArrayList<ScoreBubbleAnimation> removeScoreBubbleAnimations = null;
    	animationLock.lock();
		try {
	    	for (ScoreBubbleAnimation scoreBubbleAnimation : scoreBubbleAnimations) {
	    		
	    		if (scoreBubbleAnimation.scoreBubble != null) {
		    		
		        	percentIn = (float)(timeNow - scoreBubbleAnimation.startTime) / (float)(scoreBubbleAnimation.endFadeInTime - scoreBubbleAnimation.startTime);
		        	percentOut = (float)(timeNow - scoreBubbleAnimation.startFadeOutTime) / (float)(scoreBubbleAnimation.endFadeOutTime - scoreBubbleAnimation.startFadeOutTime);
		        	
		        	//If we are in the initial fade in period, set current alpha to percentIn
		        	if (percentIn < 1) {
		        		// A bubble whose start is still ahead has a negative percentIn, so its
		        		// alpha is below zero and onDraw skips it.
		        		scoreBubbleAnimation.scoreBubble.currentX = scoreBubbleAnimation.startX + ((scoreBubbleAnimation.endX - scoreBubbleAnimation.startX) * percentIn);
		        		scoreBubbleAnimation.scoreBubble.currentY = scoreBubbleAnimation.startY + ((scoreBubbleAnimation.endY - scoreBubbleAnimation.startY) * percentIn);
		        		scoreBubbleAnimation.scoreBubble.currentAlpha = percentIn;
		        	} else if (percentOut > 1) {
		        		//If fade out is completed, then remove animation 
		        		if (removeScoreBubbleAnimations == null) {
			    			removeScoreBubbleAnimations = new ArrayList<ScoreBubbleAnimation>();
			    		}
			    		removeScoreBubbleAnimations.add(scoreBubbleAnimation);      	
		        	} else if (percentOut > 0) {
		        		//If we are in the fade out period, fade alpha towards 0
		        		scoreBubbleAnimation.scoreBubble.currentX = scoreBubbleAnimation.endX;
		        		scoreBubbleAnimation.scoreBubble.currentY = scoreBubbleAnimation.endY;
		        		scoreBubbleAnimation.scoreBubble.currentAlpha = 1 - percentOut;
		        	} else {
		        		//Between fade in and fade out the bubble is fully visible
		        		scoreBubbleAnimation.scoreBubble.currentX = scoreBubbleAnimation.endX;
		        		scoreBubbleAnimation.scoreBubble.currentY = scoreBubbleAnimation.endY;
		        		scoreBubbleAnimation.scoreBubble.currentAlpha = 1;
		        	}
	    		}
	    	}
	    	
	    	// Removals are collected and done after the loop, because removing during the for-each
	    	// would break the iteration.
	    	if (removeScoreBubbleAnimations != null) {
	    		for (ScoreBubbleAnimation scoreBubbleAnimation : removeScoreBubbleAnimations) {
	    			scoreBubbles.remove(scoreBubbleAnimation.scoreBubble);
	    			scoreBubbleAnimations.remove(scoreBubbleAnimation);
	    		}
	    	}
	    } finally {
	        animationLock.unlock();
	    }
    	
    }
    
    private void UpdateBoardTileAnimations() {
    	// Before the start the tile holds its start scale and alpha; during the animation scale
    	// follows the curve while alpha stays at its start value; afterwards scale takes the end
    	// value, and alpha too once delayedAlphaEndTime has passed, when the animation is removed.
    	// Alpha therefore jumps rather than fades, and when several animations target one tile the
    	// last in the list wins.
    	long timeNow = System.currentTimeMillis();
    	float percent;
    	
    	//Use time to determine animation point for each tile
    	ArrayList<BoardTileAnimation> removeBoardTileAnimations = null;
    	animationLock.lock();
		try {
	    	for (BoardTileAnimation boardTileAnimation : boardTileAnimations) {
	    		
	    		if (boardTileAnimation.boardTileView != null) {
		    		
	    			//If start time has not been reached, just make sure that start scale and alpha is set.
		    		percent = (float)(timeNow - boardTileAnimation.startTime) / (float)(boardTileAnimation.endTime - boardTileAnimation.startTime);
		        	
		        	if (percent < 0) {
		        		boardTileAnimation.boardTileView.currentAlpha = boardTileAnimation.startAlpha;
		        		boardTileAnimation.boardTileView.currentScale = boardTileAnimation.startScale;
		        	} else if (percent > 1) {
		        		//No more animation for this tile
		        		boardTileAnimation.boardTileView.currentScale = boardTileAnimation.endScale;
		        		if (boardTileAnimation.delayedAlphaEndTime < timeNow) {
		        			boardTileAnimation.boardTileView.currentAlpha = boardTileAnimation.endAlpha;
		        			if (removeBoardTileAnimations == null) {
				    			removeBoardTileAnimations = new ArrayList<BoardTileAnimation>();
				    		}
				    		removeBoardTileAnimations.add(boardTileAnimation);
		        		}
		        		
		        	} else {
			        	if (boardTileAnimation.easeOut) {        		
		        			// With easing the scale overshoots past its end value before settling;
		        			// see ApplyBackOutEasingCurve.
		        			percent = ApplyBackOutEasingCurve(percent);
		        		}
			        	
		        		boardTileAnimation.boardTileView.currentScale = boardTileAnimation.startScale + (percent * (boardTileAnimation.endScale - boardTileAnimation.startScale));
		        		boardTileAnimation.boardTileView.currentAlpha = boardTileAnimation.startAlpha;
		        	}
	    		}
	    	}
	    	
	    	// Any exception in this pass is dropped, and the finally block still releases the
	    	// lock.
	    	if (removeBoardTileAnimations != null) {
	    		for (BoardTileAnimation boardTileAnimation : removeBoardTileAnimations) {
	    			boardTileAnimations.remove(boardTileAnimation);
	    		}
	    	}
	    } catch (Exception ex) {
	    	//Errors while animating are ignored for this frame
	    } finally {
	        animationLock.unlock();
	    }
    }
    
    private void UpdateScrollZoomTransform() {
    	// Zoom and pan move linearly over the 200 ms; past the end they snap to the targets and
    	// the animation stops. Example: halfway from 0.32 to 0.6 gives zoom 0.46. Pan is set
    	// directly here, outside HandleTouch's clamp.
    	if (isZoomAnimating) {
    		long timeNow = new Date().getTime();
    		
        	zoomAnimationPercentComplete = (float)(timeNow - zoomAnimateStartTime) / (float)(zoomAnimateEndTime - zoomAnimateStartTime);
    	
        	if (zoomAnimationPercentComplete > 1) {
        		isZoomAnimating = false;
        		
        		//Final adjustment
        		float x = zoomAnimationEndX;
        		float y = zoomAnimationEndY;
        		currentZoom = zoomAnimationEndScale;
            	mTotalX = x;
            	mTotalY = y;

        	} else {
        		currentZoom = zoomAnimationStartScale + ((zoomAnimationEndScale - zoomAnimationStartScale) * zoomAnimationPercentComplete);
        		mTotalX = zoomAnimationStartX + ((zoomAnimationEndX - zoomAnimationStartX) * zoomAnimationPercentComplete);
        		mTotalY = zoomAnimationStartY + ((zoomAnimationEndY - zoomAnimationStartY) * zoomAnimationPercentComplete);
        	}
    	}
    }
    
    /*
     * Parameters: percent should ultimately end at a 1.0
     */
    private static float ApplyBackOutEasingCurve(float percent) {
    	
    	//s = 1.5f
    	double percentTemp = 1 - percent; 
    	
    	// Maps 0 to 0 and 1 to 1 but overshoots between them. Example: at 0.5, t = 0.5 gives 0.125
    	// - 0.75 = -0.625, so the result is 1.625 and a growing tile briefly reaches about 1.6
    	// times full size.
    	return 1 - (float)(Math.pow(percentTemp, 3) - 1.5 * percentTemp * Math.sin(percentTemp * Math.PI));
    }
    
    /*
     * Applies scrollZoom transformation to drawing board and stores the new coordinates in destRect
     */
    private void ApplyScrollZoomTransformToBoard(Rect sourceRect, Rect destRect) {
    	
    	// Example: a 1500 px bitmap at zoom 0.32 with no pan maps to 0..480.
    	destRect.left = (int)mTotalX;
    	destRect.top = (int)mTotalY;
    	destRect.right = (int)((float)sourceRect.right * currentZoom + mTotalX);
    	destRect.bottom = (int)((float)sourceRect.bottom * currentZoom + mTotalY);
    }
    
    /*
     * Applies scrollZoom transformation to the tile being drawn
     */
    private void ApplyScrollZoomTransformToTile(BoardTileView myTile) {
    	
    	// Scale is applied around the tile's centre. Example: a 32 px tile at scale 0 has an
    	// offset of -16, so its edges meet at the centre; at 1.625 each side grows by 10 px.
    	myTile.destRect.left = (int)(mTotalX + (myTile.Column * tileWidth * currentZoom));
    	myTile.destRect.top = (int)(mTotalY + (myTile.Row * tileWidth * currentZoom));
    	myTile.destRect.right = (int)((float)myTile.sourceRect.right * currentZoom + myTile.destRect.left);
    	myTile.destRect.bottom = (int)((float)myTile.sourceRect.bottom * currentZoom + myTile.destRect.top);
    	
    	if (myTile.currentScale != 1) {
    		float pixelWidth = myTile.destRect.right - myTile.destRect.left;
    		
    		//The width offset is applied on both axes
    		float pixelWidthOffset = pixelWidth * (myTile.currentScale - 1) * 0.5f;
    		
    		myTile.destRect.left -= pixelWidthOffset;
    		myTile.destRect.right += pixelWidthOffset;
    		myTile.destRect.top -= pixelWidthOffset;
    		myTile.destRect.bottom += pixelWidthOffset;
    	}
    }
    
    /*
     * Applies scrollZoom transformation to the score bubble being drawn
     */
    private void ApplyScrollZoomTransformToScoreBubble(ScoreBubble scoreBubble) {
    	
    	// Bubble positions are kept in bitmap pixels and only converted to screen pixels here.
    	scoreBubble.destX = (int)(mTotalX + (scoreBubble.currentX * currentZoom));
    	scoreBubble.destY = (int)(mTotalY + (scoreBubble.currentY * currentZoom));    	
    }
    
    /**
     * Drawing and the link hit test read only the highlight's flag; IsScreenDirty marks that a
     * redraw is needed.
     */
    public void HideWordDefinitionLink() {
		wordDefinitionHighlight.IsVisible = false;
		wordDefinitionLink.IsVisible = false;
		IsScreenDirty = true;
	}
}
