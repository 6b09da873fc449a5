/*
 * Shows one Message as a chat bubble by inflating the messageview layout into this LinearLayout.
 * The Message constructor sets the text, then picks the background and the visible tail from the
 * sender: the opponent gets its own shape and tail, and the player gets the player shape and tail
 * and is pushed right. The AttributeSet constructor only inflates, leaving text and styling as the
 * layout defines them.
 */
package com.BrilaRia;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MessageView extends LinearLayout
{
	public MessageView(Context context, AttributeSet attrs)
	{
    	super(context, attrs);
    	
    	LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	// Passing this as the root attaches the inflated children to this view, which is why the
    	// findViewById calls that follow can find them.
    	inflater.inflate(R.layout.messageview, this);
	}
	
	public MessageView(Context context, Message message)
	{
		super(context);
		
		//Inflate the layout based on the XML view
    	LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	inflater.inflate(R.layout.messageview, this);
        
    	TextView chatmessageTextbox = (TextView)findViewById(R.id.chatmessage);
        chatmessageTextbox.setText(message.Text);
        
        //Set the tails visibility
        View opponentTail = (View)findViewById(R.id.opponentmessageviewtail);
        View playerTail = (View)findViewById(R.id.playermessageviewtail);
        
        //Set the background based on if it was sent by opponent or not
        LinearLayout backgroundLayout = (LinearLayout)findViewById(R.id.messageBackgroundLayout);
        // One tail is made visible and the other is set to GONE, so the hidden tail takes no space
        // in the layout.
        if(message.IsSentByOpponent)
        {
        	backgroundLayout.setBackgroundResource(R.drawable.opponentbackgroundshape);
        	opponentTail.setVisibility(View.VISIBLE);
        	playerTail.setVisibility(View.GONE);
        }
        else
        {
        	backgroundLayout.setBackgroundResource(R.drawable.playerbackgroundshape);
        	opponentTail.setVisibility(View.GONE);
        	playerTail.setVisibility(View.VISIBLE);
        }
        
        //If this message was sent by the player, we want to float to the right
        if(message.IsSentByOpponent == false)
        {
        	// Only player bubbles get new params. With RIGHT gravity, a vertical LinearLayout
        	// parent places the bubble at its right edge, while opponent bubbles keep their
        	// default placement.
        	LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
        	        LinearLayout.LayoutParams.WRAP_CONTENT,
        	        LinearLayout.LayoutParams.WRAP_CONTENT);
        	
        	layoutParams.gravity = Gravity.RIGHT;
        	
        	this.setLayoutParams(layoutParams);
        }
	}
}
