/*
 * Shows a channel schedule screen. onCreateView inflates a layout holding a ruler and a cast list,
 * wraps both in a ScheduleHelper, and then notifies the host activity through OnScheduleListener.
 * The host can respond by calling setCasts once per channel. setCasts finds the channel in the
 * shared TvMainActivity3D.m_Channels list and passes its name, logo URL and casts to the helper.
 * setCasts uses m_ScheduleHelper, so it can only work after onCreateView has run.
 */
package com.talnemex.tv.market.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talnemex.R;
import com.talnemex.app.Application;
import com.talnemex.app.TvMainActivity3D;
import com.talnemex.baselib.fragment.BaseFragment;
import com.talnemex.tv.market.items.Cast;
import com.talnemex.tv.market.items.Image;
import com.talnemex.tv.market.items.MarketChannel;
import com.talnemex.tv.market.ui.ScheduleCastListView;
import com.talnemex.tv.market.ui.ScheduleHelper;
import com.talnemex.tv.market.ui.ScheduleRulerView;
import com.talnemex.utils.LogTv;

import java.util.ArrayList;

public class AccountChannelsScheduleFragment extends BaseFragment {
  
  /**
   * The host activity implements this. OnSchedule fires from onCreateView after the helper exists,
   * so the host may push casts from inside the callback.
   */
  public interface OnScheduleListener {
		void OnSchedule();
	}
  private static final String TAG = "ChannelsScheduleFragment";
  ScheduleHelper 	 m_ScheduleHelper;
  
  private OnScheduleListener  mScheduleListener = null;
  
  public static AccountChannelsScheduleFragment newInstance() {
    return new AccountChannelsScheduleFragment();
  }

  @Override
  public void onAttach(Activity activity) {
	super.onAttach(activity);
	try {
		// If the host does not implement the interface, the cast failure is only logged. The
		// listener stays null and onCreateView skips the callback.
		mScheduleListener = (OnScheduleListener)  activity;
    } catch (ClassCastException e) {
    	LogTv.e(TAG,activity.toString() + " must implement OnScheduleListener");
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.main_channels_schedule, container, false);
    // The helper must be built before the callback below, because setCasts calls into it.
    m_ScheduleHelper = new ScheduleHelper(getActivity(),  (ScheduleRulerView) view.findViewById(R.id.ruler),  (ScheduleCastListView)view.findViewById(R.id.schedule_list_view));
    if (mScheduleListener != null) {
    	mScheduleListener.OnSchedule();
    }
    // Closes the wait dialog that the main activity holds in a static field. Nulling the field
    // stops a later fragment from cancelling the same dialog again.
    if (TvMainActivity3D.m_WaitForViewSwitchDlg != null) {
        TvMainActivity3D.m_WaitForViewSwitchDlg.cancel();
        TvMainActivity3D.m_WaitForViewSwitchDlg.dismiss();
        TvMainActivity3D.m_WaitForViewSwitchDlg = null;
    }

    return view;
  }
  
  /**
   * A row is added only when the list is non-null and non-empty and the id matches an entry in
   * m_Channels. Every matching entry is added, so a duplicated channel id produces duplicated
   * rows.
   */
  public void setCasts(String _ChannelId, ArrayList<Cast> _Casts)
  {
	  LogTv.d(TAG,"set casts. tag - " + _ChannelId);
	  if (null!=_Casts)
	  {
		  for (MarketChannel ach : TvMainActivity3D.m_Channels )
		  {
			  if (ach.mId.contentEquals(_ChannelId))
			  {
				  // here we find ach correspondent channel in Set
				  if (_Casts != null && _Casts.size()>0)
				  {
					  // Picks from ach.mLogos the image that best fits the logo width dimension,
					  // in pixels.
					  int width=Application.getAppResources().getDimensionPixelSize(R.dimen.market_item_logo_width);
					  Image im = Image.getBestImage(ach.mLogos, width);
					  m_ScheduleHelper.AddChannel(_ChannelId, ach.mName, im.mUrl, _Casts);
				  }
			  }
		  }
	  }
  }  
}
