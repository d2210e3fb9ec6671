/*
 * Shows video-on-demand items per channel, following the same flow as the schedule screen.
 * onCreateView inflates the layout and closes the shared wait dialog. It then builds a VodHelper
 * around the list view and notifies the host through OnVodListener, so the host can deliver items
 * via setCasts. setCasts matches the channel id against TvMainActivity3D.m_Channels and passes the
 * channel name, best-fit logo URL and items to the helper. Calls to setCasts therefore depend on
 * onCreateView having created m_VodHelper.
 */
package com.talnemex.tv.market.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.talnemex.R;
import com.talnemex.app.Application;
import com.talnemex.app.TvMainActivity3D;
import com.talnemex.baselib.fragment.BaseFragment;
import com.talnemex.tv.market.items.Image;
import com.talnemex.tv.market.items.MarketChannel;
import com.talnemex.tv.market.items.interfaces.ItemUi;
import com.talnemex.tv.market.ui.VodCastListView;
import com.talnemex.tv.market.ui.VodHelper;
import com.talnemex.utils.LogTv;

import java.util.ArrayList;

public class AccountChannelsVodFragment extends BaseFragment {
  
  /**
   * Fired from onCreateView only after m_VodHelper exists, so the host may call setCasts inside
   * it.
   */
  public interface OnVodListener {
		void OnVod();
	}
  
  private AccountChannelsListFragment3D.SwitchActiveChLayoutListener  mSwitchActiveChLayoutListener = null;
  private OnVodListener  mVodListener = null;


  private static final String TAG = "ChannelsVodFragment";
  VodHelper 	 m_VodHelper;
  
  private LinearLayout m_VodLayout = null;

  public static AccountChannelsVodFragment newInstance() {
    return new AccountChannelsVodFragment();
  }

  @Override
  public void onAttach(Activity activity) {
	super.onAttach(activity);
	try {
		// Each interface is cast in its own try block. A host that implements only one of them
		// still gets that listener; the other stays null.
		mSwitchActiveChLayoutListener = (AccountChannelsListFragment3D.SwitchActiveChLayoutListener)  activity;
    } catch (ClassCastException e) {
    	LogTv.e(TAG,activity.toString() + " must implement SwitchActiveChLayoutListener");
    }

	try {
		mVodListener = (OnVodListener)  activity;
    } catch (ClassCastException e) {
    	LogTv.e(TAG,activity.toString() + " must implement OnVodListener");
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.main_channels_vod, container, false);
    m_VodLayout = (LinearLayout)view.findViewById(R.id.vod_layout);
    // Closes the static wait dialog and clears the reference, so only the first fragment to get
    // here cancels it.
    if (TvMainActivity3D.m_WaitForViewSwitchDlg != null) {
        TvMainActivity3D.m_WaitForViewSwitchDlg.cancel();
        TvMainActivity3D.m_WaitForViewSwitchDlg.dismiss();
        TvMainActivity3D.m_WaitForViewSwitchDlg = null;
    }


    // The helper is created before the callback below, because the host's setCasts call depends on
    // it.
    m_VodHelper = new VodHelper(getActivity(), (VodCastListView)view.findViewById(R.id.vod_list_view));
    if (mVodListener != null) {
    	mVodListener.OnVod();
    }

    return view;
  }
  
  
  /**
   * Only a non-empty list whose channel id appears in m_Channels reaches the helper. An unknown id
   * or an empty list adds nothing.
   */
  public void setCasts(String _ChannelId, ArrayList<ItemUi> _Casts)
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
					  // Logo width in pixels, used to choose the closest image from the channel's
					  // logos.
					  int width=Application.getAppResources().getDimensionPixelSize(R.dimen.market_item_logo_width);
					  Image im = Image.getBestImage(ach.mLogos, width);
					  m_VodHelper.AddChannel(_ChannelId, ach.mName, im.mUrl, _Casts);
				  }
			  }
		  }
	  }
  }
 

 
}
