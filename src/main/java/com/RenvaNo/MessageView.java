/*
 * A chat bubble view that inflates the messageview layout into itself. The constructor that takes
 * a message fills in its text. It picks the background shape and the visible tail by sender, and
 * right-aligns the player's own messages.
 */
package com.RenvaNo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MessageView extends LinearLayout {

	/**
	 * Used when the view is inflated from XML. It shows the layout without filling in a message.
	 */
	public MessageView(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.messageview, this);
	}

	public MessageView(Context context, Message message) {
		super(context);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.messageview, this);

		TextView messageTextView = (TextView) findViewById(R.id.chatmessage);
		messageTextView.setText(message.Text);

		View opponentTail = (View) findViewById(R.id.opponentmessageviewtail);
		View playerTail = (View) findViewById(R.id.playermessageviewtail);
		LinearLayout backgroundLayout = (LinearLayout) findViewById(R.id.messageBackgroundLayout);

		// Exactly one tail is visible; the other is GONE, so it takes no space.
		if (message.IsSentByOpponent) {
			backgroundLayout.setBackgroundResource(R.drawable.opponentbackgroundshape);
			opponentTail.setVisibility(View.VISIBLE);
			playerTail.setVisibility(View.GONE);
		} else {
			backgroundLayout.setBackgroundResource(R.drawable.playerbackgroundshape);
			opponentTail.setVisibility(View.GONE);
			playerTail.setVisibility(View.VISIBLE);
		}

		// If player sent the message, make it right justified
		if (!message.IsSentByOpponent) {
			// Only the player's messages get RIGHT gravity; opponent messages keep the layout
			// params they are given when added to a parent.
			LayoutParams params = new LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.RIGHT;
			this.setLayoutParams(params);
		}
	}

}
