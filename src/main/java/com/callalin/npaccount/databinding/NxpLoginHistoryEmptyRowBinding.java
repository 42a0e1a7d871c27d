/*
 * Abstract binding for the empty login-history row, exposing its single tvNoData TextView and
 * declaring no bindable variables. Every inflate overload ends in inflateInternal with the
 * nxp_login_history_empty_row layout, and the overloads without a component pass DataBindingUtil's
 * default component; bind instead wraps a view already inflated from that layout.
 */
package com.callalin.npaccount.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.callalin.npaccount.R;

public abstract class NxpLoginHistoryEmptyRowBinding extends ViewDataBinding {
  @NonNull
  public final TextView tvNoData;

  /**
   * The concrete subclass passes the view it resolved from the layout and the number of
   * observables it tracks.
   */
  protected NxpLoginHistoryEmptyRowBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView tvNoData) {
    super(_bindingComponent, _root, _localFieldCount);
    this.tvNoData = tvNoData;
  }

  @NonNull
  public static NxpLoginHistoryEmptyRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates to the component overload with the default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static NxpLoginHistoryEmptyRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Whether the new view is attached to root follows attachToRoot; root may be null.
    return ViewDataBinding.<NxpLoginHistoryEmptyRowBinding>inflateInternal(inflater, R.layout.nxp_login_history_empty_row, root, attachToRoot, component);
  }

  @NonNull
  public static NxpLoginHistoryEmptyRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static NxpLoginHistoryEmptyRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Uses a null parent and false, so the returned view is detached and has no parent layout
    // params applied.
    return ViewDataBinding.<NxpLoginHistoryEmptyRowBinding>inflateInternal(inflater, R.layout.nxp_login_history_empty_row, null, false, component);
  }

  public static NxpLoginHistoryEmptyRowBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static NxpLoginHistoryEmptyRowBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view was inflated from this layout; the binding returned is the one the
    // library maps to this layout id.
    return (NxpLoginHistoryEmptyRowBinding)bind(component, view, R.layout.nxp_login_history_empty_row);
  }
}
