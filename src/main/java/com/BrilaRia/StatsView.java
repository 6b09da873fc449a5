/*
 * Shows a player's aggregate rated record and the history of rated games as a list and a graph.
 * onCreate fills the totals from SettingsDatabase and starts a thread running LoadGameHistory.
 * That method gathers entries from saved game files and deleted-game records, drops duplicate game
 * IDs, sorts newest first and posts OnShowStatsEntries to the UI thread. The entries field is
 * written by that thread and read on the UI thread only after the post.
 */
package com.BrilaRia;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class StatsView extends Activity
{
    StatsListAdapter statsListAdapter;
    int ScreenWidth;
    float PixelDensity;
    ProgressBar graphProgress;
    ProgressBar listProgress;
    RelativeLayout graphPanel;
    ArrayList<StatsEntry> entries;
    Runnable loadGameHistoryRunnable;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.statsview);
        // The adapter starts empty and is filled once loading finishes; the progress bars stay
        // visible until then.
        statsListAdapter = new StatsListAdapter(this, R.layout.statsrow, new ArrayList<StatsEntry>());

        ListView statsListView = (ListView)findViewById(R.id.statsListView);
        statsListView.setAdapter(statsListAdapter);

        graphPanel = (RelativeLayout)findViewById(R.id.statsGraphPanel);
        graphProgress = (ProgressBar)findViewById(R.id.statsViewGraphProgress);
        listProgress = (ProgressBar)findViewById(R.id.statsViewListProgress);

        loadGameHistoryRunnable = new Runnable() { public void run() { LoadGameHistory(); }};

        TextView usernameTextView = (TextView)findViewById(R.id.statsRatedUsername);
        TextView winsTextView = (TextView)findViewById(R.id.statsRatedWinsTextView);
        TextView drawsTextView = (TextView)findViewById(R.id.statsRatedDrawsTextView);
        TextView lossesTextView = (TextView)findViewById(R.id.statsRatedLossesTextView);
        TextView ratingTextView = (TextView)findViewById(R.id.statsRatedRatingTextView);

        // Populate the aggregate stats data.
        SettingsDatabase settingsDB = new SettingsDatabase(this);
        settingsDB.open();
        String username = settingsDB.getSetting("username");
        // parseInt throws on any non-numeric setting, which would abort onCreate.
        int wins = Integer.parseInt(settingsDB.getSetting("wins"));
        int draws = Integer.parseInt(settingsDB.getSetting("draws"));
        int losses = Integer.parseInt(settingsDB.getSetting("losses"));
        int rating = Integer.parseInt(settingsDB.getSetting("ranking"));
        settingsDB.close();

        usernameTextView.setText(username);
        winsTextView.setText(String.format(Locale.US, "%s", wins));
        drawsTextView.setText(String.format(Locale.US, "%s", draws));
        lossesTextView.setText(String.format(Locale.US, "%s", losses));
        ratingTextView.setText(String.format(Locale.US, "%s", rating));

        // Loading reads every saved game, so it runs off the UI thread and hands its result back
        // through runOnUiThread.
        Thread thread = new Thread(null, loadGameHistoryRunnable, "LoadGameHistoryBackground");
        thread.start();
    }

    /**
     * Taking a View gives this the signature a layout click handler needs; it behaves like the
     * back button.
     */
    public void OnCloseButtonPressed(View view)
    {
        onBackPressed();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        Display display = getWindowManager().getDefaultDisplay();
        // The graph built in OnShowStatsEntries is sized from these values, so they must be set
        // before that runnable runs.
        ScreenWidth = display.getWidth();

        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        PixelDensity = metrics.density;
    }

    private Runnable ShowStatsResult = new Runnable() { public void run() { OnShowStatsEntries(); }};

    private void LoadGameHistory()
    {
        entries = new ArrayList<StatsEntry>();

        try
        {
            String files[] = getApplicationContext().fileList();
            for (int i = 0; i < files.length; i++)
            {
                String filename = files[i];

                // Only files whose names start with "game" are treated as saved games.
                if (filename.startsWith("game"))
                {
                    Game game = BrilaRiaStartup.LoadGameFromStorage(this, filename);

                    // Keeps finished, ranked, non-rejected games with a nonzero PlayerRank.
                    if (game != null && game.GameOver && !game.Rejected && game.PlayerRank != 0 && game.IsRanked)
                    {
                        Move lastMove = game.GetLastMove();
                        // The result defaults to Win. On a resignation, for a white player whose
                        // own move resigned, IsBlack false differs from PlayerIsWhite true, which
                        // gives Loss. Without a resignation, equal scores are a Draw and the
                        // higher score wins, so a white player ahead 40 to 35 keeps Win.
                        String result = "Win";
                        if (lastMove != null && lastMove.Resign)
                        {
                            if (lastMove.IsBlack != game.PlayerIsWhite)
                                result = "Loss";
                        }
                        else
                        {
                            if (game.WhiteScore == game.BlackScore)
                                result = "Draw";
                            else if (game.WhiteScore > game.BlackScore)
                            {
                                if (!game.PlayerIsWhite)
                                    result = "Loss";
                            }
                            else if (game.BlackScore > game.WhiteScore)
                            {
                                if (game.PlayerIsWhite)
                                    result = "Loss";
                            }
                        }

                        // The last move's date becomes the entry's date, which positions it on the
                        // graph's x axis.
                        StatsEntry gameEntry = new StatsEntry(game.ID, game.LastMoveDate, game.GetOpponentName(), result, game.PlayerRank);
                        entries.add(gameEntry);
                    }
                }
            }
        }
        catch (Exception ex)
        {
            // Any failure while listing or loading files is logged, and the entries collected so
            // far are kept.
            Log.e("BrilaRia", ex.toString());
        }

        // Add in stats from deleted games.
        ArrayList<StatsEntry> deletedEntries = BrilaRiaStartup.GetDeletedGameEntries(this);
        entries.addAll(deletedEntries);

        // Check for duplicates and only keep one.
        if (entries.size() > 1)
        {
            Comparator<StatsEntry> comparator = new Comparator<StatsEntry>()
            {
                public int compare(StatsEntry i1, StatsEntry i2)
                {
                    if (i1.GameID > i2.GameID)
                        return 1;
                    return (i1.GameID == i2.GameID) ? 0 : -1;
                }
            };

            // Collections.sort is stable, so entries sharing an ID keep their order, and the loop
            // keeps the first of them. A saved-game entry thus wins over a deleted-game entry with
            // the same ID. For IDs 7, 3, 7, the sorted list 3, 7, 7 becomes 3, 7.
            Collections.sort(entries, comparator);

            StatsEntry previousEntry = entries.get(0);
            for (int j = 1; j < entries.size(); j++)
            {
                StatsEntry entry = entries.get(j);
                if (entry.GameID == previousEntry.GameID)
                {
                    entries.remove(j);
                    // Stepping back re-checks the element that shifted into slot j, so runs of
                    // three or more duplicates are all removed.
                    j--;
                }
                else
                {
                    previousEntry = entry;
                }
            }
        }

        // Sorting newest first puts the most recent game at index 0, which StatsGraphView marks
        // with its dot.
        Collections.sort(entries, new StatsEntryComparator());
        runOnUiThread(ShowStatsResult);
    }

    private void OnShowStatsEntries()
    {
        listProgress.setVisibility(View.INVISIBLE);
        graphProgress.setVisibility(View.INVISIBLE);

        for (StatsEntry entry : entries)
        {
            statsListAdapter.add(entry);
        }

        Context context = this;
        // The graph receives the same list the adapter was filled from, already sorted newest
        // first.
        StatsGraphView graph = new StatsGraphView(context, entries, ScreenWidth, PixelDensity);

        graphPanel.addView(graph);
    }
}
