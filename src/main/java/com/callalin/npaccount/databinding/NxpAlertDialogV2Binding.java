/*
 * Declares the typed view handle for the nxp_alert_dialog_v2 layout. Five final fields reference
 * the negative and positive buttons, the title divider, and the message and title texts. Five
 * bindable variables hold the dialog, the message, the title and the two button labels. Getters
 * return the stored variables, while the setters are abstract so a subclass decides how each
 * change marks views for rebinding. The static inflate and bind overloads without a component
 * argument pass DataBindingUtil's default component to the deprecated overloads, which inflate or
 * bind against R.layout.nxp_alert_dialog_v2.
 */
package com.callalin.npaccount.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.callalin.npaccount.R;

import kr.co.callalin.toy.android.ui.common.view.NXPAlertDialogV2;

public abstract class NxpAlertDialogV2Binding extends ViewDataBinding {
  @NonNull
  public final Button btNegative;

  @NonNull
  public final Button btPositive;

  @NonNull
  public final View titleDivider;

  @NonNull
  public final TextView tvMessage;

  @NonNull
  public final TextView tvTitle;

  /**
   * The bindable fields are protected so the implementing subclass can assign them in its setters;
   * the getters below only read them back.
   */
  @Bindable
  protected NXPAlertDialogV2 mDialog;

  @Bindable
  protected String mMessage;

  @Bindable
  protected String mNegativeButtonName;

  @Bindable
  protected String mPositiveButtonName;

  @Bindable
  protected String mTitle;

  /**
   * The view arguments arrive already resolved from the inflated layout, and _localFieldCount
   * tells the base class how many observable fields it must track listeners for.
   */
  protected NxpAlertDialogV2Binding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btNegative, Button btPositive, View titleDivider, TextView tvMessage,
      TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btNegative = btNegative;
    this.btPositive = btPositive;
    this.titleDivider = titleDivider;
    this.tvMessage = tvMessage;
    this.tvTitle = tvTitle;
  }

  public abstract void setDialog(@Nullable NXPAlertDialogV2 Dialog);

  @Nullable
  public NXPAlertDialogV2 getDialog() {
    return mDialog;
  }

  public abstract void setMessage(@Nullable String Message);

  @Nullable
  public String getMessage() {
    return mMessage;
  }

  public abstract void setNegativeButtonName(@Nullable String NegativeButtonName);

  @Nullable
  public String getNegativeButtonName() {
    return mNegativeButtonName;
  }

  public abstract void setPositiveButtonName(@Nullable String PositiveButtonName);

  @Nullable
  public String getPositiveButtonName() {
    return mPositiveButtonName;
  }

  public abstract void setTitle(@Nullable String Title);

  @Nullable
  public String getTitle() {
    return mTitle;
  }

  @NonNull
  public static NxpAlertDialogV2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Supplies the default binding component so callers need none of their own; attachToRoot true
    // adds the inflated tree to root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static NxpAlertDialogV2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Wraps an existing view tree of this layout instead of inflating a new one.
   */
  public static NxpAlertDialogV2Binding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static NxpAlertDialogV2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<NxpAlertDialogV2Binding>inflateInternal(inflater, R.layout.nxp_alert_dialog_v2, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static NxpAlertDialogV2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null parent and attachToRoot false, the inflated root is returned unattached and the
    // caller places it.
    return ViewDataBinding.<NxpAlertDialogV2Binding>inflateInternal(inflater, R.layout.nxp_alert_dialog_v2, null, false, component);
  }

  @Deprecated
  public static NxpAlertDialogV2Binding bind(@NonNull View view, @Nullable Object component) {
    return (NxpAlertDialogV2Binding)bind(component, view, R.layout.nxp_alert_dialog_v2);
  }
}
