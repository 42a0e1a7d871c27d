/*
 * Declares the base binding for the login history dialog layout. It holds typed references to
 * eight of that layout's views and four bindable variables, and leaves each setter abstract so a
 * subclass decides how a variable change reaches the views. The static inflate and bind methods
 * all end in ViewDataBinding.inflateInternal or ViewDataBinding.bind with
 * R.layout.nxp_login_history_view, so callers receive whichever subclass the binding component
 * maps that layout to. The getters only read back fields that the subclass setters write.
 */
package com.callalin.npaccount.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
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
import kr.co.callalin.toy.android.ui.auth.history.NXPLoginHistoryAlertType;

public abstract class NxpLoginHistoryViewBinding extends ViewDataBinding {
  @NonNull
  public final Button btBack;

  @NonNull
  public final Button btCancel;

  @NonNull
  public final Button btConfirm;

  @NonNull
  public final FrameLayout flHistory;

  @NonNull
  public final FrameLayout flProgress;

  @NonNull
  public final LinearLayout llButton;

  @NonNull
  public final ConstraintLayout llDialog;

  @NonNull
  public final TextView tvTitle;

  /**
   * This is a holder object rather than a plain boolean, so the subclass can react both to a new
   * holder and to later set() calls on the same holder.
   */
  @Bindable
  protected ObservableBoolean mIsEmailInfoShown;

  @Bindable
  protected NXPLoginHistoryAlertType mLoginHistoryAlertType;

  /**
   * In the implementing class a value of 1 selects the portrait dimensions; any other value, or a
   * null holder, selects landscape.
   */
  @Bindable
  protected ObservableInt mOrientation;

  @Bindable
  protected NXClickListener mOnClickListener;

  /**
   * Receives views that the subclass has already located. _localFieldCount is the number of
   * observable variables the subclass watches, which is 2 in the Impl, and is passed unchanged to
   * ViewDataBinding.
   */
  protected NxpLoginHistoryViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btBack, Button btCancel, Button btConfirm, FrameLayout flHistory,
      FrameLayout flProgress, LinearLayout llButton, ConstraintLayout llDialog, TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btBack = btBack;
    this.btCancel = btCancel;
    this.btConfirm = btConfirm;
    this.flHistory = flHistory;
    this.flProgress = flProgress;
    this.llButton = llButton;
    this.llDialog = llDialog;
    this.tvTitle = tvTitle;
  }

  /**
   * Abstract so the implementation can register the holder for change tracking and schedule a
   * rebind; the getter below only returns the stored field.
   */
  public abstract void setIsEmailInfoShown(@Nullable ObservableBoolean isEmailInfoShown);

  @Nullable
  public ObservableBoolean getIsEmailInfoShown() {
    return mIsEmailInfoShown;
  }

  public abstract void setLoginHistoryAlertType(
      @Nullable NXPLoginHistoryAlertType loginHistoryAlertType);

  @Nullable
  public NXPLoginHistoryAlertType getLoginHistoryAlertType() {
    return mLoginHistoryAlertType;
  }

  public abstract void setOrientation(@Nullable ObservableInt orientation);

  @Nullable
  public ObservableInt getOrientation() {
    return mOrientation;
  }

  public abstract void setOnClickListener(@Nullable NXClickListener onClickListener);

  @Nullable
  public NXClickListener getOnClickListener() {
    return mOnClickListener;
  }

  /**
   * Uses the default component set on DataBindingUtil and inflates with no parent, so no parent
   * layout params are applied to the root.
   */
  @NonNull
  public static NxpLoginHistoryViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static NxpLoginHistoryViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static NxpLoginHistoryViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<NxpLoginHistoryViewBinding>inflateInternal(inflater, R.layout.nxp_login_history_view, null, false, component);
  }

  @NonNull
  @Deprecated
  public static NxpLoginHistoryViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<NxpLoginHistoryViewBinding>inflateInternal(inflater, R.layout.nxp_login_history_view, root, attachToRoot, component);
  }

  /**
   * Attaches to a view that is already inflated instead of inflating a new one; the cast expects
   * that view to come from the login history layout.
   */
  public static NxpLoginHistoryViewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static NxpLoginHistoryViewBinding bind(@NonNull View view, @Nullable Object component) {
    return (NxpLoginHistoryViewBinding) ViewDataBinding.bind(component, view, R.layout.nxp_login_history_view);
  }
}
