/*
 * Lazily created singleton holding the application Context, which file tasks read through
 * getContext.
 */
package com.callalin.nexonanalyticssdk.core;

import android.content.Context;

public class NxContextManager {
    private Context mContext;

    public static NxContextManager getInstance() {
        return Singleton.INSTANCE;
    }

    // holder 가 초기화되기 전에는 INSTANCE 를 생성하지 않는다.
    private static class Singleton {
        private static final NxContextManager INSTANCE = new NxContextManager();
    }

    public Context getContext() {
        return mContext;
    }

    public void setContext(Context context) {
        // Stores the application context rather than the one passed, so no Activity is retained.
        this.mContext = context.getApplicationContext();
    }
}
