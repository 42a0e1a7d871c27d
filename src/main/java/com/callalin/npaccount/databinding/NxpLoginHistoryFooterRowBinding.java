/*
 * Abstract binding for the login-history footer row, holding its ConstraintLayout and two
 * TextViews plus four bindable values: an email-shown flag, a no-data flag, a click listener and
 * an orientation. The inflate and bind overloads resolve through inflateInternal or bind with the
 * nxp_login_history_footer_row layout, using DataBindingUtil's default component when none is
 * given. Setters are abstract, so the concrete binding stores each value in the protected field,
 * marks it dirty and schedules a rebind, while the getters here just return those fields.
 */
package com.callalin.npaccount.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ViewDataBinding;

import com.callalin.npaccount.R;

public abstract class NxpLoginHistoryFooterRowBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout clFooter;

  @NonNull
  public final TextView tvBottomDescription;

  @NonNull
  public final TextView tvShowAccountEmailInfo;

  /**
   * These protected fields are read directly by the concrete binding's executeBindings and click
   * callback, so setting them without the abstract setters would not mark anything dirty.
   */
  @Bindable
  protected ObservableBoolean mIsEmailShown;

  /**
   * A plain boolean, so it cannot be observed; getIsNoData returns false until setIsNoData is
   * called.
   */
  @Bindable
  protected boolean mIsNoData;

  @Bindable
  protected View.OnClickListener mOnClickShowAccountEmailInfo;

  @Bindable
  protected androidx.databinding.ObservableInt mOrientation;

  /**
   * The views arrive already resolved from the inflated layout; this constructor only stores them.
   */
  protected NxpLoginHistoryFooterRowBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ConstraintLayout clFooter, TextView tvBottomDescription,
      TextView tvShowAccountEmailInfo) {
    super(_bindingComponent, _root, _localFieldCount);
    this.clFooter = clFooter;
    this.tvBottomDescription = tvBottomDescription;
    this.tvShowAccountEmailInfo = tvShowAccountEmailInfo;
  }

  @NonNull
  public static NxpLoginHistoryFooterRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static NxpLoginHistoryFooterRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Whether the new view is attached to root follows attachToRoot; root may be null.
    return ViewDataBinding.<NxpLoginHistoryFooterRowBinding>inflateInternal(inflater, R.layout.nxp_login_history_footer_row, root, attachToRoot, component);
  }

  @NonNull
  public static NxpLoginHistoryFooterRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static NxpLoginHistoryFooterRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Uses a null parent and false, so the returned view is detached.
    return ViewDataBinding.<NxpLoginHistoryFooterRowBinding>inflateInternal(inflater, R.layout.nxp_login_history_footer_row, null, false, component);
  }

  public static NxpLoginHistoryFooterRowBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static NxpLoginHistoryFooterRowBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view came from this layout.
    return (NxpLoginHistoryFooterRowBinding)bind(component, view, R.layout.nxp_login_history_footer_row);
  }

  /**
   * Implementations also register the observable so its later changes trigger a rebind.
   */
  public abstract void setIsEmailShown(@Nullable ObservableBoolean isEmailShown);

  @Nullable
  public ObservableBoolean getIsEmailShown() {
    return mIsEmailShown;
  }

  public abstract void setIsNoData(boolean isNoData);

  public boolean getIsNoData() {
    return mIsNoData;
  }

  /**
   * The listener is read when the link is clicked, so replacing it takes effect on the next click.
   */
  public abstract void setOnClickShowAccountEmailInfo(@Nullable
      View.OnClickListener onClickShowAccountEmailInfo);

  @Nullable
  public View.OnClickListener getOnClickShowAccountEmailInfo() {
    return mOnClickShowAccountEmailInfo;
  }

  public abstract void setOrientation(@Nullable androidx.databinding.ObservableInt orientation);

  @Nullable
  public androidx.databinding.ObservableInt getOrientation() {
    return mOrientation;
  }
}
