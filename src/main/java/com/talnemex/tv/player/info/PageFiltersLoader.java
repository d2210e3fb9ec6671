/*
 * Adapts an HTTP download into an RxJava 1 Observable source of PageFilters for PlayerInfo. Each
 * subscription downloads playerInfo.mPlayerFiltersUrl with HttpTaskDownloadCompression, calling
 * task.run() on the subscribing thread. On HTTP 200 the body is parsed as JSON with Gson, and one
 * PageFilters is emitted before completion. Any other status code, or anything thrown, becomes
 * onError, which PlayerInfo's retry chain consumes.
 */
package com.talnemex.tv.player.info;

import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.talnemex.utils.LogTv;
import com.talnemex.utils.http.OnDataLoadReadyListener;
import com.talnemex.utils.http.tasks.HttpTaskDownloadCompression;
import com.talnemex.utils.json.BundleDeserializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;

import rx.Observable;
import rx.Subscriber;

final class PageFiltersLoader implements Observable.OnSubscribe<PageFilters> {
    /**
     * The URL is read from this shared instance at each subscription, so every retry uses whatever
     * URL is current at that moment.
     */
    final PlayerInfo playerInfo;

    PageFiltersLoader(PlayerInfo playerInfo) {
        this.playerInfo = playerInfo;
    }

    @Override
    public void call(final Subscriber<? super PageFilters> subscriber) {
        LogTv.d(playerInfo, "schedule info load. url - ", playerInfo.mPlayerFiltersUrl);
        try {
            HttpTaskDownloadCompression task = new HttpTaskDownloadCompression(playerInfo.mPlayerFiltersUrl, null);
            task.setOnReadyListener(new OnDataLoadReadyListener() {
                @Override
                public void onDownloadComplete(int code, HttpResponse httpResponse, InputStream inputStream, Bundle bundle) {
                    LogTv.d(playerInfo, "on download complete. code: ", code);
                    if (code == 200) {
                        // readFilters returns null when parsing fails, so onNext can emit null;
                        // PlayerInfo maps null to PageFilters.DEFAULT.
                        final PageFilters pageFilters = readFilters(inputStream);
                        subscriber.onNext(pageFilters);
                        subscriber.onCompleted();
                    } else {
                        // A non-200 code becomes an error rather than an empty result, so the
                        // retry logic upstream tries the download again.
                        subscriber.onError(new IOException());
                    }
                }
            });
            task.run();
        } catch (Throwable t) {
            subscriber.onError(t);
        }
    }

    final PageFilters readFilters(InputStream inputStream) {
        PageFilters pageFilters = null;
        try {
            // Without an explicit charset, the reader decodes with the platform default charset.
            InputStreamReader reader = new InputStreamReader(inputStream);
            Gson gson = initGsonParser();
            pageFilters = gson.fromJson(reader, PageFilters.class);
        } catch (Exception e) {
            LogTv.e(this, e);
        }
        return pageFilters;
    }

    private Gson initGsonParser() {
        final GsonBuilder gb = new GsonBuilder();
        // Bundle-typed values in the JSON are built by BundleDeserializer instead of Gson's
        // reflective default.
        gb.registerTypeAdapter(Bundle.class, new BundleDeserializer());
        return gb.create();
    }
}
