/*
 * Binds a store quantity-selection layout to a ViewModel. Four ObservableField<String> members
 * supply the header description, the quantity label and the two button captions. Clicks on both
 * buttons and stepper changes are forwarded to listeners the ViewModel holds. Setting the
 * ViewModel, or a change in an observed field, ORs a bit into mDirtyFlags and requests a rebind.
 * executeBindings then takes and clears those bits, re-reads only the affected fields and pushes
 * the text into the views. Events enter through the two _internal callback methods, which fetch
 * the ViewModel's listener only when the event fires.
 */
package com.callalin.npaccount.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.npaccount.BR;
import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.toy.android.ui.store.view.NXPStepper;
import kr.co.callalin.toy.android.ui.store.view.NXPStoreMultiQuantitySelectionView;

public class NxpStoreMultiQuantitySelectionViewBindingImpl extends NxpStoreMultiQuantitySelectionViewBinding implements com.callalin.npaccount.generated.callback.OnClickListener.Listener, com.callalin.npaccount.generated.callback.OnStepperValueChangedListener.Listener {

    /**
     * No included layouts are declared, so mapBindings receives null for them.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Views found by plain id take bindings slots 6 to 9. Slots 0 to 5 hold the root and the
        // five views whose text or listeners are bound, which is why mapBindings is asked for 10
        // slots.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.mq_selection_dialog, 6);
        sViewsWithIds.put(R.id.mq_selection_separator, 7);
        sViewsWithIds.put(R.id.mq_selection_layout, 8);
        sViewsWithIds.put(R.id.button_layout, 9);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback7;
    /**
     * mCallback7 serves the cancel button, mCallback8 the purchase button and mCallback6 the
     * stepper. Each is created once in the constructor and attached only when bit 0x20 is set.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback8;
    @Nullable
    private final NXPStepper.OnStepperValueChangedListener mCallback6;
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;

    /**
     * mapBindings walks the inflated tree once and fills the 10-slot array that the private
     * constructor casts into typed view fields.
     */
    public NxpStoreMultiQuantitySelectionViewBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private NxpStoreMultiQuantitySelectionViewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 4 is the number of observable slots (0 to 3) that updateRegistration and
        // onFieldChange use. Every array index must match sViewsWithIds and the layout, or the
        // cast fails or the wrong view is stored.
        super(bindingComponent, root, 4
            , (androidx.constraintlayout.helper.widget.Flow) bindings[9]
            , (android.widget.Button) bindings[4]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[6]
            , (android.widget.TextView) bindings[1]
            , (androidx.constraintlayout.helper.widget.Flow) bindings[8]
            , (android.widget.TextView) bindings[2]
            , (android.view.View) bindings[7]
            , (kr.co.callalin.toy.android.ui.store.view.NXPStepper) bindings[3]
            , (android.widget.Button) bindings[5]
            );
        // Clearing the tags on the root and on the bound views removes the markers mapBindings
        // used to locate them.
        this.cancelButton.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mqSelectionHeaderDescription.setTag(null);
        this.mqSelectionQuantityLabel.setTag(null);
        this.mqSelectionStepper.setTag(null);
        this.purchaseButton.setTag(null);
        setRootTag(root);
        // listeners
        mCallback7 = new com.callalin.npaccount.generated.callback.OnClickListener(this, 2);
        mCallback8 = new com.callalin.npaccount.generated.callback.OnClickListener(this, 3);
        mCallback6 = new com.callalin.npaccount.generated.callback.OnStepperValueChangedListener(this, 1);
        // Schedules the first bind; until it runs, the views show no bound text and have no
        // listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 5 alone replaces the all-ones starting value. Every mask in executeBindings
                // includes 0x20, so the next pass re-reads all four fields and attaches the
                // listeners.
                mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit, including the starting one, means executeBindings still has work to do.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only the viewModel variable is accepted. Any other id returns false, so the caller can
        // tell that this layout does not use it.
        if (BR.viewModel == variableId) {
            setViewModel((NXPStoreMultiQuantitySelectionView.ViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(@Nullable NXPStoreMultiQuantitySelectionView.ViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 4 makes all four text masks (0x31, 0x32, 0x34, 0x38) match, so every text is
            // re-read from the new ViewModel. The listener block under 0x20 is skipped, which is
            // enough because the callbacks read mViewModel only when they fire.
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot passed to updateRegistration: 0 cancel text, 1 quantity label,
        // 2 header, 3 purchase text. A true result means a rebind is needed; unknown slots return
        // false.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelCancelButtonText((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeViewModelQuantityLabel((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 2 :
                return onChangeViewModelHeaderDescription((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 3 :
                return onChangeViewModelPurchaseButtonText((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelCancelButtonText(androidx.databinding.ObservableField<java.lang.String> ViewModelCancelButtonText, int fieldId) {
        // Only a whole-object change (BR._all), which ObservableField.set reports, marks bit 0
        // (0x1). Any other field id is ignored and returns false, so no rebind follows.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelQuantityLabel(androidx.databinding.ObservableField<java.lang.String> ViewModelQuantityLabel, int fieldId) {
        // Same rule as the cancel text, using bit 1 (0x2).
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelHeaderDescription(androidx.databinding.ObservableField<java.lang.String> ViewModelHeaderDescription, int fieldId) {
        // Same rule, using bit 2 (0x4).
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelPurchaseButtonText(androidx.databinding.ObservableField<java.lang.String> ViewModelPurchaseButtonText, int fieldId) {
        // Same rule, using bit 3 (0x8).
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Reading and zeroing the flags under one lock means a change that arrives during binding
        // sets fresh bits for another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String viewModelPurchaseButtonTextGet = null;
        java.lang.String viewModelCancelButtonTextGet = null;
        java.lang.String viewModelQuantityLabelGet = null;
        // mViewModel is read once, so every read in this pass sees the same instance.
        NXPStoreMultiQuantitySelectionView.ViewModel viewModel = mViewModel;
        androidx.databinding.ObservableField<java.lang.String> viewModelPurchaseButtonText = null;
        androidx.databinding.ObservableField<java.lang.String> viewModelCancelButtonText = null;
        androidx.databinding.ObservableField<java.lang.String> viewModelHeaderDescription = null;
        androidx.databinding.ObservableField<java.lang.String> viewModelQuantityLabel = null;
        java.lang.String viewModelHeaderDescriptionGet = null;

        // 0x3f covers all six bits. Each inner mask is one field's bit plus bit 4 (ViewModel
        // replaced) and bit 5 (full invalidate). For example, a cancel-text change sets only 0x1,
        // so only the 0x31 block matches and only the cancel caption is re-read and set.
        if ((dirtyFlags & 0x3fL) != 0) {


            if ((dirtyFlags & 0x31L) != 0) {

                    if (viewModel != null) {
                        // read ViewModel.cancelButtonText
                        viewModelCancelButtonText = viewModel.cancelButtonText;
                    }
                    // This runs even when the field is null, so a replacement ViewModel without
                    // this field stops the old field from being observed. Slot 0 routes later
                    // changes to onFieldChange case 0.
                    updateRegistration(0, viewModelCancelButtonText);


                    // A null ViewModel or field leaves the text null, and setText below applies
                    // that null to the button.
                    if (viewModelCancelButtonText != null) {
                        // read ViewModel.cancelButtonText.get()
                        viewModelCancelButtonTextGet = viewModelCancelButtonText.get();
                    }
            }
            if ((dirtyFlags & 0x32L) != 0) {

                    if (viewModel != null) {
                        // read ViewModel.quantityLabel
                        viewModelQuantityLabel = viewModel.quantityLabel;
                    }
                    // Slot 1 routes changes to onFieldChange case 1.
                    updateRegistration(1, viewModelQuantityLabel);


                    if (viewModelQuantityLabel != null) {
                        // read ViewModel.quantityLabel.get()
                        viewModelQuantityLabelGet = viewModelQuantityLabel.get();
                    }
            }
            if ((dirtyFlags & 0x34L) != 0) {

                    if (viewModel != null) {
                        // read ViewModel.headerDescription
                        viewModelHeaderDescription = viewModel.headerDescription;
                    }
                    // Slot 2 routes changes to onFieldChange case 2.
                    updateRegistration(2, viewModelHeaderDescription);


                    if (viewModelHeaderDescription != null) {
                        // read ViewModel.headerDescription.get()
                        viewModelHeaderDescriptionGet = viewModelHeaderDescription.get();
                    }
            }
            if ((dirtyFlags & 0x38L) != 0) {

                    if (viewModel != null) {
                        // read ViewModel.purchaseButtonText
                        viewModelPurchaseButtonText = viewModel.purchaseButtonText;
                    }
                    // Slot 3 routes changes to onFieldChange case 3.
                    updateRegistration(3, viewModelPurchaseButtonText);


                    if (viewModelPurchaseButtonText != null) {
                        // read ViewModel.purchaseButtonText.get()
                        viewModelPurchaseButtonTextGet = viewModelPurchaseButtonText.get();
                    }
            }
        }
        // batch finished
        if ((dirtyFlags & 0x20L) != 0) {

            // Listeners are attached only on a full invalidate. Replacing the ViewModel needs no
            // re-attach because the callbacks look up the listener when fired.
            this.cancelButton.setOnClickListener(mCallback7);
            kr.co.callalin.toy.android.ui.store.view.NXPStepper.setStepperValueChangedListener(this.mqSelectionStepper, mCallback6);
            this.purchaseButton.setOnClickListener(mCallback8);
        }
        if ((dirtyFlags & 0x31L) != 0) {

            // Each setText is guarded by the same mask as its read, so a view is updated only when
            // its text was re-read in this pass.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.cancelButton, viewModelCancelButtonTextGet);
        }
        if ((dirtyFlags & 0x34L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mqSelectionHeaderDescription, viewModelHeaderDescriptionGet);
        }
        if ((dirtyFlags & 0x32L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mqSelectionQuantityLabel, viewModelQuantityLabelGet);
        }
        if ((dirtyFlags & 0x38L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.purchaseButton, viewModelPurchaseButtonTextGet);
        }
    }
    // callback impls
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        // viewModel.onClickListener.get() != null
        boolean viewModelOnClickListenerJavaLangObjectNull = false;
        // viewModel.onClickListener.get()
        NXClickListener viewModelOnClickListenerGet = null;
        // viewModel
        NXPStoreMultiQuantitySelectionView.ViewModel viewModel = mViewModel;



        // Both buttons forward to the same viewModel.onClickListener, which tells them apart by
        // the View it receives: cancelButton for id 2, purchaseButton for id 3. The ViewModel, the
        // field and the field's value are each null-checked, so any missing link makes the click a
        // no-op.
        switch(sourceId) {
            case 2: {
                // viewModel != null
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {


                    // viewModel.onClickListener != null
                    viewModelOnClickListenerJavaLangObjectNull = (viewModel.onClickListener) != (null);
                    if (viewModelOnClickListenerJavaLangObjectNull) {




                        // viewModel.onClickListener.get()
                        viewModelOnClickListenerGet = viewModel.onClickListener.get();
                        // viewModel.onClickListener.get() != null
                        viewModelOnClickListenerJavaLangObjectNull = (viewModelOnClickListenerGet) != (null);
                        if (viewModelOnClickListenerJavaLangObjectNull) {

                            // The bound button field is passed, not callbackArg_0.
                            viewModelOnClickListenerGet.onClick(cancelButton);
                        }
                    }
                }
                break;
            }
            case 3: {
                // viewModel != null
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {


                    // viewModel.onClickListener != null
                    viewModelOnClickListenerJavaLangObjectNull = (viewModel.onClickListener) != (null);
                    if (viewModelOnClickListenerJavaLangObjectNull) {




                        // viewModel.onClickListener.get()
                        viewModelOnClickListenerGet = viewModel.onClickListener.get();
                        // viewModel.onClickListener.get() != null
                        viewModelOnClickListenerJavaLangObjectNull = (viewModelOnClickListenerGet) != (null);
                        if (viewModelOnClickListenerJavaLangObjectNull) {

                            viewModelOnClickListenerGet.onClick(purchaseButton);
                        }
                    }
                }
                break;
            }
        }
    }
    public final void _internalCallbackOnStepperValueChanged(int sourceId , kr.co.callalin.toy.android.ui.store.view.NXPStepper stepper) {
        // localize variables for thread safety
        // viewModel.onStepperValueChangedListener.get() != null
        boolean viewModelOnStepperValueChangedListenerJavaLangObjectNull = false;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        // viewModel
        NXPStoreMultiQuantitySelectionView.ViewModel viewModel = mViewModel;
        // viewModel.onStepperValueChangedListener.get()
        kr.co.callalin.toy.android.ui.store.view.NXPStepper.OnStepperValueChangedListener viewModelOnStepperValueChangedListenerGet = null;


        // viewModel != null
        viewModelJavaLangObjectNull = (viewModel) != (null);
        // The sourceId is never checked. A null ViewModel, field or listener ends the call without
        // effect.
        if (viewModelJavaLangObjectNull) {


            // viewModel.onStepperValueChangedListener != null
            viewModelOnStepperValueChangedListenerJavaLangObjectNull = (viewModel.onStepperValueChangedListener) != (null);
            if (viewModelOnStepperValueChangedListenerJavaLangObjectNull) {




                // viewModel.onStepperValueChangedListener.get()
                viewModelOnStepperValueChangedListenerGet = viewModel.onStepperValueChangedListener.get();
                // viewModel.onStepperValueChangedListener.get() != null
                viewModelOnStepperValueChangedListenerJavaLangObjectNull = (viewModelOnStepperValueChangedListenerGet) != (null);
                if (viewModelOnStepperValueChangedListenerJavaLangObjectNull) {


                    // The listener receives the bound mqSelectionStepper field rather than the
                    // stepper argument.
                    viewModelOnStepperValueChangedListenerGet.onStepperValueChanged(mqSelectionStepper);
                }
            }
        }
    }
    /* flag mapping
        flag 0 (0x1L): viewModel.cancelButtonText
        flag 1 (0x2L): viewModel.quantityLabel
        flag 2 (0x4L): viewModel.headerDescription
        flag 3 (0x8L): viewModel.purchaseButtonText
        flag 4 (0x10L): viewModel
        flag 5 (0x20L): null
    flag mapping end*/
}
