/*
 * Draws one horizontally scrolling row of VOD casts, each a fixed-width cell with a logo image and
 * a name strip along its bottom, and turns a tap on a cell into a play request. The scroll
 * position lives in the channel's m_Offset, not in the View's own scroll state. Drags from the
 * gesture detector and the frames of a Scroller fling both reach the overridden scrollTo as
 * deltas; it clamps the offset and invalidates, and onDraw then lays out only the cells that
 * overlap the view. setChannel must be called before the view is drawn or touched.
 */
package com.talnemex.tv.market.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.talnemex.R;
import com.talnemex.app.Application;
import com.talnemex.tv.market.items.interfaces.ItemUi;
import com.talnemex.tv.market.ui.fragments.AccountChannelsListFragment3D;
import com.talnemex.utils.LogTv;

public class VodRowView extends View {
    
    private static final String TAG = "VodRowView";
    
    /**
     * Pixel sizes read from dimension resources by AdjustMetrics; they are static, so every
     * construction rewrites the values shared by all instances.
     */
    public static int CELL_SIZE;
    public static int TEXT_CELL_SIZE;
    public static int ROW_DELIMITER_SIZE;

    public static int VOD_ROW_HEIGHT;
    public static int VOD_CAST_HEIGHT;
    public static int ROW_TEXT_SIZE;
    
    public static int ROW_ROUNDING;    
    public static int NOW_LINE_WIDTH;
    
    /**
     * Source of the casts and holder of the scroll offset; null until setChannel, and onDraw,
     * scrollTo and tap handling dereference it without a check.
     */
    VodHelper.VodChannel    m_Channel = null; 
	long 					m_StartTime = 0;
	int 					m_CurWidth = 0;
	int 					m_CurHeight = 0;
	boolean					m_NeedRedraw = true;

	private final GestureDetector gestureDetector;
    private final Scroller scroller;
    float xpos, ypos;
    /**
     * Scroller x seen at the previous computeScroll frame, used to turn the fling's absolute
     * position into per-frame deltas; onFling resets it to 0.
     */
    int m_LastFlingX = 0;

    Paint paint; 
    Paint now_paint;
    Paint text_paint;
    Paint IconBackPaint;
    
    /**
     * Copy of text_paint used to build the StaticLayout of each cast name.
     */
    TextPaint mTextPaint;
    String tr = "";
    
    AccountChannelsListFragment3D.PlayVodVideoListener m_PVlistener = null;
    
    public VodRowView(Context context) {
        super(context);
        
        AdjustMetrics();
        gestureDetector = new GestureDetector(context, new VodGestureListener());
        scroller = new Scroller(context);
    }
    
