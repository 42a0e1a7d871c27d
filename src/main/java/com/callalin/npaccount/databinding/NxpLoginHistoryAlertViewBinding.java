/*
 * Declares the view handle for the nxp_login_history_alert_view layout, exposing the guide text, a
 * separating line and a description text, plus one bindable variable holding an
 * NXPLoginHistoryAlertType. The getter returns the stored type, and the setter is abstract, left
 * to a subclass that schedules the rebind. Inflate and bind overloads without a component supply
 * DataBindingUtil's default component and end in the deprecated overloads that use
 * R.layout.nxp_login_history_alert_view.
 */
package com.callalin.npaccount.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.callalin.npaccount.R;

import kr.co.callalin.toy.android.ui.auth.history.NXPLoginHistoryAlertType;

public abstract class NxpLoginHistoryAlertViewBinding extends ViewDataBinding {
  @NonNull
  public final TextView guide;

  @NonNull
  public final View line;

  @NonNull
  public final TextView tvDesc;

  /**
   * Protected so the implementing subclass can assign it in its setter before requesting a rebind.
   */
  @Bindable
  protected NXPLoginHistoryAlertType mLoginHistoryAlertType;

  protected NxpLoginHistoryAlertViewBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView guide, View line, TextView tvDesc) {
    super(_bindingComponent, _root, _localFieldCount);
    this.guide = guide;
    this.line = line;
    this.tvDesc = tvDesc;
  }

  public abstract void setLoginHistoryAlertType(
      @Nullable NXPLoginHistoryAlertType LoginHistoryAlertType);

  @Nullable
  public NXPLoginHistoryAlertType getLoginHistoryAlertType() {
    return mLoginHistoryAlertType;
  }

  @NonNull
  public static NxpLoginHistoryAlertViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static NxpLoginHistoryAlertViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  public static NxpLoginHistoryAlertViewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static NxpLoginHistoryAlertViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates this layout id and returns the binding built for it; attachToRoot
    // decides whether the new tree is added to root.
    return ViewDataBinding.<NxpLoginHistoryAlertViewBinding>inflateInternal(inflater, R.layout.nxp_login_history_alert_view, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static NxpLoginHistoryAlertViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<NxpLoginHistoryAlertViewBinding>inflateInternal(inflater, R.layout.nxp_login_history_alert_view, null, false, component);
  }

  @Deprecated
  public static NxpLoginHistoryAlertViewBinding bind(@NonNull View view,
      @Nullable Object component) {
    // Wraps an already inflated view tree of this layout instead of creating one.
    return (NxpLoginHistoryAlertViewBinding)bind(component, view, R.layout.nxp_login_history_alert_view);
  }
}
