/*
 * Draws a right-triangle progress graph: an outlined back triangle spanning the full height and
 * width, and a smaller filled triangle for the current progress. Styled attributes supply the
 * colors and stroke width when the view is inflated. setProgress stores a 0–100 value, rebuilds
 * both point lists through updatePoints and invalidates; onSizeChanged rebuilds them again once
 * the size is known, and onDraw turns the stored points into paths. Nothing is drawn until
 * setProgress has been called at least once, because onDraw and onSizeChanged both skip empty
 * point lists.
 */
package com.talnemex.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import com.talnemex.baselib.R;
import com.talnemex.utils.LogTv;

import java.util.ArrayList;

public class BandwidthProgressView extends View {
    private static final int MAX_PROGRESS = 100;

    private Paint mPaint = new Paint();
    private int mProgressColor = Color.WHITE;
    private int mBackColor = Color.WHITE;
    private int mStrokeWidth;
    private Path path = new Path();
    private ArrayList<Point> mProgressPoints = new ArrayList<>();
    private ArrayList<Point> mBackPoints = new ArrayList<>();
    private int mShiftFromRight;
    private int mShiftFromTop;
    private int mProgress = MAX_PROGRESS;

    /**
     * This constructor skips init, so the stroke width and right shift stay 0 and both colors stay
     * white.
     */
    public BandwidthProgressView(Context context) {
        super(context);
    }

    public BandwidthProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BandwidthProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.BandwidthProgressView, 0, 0);
        try {
            mProgressColor = a.getColor(R.styleable.BandwidthProgressView_progressColor, Color.WHITE);
            mBackColor = a.getColor(R.styleable.BandwidthProgressView_backColor, Color.WHITE);
            mStrokeWidth = a.getDimensionPixelSize(R.styleable.BandwidthProgressView_strokeWidth, 1);
        } finally {
            a.recycle();
        }

        // The progress tip's x is scaled over the width minus this shift, so at 100 the tip stops
        // one stroke width plus one pixel short of the right edge.
        mShiftFromRight = mStrokeWidth + 1;
    }


    /**
     * Method fills and returns Points array. Each point contains x;y coordinates of Graph:
     * top-left corner, bottom-left corner and top-right corner of the graph triangle.
     *
     * @return points array
     */
    private ArrayList<Point> updatePoints(int progress) {
        // onDraw reads these points by index: 0 is the top-left corner, 1 the bottom-left and 2
        // the top-right.
        ArrayList<Point> points = new ArrayList<>();
        // The corner rises as progress grows: with height 100, no bottom padding and a top shift
        // of 0, progress 50 gives y = 0 + 100 * 50 / 100 = 50, while progress 100 pins it to the
        // top shift.
        int cornerYPoint = progress == MAX_PROGRESS ? mShiftFromTop
                : mShiftFromTop + (getHeight() - getPaddingBottom() - mShiftFromTop) * (MAX_PROGRESS - mProgress) / MAX_PROGRESS;
        points.add(new Point(0, cornerYPoint));
        points.add(new Point(0, getHeight() - getPaddingBottom()));
        // Integer math truncates here: width 200 and stroke 4 give a shift of 5, so progress 50
        // yields x = 195 * 50 / 100 = 97.
        int cornerXPoint = (getWidth() - mShiftFromRight) * progress / MAX_PROGRESS;
        points.add(new Point(cornerXPoint, cornerYPoint));

        return points;
    }

    /**
     * Method should be called when progress need to update. Here we initialize new points and update graph appearance(@onDraw)
     * <p>
     * STEP 1: reset arrays of points
     * STEP 2: get new points(@updatePoints)
     * STEP 3: gather graph(@onDraw)
     *
     * @param progress updating progress
     */
    public void setProgress(int progress) {
        LogTv.d(this, "setProgress: this = ", this, " progress = ", progress);
        mProgress = progress;
        // Uses the current size; before layout width and height are 0 and every point collapses to
        // the origin until onSizeChanged recomputes them.
        mProgressPoints = updatePoints(mProgress);
        mBackPoints = updatePoints(MAX_PROGRESS);
        LogTv.d(this, "mProgressPoints = ", mProgressPoints, " mBackPoints =  ", mBackPoints);
        invalidate();
    }

    public void setColor(int color) {
        mProgressColor = color;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Points are recomputed only after setProgress has filled the lists, so a resize before
        // any progress leaves the view blank.
        if (!mProgressPoints.isEmpty() && !mBackPoints.isEmpty()) {
            mProgressPoints = updatePoints(mProgress);
            mBackPoints = updatePoints(MAX_PROGRESS);
        }
    }

    /**
     * Method gather and draw graph based point's arrays Points
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!mProgressPoints.isEmpty() && !mBackPoints.isEmpty()) {
            mPaint.setStrokeWidth(mStrokeWidth);
            mPaint.setAntiAlias(true);
            mPaint.setStyle(Paint.Style.STROKE);


            mPaint.setColor(mBackColor);

            // The first path is the region above the progress triangle, bounded by the back
            // triangle's top edge and the progress triangle's top edge. It is stroked in the back
            // color, so the unfilled part shows only as an outline.
            path.reset();
            path.moveTo(mProgressPoints.get(0).x, mProgressPoints.get(0).y);
            path.lineTo(mBackPoints.get(0).x, mBackPoints.get(0).y);
            path.lineTo(mBackPoints.get(2).x, mBackPoints.get(2).y);
            path.lineTo(mProgressPoints.get(2).x, mProgressPoints.get(2).y);
            path.close();
            canvas.drawPath(path, mPaint);

            path.reset();
            path.moveTo(mProgressPoints.get(0).x, mProgressPoints.get(0).y);
            path.lineTo(mProgressPoints.get(1).x, mProgressPoints.get(1).y);
            path.lineTo(mProgressPoints.get(2).x, mProgressPoints.get(2).y);
            path.lineTo(mProgressPoints.get(0).x, mProgressPoints.get(0).y);
            path.close();

            // The triangle is filled and then stroked in the same color, so its edges grow by half
            // the stroke width and match the thickness of the back outline.
            mPaint.setColor(mProgressColor);
            mPaint.setStyle(Paint.Style.FILL);
            canvas.drawPath(path, mPaint);

            mPaint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(path, mPaint);
        }
    }
}
