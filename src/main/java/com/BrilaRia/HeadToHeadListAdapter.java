/*
 * Renders each HeadToHeadEntry into a headtoheadrow layout showing the date, both scores and the
 * result. Every row is reported as disabled, so the list shows records but does not treat rows as
 * clickable.
 */
package com.BrilaRia;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class HeadToHeadListAdapter extends ArrayAdapter<HeadToHeadEntry> {

	@Override
	public boolean areAllItemsEnabled() {
			// Returning false here together with isEnabled lets the list know that no row can be
			// selected.
			return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}


	private ArrayList<HeadToHeadEntry> entries;
	
	public HeadToHeadListAdapter(Context context, int textViewResourceId,
			ArrayList<HeadToHeadEntry> objects) {
		super(context, textViewResourceId, objects);
		// Keeps the same list that is given to super, so getView reads the entries that the
		// adapter's add and clear change.
		this.entries = objects;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// Reuses a recycled row view when the list supplies one and inflates a new row only when
		// none is given.
		if (v == null)
		{
			LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.headtoheadrow, null);
		}
		HeadToHeadEntry entry = entries.get(position);
		if (entry != null) {
			TextView dateTextView = (TextView) v.findViewById(R.id.headtoheadrowDate);
			TextView yourScoreTextView = (TextView) v.findViewById(R.id.headtoheadrowYourScore);
			TextView theirScoreTextView = (TextView) v.findViewById(R.id.headtoheadrowTheirScore);
			TextView resultTextView = (TextView) v.findViewById(R.id.headtoheadrowResult);
			
			// Date.getYear counts from 1900 and getMonth from 0, so both are shifted; the parts
			// are not zero-padded.
			dateTextView.setText(String.format("%s/%s/%s",
					entry.GameDate.getYear() + 1900,
					entry.GameDate.getMonth() + 1,
					entry.GameDate.getDate()));
			yourScoreTextView.setText(String.format("%d", entry.UserScore));
			theirScoreTextView.setText(String.format("%d", entry.OpponentScore));
			resultTextView.setText(entry.Result);
		}
		return v;
	}
}
