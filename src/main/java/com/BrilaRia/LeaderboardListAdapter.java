/*
 * Renders leaderboard rows from a list of LeaderboardEntry objects, filling the rank, username,
 * rating and record text views. An extra highlighted-username view is revealed only on the row
 * whose username matches the one given at construction. Every row is disabled, so the list is for
 * display only.
 */
package com.BrilaRia;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class LeaderboardListAdapter extends ArrayAdapter<LeaderboardEntry> {

	private ArrayList<LeaderboardEntry> entries;
	private String Username;

	public LeaderboardListAdapter(Context context, int textViewResourceId,
			ArrayList<LeaderboardEntry> objects, String username) {
		super(context, textViewResourceId, objects);
		this.entries = objects;
		Username = username;
	}
	
	/**
	 * Returning false here and in isEnabled makes every row non-clickable and non-selectable.
	 */
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}
	
	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.leaderboardrow, null);
		}
		LeaderboardEntry entry = entries.get(position);
		if (entry != null) {
			TextView Rank = (TextView) v
					.findViewById(R.id.leaderboardrowRank);
			
			TextView Username = (TextView) v
					.findViewById(R.id.leaderboardrowUsername);
			
			TextView HighlightedUsername = (TextView) v
					.findViewById(R.id.leaderboardrowHighlightedUsername);

			
			TextView Rating = (TextView) v
					.findViewById(R.id.leaderboardrowRating);
			
			TextView Record = (TextView) v
					.findViewById(R.id.leaderboardrowRecord);
			

			Rank.setText(entry.Rank);
			Username.setText(entry.Username);
			Rating.setText(entry.Rating);
			Record.setText(entry.Record);
			
			// The local TextView named Username shadows the field, so the field has to be reached
			// through this.
			boolean isCurrentUser = entry.Username.equals(this.Username);
			
			
			if(isCurrentUser)
			{
				HighlightedUsername.setText(this.Username);
				HighlightedUsername.setVisibility(TextView.VISIBLE);
			}
			else
			{
				// A recycled row may have been the highlighted one, so the view must be hidden
				// again here; INVISIBLE keeps its layout space.
				HighlightedUsername.setVisibility(TextView.INVISIBLE);
			}
			
		}
		return v;
	}
	
}