    public VodRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        AdjustMetrics();
        gestureDetector = new GestureDetector(context, new VodGestureListener());
        scroller = new Scroller(context);
    }
    
    public VodRowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
 
        AdjustMetrics();
        gestureDetector = new GestureDetector(context, new VodGestureListener());
        scroller = new Scroller(context);
    }    
    
    void AdjustMetrics()
    {
	   	// Converts each dimension to whole pixels by truncating the float, then builds the paints
	   	// onDraw needs; every constructor calls it before anything is drawn.
	   	ROW_ROUNDING = (int) (getResources().getDimension(R.dimen.ROW_ROUNDING));	
	   	NOW_LINE_WIDTH = (int) (getResources().getDimension(R.dimen.NOW_LINE_WIDTH));
	   	VOD_ROW_HEIGHT = (int) (getResources().getDimension(R.dimen.VOD_ROW_HEIGHT));
	   	VOD_CAST_HEIGHT = (int) (getResources().getDimension(R.dimen.VOD_CAST_HEIGHT));
	   	ROW_TEXT_SIZE = (int) (getResources().getDimension(R.dimen.ROW_TEXT_SIZE));
	   	ROW_DELIMITER_SIZE = (int) (getResources().getDimension(R.dimen.ROW_DELIMITER_SIZE));
	   	CELL_SIZE = (int) (getResources().getDimension(R.dimen.CELL_SIZE));
	   	TEXT_CELL_SIZE = (int) (getResources().getDimension(R.dimen.TEXT_CELL_SIZE));
	   	
	   	paint = new Paint();	
		now_paint = new Paint();
		now_paint.setColor(0xff00ff00);
		
		text_paint = new Paint();
		text_paint.setColor(0xffffffff);
		text_paint.setTextSize(ROW_TEXT_SIZE);
			    
		paint.setColor(0xffffffff);
		
		IconBackPaint = new Paint();
		// Semi-transparent black, drawn over the bottom of the logo as the background of the name
		// text.
		IconBackPaint.setColor(0xaa000000);
		
		mTextPaint = new TextPaint(text_paint);
    }    

    
    @Override
    public boolean onTouchEvent(MotionEvent me) {
        
    	LogTv.v("MotionEventVodRow", me.toString());
    	
        super.onTouchEvent(me);

        // On touch down
        if ((me.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {

            // Stops any running fling.
            if (!scroller.isFinished()) {
                scroller.abortAnimation();
            }
        }

        // Let the gesture detector process the event.
        if (gestureDetector.onTouchEvent(me)) {
        }
        // Returns true for every event so the view keeps receiving the rest of each gesture,
        // whatever the detector decides.
        return true;
    }	

    
    public void setChannel(VodHelper.VodChannel a_Channel)
    {
    	// The view keeps no scroll state of its own, so a channel brings its stored m_Offset with
    	// it and the row redraws at that position.
    	m_Channel = a_Channel;
    	
    	invalidate();
    }
    
    public void setPlayVodVideoListener(AccountChannelsListFragment3D.PlayVodVideoListener a_PVlistener)
    {
    	m_PVlistener = a_PVlistener;
    }
    
    //------------------------------------------------------------------------------

    @Override
    public void computeScroll() {
        // Don't bother scrolling if the page does not have to move
        if (scroller.computeScrollOffset()) {

            // Update the scrollX and scrollY to go to the next Scroller position
            int x= scroller.getCurrX();
            int y= scroller.getCurrY();
           // scrollTo adds its argument to the offset, so it is given the movement since the last
           // frame; e.g. Scroller x of 0, 40, 70 yields deltas 40 then 30. Each scrollTo
           // invalidates, and the redraw calls computeScroll again until the Scroller finishes.
           scrollTo(x - m_LastFlingX,y);
           m_LastFlingX = x;
        }
    }

    /**
     * @see android.view.View#scrollTo(int, int)
     */
    @Override
    public void scrollTo(int x, int y) {
    	// Treats x as a delta, not an absolute position, and ignores y. The offset is clamped to
    	// 0..casts*(CELL_SIZE+ROW_DELIMITER_SIZE); e.g. 5 casts with cell 100 and delimiter 10
    	// give a maximum of 550.
    	m_Channel.m_Offset+=x;
        
       if (m_Channel.m_Offset < 0) {m_Channel.m_Offset = 0;}
       if (m_Channel.m_Offset > (m_Channel.m_Casts.size()*(CELL_SIZE+ROW_DELIMITER_SIZE))) { m_Channel.m_Offset = m_Channel.m_Casts.size()*(CELL_SIZE+ROW_DELIMITER_SIZE);}
       
       invalidate();
    }	
	
    //------------------------------------------------------------------------------	


	@Override
	public void onDraw(Canvas canvas) 
	{
		int surf_width = getWidth();
		
		canvas.drawColor(0xff000000);
			
		if (m_Channel.m_Casts != null)
		{	
			for (int ix = 0; ix < m_Channel.m_Casts.size(); ix++)
	        {
				ItemUi    citem = m_Channel.m_Casts.get(ix);
				
				// Cells sit at a fixed pitch of CELL_SIZE+ROW_DELIMITER_SIZE; e.g. cell 100,
				// delimiter 10 and offset 250 put cast 2 at -30..70, partly visible, and cast 0 at
				// -250..-150, skipped.
				int start_offset = ((CELL_SIZE + ROW_DELIMITER_SIZE)*ix) - m_Channel.m_Offset;
				int end_offset = start_offset + CELL_SIZE;
				
				// A cell is drawn when either edge falls strictly inside the view, or when it
				// covers the whole width.
				if (((start_offset > 0) && (start_offset < surf_width)) || 
					((end_offset > 0) && (end_offset < surf_width))  ||
					((start_offset <= 0 && end_offset >= surf_width)))
				{
					if (end_offset-ROW_DELIMITER_SIZE-start_offset < 0)
					{
						LogTv.e(TAG, "Zero length cast rect!");
						int shrunk_start = start_offset + ROW_DELIMITER_SIZE;
					}
						
					StaticLayout	mTextLayout = null; 
					
					if (citem.getLogoUrl(0) != null)
					{
						Drawable cast_drawable = Application.getInstance().getImageManager().getDrawable(citem.getLogoUrl(0));
						// The logo fills the cell from the top down to VOD_CAST_HEIGHT; a cast
						// without a logo URL leaves only the black background there.
						cast_drawable.setBounds(start_offset, 0, start_offset+CELL_SIZE, VOD_CAST_HEIGHT);
						cast_drawable.draw(canvas);												
					}
					
					// Drawn after the logo so the dark strip for the name overlays its lower
					// TEXT_CELL_SIZE pixels.
					RectF IconBackRc = new RectF(start_offset,VOD_CAST_HEIGHT-TEXT_CELL_SIZE,start_offset+CELL_SIZE,VOD_CAST_HEIGHT);
					canvas.drawRect(IconBackRc, IconBackPaint);
					
					try
					{
						int	width = CELL_SIZE;
						
						mTextLayout = new StaticLayout(citem.getName(), mTextPaint, width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
						
						// Top of the second line, which is the height of one line; multiplied by
						// the line count it estimates the wrapped text height.
						float sz = mTextLayout.getLineTop(1);
						int	lines_count = mTextLayout.getLineCount();
						
						// Truncate the name with "..." when it doesn't fit the text cell
						if (lines_count*sz > TEXT_CELL_SIZE)
						{
							// Start of the first line that does not wholly fit; e.g. line height
							// 20 and TEXT_CELL_SIZE 50 give line index 2, so text from the third
							// line on is dropped.
							int trunc_offset = mTextLayout.getLineStart((int)(TEXT_CELL_SIZE / sz));
						
							String tr = citem.getName();
							// Drops 4 more characters to leave room for "...". An offset below 4
							// keeps no characters.
							tr = tr.substring(0, Math.max(0, trunc_offset-4)) + "...";
							
							mTextLayout = new StaticLayout(tr, mTextPaint, CELL_SIZE, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
						}
					}
					catch (Throwable e)
					{
						// If building the truncated layout fails, the untruncated layout built
						// above is the one drawn.
						e.printStackTrace();
					}

					canvas.save();
					// Moves the origin to the top-left of the name strip, since the layout draws
					// from 0,0; save and restore undo the shift before the next cell.
					canvas.translate(start_offset, VOD_CAST_HEIGHT-TEXT_CELL_SIZE);
					mTextLayout.draw(canvas);
					canvas.restore();
				}
	        }
		}
	}
	
    private class VodGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

        	LogTv.v("scroll", "VodGestureListener::onScroll, " + "distanceX = " + distanceX);
        	
           // GestureDetector reports distance as previous minus current position, so dragging left
           // gives a positive distance, a larger offset and content moving left.
           scrollTo((int)distanceX,(int)distanceY);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            LogTv.v("scroll", "VodGestureListener::onFling, " + "velocityX = " + velocityX);
            
            // Velocity is negated so the content keeps moving in the finger's direction. The fling
            // runs from 0 within x ±1000 and y 0..10000, and computeScroll passes each step between
            // positions to scrollTo.
            m_LastFlingX = 0;
            scroller.fling(0,0,-(int) velocityX,-(int)velocityY,-1000,1000,0,10000);

            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(final MotionEvent e) {
        	
        	// Maps the tap back to a cast index through the same pitch used in onDraw; e.g. offset
        	// 250, x 30 and pitch 110 give 280/110 = 2. A tap in the gap after a cell counts as
        	// that cell.
        	int ix = (int) ((e.getX() + m_Channel.m_Offset) / (CELL_SIZE + ROW_DELIMITER_SIZE));
        	
        	// Taps outside of any cast are ignored
        	if (ix < 0 || ix >= m_Channel.m_Casts.size())
        		return true;
        	
        	ItemUi cast = m_Channel.m_Casts.get(ix);
        	
        	// The request carries the channel id and the cast's browse href; with no listener set,
        	// the tap is consumed and nothing happens.
        	if (m_PVlistener != null)
        		m_PVlistener.PlayVodVideo(m_Channel.m_Id,cast.getBrowseHref());
        	
        	return true;
        }
    }	
	
}
