/*
 * Declares the view holder for the login-history header row layout. It holds references to the
 * header container, the divider line and the three column labels, plus three bindable variables:
 * email visibility, a no-data flag and orientation. A concrete subclass supplies their setters.
 * The inflate overloads end in ViewDataBinding.inflateInternal and the bind overloads end in bind,
 * both with R.layout.nxp_login_history_header_row. The non-deprecated overloads simply pass
 * DataBindingUtil.getDefaultComponent().
 */
package com.callalin.npaccount.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableInt;
import androidx.databinding.ViewDataBinding;

import com.callalin.npaccount.R;

public abstract class NxpLoginHistoryHeaderRowBinding extends ViewDataBinding {
  @NonNull
  public final View headerLine;

  @NonNull
  public final LinearLayout llDataInfo;

  @NonNull
  public final LinearLayout llHeader;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvEmail;

  @NonNull
  public final TextView tvHeader;

  @NonNull
  public final TextView tvType;

  /**
   * Held as an ObservableBoolean rather than a plain boolean, so the implementation can react to
   * later set() calls without setIsEmailShown being called again.
   */
  @Bindable
  protected ObservableBoolean mIsEmailShown;

  /**
   * Plain boolean: a new value is only seen when setIsNoData is called again, unlike the two
   * observable variables.
   */
  @Bindable
  protected boolean mIsNoData;

  @Bindable
  protected ObservableInt mOrientation;

  /**
   * Stores child views the subclass has already pulled out of the inflated layout;
   * _localFieldCount is how many observable variables the subclass registers (2 in the header row
   * implementation).
   */
  protected NxpLoginHistoryHeaderRowBinding(Object _bindingComponent, View _root,
      int _localFieldCount, View headerLine, LinearLayout llDataInfo, LinearLayout llHeader,
      TextView tvDate, TextView tvEmail, TextView tvHeader, TextView tvType) {
    super(_bindingComponent, _root, _localFieldCount);
    this.headerLine = headerLine;
    this.llDataInfo = llDataInfo;
    this.llHeader = llHeader;
    this.tvDate = tvDate;
    this.tvEmail = tvEmail;
    this.tvHeader = tvHeader;
    this.tvType = tvType;
  }

  /**
   * Abstract so the implementation can register the observable, mark its dirty bit and schedule a
   * rebind; the getter below only returns the stored field.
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

  public abstract void setOrientation(@Nullable ObservableInt orientation);

  @Nullable
  public ObservableInt getOrientation() {
    return mOrientation;
  }

  /**
   * Inflates the header row into root, attaching it only when attachToRoot is true.
   */
  @NonNull
  public static NxpLoginHistoryHeaderRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates with no parent, so the caller is responsible for adding the returned root view
   * somewhere.
   */
  @NonNull
  public static NxpLoginHistoryHeaderRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static NxpLoginHistoryHeaderRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return (NxpLoginHistoryHeaderRowBinding)ViewDataBinding.inflateInternal(inflater, R.layout.nxp_login_history_header_row, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static NxpLoginHistoryHeaderRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return (NxpLoginHistoryHeaderRowBinding)ViewDataBinding.inflateInternal(inflater, R.layout.nxp_login_history_header_row, null, false, component);
  }

  /**
   * Wraps a view already inflated from nxp_login_history_header_row; the result is cast to this
   * type.
   */
  public static NxpLoginHistoryHeaderRowBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static NxpLoginHistoryHeaderRowBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (NxpLoginHistoryHeaderRowBinding)bind(component, view, R.layout.nxp_login_history_header_row);
  }
}
