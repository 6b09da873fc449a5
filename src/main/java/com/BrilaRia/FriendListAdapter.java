/*
 * Adapts the list of friend usernames to list rows, showing each name beside a tile image chosen
 * from the name's first letter.
 */
package com.BrilaRia;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class FriendListAdapter extends ArrayAdapter<String> {

    private ArrayList<String> friends;

    public FriendListAdapter(Context context, int textViewResourceId,
            ArrayList<String> friendsUsernames) {
            super(context, textViewResourceId, friendsUsernames);
            // Holds the same list passed to the superclass, so get(position) here matches the
            // adapter's own items.
            this.friends = friendsUsernames;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // A recycled row is reused; a new row is inflated only when none is offered.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.friendrow, null);
            }
            String friendUsername = friends.get(position);
            if (friendUsername != null) {
            	TextView usernameTextView = (TextView)v.findViewById(R.id.usernametext);
            	usernameTextView.setText(friendUsername);
            }
            // For a null or empty name the image step is skipped, and the row keeps the image it
            // was inflated or recycled with.
            if (friendUsername != null && friendUsername.length() > 0){
            	String firstLetter = friendUsername.substring(0, 1);
            	ImageView usernameImageView = (ImageView) v.findViewById(R.id.friendTileView);
				usernameImageView.setImageResource(TileView.GetImageResource(firstLetter, false));
            }
            return v;
    }
}
