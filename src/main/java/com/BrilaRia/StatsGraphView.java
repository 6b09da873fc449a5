/*
 * Draws a line chart of rating over time for a list of StatsEntry objects. Each onDraw pass
 * rescans the entries for rating and date bounds and stores them in fields; DateToX and RatingToY
 * read those fields, so they are only valid after the scan. Gridlines with rating labels are drawn
 * first, then a path through the entries in list order, then a dot and label on the first entry.
 */
package com.BrilaRia;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import java.util.ArrayList;
import java.util.Date;

public class StatsGraphView extends View
{
    /**
     * Height in density-independent units; the constructor scales it and the paddings by
     * PixelDensity, while width stays in the raw pixels passed in.
     */
    private static int ScreenHeight = 250;
    private float LeftPadding = 20;
    private float RightPadding = 50;
    private float TopPadding = 0;
    private float BottomPadding = 25;
    private float RankTopPadding = 50;
    private float RankBottomPadding = 50;
    private float RankGridlineSpacing = 50;
    int ScreenWidth;
    float PixelDensity;
    ArrayList<StatsEntry> Entries;
    float width;
    float height;
    Paint myPaint = new Paint();
    Path path = new Path();
    Context mContext;
    int minRating;
    int maxRating;
    Date minDate;
    Date maxDate;

    public StatsGraphView(Context context, ArrayList<StatsEntry> Entries, int ScreenWidth, float PixelDensity)
    {
        super(context);
        this.mContext = context;
        this.ScreenWidth = ScreenWidth;
        this.PixelDensity = PixelDensity;
        this.Entries = Entries;
        LeftPadding *= PixelDensity;
        RightPadding *= PixelDensity;
        TopPadding *= PixelDensity;
        BottomPadding *= PixelDensity;
        RankTopPadding *= PixelDensity;
        RankBottomPadding *= PixelDensity;
        RankGridlineSpacing *= PixelDensity;
        this.width = ScreenWidth;
        this.height = ScreenHeight * PixelDensity;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        if (Entries == null || Entries.size() == 0)
            return;

        // The rating seeds are replaced by the first entry; the date seeds are now and epoch,
        // which any past entry date narrows.
        minRating = Integer.MAX_VALUE;
        maxRating = Integer.MIN_VALUE;
        maxDate = new Date(0);
        minDate = new Date();

        for (StatsEntry entry : Entries)
        {
            if (entry.Rating < minRating)
                minRating = entry.Rating;
            if (entry.Rating > maxRating)
                maxRating = entry.Rating;

            if (entry.Date.compareTo(minDate) < 0)
                minDate = entry.Date;
            if (entry.Date.compareTo(maxDate) > 0)
                maxDate = entry.Date;
        }

        // Widen a zero-length date range; new objects keep the entries' dates untouched.
        if (maxDate.getTime() == minDate.getTime())
        {
            // Equal bounds occur with a single entry or entries sharing one timestamp; without
            // widening, the span in DateToX would be zero.
            maxDate = new Date(minDate.getTime() + 50065408L);
            minDate = new Date(0);
        }

        // With density 1 and ratings 1500 to 1600, the range becomes 1450 to 1650, giving
        // gridlines at 1450, 1500 and so on up to 1650. At density 2, each padding adds 100.
        minRating = (int)(minRating - RankBottomPadding);
        maxRating = (int)(maxRating + RankTopPadding);

        myPaint.setStrokeWidth(3);
        myPaint.setColor(Color.DKGRAY);
        // Draws one line per RankGridlineSpacing step from the padded minimum, with the rating
        // value printed just below it at the left edge.
        for (float i = minRating; i <= maxRating; i += RankGridlineSpacing)
        {
            float x1 = DateToX(minDate);
            float x2 = DateToX(maxDate);
            float y1 = RatingToY(i);
            float y2 = RatingToY(i);

            myPaint.setStrokeWidth(2);
            myPaint.setColor(Color.DKGRAY);
            canvas.drawLine(x1, y1, x2, y2, myPaint);
            myPaint.setTextSize(12 * PixelDensity);
            canvas.drawText(String.format("%.0f", i), x1, y1 + 12 * PixelDensity, myPaint);
        }

        StatsEntry entry = Entries.get(0);

        path.reset();
        path.moveTo(DateToX(entry.Date), RatingToY(entry.Rating));
        for (int i = 1; i < Entries.size(); i++)
        {
            StatsEntry entry2 = Entries.get(i);
            path.lineTo(DateToX(entry2.Date), RatingToY(entry2.Rating));
        }

        myPaint.setStrokeWidth(5 * PixelDensity);
        myPaint.setStyle(Paint.Style.STROKE);
        myPaint.setStrokeJoin(Paint.Join.MITER);
        myPaint.setStrokeMiter(0);
        myPaint.setColor(0xFF0000CC);
        canvas.drawPath(path, myPaint);

        myPaint.setStyle(Paint.Style.FILL);
        // Entry 0 is the most recent game when the list is sorted newest first, as StatsView does;
        // it gets a filled dot and its rating in white.
        StatsEntry lastEntry = Entries.get(0);
        canvas.drawCircle(DateToX(lastEntry.Date), RatingToY(lastEntry.Rating), 7 * PixelDensity, myPaint);
        myPaint.setColor(Color.WHITE);
        myPaint.setTextSize(20 * PixelDensity);
        canvas.drawText(lastEntry.RatingString, DateToX(lastEntry.Date) - 20 * PixelDensity, RatingToY(lastEntry.Rating) - 10 * PixelDensity, myPaint);

        // Requests another draw pass, so onDraw runs again and recomputes the bounds each time.
        invalidate();
    }

    private float DateToX(Date date)
    {
        // The earliest date maps to LeftPadding and the latest to width minus RightPadding; a date
        // halfway between lands mid-span.
        double fractionComplete = (date.getTime() - minDate.getTime()) / (double)(maxDate.getTime() - minDate.getTime());
        return (float)((fractionComplete * (width - LeftPadding - RightPadding)) + LeftPadding);
    }

    private float RatingToY(float rating)
    {
        // The y axis is flipped: at density 1 the height is 250, so the padded minimum draws at y
        // 225 and the padded maximum at y 0.
        float vertFractionComplete = (rating - minRating) / (float)(maxRating - minRating);
        return height - (vertFractionComplete * (height - TopPadding - BottomPadding) + BottomPadding);
    }
}
