/*
 * Shows an HTML advertisement in a WebView inside the loading-screen fragment. When an advert is
 * present, its HTML, passed through addStatistic, is loaded with JavaScript on and caching off. A
 * WebViewClient routes navigations through the advert's LINK action and records loaded resources
 * into mUrlLog while that log is active. A WebChromeClient reports the banner as loaded once
 * progress reaches MIN_PROGRESS. Touches that do not hit a link send the ad's action. Without an
 * advert the base class's layout is used and no page is loaded.
 */
package com.talnemex.tv.market.ui.fragments.ads;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.talnemex.R;
import com.talnemex.tv.market.items.AdAction;
import com.talnemex.tv.market.items.Advertisement;
import com.talnemex.utils.LogTv;

public class FullScreenLoadingBannerHtml extends FullScreenLoadingBannerBase implements View.OnTouchListener{

    private static final String TAG = "AdvertisementHtml";
    private WebView mWebView;  
    private ProgressBar mProgress;
    /**
     * Load percentage, out of 100, at which the page counts as shown.
     */
    private static final int MIN_PROGRESS = 90; 
    
    protected void preventJumping(boolean jump){
	  // INVISIBLE hides the WebView but keeps its layout space, so toggling does not shift
	  // surrounding views.
	  int visibility = (jump ? View.INVISIBLE : View.VISIBLE);
	  mWebView.setVisibility(visibility);
    }
    
    @Override
    protected View inflateLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mAdvert != null)
            return inflater.inflate(R.layout.fullscreen_loading_banner_html, container, false);
        else
            return super.inflateLayout(inflater, container, savedInstanceState);
    }
    
    public final static FullScreenLoadingBannerHtml newInstanceHTML(Bundle args) {
        if (args == null)
            args = new Bundle();
        args.putString("aTag", TAG);
		FullScreenLoadingBannerHtml fragment = new FullScreenLoadingBannerHtml();
		fragment.setArguments(args);
		return fragment;
    }
       
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    
        // Cleared before the base class builds the view, so during that call mWebView is null
        // rather than a WebView left from an earlier view.
        mWebView = null;
        View view =  super.onCreateView(inflater, container, savedInstanceState);
        mWebView = (WebView) view.findViewById(R.id.webview);
        mProgress = (ProgressBar) view.findViewById(R.id.fullscreen_loading_html_progress);
	  
        if (mAdvert != null) {
            String data = addStatistic(mAdvert.mHtmlData);
            mWebView.clearCache(true);
            mWebView.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
            
            final WebSettings settings = mWebView.getSettings();
            settings.setUseWideViewPort(true);
            settings.setBuiltInZoomControls(false);
            configJavaScriptSettings(settings);
            mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            WebViewClient client= new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                    LogTv.d(TAG, "override loading url: " + url);
                    // Returning true stops the WebView from loading the URL itself; false lets it
                    // navigate normally.
                    return handleUrlWithRules(url, mAdvert);
                }
                
                @Override
                public void onLoadResource(WebView view, String url) {
                    LogTv.d(TAG, "override loading resource: " + url);
                    handleLoadResource(url);
                }
            };
            mWebView.setWebViewClient(client);
            
            mWebView.setWebChromeClient(new WebChromeClient(){

                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    LogTv.d(TAG, "WebView progress - " + newProgress);
                    // Progress can report several values at or above 90, so onBannerLoaded may run
                    // more than once per page.
                    if (newProgress >= MIN_PROGRESS){
                        onBannerLoaded();
                    }
                }
            });
        }
	  return view;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean handled = true;
        int eventaction = event.getAction(); 
        
        switch (eventaction) { // up | cancel - ad url
  
          // Returning true for moves keeps them from the WebView's own touch handling, so the page
          // does not scroll.
          case MotionEvent.ACTION_MOVE:
          break;
  
          case MotionEvent.ACTION_UP:
          case MotionEvent.ACTION_CANCEL:
        	showDebugInfo();
        	WebView.HitTestResult res = mWebView.getHitTestResult();
  			// UNKNOWN_TYPE means the touch did not land on a link, image or other recognised
  			// element; only then is the advert's action sent from here.
  			if(res!=null && res.getType() == WebView.HitTestResult.UNKNOWN_TYPE){
  				// link clicks are handled in shouldOverrideUrlLoading
  	    	  	sendAction();
  	    	  	break;
  			}
  			// Returning false lets the WebView process the touch itself, so link touches reach
  			// shouldOverrideUrlLoading.
  			handled = false;
        break;
  
          default:
            handled = false;
        break;
        }
      return handled;
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any exception during teardown is swallowed so that onDestroy always completes.
        try { 
	        if(mWebView!=null){
	        	if(mViewGroup!=null){
	        		mViewGroup.removeView(mWebView);
	        	}
	        
	        	// The WebView is detached from its parent and emptied before destroy is called on
	        	// it.
	        	mWebView.clearCache(true);
	        	mWebView.removeAllViews();
	        	mWebView.destroy();
	        }
        }catch(java.lang.Exception e){
        	;// safety with WebView distraction.
        }
    }
	
	@Override
	public void onResume() {
		LogTv.d(TAG, "on Resume");
	    super.onResume();
	}	
		
    /**
     * Returns true when the URL is consumed here: either debug info was shown, or the advert has a
     * LINK action. In that case the first such action builds an intent, which is broadcast locally
     * if it is not null. The result is true even when no intent could be built. Returns false when
     * there is no LINK action, so the WebView loads the URL.
     */
    private boolean handleUrlWithRules(String url, Advertisement advert) {
        boolean res = true;
        if(mUrlLog!=null){ 
            // The marker is appended before handleLoadResource runs, so the log is never empty
            // there and the URL goes on its own indented line after "Click: ".
            mUrlLog += "\r\nClick: ";
            handleLoadResource(url);
            CopyToClipboard(url);
        }
        
        if(showDebugInfo()){
        	// no further processing
        	return res;
        }else{
        	for(AdAction act : advert.mActions ){
        		if(act.mType == AdAction.TYPE_LINK){
        		    Intent intent = AdAction.getIntent(url, act.mDefaultBrowser);
        		    if (intent!=null){
                        mLocalBroadcast.sendBroadcast(intent);
        		    }

        		    LogTv.d(TAG, "handle LINK. " + act);
        		    return res;
        		}
        	}
        }
        return false;
    }
    
    private void handleLoadResource(String url) {
        if(mUrlLog!=null){
            // A null log means logging is off. Example: an empty log becomes "a"; adding "b" then
            // gives "a", a line break and "  b".
            if(mUrlLog.isEmpty()){
                mUrlLog = url;
            }else{
                mUrlLog += "\r\n" + "  " + url;
            }
        }
    }
	
    //TODO: decide js only for ads html case
	private void configJavaScriptSettings(final WebSettings settings) {
	    
	    settings.setJavaScriptEnabled(true);
        // LOAD_NO_CACHE, together with clearCache before loading, makes each display fetch its
        // resources from the network.
        settings.setCacheMode(android.webkit.WebSettings.LOAD_NO_CACHE);
	}
	
	
	@Override
	public void onBannerLoaded() {
	    // Hides the spinner before the base class's handling runs.
	    mProgress.setVisibility(View.INVISIBLE);
		super.onBannerLoaded();
	}
	
}
