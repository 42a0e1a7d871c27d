/*
 * Declares the base binding for the multi-quantity payment caution dialog layout. It holds typed
 * references to eight of the layout's views and one bindable ViewModel, and leaves the setter
 * abstract for the implementing subclass. The static inflate and bind methods resolve instances
 * through ViewDataBinding with R.layout.nxp_store_multi_quantity_payment_caution_view, using
 * DataBindingUtil's default component when none is given. No observable holder is declared here,
 * so the number of watched fields is whatever the subclass passes as _localFieldCount.
 */
package com.callalin.npaccount.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.helper.widget.Flow;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.callalin.npaccount.R;

import kr.co.callalin.toy.android.ui.store.view.NXPStoreMultiQuantityPaymentCautionView;

/**
 * View fields are public and final, fixed at construction; mViewModel holds the current variable
 * value.
 */
public abstract class NxpStoreMultiQuantityPaymentCautionViewBinding extends ViewDataBinding {
  /**
   * Flow is a ConstraintLayout helper that arranges the views it references inside the parent
   * ConstraintLayout without being their parent.
   */
  @NonNull
  public final Flow buttonLayout;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final TextView mqCautionDescription;

  @NonNull
  public final ConstraintLayout mqCautionDialog;

  @NonNull
  public final TextView mqCautionFooterDescription;

  @NonNull
  public final TextView mqCautionHeaderDescription;

  /**
   * Typed as a plain View, so only View methods are available on the separator.
   */
  @NonNull
  public final View mqCautionSeparator;

  @NonNull
  public final Button purchaseButton;

  /**
   * Written only through the subclass's setViewModel; getViewModel returns it unchanged, and it
   * may be null.
   */
  @Bindable
  protected NXPStoreMultiQuantityPaymentCautionView.ViewModel mViewModel;

  /**
   * Receives views already located by the subclass and passes _localFieldCount unchanged to
   * ViewDataBinding.
   */
  protected NxpStoreMultiQuantityPaymentCautionViewBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Flow buttonLayout, Button cancelButton, TextView mqCautionDescription,
      ConstraintLayout mqCautionDialog, TextView mqCautionFooterDescription,
      TextView mqCautionHeaderDescription, View mqCautionSeparator, Button purchaseButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.buttonLayout = buttonLayout;
    this.cancelButton = cancelButton;
    this.mqCautionDescription = mqCautionDescription;
    this.mqCautionDialog = mqCautionDialog;
    this.mqCautionFooterDescription = mqCautionFooterDescription;
    this.mqCautionHeaderDescription = mqCautionHeaderDescription;
    this.mqCautionSeparator = mqCautionSeparator;
    this.purchaseButton = purchaseButton;
  }

  public abstract void setViewModel(@Nullable NXPStoreMultiQuantityPaymentCautionView.ViewModel viewModel);

  @Nullable
  public NXPStoreMultiQuantityPaymentCautionView.ViewModel getViewModel() {
    return mViewModel;
  }

  /**
   * Uses DataBindingUtil's default component and inflates with no parent, so the root gets no
   * parent layout params.
   */
  @NonNull
  public static NxpStoreMultiQuantityPaymentCautionViewBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * When attachToRoot is true the inflated layout is added to root; the returned binding still
   * refers to the inflated views.
   */
  @NonNull
  public static NxpStoreMultiQuantityPaymentCautionViewBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static NxpStoreMultiQuantityPaymentCautionViewBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<NxpStoreMultiQuantityPaymentCautionViewBinding>inflateInternal(inflater, R.layout.nxp_store_multi_quantity_payment_caution_view, null, false, component);
  }

  @NonNull
  @Deprecated
  public static NxpStoreMultiQuantityPaymentCautionViewBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable Object component) {
    return ViewDataBinding.<NxpStoreMultiQuantityPaymentCautionViewBinding>inflateInternal(inflater, R.layout.nxp_store_multi_quantity_payment_caution_view, root, attachToRoot, component);
  }

  /**
   * Binds to an already inflated view instead of inflating one; the cast expects the view to come
   * from the caution layout.
   */
  public static NxpStoreMultiQuantityPaymentCautionViewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static NxpStoreMultiQuantityPaymentCautionViewBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (NxpStoreMultiQuantityPaymentCautionViewBinding) ViewDataBinding.bind(component, view, R.layout.nxp_store_multi_quantity_payment_caution_view);
  }
}
