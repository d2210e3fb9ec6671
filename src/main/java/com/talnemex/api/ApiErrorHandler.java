/*
 * Turns Retrofit failures into HttpError values and, for some server error codes, shows a message
 * in the last started activity. handleError splits failures by kind. HTTP errors have their body
 * parsed and are wrapped with status and error codes. Network failures with no response and no
 * interrupt-type cause mark the app offline and are wrapped with status -1. Anything else is
 * returned unchanged. UI work is posted to the activity's UI thread. There notifyError tries the
 * geo, obsolete-client and invalid-parameter handlers in that order and stops at the first one
 * that shows something.
 */
package com.talnemex.api;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.UiThread;

import com.talnemex.api.util.BaseServerResponse;
import com.talnemex.app.Page;
import com.talnemex.data.meta.ApiError;
import com.talnemex.lib.R;
import com.talnemex.pagemanager.PageManager;
import com.talnemex.utils.ConfigManager;
import com.talnemex.utils.LogTv;
import com.talnemex.utils.Messenger;
import com.talnemex.utils.OfflineModeManager;
import com.talnemex.utils.lifecycle.LastStartedActivityLink;

import java.io.InterruptedIOException;

import retrofit.ErrorHandler;
import retrofit.RetrofitError;

/** Centralized error handler of all server-api errors. */
public class ApiErrorHandler implements ErrorHandler {

    /**
     * Error codes compared with ApiError.getCode() of the first error in a response body.
     */
    private static final String OBSOLETE_CLIENT = "obsolete_client";
    private static final String OUTDATED_API = "outdated_api";
    private static final String RESTRICTED_BY_GEO = "restricted_by_geo";
    private static final String RESTRICTED_BY_IP = "restricted_by_ip";
    private static final String UNAVAILABLE_IN_COUNTRY = "service_unavailable_in_country";
    private static final String INVALID_API_PARAMETER = "invalid_api_parameter";

    /**
     * An HttpError is judged by its wrapped RetrofitError, so the status -1 wrapper made by
     * handleError still counts as offline. Any other throwable, and null, gives false.
     */
    public static boolean isOfflineError(Throwable e) {
        if (e instanceof RetrofitError) {
            RetrofitError retrofitError = (RetrofitError) e;
            return isCauseOffline(retrofitError, getStatusCode(retrofitError));
        } else if (e instanceof HttpError) {
            HttpError httpError = (HttpError) e;
            return isOfflineError(httpError.getSource());
        } else {
            return false;
        }
    }

    public static boolean isInvalidApiParameterError(Throwable e) {
        return e instanceof HttpError
                && ((HttpError) e).getStatus() == 400
                && ((HttpError) e).hasError(INVALID_API_PARAMETER);
    }

    /**
     * -1 stands for no HTTP response at all, which isCauseOffline requires.
     */
    private static int getStatusCode(RetrofitError e) {
        return e.getResponse() == null ? -1 : e.getResponse().getStatus();
    }

    @Override
    public Throwable handleError(final RetrofitError cause) {
        int status = getStatusCode(cause);
        LogTv.d(this, "handleError status = ", status, " kind ", cause.getKind(), " cause ", cause.getCause());
        if (cause.getKind() == RetrofitError.Kind.HTTP) {
            return handleHttpError(cause, status);
        } else if (isCauseOffline(cause, status)) {
            OfflineModeManager.onOfflineDetected();
            return new HttpError(cause, -1);
        }
        return cause;
    }

    /**
     * InterruptedIOException covers socket timeouts, so a timeout is not treated as offline, while
     * a NETWORK error with a null cause is.
     */
    private static boolean isCauseOffline(RetrofitError cause, int status) {
        return status == -1
                && cause.getKind() == RetrofitError.Kind.NETWORK
                && (cause.getCause() == null || !(cause.getCause() instanceof InterruptedIOException));
    }

    private Throwable handleHttpError(final RetrofitError cause, int status) {
        final BaseServerResponse response = (BaseServerResponse) cause.getBodyAs(BaseServerResponse.class);
        LogTv.d(this, "handle error:", response == null ? "empty response " : response.getErrorsSet(), ". code:", status);
        // 401 and 404 are never shown to the user; they, and bodies without errors, only get the
        // HttpError returned below.
        if (status != 401 && status != 404 && response != null && response.hasErrors()) {
            final Activity activity = LastStartedActivityLink.getActivity();
            if (activity != null && !activity.isFinishing()) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again because the activity may start finishing between posting
                        // the runnable and running it.
                        if (!activity.isFinishing())
                            notifyError(response, cause, activity);
                    }
                });
            }
        }
        // The error set comes from the parsed body, or is null when no body could be read;
        // HttpError.hasError tolerates null.
        return new HttpError(cause, status, response == null ? null : response.getErrorsSet());
    }

    @UiThread
    private void notifyError(BaseServerResponse response, RetrofitError error, Activity activity) {
        // Only the first error is acted on; this relies on hasErrors() having been true in
        // handleHttpError.
        ApiError apiError = response.getErrors().get(0);
        if (showGeoRestrictionMessage(activity, error, apiError) ||
                showObsoleteClientMessage(activity, apiError) ||
                showInvalidApiParameterMessage(activity, error, apiError)) {
            return;
        }
        // When no handler matched, the title is only logged together with the response reason, and
        // nothing is shown.
        String title = apiError.getTitle();
        if(error != null && error.getResponse() != null && error.getResponse().getReason() != null)
            LogTv.d(this, error.getResponse().getReason() + " " + title);
    }

    private boolean showInvalidApiParameterMessage(Activity activity, RetrofitError error, ApiError apiError) {
        // Requires both status 400 and the invalid-parameter code; either alone falls through.
        if (error.getResponse().getStatus() == 400 && INVALID_API_PARAMETER.equals(apiError.getCode())) {
            Messenger.getInstance().alert(activity, 0)
                    .setTitle(R.string.error)
                    .setMessage(R.string.invalid_api_parameter_message)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
            return true;
        }
        return false;
    }

    private boolean showGeoRestrictionMessage(Activity activity, RetrofitError error, ApiError apiError) {
        int status = getStatusCode(error);
        String errorCode = apiError.getCode();
        // Needs status 403 plus one of the three geo or country codes; a 403 with another code
        // moves on to the next check.
        if (status == 403 && (UNAVAILABLE_IN_COUNTRY.equals(errorCode) || RESTRICTED_BY_GEO.equals(errorCode) || RESTRICTED_BY_IP.equals(errorCode))) {
            PageManager.getInstance().showPage(activity, Page.GEO_RESTRICT);
            return true;
        }
        return false;
    }

    private boolean showObsoleteClientMessage(final Activity activity, final ApiError apiError) {
        final String code = apiError.getCode();
        // Matches on the code alone, for any status. The dialog can't be cancelled, and its button
        // opens the market link from the config with ACTION_VIEW, then dismisses.
        if (OBSOLETE_CLIENT.equals(code) || OUTDATED_API.equals(code)) {
            Messenger.getInstance().alert(activity, 100)
                    .setTitle(R.string.obsolete_client_title)
                    .setMessage(R.string.obsolete_client_message)
                    .setCancelable(false)
                    .setPositiveButton(R.string.google_play, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String link = ConfigManager.getInstance().getConfig().getTalnemexRussiaMarketLink();
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(link));
                            activity.startActivity(i);
                            dialog.dismiss();
                        }
                    })
                    .show();
            return true;
        }
        return false;
    }
}
