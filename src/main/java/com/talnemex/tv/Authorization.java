/*
 * Recovers from a failed download by reauthorizing and then rerunning the download. TryToAuthorize
 * parses a "basic" element from the failed response body to get the authorization URL, stores it,
 * and calls Reauthorize. Reauthorize downloads that URL on a single-thread executor, and on
 * completion reads the auth cookie, saves it and wakes any waiting threads. The object's monitor
 * guards m_authProcess, which is non-null while an authorization runs, and callers wait on that
 * monitor before rerunning their download. The URL and the cookie are loaded from preferences when
 * the object is created.
 */
package com.talnemex.tv;

import android.text.TextUtils;
import android.util.Xml;

import com.talnemex.app.Application;
import com.talnemex.utils.Download;
import com.talnemex.utils.LogTv;
import com.talnemex.utils.PreferenceUtil;
import com.talnemex.utils.SAXParser;
import com.talnemex.utils.Util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.util.HashMap;
import java.util.TreeMap;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

////////////////////////////////////////////////////////////////////////////////

public class Authorization {
    private final static  String TAG = "Authorization";

    /**
     * Preference key under which the authorization URL is stored and loaded.
     */
    public  static  final   String  AUTH_URL = "AUTH_URL";

    /**
     * Returns the cookie from the last completed authorization, or the one loaded from
     * preferences.
     */
    public  final   String      GetCookies()    {return  mOldAuthCookie;}

    /**
     * The instance is the one held by the Application singleton.
     */
    public  static  Authorization   Get()   {return  Application.getInstance().GetAuthorization();}

    public  void    TryToAuthorize(final Download aDownload,
                                   final HttpResponse aResponse)   throws  Exception {
        if (aDownload   ==  null || aResponse   ==  null)   throw  new  Exception("TryToAuthorize: invalid args");

        boolean doAuth  =   true;

        {
            // A request sent with a cookie other than the stored one only needs a retry
            final TreeMap<String, String> headers   =   aDownload.HttpHeaderParamsWeak();
            // With no headers, or no Cookie header, the request counts as needing authorization.
            if  (headers    !=  null)   {
                final   String  cookies =   headers.get("Cookie");
                // For example, if the stored cookie is A and the request sent B, the download is
                // rerun without reauthorizing; if it sent A, authorization proceeds.
                if  (cookies    !=  null)
                    if  (!cookies.equals(mOldAuthCookie))    doAuth  =   false;
            }
        }

        if  (doAuth)    synchronized    (this)  {
            // The body is parsed for a new URL only when no authorization is running; otherwise
            // this call joins the running one.
            if (!IsAuthorizationInProgress())   {
                if  (aResponse.getEntity()  !=  null)
                    UpdateAuthorizationUrl(aResponse.getEntity().getContent(), aDownload.GetURL());
            }

            // Throws when no URL was found in the body and none was loaded from preferences.
            if  (TextUtils.isEmpty(mOldAuthorizationUrl))  throw  new  Exception("TryToAuthorize: bad authorization url");
            if (!IsAuthorizationInProgress())   Reauthorize();
        }

        if  (doAuth)    synchronized    (this)  {
            // This blocks while an authorization is running. An interrupt is printed and swallowed,
            // and the download still reruns.
            try {while (IsAuthorizationInProgress())    wait();
            } catch (Throwable aE) {
                aE.printStackTrace();
            }
        }

        // The download reruns on the caller's thread, including when doAuth was false.
        aDownload.run();
    }

    ////////////////////////////////////////////////////////////////////////////////

    public  synchronized    boolean IsAuthorizationInProgress() {
        // Set by Reauthorize and cleared in the authorization download's completion callback.
        return  m_authProcess   !=  null;
    }

    ////////////////////////////////////////////////////////////////////////////////

