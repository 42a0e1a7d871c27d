/*
 * Declares the view handle for the nxp_login_history_data_row layout: a GridLayout, a
 * LinearLayout, and date and email texts. It also holds three bindable variables: one
 * NXPToyLoginHistory entry, whether the email is shown, and an orientation. The flag and the
 * orientation are ObservableBoolean and ObservableInt, library holders that notify listeners when
 * their value changes in place, whereas the login history object is replaced only through its
 * setter. Getters return the stored variables, the setters are abstract, and the inflate and bind
 * overloads resolve to R.layout.nxp_login_history_data_row, using DataBindingUtil's default
 * component when none is given.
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
import androidx.gridlayout.widget.GridLayout;

import com.callalin.npaccount.R;

import kr.co.callalin.npaccount.auth.result.model.NXPToyLoginHistory;

public abstract class NxpLoginHistoryDataRowBinding extends ViewDataBinding {
  @NonNull
  public final GridLayout glMemTypes;

  @NonNull
  public final LinearLayout llDataInfo;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvEmail;

  /**
   * Holds the holder object itself: replacing it goes through setIsEmailShown, while flipping its
   * value changes the same instance.
   */
  @Bindable
  protected ObservableBoolean mIsEmailShown;

  @Bindable
  protected NXPToyLoginHistory mLoginHistory;

  /**
   * An ObservableInt, so the orientation value can change inside the same holder after it has been
   * bound.
   */
  @Bindable
  protected ObservableInt mOrientation;

  /**
   * _localFieldCount comes from the subclass and sizes the base class's listener tracking for
   * observable fields.
   */
  protected NxpLoginHistoryDataRowBinding(Object _bindingComponent, View _root,
      int _localFieldCount, GridLayout glMemTypes, LinearLayout llDataInfo, TextView tvDate,
      TextView tvEmail) {
    super(_bindingComponent, _root, _localFieldCount);
    this.glMemTypes = glMemTypes;
    this.llDataInfo = llDataInfo;
    this.tvDate = tvDate;
    this.tvEmail = tvEmail;
  }

  public abstract void setIsEmailShown(@Nullable ObservableBoolean IsEmailShown);

  @Nullable
  public ObservableBoolean getIsEmailShown() {
    return mIsEmailShown;
  }

  public abstract void setLoginHistory(@Nullable NXPToyLoginHistory LoginHistory);

  @Nullable
  public NXPToyLoginHistory getLoginHistory() {
    return mLoginHistory;
  }

  public abstract void setOrientation(@Nullable ObservableInt Orientation);

  @Nullable
  public ObservableInt getOrientation() {
    return mOrientation;
  }

  @NonNull
  public static NxpLoginHistoryDataRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Supplies the default component; attachToRoot true adds the inflated row to root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static NxpLoginHistoryDataRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  public static NxpLoginHistoryDataRowBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static NxpLoginHistoryDataRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<NxpLoginHistoryDataRowBinding>inflateInternal(inflater, R.layout.nxp_login_history_data_row, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static NxpLoginHistoryDataRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and does not attach, so the caller places the row itself.
    return ViewDataBinding.<NxpLoginHistoryDataRowBinding>inflateInternal(inflater, R.layout.nxp_login_history_data_row, null, false, component);
  }

  @Deprecated
  public static NxpLoginHistoryDataRowBinding bind(@NonNull View view, @Nullable Object component) {
    return (NxpLoginHistoryDataRowBinding)bind(component, view, R.layout.nxp_login_history_data_row);
  }
}
