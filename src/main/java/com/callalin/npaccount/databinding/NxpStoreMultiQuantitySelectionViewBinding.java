/*
 * Declares the typed view references and the view-model slot for the multi-quantity selection
 * layout, along with static inflate and bind entry points. The non-deprecated overloads pass
 * DataBindingUtil's default component to the deprecated ones. Those inflate or bind
 * R.layout.nxp_store_multi_quantity_selection_view and return this type. setViewModel is abstract,
 * so a subclass decides how the model is stored and rebound.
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

import kr.co.callalin.toy.android.ui.store.view.NXPStepper;
import kr.co.callalin.toy.android.ui.store.view.NXPStoreMultiQuantitySelectionView;

public abstract class NxpStoreMultiQuantitySelectionViewBinding extends ViewDataBinding {

    @NonNull
    public final Flow buttonLayout;
    @NonNull
    public final Button cancelButton;
    @NonNull
    public final ConstraintLayout mqSelectionDialog;
    @NonNull
    public final TextView mqSelectionHeaderDescription;
    @NonNull
    public final Flow mqSelectionLayout;
    @NonNull
    public final TextView mqSelectionQuantityLabel;
    @NonNull
    public final View mqSelectionSeparator;
    @NonNull
    public final NXPStepper mqSelectionStepper;
    @NonNull
    public final Button purchaseButton;
    @Bindable
    protected NXPStoreMultiQuantitySelectionView.ViewModel mViewModel;

    /**
     * _localFieldCount is the number of observable fields a subclass may register. Each view
     * argument must match the field with the same name, because the assignments below copy them
     * one to one.
     */
    protected NxpStoreMultiQuantitySelectionViewBinding(Object _bindingComponent, View _root,
        int _localFieldCount, Flow buttonLayout, Button cancelButton,
        ConstraintLayout mqSelectionDialog, TextView mqSelectionHeaderDescription,
        Flow mqSelectionLayout, TextView mqSelectionQuantityLabel, View mqSelectionSeparator,
        NXPStepper mqSelectionStepper, Button purchaseButton) {
        super(_bindingComponent, _root, _localFieldCount);
        this.buttonLayout = buttonLayout;
        this.cancelButton = cancelButton;
        this.mqSelectionDialog = mqSelectionDialog;
        this.mqSelectionHeaderDescription = mqSelectionHeaderDescription;
        this.mqSelectionLayout = mqSelectionLayout;
        this.mqSelectionQuantityLabel = mqSelectionQuantityLabel;
        this.mqSelectionSeparator = mqSelectionSeparator;
        this.mqSelectionStepper = mqSelectionStepper;
        this.purchaseButton = purchaseButton;
    }

    @Nullable
    public NXPStoreMultiQuantitySelectionView.ViewModel getViewModel() {
        return mViewModel;
    }

    public abstract void setViewModel(@Nullable NXPStoreMultiQuantitySelectionView.ViewModel viewModel);

    @NonNull
    public static NxpStoreMultiQuantitySelectionViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // root supplies the layout parameters. With attachToRoot true the inflated view is also
        // added to root.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static NxpStoreMultiQuantitySelectionViewBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and does not attach, so the caller adds the root view itself.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static NxpStoreMultiQuantitySelectionViewBinding bind(@NonNull View view) {
        // Binds an already inflated view of this layout instead of inflating a new one.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static NxpStoreMultiQuantitySelectionViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // inflateInternal inflates through DataBindingUtil with the given component and returns
        // the binding it creates for the layout.
        return ViewDataBinding.<NxpStoreMultiQuantitySelectionViewBinding>inflateInternal(inflater, R.layout.nxp_store_multi_quantity_selection_view, root, attachToRoot, component);
    }

    @Deprecated
    @NonNull
    public static NxpStoreMultiQuantitySelectionViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Same as the four-argument form with a null root and attachToRoot false.
        return ViewDataBinding.<NxpStoreMultiQuantitySelectionViewBinding>inflateInternal(inflater, R.layout.nxp_store_multi_quantity_selection_view, null, false, component);
    }

    @Deprecated
    public static NxpStoreMultiQuantitySelectionViewBinding bind(@NonNull View view, @Nullable Object component) {
        // The cast is needed because bind returns the general ViewDataBinding type.
        return (NxpStoreMultiQuantitySelectionViewBinding)bind(component, view, R.layout.nxp_store_multi_quantity_selection_view);
    }
}
