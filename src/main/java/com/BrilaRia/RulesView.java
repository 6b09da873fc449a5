/*
 * Shows the rules layout. OnCloseButtonPressed has the View signature of an onClick handler and
 * leaves this screen as Back would.
 */
package com.BrilaRia;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

public class RulesView extends Activity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.rulesview);
	}
	
	public void OnCloseButtonPressed(View view)
	{
		this.onBackPressed();
	}
}
