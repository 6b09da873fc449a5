/*
 * Holds one chat message, its text and whether the opponent sent it, and converts it to and from a
 * "&"-separated string.
 */
package com.RenvaNo;

import android.util.Log;

public class Message {
	public String Text;
	public boolean IsSentByOpponent;
	
	public Message()
	{
	}
	
	public Message(String text, boolean isSentByOpponent)
	{
		this.Text = text;
		this.IsSentByOpponent = isSentByOpponent;
	}
	
	/**
	 * Each value is followed by "&": Message("hi", true) gives "hi&true&".
	 */
	public String toString()
	{
		String result = "";
		result = result + Text + "&";
		result = result + IsSentByOpponent + "&";
		return result;
	}
	
	/**
	 * Needs exactly two values, otherwise it returns null. The flag is true only for "true" in any
	 * letter case.
	 */
	public static Message GenerateMessageFromValues(String[] messageValues)
	{
		Message message = null;
		
		if (messageValues != null && messageValues.length == 2)
		{
			message = new Message();
			try
			{
				message.Text = messageValues[0];
				message.IsSentByOpponent = (messageValues[1].compareToIgnoreCase("true") == 0);
			}
			catch (Exception e)
			{
				Log.e("BrilaRia", e.toString());
			}
		}
		
		return message;
	}
}
