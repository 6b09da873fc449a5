/*
 * Renders leaderboard rows, inflating the row layout only when no recycled view is given, and
 * writes each entry's four strings into their text views. A second username view shows the name
 * only on rows whose username exactly matches the one passed to the constructor, marking the
 * current user.
 */
package com.RenvaNo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class LeaderboardListAdapter extends ArrayAdapter<LeaderboardEntry> 
{
		private ArrayList<LeaderboardEntry> entries;
		private String Username;

		public LeaderboardListAdapter(Context context, int textViewResourceId, ArrayList<LeaderboardEntry> items, String mUsername) 
		{
				super(context, textViewResourceId, items);
				this.entries = items;
				this.Username = mUsername;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
				View v = convertView;
				if (v == null) 
				{
					LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					v = vi.inflate(R.layout.leaderboardrow, null);
				}
				// Reads from the same list the base adapter was given, by position.
				LeaderboardEntry entry = entries.get(position);
				if (entry != null) 
				{
						TextView rank = (TextView) v.findViewById(R.id.leaderboardrowRank);
						TextView username = (TextView) v.findViewById(R.id.leaderboardrowUsername);
						TextView highlightedUser = (TextView) v.findViewById(R.id.leaderboardrowHighlightedUsername);
						TextView rating = (TextView) v.findViewById(R.id.leaderboardrowRating);
						TextView record = (TextView) v.findViewById(R.id.leaderboardrowRecord);


						rank.setText(entry.Rank);
						username.setText(entry.Username);
						rating.setText(entry.Rating);
						record.setText(entry.Record);
					
						// Matching uses case-sensitive equals; the else branch hides the highlight
						// again, since a recycled row may have shown it for another entry.
						if(entry.Username.equals(this.Username))
						{
							highlightedUser.setText(this.Username);
							highlightedUser.setVisibility(TextView.VISIBLE);
						}
						else
						{
							highlightedUser.setVisibility(TextView.INVISIBLE);							
						}
				}
				return v;
		}

}
