/*
 * A static logging facade that sends messages to android.util.Log and copies most of them to
 * HUDDebug.log. One process-wide switch, mLogEnabled, gates all of it and is set through
 * setLogEnable. Each tag is either given directly or taken from an object's runtime class name.
 * Each message is built from a string, a varargs list or an exception's message, with null turned
 * into empty or "null" text. Error levels pass Color.RED to HUDDebug, and forceError bypasses the
 * switch. Helpers also append a text dump of the network interfaces and of the ConnectivityManager
 * network info to a StringBuilder.
 */
package com.talnemex.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.StrictMode;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.webkit.WebView;

import com.talnemex.widgets.HUDDebug;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public class LogTv {
	
	static{
	    // Runs once when the class loads, so support-library fragment debug output stays off
	    // whatever the logging switch says.
	    FragmentManager.enableDebugLogging(false);
	}
	public static final String EMPTY_STRING = "";
    /**
     * Every logging method except forceError returns without output while this is false, which it
     * is until setLogEnable(true) is called.
     */
    private static boolean mLogEnabled = false;

    /**
     * Text used in place of a null class, object, varargs array or exception message.
     */
    private static final String NULL = "null";
    
	/**
	 * Also toggles WebView remote debugging of web contents, which the platform offers only from
	 * API 19 (KitKat); that is why the version check and the lint suppression are here.
	 */
	@SuppressLint("NewApi")
	public static final void setLogEnable( boolean isEnabled ){

        mLogEnabled = isEnabled;

		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ){

			WebView.setWebContentsDebuggingEnabled(isEnabled);
		}
	}

    /**
     * A null message is logged as an empty string. The tag is the runtime class name of
     * classObject, or "null" when it is null.
     */
    public static final void d( Object classObject, String message ) {

        if (mLogEnabled) {

            if (message == null) {
                message = EMPTY_STRING;
            }

            String className = getClassName(classObject);
            Log.d(className, message);
            HUDDebug.log(0, message);
        }
    }

	public static final void d( String tag, String message ){
		if( mLogEnabled ){
			if( message == null ) message = EMPTY_STRING;
			Log.d(tag, message);
			HUDDebug.log(0, message);
		}
	}

    /**
     * getMessage joins the varargs without separators, so d(this, "count=", 3) logs "count=3".
     */
    public static final void d( Object classObject, Object... message ) {
        if (mLogEnabled) {

            String className = getClassName(classObject);
            String msg = getMessage(message);

            Log.d(className, msg);
            HUDDebug.log(0, msg);
        }
    }

    /**
     * Unlike the other debug overloads, this one writes only to logcat and does not call
     * HUDDebug.log.
     */
    public static final void d( String tag, Object... message ) {
        if (mLogEnabled) {

            String msg = getMessage(message);

            Log.d(tag, msg);
        }
    }

    public static final void e(
            Object classObject, Object... message) {
        if (mLogEnabled) {

            String className = getClassName(classObject);
            String msg = getMessage(message);

            Log.e(className, msg);
            HUDDebug.log(0, Color.RED, msg);
        }
    }
    /**
     * String.valueOf makes a null message show as "null" here, whereas the String overloads log an
     * empty string.
     */
    public static final void e( Object classObject, Object message ) {

        if (mLogEnabled) {

            String className = getClassName(classObject);
            String msg = String.valueOf(message);

            Log.e(className, msg);
            HUDDebug.log(0, Color.RED, msg);
        }
    }

    public static final void e( Object classObject, String message ) {

        if (mLogEnabled) {

            if (message == null) {
                message = EMPTY_STRING;
            }
            String className = getClassName(classObject);
            Log.e(className, message);
            HUDDebug.log(0, Color.RED, message);
        }
    }

    public static final void e( String tag, String message ){
    	if( mLogEnabled ){
    		if( message == null ) message = EMPTY_STRING;
    		Log.e(tag, message);
            HUDDebug.log(0, Color.RED, message);
    	}
    }

    /**
     * Logs only the exception's message, which getMessage turns into "null" when there is none.
     * The full stack trace goes to standard error through printStackTrace. A null exception is
     * logged as "null" with no trace.
     */
    public static final void e( Object classObject, Exception e ){

        if( mLogEnabled ){

            String msg = getMessage(e);
            String name = getClassName(classObject);
			Log.e( name, msg);
            HUDDebug.log( 0, Color.RED, msg );
			if( e != null ) {
                e.printStackTrace();
            }
		}
	}

    public static final void e( String tag, Exception e ) {

        if (mLogEnabled) {

            String msg = getMessage(e);
            Log.e(tag, msg);
            HUDDebug.log(0, Color.RED, msg);

            if (e != null) {
                e.printStackTrace();
            }
        }
    }

	public static final void i( String tag, String message ){
    	if( mLogEnabled ){
    		if( message == null ) message = EMPTY_STRING;
    		Log.i(tag, message);
            HUDDebug.log(0, message);
    	}
    }

    public static final void i( Object classObject, String message ) {

        if (mLogEnabled) {
            if (message == null) {
                message = EMPTY_STRING;
            }
            String className = getClassName(classObject);
            Log.i(className, message);
            HUDDebug.log(0, message);
        }
    }

    public static final void i( Object classObject, Object... message ) {
        if (mLogEnabled) {
            String msg = getMessage(message);
            String className = getClassName(classObject);

            Log.i(className, msg);
            HUDDebug.log(0, msg);
        }
    }

	public static final void v( String tag, String message ){
    	if( mLogEnabled ){
    		if( message == null ) message = EMPTY_STRING;
    		Log.v(tag, message);
            HUDDebug.log(0, message);
    	}
    }
	
	public static final void v( Object classObject, String message ){

        if (mLogEnabled) {
            if (message == null) {
                message = EMPTY_STRING;
            }
            String className = getClassName(classObject);
            Log.v(className, message);
            HUDDebug.log(0, message);
        }
    }

    public static final void v( Object classObject, Object... message ) {

        if (mLogEnabled) {

            String msg = getMessage(message);
            String className = getClassName(classObject);

            Log.v(className, msg);
            HUDDebug.log(0, msg);
        }
    }

	public static final void w( String tag, String message ){
    	if( mLogEnabled ){
    		if( message == null ) message = EMPTY_STRING;
    		Log.w(tag, message);
            HUDDebug.log(0, message);
    	}
    }

    public static final void w( Object classObject, String message ) {

        if (mLogEnabled) {

            if (message == null) {
                message = EMPTY_STRING;
            }

            String className = getClassName(classObject);
            Log.w(className, message);
            HUDDebug.log(0, message);
        }
    }

    public static final void w( Object classObject, Object... message ) {
        if (mLogEnabled) {
            String msg = getMessage(message);
            String className = getClassName(classObject);

            Log.w(className, msg);
            HUDDebug.log(0, msg);
        }
    }

    /**
     * Ignores mLogEnabled, so errors passed here reach logcat and HUDDebug even when logging was
     * never enabled.
     */
    public static final void forceError( String tag, Throwable e ){

        String msg = getMessage(e);
        Log.e( tag, msg );
        HUDDebug.log( 0, Color.RED, msg );
    }

	public static boolean isLogEnabled() {
		return mLogEnabled;
	}

	/**
	 * Appends a header, then each interface's display name and, for each of its addresses, the
	 * upper-cased host address and the canonical host name, then a footer. getCanonicalHostName
	 * can do a reverse lookup, so this may block on the network. Any exception stops the listing
	 * and appends a marker, but the footer is still written.
	 */
	public static void DumpNetworkInterfaces( StringBuilder sb ){
		sb.append("********** NETWORK INTERFACES ************");
		sb.append("\n===================================\n");
		try {
			List<NetworkInterface> intfRes = Collections.list(NetworkInterface
				.getNetworkInterfaces());
			for (NetworkInterface intf : intfRes) {
				sb.append("\n----------------------------");		
				sb.append("\nInterface: ");sb.append(intf.getDisplayName());
			    List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
			    for( InetAddress addr:addrs ){
				    String sAddr = addr.getHostAddress();
				    if( sAddr != null ){
				    	// Upper-casing changes only letters, such as the hex digits of IPv6
				    	// addresses.
				    	sAddr = sAddr.toUpperCase();			    
				    }
				    String sHost = addr.getCanonicalHostName();					    
			    				    
				    sb.append("\nAddr: ");sb.append(sAddr);
				    sb.append(" Host: ");sb.append(sHost);					    
				}
			}

		} catch (Exception e) {
			sb.append("\nExcept!: ");
		}
		sb.append("\n===================================\n\n");		
	}	

	/**
	 * Asks the ConnectivityManager service of ctx for the preferred network type and for every
	 * known network, and appends one DumpNetwork block per network between a header and a footer.
	 * Unlike DumpNetworkInterfaces it catches nothing, so a failure reaches the caller.
	 */
	public static void DumpNetworkInfo( StringBuilder sb, Context ctx ){
	
		sb.append("********** NETWORK INFO ************");
		sb.append("\n===================================\n");		
		ConnectivityManager manager = (ConnectivityManager)ctx.getSystemService( Context.CONNECTIVITY_SERVICE );
		sb.append("\nNetwork preference: ");sb.append(manager.getNetworkPreference());			
		NetworkInfo[] networks = manager.getAllNetworkInfo();
		for( NetworkInfo net: networks ){
			DumpNetwork(sb, net);
		}
		sb.append("\n===================================\n\n");
	}

	/**
	 * Null values, such as a missing extra info, appear as "null" through StringBuilder.append.
	 */
	private static void DumpNetwork( StringBuilder sb, NetworkInfo net ){
		sb.append("\n----------------------------");
		sb.append("\nNetwork Type: \"");sb.append(net.getTypeName());
		sb.append("\"\nSubType: \"");sb.append(net.getSubtypeName());
	    sb.append("\"\nAvailable: ");sb.append(net.isAvailable());
	    sb.append(" Connected: ");sb.append(net.isConnected());
	    sb.append(" CoC: ");sb.append(net.isConnectedOrConnecting());
	    sb.append(" Failover: ");sb.append(net.isFailover());
	    sb.append(" Roaming: ");sb.append(net.isRoaming());
	    sb.append("\nState: ");sb.append(net.getState());
		sb.append(" Detail: ");sb.append(net.getDetailedState());			
	    sb.append("\nExtra: ");sb.append(net.getExtraInfo());
	}
	
	/**
	 * Returns the fully qualified name, for example "java.lang.String", or "null".
	 */
	public static String getClassName( Class<?> clazz ){
		String res;
		if( clazz == null ){
			res = NULL;
		}
		else{
			res = clazz.getName();
		}
		return res;
	}
	
	/**
	 * Uses the runtime class, so a subclass instance gives the subclass name. A Class object
	 * passed here gives "java.lang.Class", not the class it stands for.
	 */
	public static String getClassName( Object object ){
		String res;
		if( object == null ){
			res = NULL;
		}
		else{
			res = object.getClass().getName();
		}
		return res;
	}
	
	/**
	 * StringBuilder.append(Object) writes null elements as "null", and an empty array gives an
	 * empty string.
	 */
	private static String getMessage( Object[] params ){
		
		String res;
		
		if( params == null ){
			res = NULL;
		}
		else{		
			
			StringBuilder sb = new StringBuilder();
			for( int i=0,l=params.length; i<l; i++ ){
				Object item = params[i];
				sb.append(item);
			}
			res = sb.toString();
		}
		return res;
	}
	
	/**
	 * A null ex makes ex.getMessage() throw, and the catch turns that into String.valueOf(null),
	 * which is "null". A throwable with no message also gives "null".
	 */
	public static String getMessage( Throwable ex ){
		
		String msg;
		try{
			msg = ex.getMessage();
			if( msg == null ){
				msg = NULL;
			}
		}catch( Exception e ){
			msg = String.valueOf(ex);
		}
		
		return msg;
	}
}
