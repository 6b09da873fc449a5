/*
 * Binds StatsEntry items to rows inflated from the statsrow layout, filling date, opponent, result
 * and rating text from each entry's precomputed strings.
 */
package com.BrilaRia;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class StatsListAdapter extends ArrayAdapter<StatsEntry>
{
    private ArrayList<StatsEntry> entries;

    public StatsListAdapter(Context context, int textViewResourceId, ArrayList<StatsEntry> objects)
    {
        super(context, textViewResourceId, objects);

        this.entries = objects;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        View v = convertView;

        // Reuses a recycled row when the list offers one and inflates a new row only when none is
        // given; every text field of a reused row is overwritten below.
        if (v == null)
        {
            LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.statsrow, null);
        }

        // Reads from the list given to the constructor rather than through getItem.
        StatsEntry entry = entries.get(position);

        // For a null entry the row is returned unfilled, so a recycled row would keep its previous
        // text.
        if (entry != null)
        {
            TextView dateTextView = (TextView)v.findViewById(R.id.statsrowDate);
            TextView opponentTextView = (TextView)v.findViewById(R.id.statsrowOpponent);
            TextView resultTextView = (TextView)v.findViewById(R.id.statsrowResult);
            TextView ratingTextView = (TextView)v.findViewById(R.id.statsrowRating);

            dateTextView.setText(entry.DateString);
            opponentTextView.setText(entry.Opponent);
            resultTextView.setText(entry.Result);
            ratingTextView.setText(entry.RatingString);
        }

        return v;
    }
}
