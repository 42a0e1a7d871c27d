package com.callalin.core.android;

import android.content.Context;

import androidx.annotation.Nullable;

/**
 * 안드로이드 애플리케이션Context 인터페이스
 * - getApplicationContext 지정 메소드.
 * - getBaseContext 지정 메소드.
 */
public interface NXPContextInterface {

    /**
     * The method returns the context of the single, global Application object of the current process.
     *
     * @return the application context
     * @see android.content.Context#getApplicationContext()
     * @see android.app.Application
     */
    @Nullable
    Context getApplicationContext();

    /**
     * ContextWrapper Base Context.
     * 호출시 마다 nullable 가능성을 체크하라.
     *
     * @return Base Context 또는 null.
     */
    @Nullable
    Context getBaseContext();
}
