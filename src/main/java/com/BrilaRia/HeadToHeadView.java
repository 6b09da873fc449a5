/*
 * Shows the user's head-to-head record against one opponent: the totals, the average point
 * difference, a graph and a list of past games. onCreate reads both names from the intent extras,
 * wires up the views and starts a background thread running LoadHeadToHead. That method fetches
 * the headtohead response, scans it with string searches into entries and tallies, and then posts
 * either the stats Runnable or the error Runnable to the UI thread. The fields filled on the
 * background thread are read only by those posted Runnables. onStart records the screen width and
 * density that the graph view needs.
 */
package com.BrilaRia;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class HeadToHeadView extends Activity {

	ListView headToHeadListView;
	ArrayList<HeadToHeadEntry> headToHeadEntries;
	HeadToHeadListAdapter headToHeadListAdapter;
	String username;
	String opponent;
	ProgressBar progressBar;
	TextView loadingTextView;
	TextView opponentRankTextView;
	TextView winsTextView;
	TextView lossesTextView;
	TextView drawsTextView;
	TextView averagePointDiffTextView;
	RelativeLayout graphPanel;
	/**
	 * Set by GetUrl: true when the last fetch threw, false when it completed.
	 */
	boolean InternetErrorDetected;
	
	/**
	 * Copied verbatim from the attributes of the HeadToHead root element and shown as text, never
	 * parsed.
	 */
	String opponentRank;
	String opponentWins;
	String opponentLosses;
	String opponentDraws;
	
	/**
	 * The user's own tallies, counted game by game from the winner attribute.
	 */
	int wins;
	int losses;
	int draws;
	/**
	 * Integer average of user score minus opponent score over all games.
	 */
	int averagePointDifference;
	
	int totalGames;
	int ScreenWidth;
	float PixelDensity;
	
	Runnable loadHeadToHeadRunnable; 
	
	/**
	 * The placeholders are the encoded username, the encoded opponent and the current time in
	 * milliseconds, so each request URL differs.
	 */
	static String GetHeadToHeadRestFormat = "http://www.brilaria.example/brilaria/methods/headtohead.php?username=%s&opponent=%s&cache=%s";
	static SimpleDateFormat FORMATTER = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",  Locale.US);
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.headtoheadview);
        
    	progressBar = (ProgressBar) findViewById(R.id.headToHeadViewProgress);
        loadingTextView = (TextView) findViewById(R.id.headToHeadViewLoadingTextView);
        
    	// Both extras are required; opponent is upper-cased below, so a missing value would fail
    	// here.
    	Bundle extras = getIntent().getExtras();

    	username = extras.getString("com.BrilaRia.Username");
    	opponent = extras.getString("com.BrilaRia.Opponent");
    	
    	graphPanel = (RelativeLayout) findViewById(R.id.pointDifferentialGraphPanel);
    	
    	// The adapter starts empty and is filled on the UI thread once loading succeeds.
    	headToHeadListAdapter = new HeadToHeadListAdapter(this, R.layout.headtoheadrow, new ArrayList<HeadToHeadEntry>());
        headToHeadListView = (ListView) findViewById(R.id.headtoheadListView);
        headToHeadListView.setAdapter(headToHeadListAdapter);
        
        TextView opponentNameTextView = (TextView) findViewById(R.id.headToHeadOpponentNameTextView);
        opponentNameTextView.setText("vs " + opponent.toUpperCase());
        opponentRankTextView = (TextView) findViewById(R.id.headToHeadOpponentRankTextView);
        winsTextView = (TextView) findViewById(R.id.headToHeadWinsTextView);
        drawsTextView = (TextView) findViewById(R.id.headToHeadDrawsTextView);
        lossesTextView = (TextView) findViewById(R.id.headToHeadLossesTextView);
        averagePointDiffTextView = (TextView) findViewById(R.id.headToHeadAveragePointDiffTextView);
        
    	this.loadHeadToHeadRunnable = new Runnable(){
            public void run() {
                LoadHeadToHead();
            }
        };
        // The network fetch and parsing run on this thread, off the UI thread.
        Thread thread = new Thread(null, this.loadHeadToHeadRunnable, "LoadHeadToHeadBackground");
        thread.start();
	}

	
	public void OnCloseButtonPressed(View view) {
		this.onBackPressed();
	}

	/**
	 * The width and density stored here are passed to the graph view when the stats are shown.
	 */
	public void onStart()
	{
		super.onStart();
		Display display = getWindowManager().getDefaultDisplay();
		this.ScreenWidth = display.getWidth();
		DisplayMetrics metrics = new DisplayMetrics(); 
		display.getMetrics(metrics); 
		this.PixelDensity = metrics.density; 
	}

	private void LoadHeadToHead() {
		long mills = (new Date()).getTime();
    	String dynRestCall = String.format(GetHeadToHeadRestFormat, 
    			encodeQueryValue(username), 
    			encodeQueryValue(opponent),
    			mills);
    	String content = this.GetUrl(dynRestCall);
    	// An empty body and a failed fetch are both reported as an internet error.
    	if (!content.equals("") && InternetErrorDetected == false)
    	{
    		// A response that does not begin with the root element, such as a server error page,
    		// is also shown as an internet error.
    		if (content.startsWith("<HeadToHead")) {
				this.headToHeadEntries = new ArrayList<HeadToHeadEntry>();
				
				// <HeadToHead opprank='1496' wins='16' draws='0' losses='13'>
				String search = "opprank=";
				// The + 1 skips the opening quote. For opprank='1496', valueStart points at 1 and
				// valueEnd at the closing quote, giving "1496". Each search starts from the
				// beginning of the content, so it finds the root element's attribute, which comes
				// before any game.
				int valueStart = content.indexOf(search) + search.length() + 1;
				int valueEnd = content.indexOf("'", valueStart);
				this.opponentRank = content.substring(valueStart, valueEnd);

				search = "wins=";
				valueStart = content.indexOf(search) + search.length() + 1;
				valueEnd = content.indexOf("'", valueStart);
				this.opponentWins = content.substring(valueStart, valueEnd);

				search = "draws=";
				valueStart = content.indexOf(search) + search.length() + 1;
				valueEnd = content.indexOf("'", valueStart);
				this.opponentDraws = content.substring(valueStart, valueEnd);

				search = "losses=";
				valueStart = content.indexOf(search) + search.length() + 1;
				valueEnd = content.indexOf("'", valueStart);
				this.opponentLosses = content.substring(valueStart, valueEnd);

				// Tallies are reset here before the games are counted again.
				this.wins = 0;
				this.draws = 0; 
				this.losses = 0;
				this.averagePointDifference = 0;
				this.totalGames = 0;
				
				// start looking for first game
				int gameStart = content.indexOf("<Game");
				int sumUserScores = 0, sumOpponentScores = 0;
				// Each pass reads one Game element. The loop ends when no further "<Game" follows
				// the last winner value.
				while (gameStart != -1)
				{
					String str;
					HeadToHeadEntry entry = new HeadToHeadEntry();
					
					this.totalGames++;
					
					// <Game playerwhite='...' playerblack='...' lastmovedate='...' whitescore='...' blackscore='...' winner='...'></Game>
					valueStart = content.indexOf("playerwhite=", gameStart + 5) + "playerwhite=".length() + 1;
					valueEnd = content.indexOf("'", valueStart);
					String whitePlayer = content.substring(valueStart, valueEnd);
					
					valueStart = content.indexOf("lastmovedate=", valueStart) + "lastmovedate=".length() + 1;
					valueEnd = content.indexOf("'", valueStart);
					str = content.substring(valueStart, valueEnd);
					
					valueStart = content.indexOf("whitescore=", valueStart) + "whitescore=".length() + 1;
					valueEnd = content.indexOf("'", valueStart);
					int whiteScore = Integer.parseInt(content.substring(valueStart, valueEnd));
					
					valueStart = content.indexOf("blackscore=", valueStart) + "blackscore=".length() + 1;
					valueEnd = content.indexOf("'", valueStart);
					int blackScore = Integer.parseInt(content.substring(valueStart, valueEnd));

					valueStart = content.indexOf("winner=", valueStart) + "winner=".length() + 1;
					valueEnd = content.indexOf("'", valueStart);
					String winner = content.substring(valueStart, valueEnd);
					
					try {
						entry.GameDate = FORMATTER.parse(str);
					} catch (ParseException e) {
						entry.GameDate = new Date();
					}
					
					// The user is matched to white by an exact, case-sensitive comparison;
					// otherwise the user is taken to be black.
					if (username.compareTo(whitePlayer) == 0)
					{
						entry.UserScore = whiteScore;
						entry.OpponentScore = blackScore;
					}
					else
					{
						entry.UserScore = blackScore;
						entry.OpponentScore = whiteScore;
					}
					
					sumUserScores += entry.UserScore;
					sumOpponentScores += entry.OpponentScore;
					
					// The winner value DRAWGAME marks a draw, the user's own name a win, and any
					// other value a loss.
					if (winner.compareTo("DRAWGAME") == 0)
					{
						this.draws++;
						entry.Result = "Draw";
					}
					else if (winner.compareTo(username) == 0)
					{
						this.wins++;
						entry.Result = "Win";
					}
					else
					{
						this.losses++;
						entry.Result = "Loss";
					}

					this.headToHeadEntries.add(entry);

					// start from the winner value of the last game
					gameStart = content.indexOf("<Game", valueStart);
				}
				int total = 0;
				int runningUserScores = 0, runningOpponentScores = 0;
				// Walks the entries backward and keeps a running average, so each entry's
				// AvgPointDiff covers itself and every entry after it in the list. For example,
				// scores 300-250 then 200-260 give -60/1 = -60 for the last entry and (500-510)/2
				// = -5 for the first. The division is on ints and truncates before it is stored as
				// a float.
				for (int jj = this.headToHeadEntries.size() - 1; jj >= 0; jj--)
				{
					HeadToHeadEntry entry = this.headToHeadEntries.get(jj);
					total++;
					runningUserScores += entry.UserScore;
					runningOpponentScores += entry.OpponentScore;
					entry.AvgPointDiff = (runningUserScores - runningOpponentScores) / total;
				}
				if (this.totalGames > 0) {
					// Integer division truncates toward zero, so a total difference of -7 over 2
					// games gives -3. The guard avoids division by zero when there are no games.
					this.averagePointDifference = (sumUserScores - sumOpponentScores) / this.totalGames;
				}
				runOnUiThread(this.ShowHeadToHeadStats);
			}
			else
			{
				runOnUiThread(this.IndicateInternetError);
			}
    	}
    	else
    	{
    		runOnUiThread(this.IndicateInternetError);
    	}
    }
    
    private Runnable ShowHeadToHeadStats = new Runnable() {
		public void run() {
			OnShowHeadToHeadStats();
		}
	};
    
    /**
     * Runs on the UI thread, and only after LoadHeadToHead has built headToHeadEntries.
     */
    private void OnShowHeadToHeadStats()
    {
    	progressBar.setVisibility(View.INVISIBLE);
		loadingTextView.setVisibility(View.INVISIBLE);
		
		opponentRankTextView.setText("(rating: " + this.opponentRank + "   record: " + this.opponentWins + "-" + this.opponentDraws + "-" + this.opponentLosses + ")");
		winsTextView.setText(String.format("%d", wins));
		drawsTextView.setText(String.format("%d", draws));
		lossesTextView.setText(String.format("%d", losses));

		// With no games the average label keeps whatever text the layout gives it.
		if (this.totalGames > 0) {
			if (this.averagePointDifference < 0) {
				averagePointDiffTextView.setText(String.format("%d", averagePointDifference));
			}
			else {
				// Zero and positive averages get a plus sign, so 0 shows as "+0".
				averagePointDiffTextView.setText(String.format("+%d", averagePointDifference));
			}
		}
		PointDifferentialGraphView drawView = new PointDifferentialGraphView(this, 
				headToHeadEntries, 
				this.ScreenWidth, 
				this.PixelDensity);
		graphPanel.addView(drawView);

		// Clearing first means the list holds only the entries from this load.
		this.headToHeadListAdapter.clear();
		
		for(HeadToHeadEntry entry : this.headToHeadEntries)
		{
			this.headToHeadListAdapter.add(entry);
		}
    }

    /**
     * Leaves the loading text visible, now showing the error message, so the user sees why nothing
     * loaded.
     */
    private Runnable IndicateInternetError = new Runnable() {
		public void run() {
			progressBar.setVisibility(View.INVISIBLE);
			loadingTextView.setText("Internet error.  Failed to load.");
		}
	};
	
	/**
	 * Encodes the value as UTF-8 so that spaces or & in a name cannot break the query string.
	 * String.valueOf turns null into "null". UTF-8 support is required on every Java platform.
	 */
	private static String encodeQueryValue(String value)
	{
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Reads the whole response body in 50-byte chunks and returns it as a String. Any exception
	 * sets InternetErrorDetected and returns "", which LoadHeadToHead treats as a failure.
	 */
	private String GetUrl(String urlString)
	{
		URL url;
		try {
			url = new URL(urlString);
			URLConnection connection = url.openConnection();
			InputStream streamIn = connection.getInputStream();
			BufferedInputStream in = new BufferedInputStream(streamIn);
			ByteArrayOutputStream out = new ByteArrayOutputStream();

			byte buf[] = new byte[50];
			int nread;

			while ((nread = in.read(buf, 0, buf.length)) != -1)
				out.write(buf, 0, nread);
			in.close();
			InternetErrorDetected = false;
			// The bytes are decoded with the platform default charset.
			return new String(out.toByteArray());
		} catch (Exception e) {
			InternetErrorDetected = true;
		}
		return "";
	}
}
