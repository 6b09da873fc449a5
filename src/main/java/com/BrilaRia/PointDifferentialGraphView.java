/*
 * Draws a line graph of AvgPointDiff over the given HeadToHeadEntry list, with labelled horizontal
 * gridlines. The constructor scales the dp paddings by pixel density, takes its width from the
 * screen width and fixes its height at 150 dp. Each onDraw first computes minDifferential and
 * maxDifferential, and only then uses XAxisPercentageToX and RatingToY, which both depend on those
 * bounds. Entry 0 is drawn at the right edge and marked with a dot and its value; the last entry
 * is at the left edge.
 */
package com.BrilaRia;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import java.util.ArrayList;

public class PointDifferentialGraphView extends View
{

	private float LeftPadding = 20;
	private float RightPadding = 50;
	private float TopPadding = 0;
	private float BottomPadding = 25;
	
	private float RankTopPadding = 20;
	private float RankBottomPadding = 20;
	private float RankGridlineSpacing = 20;
	
	float PixelDensity;
	
	/**
	 * The height in dp; the constructor multiplies it by density to get the height in pixels.
	 */
	private static int ScreenHeight = 150;
	int ScreenWidth;
	
	float width;
	float height;

	Paint myPaint = new Paint();
	Path path = new Path();
	
	Context mContext;
	
	ArrayList<HeadToHeadEntry> Entries;
	
	/**
	 * These are written by onDraw and read by RatingToY.
	 */
	float maxDifferential;
	float minDifferential;
	
	public PointDifferentialGraphView(Context context,
									   ArrayList<HeadToHeadEntry> entries,
									   int screenWidth,
									   float pixelDensity)
	{
		super(context);
		mContext = context;
		
		ScreenWidth = screenWidth;
		PixelDensity = pixelDensity;
		Entries = entries;
		
		LeftPadding *= pixelDensity;
		RightPadding *= pixelDensity;
		TopPadding *= pixelDensity;
		BottomPadding *= pixelDensity;
		
		RankTopPadding *= pixelDensity;
		RankBottomPadding *= pixelDensity;
		RankGridlineSpacing *= pixelDensity;

		width = ScreenWidth;
		height = ScreenHeight * PixelDensity;
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		if(Entries == null || Entries.size() == 0)
		{
			return;
		}
		
		
		//Find the minimum and maximum average differential bounding the graph
		minDifferential = Integer.MAX_VALUE;
		maxDifferential = Integer.MIN_VALUE;
		for(HeadToHeadEntry entry:Entries)
		{
			if(entry.AvgPointDiff < minDifferential)
			{
				minDifferential = entry.AvgPointDiff;
			}
			if(entry.AvgPointDiff > maxDifferential)
			{
				maxDifferential = entry.AvgPointDiff;
			}
		}
		// The range is widened by the density-scaled paddings. At density 2 with differentials -5
		// to 12, the range becomes -45 to 52. With a positive density this keeps max above min
		// even when every entry is equal, so RatingToY never divides by zero.
		minDifferential -= RankBottomPadding;
		maxDifferential += RankTopPadding;
		
		//Draw the gridlines and legend
		myPaint.setStrokeWidth(1.5f);
    	myPaint.setColor(Color.DKGRAY);
    	// Gridlines start at the widened minimum and step by RankGridlineSpacing. At density 2
    	// with the range -45 to 52, lines fall at -45, -5 and 35.
    	for(float rating=minDifferential;rating<=maxDifferential;rating+=RankGridlineSpacing)
    	{
    		float leftX = XAxisPercentageToX(0.0f);
    		float rightX = XAxisPercentageToX(1.0f);
    		float leftY = RatingToY(rating);
    		float rightY = RatingToY(rating);
    		
    		myPaint.setStrokeWidth(2);
    		myPaint.setColor(Color.DKGRAY);
    		canvas.drawLine(leftX, leftY, rightX, rightY, myPaint);
    		
    		myPaint.setTextSize(12 * PixelDensity);
    		canvas.drawText(String.format("%.0f", rating), leftX, leftY + 12 * PixelDensity, myPaint);
    	}
    	
    	//Draw the actual graph
		float numPointsInGraph = Entries.size();
		
		HeadToHeadEntry currentEntry = Entries.get(Entries.size() - 1);
		
		//Draw the differential line
		path.reset();
		path.moveTo(XAxisPercentageToX(1.0f), RatingToY(currentEntry.AvgPointDiff));
		for(int i = Entries.size()-1; i >= 0; i--)
		{
			currentEntry = Entries.get(i);
			// With one entry, i/(n-1) would be 0/0, giving NaN, so the point is placed at 1.0
			// instead. With more entries, the last index maps to 1.0, which is the left edge.
			path.lineTo(XAxisPercentageToX(numPointsInGraph > 1 ? i / (numPointsInGraph - 1) : 1.0f), RatingToY(currentEntry.AvgPointDiff));
		}
		 
		myPaint.setStrokeWidth(2 * PixelDensity);
		myPaint.setStyle(Paint.Style.STROKE);
	    myPaint.setStrokeJoin(Paint.Join.MITER);
	    myPaint.setStrokeMiter(0);
	    myPaint.setColor(Color.rgb(27, 161, 226));
	    canvas.drawPath(path, myPaint);
    	
    	//Draw select point on the graph
	    myPaint.setStyle(Paint.Style.FILL);
	    currentEntry = Entries.get(0);
	    float pointX = XAxisPercentageToX(0.0f);
		float pointY = RatingToY(currentEntry.AvgPointDiff);
    	canvas.drawCircle(pointX, pointY, 4 * PixelDensity, myPaint);
	    
	    //Draw the differential value next to the selected point
	    myPaint.setColor(Color.WHITE);
	    myPaint.setTextSize(20 * PixelDensity);
	    // The cast truncates toward zero, so -3.7 shows "-3" and 2.9 shows "+2". Zero and positive
	    // values get an explicit "+", while negatives carry their own minus sign.
	    if(currentEntry.AvgPointDiff < 0)
	    {
	    	canvas.drawText(String.format("%d", (int)currentEntry.AvgPointDiff), pointX - 20 * PixelDensity, pointY - 10 * PixelDensity, myPaint);
	    }
	    else
	    {
	    	canvas.drawText(String.format("+%d", (int)currentEntry.AvgPointDiff), pointX - 20 * PixelDensity, pointY - 10 * PixelDensity, myPaint);
	    }
		
	    //Redraw the view
		invalidate();
	}
	
	private float XAxisPercentageToX(float percentage)
	{
		// Percentage 0 maps to the right edge and 1 to the left edge. For example, with width
		// 1080, LeftPadding 40 and RightPadding 100, 0 gives 980 and 1 gives 40.
		return LeftPadding + (width - LeftPadding - RightPadding) * (1.0f - percentage);
	}
	
	private float RatingToY(float rating)
	{
		// The minimum maps to height minus BottomPadding and the maximum to TopPadding. With
		// height 300, BottomPadding 50 and TopPadding 0, those are 250 and 0.
		float percentOfRange = (rating - minDifferential) / (maxDifferential - minDifferential);
		return height - (((height - TopPadding) - BottomPadding) * percentOfRange + BottomPadding);
	}
}
