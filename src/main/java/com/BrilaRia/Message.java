/*
 * Holds one chat line and whether the opponent sent it. toString writes the text and the flag,
 * each followed by "&", and GenerateMessageFromValues rebuilds a message from those two pieces
 * once that string is split.
 */
package com.BrilaRia;

import android.util.Log;

public class Message
{
	public String Text;
	public boolean IsSentByOpponent;
	
	public Message() {}
	
	public Message(String text, boolean isByOpponent)
	{
		// A null text throws here. Line breaks become spaces so each message stays on a single
		// line.
		text = text.replaceAll("\n", " ");
		text = text.replaceAll("\r", " ");
		Text = text;
		IsSentByOpponent = isByOpponent;
	}
	
	@Override
	public String toString()
	{
		String cleanText = Text.replaceAll("\n", " ");
		cleanText = cleanText.replaceAll("\r", " ");
		
		String returnString = "";
		returnString += cleanText + "&";
		returnString += IsSentByOpponent + "&";
		
		return returnString;
	}
	
	public static Message GenerateMessageFromValues(String[] values)
	{
		//Create a blank message in case there's a parsing error
		//we can just return a filler message
		if(values == null || values.length != 2)
		{
			// A wrong piece count gives a blank opponent message rather than null.
			Message message = new Message();
			message.Text = " ";
			message.IsSentByOpponent = true;
			return message;
		}
		
		Message message = new Message();
		
		try
		{
			message.Text = values[0];
			message.IsSentByOpponent = (values[1].compareToIgnoreCase("true") == 0);
		}
		catch(Exception ex)
		{
			Log.e("BrilaRia",ex.toString());
			// For example, a null second piece throws in compareToIgnoreCase and resets Text to
			// the same filler.
			message.Text = " ";
			message.IsSentByOpponent = true;
		}
		return message;
	}
}