    public  void    Reauthorize()   throws Exception    {
        synchronized (this) {
            // Callers must check IsAuthorizationInProgress first, because a second start throws.
            if  (IsAuthorizationInProgress())   throw  new  Exception("Authorization is already started");
            // The download runs on m_executor's single worker thread, not on the calling thread.
            m_authProcess = m_executor.submit(new Download(mOldAuthorizationUrl, 0, 1)  {
                @Override
                protected   int OnDownloadComplete(URI aRequstDescription, int aStatusCode,
                                                   HttpResponse aActualResponse, InputStream aInputStream)    throws  IOException   {
                    // The base handling runs before the cookie is read.
                    super.OnDownloadComplete(aRequstDescription, aStatusCode, aActualResponse, aInputStream);

                    // The cookie is looked up by the host of the authorization URL.
                    mOldAuthCookie = PreferenceUtil.getCookieString(aRequstDescription.getHost(), "AUTH_COOKIES");

                    PreferenceUtil.setString("AUTH_COOKIE", mOldAuthCookie);
                    LogTv.d("Authorization", "set auth cookie");
                    // Clearing m_authProcess and calling notifyAll under the same lock lets
                    // threads in TryToAuthorize's wait loop wake and find no authorization in
                    // progress.
                    synchronized (Authorization.this) {
                        m_authProcess = null;
                        try {
                            Authorization.this.notifyAll();
                        } catch (Throwable aE) {
                            aE.printStackTrace();
                        }
                        return  aStatusCode;
                    }
                }
            });
        }
    }

    ////////////////////////////////////////////////////////////////////////////////

    private synchronized    void    UpdateAuthorizationUrl(final    InputStream aInputStream, final String aBaseURL)    throws Exception {
        // A null body fails here, and TryToAuthorize calls this only when the entity exists.
        if (aInputStream    ==  null)   throw  new  Exception("stream == null!");

        // Parsing runs on the calling thread and may replace mOldAuthorizationUrl. Parse errors
        // are only printed, so the previous URL is then saved again.
        new Parser(aInputStream, aBaseURL).run();

        PreferenceUtil.setString("AUTH_URL", mOldAuthorizationUrl);
    }

    ////////////////////////////////////////////////////////////////////////////////

    private final   ThreadPoolExecutor  m_executor          =   new ThreadPoolExecutor(1, 1, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    /**
     * Non-null while an authorization download is queued or running, and read and written under
     * this object's lock.
     */
    private         Future<?>           m_authProcess       =   null;
    /**
     * Current authorization URL, loaded from preferences and replaced by Parser.
     */
    protected       String              mOldAuthorizationUrl  =   PreferenceUtil.getString(AUTH_URL);
    /**
     * Cookie sent with authorized requests, replaced after each completed authorization.
     */
    protected       String              mOldAuthCookie = PreferenceUtil.getString("AUTH_COOKIE");

    ////////////////////////////////////////////////////////////////////////////////

    private final   class   Parser  extends SAXParser implements Runnable {
        private final   InputStream m_stream;
        private final   String      m_baseUrl;

        public  Parser(final  InputStream aInputStream, final String aBaseURL) {
            m_stream    =   aInputStream;
            m_baseUrl   =   aBaseURL;

            // Only the "basic" element is handled, and its text becomes the new authorization URL.
            m_xmlElements   =   new HashMap<String, XMLStartHandler>(1);
            m_xmlElements.put("basic", new XMLHandler() {
                @Override
                public  XMLEndHandler   startElement(Attributes attributes) {
                    return this;
                }

                @Override
                public  void    endElement(String text) throws SAXException {
                    try {
                        // The element text is passed with the failed download's URL to
                        // Util.ConvertUrl. Any exception is printed and the previous URL is kept.
                        mOldAuthorizationUrl = Util.ConvertUrl(new URL(m_baseUrl), text);
                    } catch (Exception aE) {
                        aE.printStackTrace();
                    }
                }
            });
        }

        @Override
        public  void    run() {
            try {
                // The stream is parsed as UTF-8 XML, with this object receiving the SAX events.
                Xml.parse(m_stream, Xml.Encoding.UTF_8, this);
            } catch (Throwable aE) {
                aE.printStackTrace();
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////////
}
