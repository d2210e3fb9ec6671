package com.talnemex.libdial.utils;

import com.talnemex.libdial.data.DialServer;
import com.talnemex.libdial.discovering.BroadcastAdvertisement;
import com.talnemex.utils.LogTv;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Helper class for loading dial server info
 */
public class ServerInfoHelper {

    private static final String TAG = "ServerInfoHelper";

    // Response header with the dial apps url
    private static final String HEADER_APPLICATION_URL = "Application-URL";

    /**
     * Load dial server info. Impl using http requests.
     * Loads the server description and parses it together with the dial apps url header
     *
     * @param advertisement Broadcast advertisement of dial server
     * @return server info object. It will be null if error ocurred
     */
    public static DialServer loadServerInfo(final BroadcastAdvertisement advertisement) {
        // Load server data
        // Output would be xml http response
        final HttpResponse serverDataRes = new HttpRequestHelper().sendHttpGet(advertisement.getLocation());

        // Stays null only when the request gives no response. Once there is a response, a server
        // object is always returned, even if parsing fails.
        DialServer server = null;
        if (serverDataRes != null) {
            server = parseServerData(serverDataRes, advertisement);
        }

        return server;
    }

    /**
     * Check is server has application for specified name
     *
     * @param server dial server object
     * @param appName name of checked application (in dial protocol)
     * @return true if app installed, false otherwise
     */
    public static boolean checkServerApp(final DialServer server, final String appName) {
        boolean appInstalled = false;

        // Load app data
        final HttpResponse appDataRes = new HttpRequestHelper().sendHttpGet(server.getAppUrl(appName));

        // Get the status code and check it.
        int statusCode = 0;
        // Getting app-start page means 204 or 200
        if (appDataRes != null && appDataRes.getStatusLine() != null) {
            statusCode = appDataRes.getStatusLine().getStatusCode();
        }
        if (statusCode == HttpStatus.SC_NO_CONTENT || statusCode == HttpStatus.SC_OK) {
            appInstalled = true;
        }
        return appInstalled;
    }

    /**
     * Parse server info data
     *
     * @param dataRes http response from server with xml data
     * @param advertisement dial advertisement
     * @return parsed server dial server data
     */
    public static DialServer parseServerData(final HttpResponse dataRes, final BroadcastAdvertisement advertisement) {
        DialServer server = new DialServer(advertisement);

        // If the header is repeated, only its last value is used. Without the header the apps url
        // is left unset.
        final Header appUrl = dataRes.getLastHeader(HEADER_APPLICATION_URL);
        if (appUrl != null) {
            server.setAppsUrl(appUrl.getValue());
        }

        // Without a body the server keeps only the advertisement data and the apps url.
        if (dataRes.getEntity() != null) {
            InputStream serverObjAsStream = null;
            try {
                serverObjAsStream = dataRes.getEntity().getContent();
                BufferedReader reader = new BufferedReader(new InputStreamReader(serverObjAsStream));

                XmlPullParserFactory pullParserFactory;
                pullParserFactory = XmlPullParserFactory.newInstance();
                // With namespaces on, getName() gives the local name. So the tag checks below
                // match even when the description declares a namespace.
                pullParserFactory.setNamespaceAware(true);
                XmlPullParser parser = pullParserFactory.newPullParser();
                parser.setInput(reader);

                // Holds only the innermost open element. It is reset on every end tag, so
                // whitespace text between elements is never stored as a field value.
                String currentTag = null;
                int eventType = parser.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT){
                    switch(eventType){
                        case XmlPullParser.START_TAG:
                            currentTag = parser.getName();
                            break;

                        case XmlPullParser.TEXT:
                            if(currentTag != null){
                                if("friendlyName".equals(currentTag)){
                                    // A repeated element overwrites the value from the earlier
                                    // one.
                                    server.setFriendlyName(parser.getText());
                                } else if("UDN".equals(currentTag)){
                                    server.setUuid(parser.getText());
                                } else if("manufacturer".equals(currentTag)){
                                    server.setManufacturer(parser.getText());
                                } else if("modelName".equals(currentTag)){
                                    server.setModelName(parser.getText());
                                }
                            }
                            break;

                        case XmlPullParser.END_TAG:
                            currentTag = null;
                            break;
                    }
                    eventType = parser.next();
                }
                serverObjAsStream.close();
            } catch (Throwable t) {
                // Any failure, malformed XML included, is only logged. The caller gets the server
                // filled as far as parsing got.
                LogTv.e(TAG, "Server data parsing error", t);
            } finally {
                if (serverObjAsStream != null) {
                    try {
                        serverObjAsStream.close();
                    } catch (IOException e) {
                        LogTv.e(TAG, "Server data stream close error", e);
                    }
                }
            }
        }

        return server;
    }

}
