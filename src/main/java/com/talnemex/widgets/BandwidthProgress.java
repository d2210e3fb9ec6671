/*
 * Draws a vertical level indicator for a list of items, where lower indices stand higher. When an
 * item is selected, it strokes an outline from the top band down to the bottom, then fills a
 * translucent rectangle from the selected level down. The fill is coloured on a hue scale running
 * from red for the last item to green for index 1. Callers set the count with seItemsCount and
 * then call selectItem, which triggers the redraw.
 */
package com.talnemex.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import com.talnemex.smartphone.R;

import java.util.ArrayList;
import java.util.List;

public class BandwidthProgress extends View {

    private Paint mPaint = new Paint();
    private int progressColor = Color.WHITE;
    private int mBackColor = Color.WHITE;
    private int mStrokeWidth;
    private int mItemsCount = 0;
    private int mSelectedItem = -1;
    private int mShiftFromRight;

    public BandwidthProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BandwidthProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    /**
     * Skips init, so both colours stay white and the stroke width and right shift stay 0.
     */
    public BandwidthProgress(Context context) {
        super(context);
    }

    private void init(AttributeSet attrs) {
        TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.BandwidthProgressView, 0, 0);

        try {
            progressColor = a.getColor(R.styleable.BandwidthProgressView_progressColor, Color.WHITE);
            mBackColor = a.getColor(R.styleable.BandwidthProgressView_backColor, Color.WHITE);
            mStrokeWidth = a.getDimensionPixelSize(R.styleable.BandwidthProgressView_strokeWidth, 1);
        } finally {
            a.recycle();
        }

        // Pulls the right edge in by the stroke width plus one pixel, so the stroke drawn around
        // that edge stays inside the view.
        mShiftFromRight = mStrokeWidth + 1;

    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Needing more than one item avoids dividing by zero below; a negative selection draws
        // nothing.
        if (mItemsCount > 1 && mSelectedItem >= 0) {

            // With 5 items, index 1 gives 100, index 4 gives 25 and index 0 gives 125.
            int percent = (mItemsCount - mSelectedItem) * 100 / (mItemsCount - 1);

            List<Point> points = new ArrayList<>();

            // The top band is one item high. The fill top sits on that band at percent 100 and
            // moves toward the bottom padding as percent falls, e.g. height 200 with 5 items, no
            // padding and percent 25 gives 40 + 160 * 75 / 100 = 160.
            int height = getHeight() / mItemsCount;
            int yvalue = height + (getHeight() - height - getPaddingBottom()) * (100 - percent) / 100;
            int xvalue = getWidth() - mShiftFromRight;

            points.add(new Point(0, yvalue));
            points.add(new Point(0, getHeight()));
            points.add(new Point(xvalue, yvalue));

            mPaint.setStrokeWidth(mStrokeWidth);
            mPaint.setAntiAlias(true);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(mBackColor);

            Path fillPath1 = new Path();
            fillPath1.reset();

            fillPath1.moveTo(points.get(1).x, points.get(1).y);
            fillPath1.lineTo(points.get(2).x, points.get(1).y);
            fillPath1.lineTo(points.get(2).x, height);
            fillPath1.lineTo(points.get(0).x, height);
            fillPath1.lineTo(points.get(1).x, points.get(1).y);

            fillPath1.close();

            canvas.drawPath(fillPath1, mPaint);

            fillPath1.reset();
            fillPath1.moveTo(points.get(0).x, points.get(0).y);
            fillPath1.lineTo(points.get(1).x, points.get(1).y);

            fillPath1.lineTo(points.get(2).x, points.get(1).y);
            fillPath1.lineTo(points.get(2).x, points.get(2).y);
            fillPath1.lineTo(points.get(0).x, points.get(0).y);

            fillPath1.close();

            // Hue as a percentage of 120 degrees (red to green)
            int angle;
            // With 5 items, index 2 gives (300 - 50) / 4 = 62, a hue of 74.4 degrees. With 2
            // items, index 1 takes the first branch and is drawn red.
            if (mSelectedItem == mItemsCount - 1) {
                angle = 0;
            } else if (mSelectedItem == 1) {
                angle = 100;
            } else {
                int reversePosition = (mItemsCount - mSelectedItem) * 100 - 50;     //vertical shift
                angle = reversePosition / (mItemsCount - 1);
            }

            float hsv[] = {angle * 120f / 100f, 1, 1};
            progressColor = Color.HSVToColor(hsv);
            mPaint.setColor(progressColor);
            // This alpha also applies to the stroke that follows, so the fill's outline is
            // translucent too.
            mPaint.setAlpha(90);
            mPaint.setStyle(Paint.Style.FILL);
            canvas.drawPath(fillPath1, mPaint);

            mPaint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(fillPath1, mPaint);
        }
    }


    /**
     * Does not invalidate; the count is used at the next redraw, such as the one selectItem
     * requests.
     */
    public void seItemsCount(int itemsCount) {
        mItemsCount = itemsCount;
    }

    public void selectItem(int itemIndex) {
        mSelectedItem = itemIndex;
        invalidate();
    }

    public void setColor(final int color) {
        progressColor = color;
        invalidate();
    }
}
