/*
 * Declares the view holder for the login-history list layout. It exposes the RecyclerView and one
 * bindable orientation variable whose setter a concrete subclass implements. The static inflate
 * and bind overloads resolve to R.layout.nxp_login_history_list_view, with the non-deprecated ones
 * supplying DataBindingUtil.getDefaultComponent().
 */
package com.callalin.npaccount.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ObservableInt;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.callalin.npaccount.R;

public abstract class NxpLoginHistoryListViewBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView rvLoginHistory;

  /**
   * Held as an observable so the list can be resized when the value changes, without
   * setOrientation being called again.
   */
  @Bindable
  protected ObservableInt mOrientation;

  /**
   * _localFieldCount is the number of observable variables registered; the list implementation
   * passes 1, for orientation.
   */
  protected NxpLoginHistoryListViewBinding(Object _bindingComponent, View _root,
      int _localFieldCount, RecyclerView rvLoginHistory) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rvLoginHistory = rvLoginHistory;
  }

  /**
   * Abstract so the implementation can register the observable and schedule a rebind;
   * getOrientation only returns the stored field.
   */
  public abstract void setOrientation(@Nullable ObservableInt orientation);

  @Nullable
  public ObservableInt getOrientation() {
    return mOrientation;
  }

  /**
   * Inflates the list layout into root, attaching it only when attachToRoot is true.
   */
  @NonNull
  public static NxpLoginHistoryListViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates with no parent, leaving the caller to attach the returned root view.
   */
  @NonNull
  public static NxpLoginHistoryListViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static NxpLoginHistoryListViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return (NxpLoginHistoryListViewBinding)ViewDataBinding.inflateInternal(inflater, R.layout.nxp_login_history_list_view, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static NxpLoginHistoryListViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return (NxpLoginHistoryListViewBinding)ViewDataBinding.inflateInternal(inflater, R.layout.nxp_login_history_list_view, null, false, component);
  }

  /**
   * Expects a view already inflated from nxp_login_history_list_view and casts the result to this
   * type.
   */
  public static NxpLoginHistoryListViewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static NxpLoginHistoryListViewBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (NxpLoginHistoryListViewBinding)bind(component, view, R.layout.nxp_login_history_list_view);
  }
}
