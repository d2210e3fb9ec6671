/*
 * Shows the channel list as a 3D scene in a ChannelsGLSurfaceView, with a SeekBar beside it and
 * two buttons that ask the host activity to switch to the schedule or VOD layout. Channels come
 * from TvMainActivity3D.m_Channels when the view is built, or later through setData. setData
 * clears the scene, adds each non-VOD channel with a logo URL chosen for the item width, and fits
 * the scene to the screen. A wait dialog covers the gap until then. The bar and the scene drive
 * each other: dragging turns the scene, scene scrolling moves the bar to 100 minus its progress,
 * and m_NeedReProgress stops that echo from turning the scene again. Scene calls are mostly
 * wrapped so that failures are logged, not thrown.
 */
package com.talnemex.tv.market.ui.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.talnemex.R;
import com.talnemex.app.Application;
import com.talnemex.app.TvMainActivity3D;
import com.talnemex.baselib.fragment.BaseFragment;
import com.talnemex.tv.market.items.Cast;
import com.talnemex.tv.market.items.Image;
import com.talnemex.tv.market.items.MarketChannel;
import com.talnemex.tv.market.ui.ChannelsGLSurfaceView;
import com.talnemex.tv.market.ui.ScheduleHelper;
import com.talnemex.utils.LogTv;
import com.threed.jpct.SimpleVector;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class AccountChannelsListFragment3D extends BaseFragment implements AdapterView.OnItemSelectedListener, ChannelsGLSurfaceView.OnScrollProgressListener, ChannelsGLSurfaceView.OnPlayChannelListener
{
	private static final String TAG = "ChannelsListFragment";

	/**
	 * Only onChannelSelect is called here, from onPlayChannel.
	 */
	public interface OnChannelItemSelectListener
    {
                
        public void onChannelSelect(MarketChannel channel);
        public MarketChannel getChannel(int i);
    }
	
	public interface OnMarketCallListener
    {                
        public void onMarketCall();
    }

    public interface PlayVodVideoListener
    {
        public void PlayVodVideo( String aTitle, String aUrl );
    }

	public interface SwitchActiveChLayoutListener
    {                
        public void switchToChannelsSchedule();
        public void switchToVodList();
        public void switchToChannelsList();
    }

	/**
	 * These four are cast from the host activity in onAttach, and a failed cast leaves the field
	 * null.
	 */
	private OnChannelItemSelectListener 	mChSelListener;
	private OnMarketCallListener    		mMarketListener;
    private ChannelsGLSurfaceView.OnPlayChannelListener   		mPlayChannelListener;
	private SwitchActiveChLayoutListener 	mSwitchActiveChLayoutListener;

	private ChannelsGLSurfaceView mGLView;
	private SeekBar m_Scroller;
    /**
     * Set false by onScrollProgress just before it moves the SeekBar to a new value, so the
     * onProgressChanged that follows skips turning the scene and resets the flag to true.
     */
    private boolean m_NeedReProgress = true;
	
	private Button m_ScheduleBtn;
	private Button m_VodBtn;
	
	
	private int mCurrentItemIndex = 0;

	/**
	 * When this is non-null in onCreateView, each declared field of it is copied into the new
	 * instance by reflection.
	 */
	static private AccountChannelsListFragment3D master=null;

	private ProgressDialog m_WaitForChannelsDlg = null;

	ScheduleHelper m_ScheduleHelper; 

	SimpleVector axis;
	

	public static AccountChannelsListFragment3D newInstance()
	{
		return new AccountChannelsListFragment3D();
	}
	
	@Override
	public void onAttach(Activity activity) 
	{
		super.onAttach(activity);
        // Each cast has its own try, so one interface the activity lacks does not stop the others
        // from being picked up.
        try
        {
        	mChSelListener = (OnChannelItemSelectListener) activity;        	
        } 
        catch (ClassCastException e) 
        {
        	LogTv.e(TAG, activity.toString() + " must implement OnChannelSelectListener");
        }
        try
        {
        	mMarketListener = (OnMarketCallListener) activity;        	
        } 
        catch (ClassCastException e) 
        {
        	LogTv.e(TAG, activity.toString() + " must implement OnMarketCallListener");
        }        
        try
        {
        	mPlayChannelListener = (ChannelsGLSurfaceView.OnPlayChannelListener) activity;
        }
        catch (ClassCastException e)
        {
        	LogTv.e(TAG, activity.toString() + " must implement OnPlayChannelListener");
        }
        try
        {
        	mSwitchActiveChLayoutListener = (SwitchActiveChLayoutListener) activity;
        }
        catch (ClassCastException e)
        {
        	LogTv.e(TAG, activity.toString() + " must implement SwitchActiveChLayoutListener");
        }
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	}
	
	
	private float touchTurnUp=0.f;
	private float ypos=-1.f;
	private int fps = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View view = inflater.inflate(R.layout.main_channels_list3d, container, false);
		
		// The copy runs before the lookups below, so the freshly inflated views replace any view
		// references copied from master.
		if (master!=null)
			copy(master);
				
		m_3DLayout = (LinearLayout)view.findViewById(R.id.channelsList);		

        m_ScheduleBtn = (Button)view.findViewById(R.id.channels_show_schedule);
        m_ScheduleBtn.setOnClickListener(new View.OnClickListener()  
        {
        	@Override
			public void onClick(View v) 
        	{
        		mSwitchActiveChLayoutListener.switchToChannelsSchedule();
        	}
        });
        
        m_VodBtn = (Button)view.findViewById(R.id.channels_show_vod);
        m_VodBtn.setOnClickListener(new View.OnClickListener()  
        {
        	@Override
			public void onClick(View v) 
        	{
        		mSwitchActiveChLayoutListener.switchToVodList();
        	}
        });

        // Scroll reports come back to this fragment, but play requests from the scene go straight
        // to the activity's listener, not to onPlayChannel here.
        mGLView = (ChannelsGLSurfaceView)view.findViewById(R.id.surfaceviewclass);
		mGLView.SetOnScrollProgressListener( this );
        mGLView.SetOnPlayChannelListener( mPlayChannelListener );
		
		m_Scroller = (SeekBar)view.findViewById(R.id.seekBar1);		
		m_Scroller.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() 
		{
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) 
			{
				try
				{
					// Once the user releases the bar, the helper's Fix is run, and a failure is
					// only logged.
					mGLView.GetPlashkaHelper().Fix();
				}
				catch (Throwable e)
				{
					LogTv.e( TAG, "Failed to fix scene!" );
					e.printStackTrace();					
				}
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) 
			{
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
			{
                // Progress set from onScrollProgress must not turn the scene again
                if ( m_NeedReProgress )
                {
                    try
                    {
                        mGLView.GetPlashkaHelper().TurnNormally(progress);
                    } catch (Throwable e) {
                        LogTv.e( TAG, "Failed to turn scene normally!" );
                        e.printStackTrace();
                    }
                }
                else
                    m_NeedReProgress = true;
			}
		});

		
		// With no channel list yet, a wait dialog is shown, and setData dismisses it when the data
		// arrives. Otherwise the scene is filled at once, starting at index 0.
		if(TvMainActivity3D.m_Channels == null)
		{
			m_WaitForChannelsDlg = ProgressDialog.show(this.getActivity(),"", "Waiting for channels...");        	
		}
		else
        {
            setData(TvMainActivity3D.m_Channels, 0);
        }

		// The activity's view-switch dialog is closed once this view exists, and its static
		// reference is cleared so it is not closed again.
		if(TvMainActivity3D.m_WaitForViewSwitchDlg != null)
		{
			TvMainActivity3D.m_WaitForViewSwitchDlg.cancel();
			TvMainActivity3D.m_WaitForViewSwitchDlg.dismiss();
			TvMainActivity3D.m_WaitForViewSwitchDlg = null;
		}
		
		return view;
	}

    @Override
    public void onDestroyView()
    {
        LogTv.v( TAG, "onDestroyView" );
        // A wait dialog still showing because channels never arrived is dismissed before the scene
        // is cleared.
        if(m_WaitForChannelsDlg != null)
        {
            m_WaitForChannelsDlg.dismiss();
            m_WaitForChannelsDlg = null;
        }
        mGLView.Clear();

        super.onDestroyView();
    }

    // Copies every declared field of the given instance into this one
    private void copy(Object src) 
	{
        try 
        {
            Field[] fs = src.getClass().getDeclaredFields();
            for (Field f : fs) 
            {
                f.setAccessible(true);
                f.set(this, f.get(src));
            }
        }catch (Exception e) 
        {
            throw new RuntimeException(e);
        }
    }
	

	protected boolean isFullscreenOpaque() 
	{
		return true;
	}
	
    @Override
    public void onNothingSelected(AdapterView<?> parent)
    {

    }
    
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {

	}       
    
    public void setCasts(String tag, ArrayList<Cast> casts)
    {    	
		// Gives the scene the name of each cast running at the current moment. A cast counts when
		// mBegin <= now <= mEnd, with both ends inclusive, so a cast ending exactly at now still
		// counts. If several casts overlap, each one is passed in list order to the same tag.
		LogTv.d(TAG, "set casts. tag - " + tag);
		if(casts != null)
		{
			Time time = new Time();
			time.switchTimezone("UTC");
			time.setToNow();
			
			// Current time as epoch milliseconds, compared directly with the cast bounds.
			long millis = time.toMillis(false);
			for(Cast cast : casts)
			{
				if(cast.mBegin <= millis && cast.mEnd >= millis)
				try
				{
					mGLView.GetPlashkaHelper().setCast(tag, cast.mName);
				}
				catch (Throwable e)
				{
					LogTv.e( TAG, "Failed to set cast into scene!" );
					e.printStackTrace();					
				}				
			}
		}
	}    
    
    public void updatePreview(String url, Bitmap bm, int aPreviewWidth)
    {    	
    	try
    	{
    		// Forwards the bitmap for url to the scene's helper, and a failure is only logged.
    		mGLView.GetPlashkaHelper().updatePreview( url, bm, aPreviewWidth );
    	}
    	catch (Throwable e)
    	{
    		LogTv.e( TAG, "Failed to update Preview into scene!" );
    		e.printStackTrace();
    	}	
    }    
 
    public void setData(List<MarketChannel> channels, int currentChannelIndex)
    {        
    		// The target logo width in pixels, used to pick one of each channel's logos through
    		// Image.getBestImage.
    		int logoWidth = Application.getAppResources().getDimensionPixelSize(R.dimen.market_item_logo_width);
  	     
	        if(m_WaitForChannelsDlg != null)
	        {
	        	m_WaitForChannelsDlg.cancel();
	        	m_WaitForChannelsDlg.dismiss();
	        	m_WaitForChannelsDlg = null;
	        }
	        
	        try
	        {
	        	// Clearing first means a repeated call replaces the scene's channels instead of
	        	// appending to them.
	        	mGLView.GetPlashkaHelper().Clear();
			}
	        catch (Throwable e) 
	        {
	        	LogTv.e( TAG, "Failed to clear scene!" );
	        	e.printStackTrace();
			}
	        
	        // With a null list the scene stays empty but is still fitted below.
	        if(channels != null)
	        {
	        	for(MarketChannel ch : channels)
	        	{
	        		Image im = Image.getBestImage(ch.mLogos, logoWidth);
					try
					{
						// VOD entries are skipped, and only live channels go into the scene. A
						// failure on one channel is logged and the loop goes on with the rest.
						if ( ! ch.isVOD() )
								mGLView.GetPlashkaHelper().AddChannel(im.mUrl , ch);
				
	
					}
					catch (Throwable e)
					{
						try
						{
							LogTv.e( TAG, "Failed to add channel into scene!" );
							e.printStackTrace();					
						}
						catch(Throwable ee)
						{
							ee.printStackTrace();
						}
					}
	        			        	
	        	}
	        	
	        	
	        }
	        
	        // Only stored, and nothing shown here reads it back.
	        mCurrentItemIndex = currentChannelIndex;
	        
	        // Unlike the other scene calls, this one is not wrapped, so its exceptions reach the
	        // caller.
	        mGLView.GetPlashkaHelper().FitOnScreen();
    	
    }    
    
    private LinearLayout m_3DLayout = null;
    private LinearLayout m_ScheduleLayout = null;
        
	@Override
	public void onScrollProgress(int progress)
	{
        // The bar runs opposite to the scene: scene progress 30 puts the bar at 70. The skip flag
        // is cleared only when the value actually changes, because setProgress with an equal value
        // fires no onProgressChanged. Without that check, the flag would stay false and swallow
        // the user's next drag.
        if ( m_Scroller.getProgress() != 100-progress )
            m_NeedReProgress = false;
		m_Scroller.setProgress(100-progress);
	}

    @Override
    public void onPlayChannel(MarketChannel channel)
    {
        // Hands a play request to the activity as a channel selection.
        mChSelListener.onChannelSelect(channel);
    }
}
