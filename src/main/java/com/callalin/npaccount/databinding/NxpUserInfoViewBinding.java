/*
 * Declares the typed view references and bindable variables for the user info layout and leaves
 * each setter abstract, so an implementing class decides how values reach the views. The
 * constructor stores views the caller has already located, and each getter only returns the
 * protected field its setter is expected to fill. Every static inflate and bind overload resolves
 * to R.layout.nxp_user_info_view, using DataBindingUtil's default component unless one is passed.
 */
package com.callalin.npaccount.databinding;

import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableInt;
import androidx.databinding.ViewDataBinding;

import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.listener.NXClickListener;

public abstract class NxpUserInfoViewBinding extends ViewDataBinding {

    @NonNull
    public final ImageButton backBtn;
    @NonNull
    public final ImageView btHint;
    @NonNull
    public final ImageButton btnDeleteLoginHistory;
    @NonNull
    public final ConstraintLayout clProgress;
    @NonNull
    public final ImageButton closeBtn;
    @NonNull
    public final View divider1;
    @NonNull
    public final View divider2;
    @NonNull
    public final View divider3;
    @NonNull
    public final View divider4;
    @NonNull
    public final View divider5;
    @NonNull
    public final TextView loginText;
    @NonNull
    public final ImageView loginTypeIcon;
    @NonNull
    public final Switch switchLoginHistoryExposure;
    @NonNull
    public final TextView tvDeleteLoginHistory;
    @NonNull
    public final TextView tvTitle;
    @NonNull
    public final TextView tvUserNPACode;

    /**
     * These fields hold the values the getters return. Until something assigns them they keep Java
     * defaults: null for objects and 0 for mLoginType and mProgressVisibility.
     */
    @Bindable
    protected String mDisplayName;
    /**
     * An ObservableBoolean or ObservableInt held here can change its value without any setter
     * call. The field keeps the wrapper, not a snapshot of its value.
     */
    @Bindable
    protected ObservableBoolean mLoginHistoryExposureState;
    @Bindable
    protected int mLoginType;
    @Bindable
    protected Spanned mNpaCode;
    @Bindable
    protected NXClickListener mOnClickListener;
    @Bindable
    protected ObservableInt mOrientation;
    @Bindable
    protected int mProgressVisibility;
    @Bindable
    protected String mTitle;

    /**
     * _localFieldCount goes straight to ViewDataBinding. The view arguments are stored exactly as
     * given, so their order must match the parameter list.
     */
    protected NxpUserInfoViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
        ImageButton backBtn, ImageView btHint, ImageButton btnDeleteLoginHistory,
        ConstraintLayout clProgress, ImageButton closeBtn, View divider1, View divider2,
        View divider3, View divider4, View divider5, TextView loginText, ImageView loginTypeIcon,
        Switch switchLoginHistoryExposure, TextView tvDeleteLoginHistory, TextView tvTitle,
        TextView tvUserNPACode) {
        super(_bindingComponent, _root, _localFieldCount);
        this.backBtn = backBtn;
        this.btHint = btHint;
        this.btnDeleteLoginHistory = btnDeleteLoginHistory;
        this.clProgress = clProgress;
        this.closeBtn = closeBtn;
        this.divider1 = divider1;
        this.divider2 = divider2;
        this.divider3 = divider3;
        this.divider4 = divider4;
        this.divider5 = divider5;
        this.loginText = loginText;
        this.loginTypeIcon = loginTypeIcon;
        this.switchLoginHistoryExposure = switchLoginHistoryExposure;
        this.tvDeleteLoginHistory = tvDeleteLoginHistory;
        this.tvTitle = tvTitle;
        this.tvUserNPACode = tvUserNPACode;
    }

    /**
     * getDisplayName returns mDisplayName, so it reflects a new value only if the implementing
     * setter assigns that field. The same holds for every setter and getter pair below.
     */
    public abstract void setDisplayName(@Nullable String displayName);

    @Nullable
    public String getDisplayName() {
        return mDisplayName;
    }

    public abstract void setLoginHistoryExposureState(
            @Nullable ObservableBoolean loginHistoryExposureState);

    @Nullable
    public ObservableBoolean getLoginHistoryExposureState() {
        return mLoginHistoryExposureState;
    }

    public abstract void setLoginType(int loginType);

    public int getLoginType() {
        return mLoginType;
    }

    public abstract void setNpaCode(@Nullable Spanned npaCode);

    @Nullable
    public Spanned getNpaCode() {
        return mNpaCode;
    }

    public abstract void setOnClickListener(@Nullable NXClickListener onClickListener);

    @Nullable
    public NXClickListener getOnClickListener() {
        return mOnClickListener;
    }

    public abstract void setOrientation(@Nullable ObservableInt orientation);

    @Nullable
    public ObservableInt getOrientation() {
        return mOrientation;
    }

    public abstract void setProgressVisibility(int progressVisibility);

    public int getProgressVisibility() {
        return mProgressVisibility;
    }

    public abstract void setTitle(@Nullable String title);

    @Nullable
    public String getTitle() {
        return mTitle;
    }

    @NonNull
    public static NxpUserInfoViewBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        // Fills in the default DataBindingComponent and delegates to the four-argument overload.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static NxpUserInfoViewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static NxpUserInfoViewBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        // Inflates with a null parent and attachToRoot false, so no parent layout params are
        // applied and the caller must add the root view itself.
        return ViewDataBinding.<NxpUserInfoViewBinding>inflateInternal(inflater, R.layout.nxp_user_info_view, null, false, component);
    }

    @Deprecated
    @NonNull
    public static NxpUserInfoViewBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<NxpUserInfoViewBinding>inflateInternal(inflater, R.layout.nxp_user_info_view, root, attachToRoot, component);
    }

    /**
     * Uses the default component. The cast in the overload below relies on the view having been
     * inflated from nxp_user_info_view.
     */
    public static NxpUserInfoViewBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static NxpUserInfoViewBinding bind(@NonNull View view, @Nullable Object component) {
        return (NxpUserInfoViewBinding)bind(component, view, R.layout.nxp_user_info_view);
    }
}
