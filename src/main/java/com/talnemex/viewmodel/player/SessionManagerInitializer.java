package com.talnemex.viewmodel.player;

import com.google.android.gms.cast.framework.SessionManager;
import com.talnemex.utils.CastContextFactory;
import com.talnemex.viewmodel.ViewModelContextDeprecated;

import kotlin.jvm.functions.Function0;

/** Gives the cast player the cast session manager of its screen's activity, when it is first asked for. */
public final class SessionManagerInitializer implements Function0<SessionManager> {
    private final ViewModelContextDeprecated mContext;

    public SessionManagerInitializer(final ViewModelContextDeprecated context) {
        mContext = context;
    }

    @Override
    public SessionManager invoke() {
        return CastContextFactory.getSessionManager(mContext.getActivity());
    }
}
