/*
 * Connects a caution dialog layout to a view model. Five observable text fields fill three text
 * views and two buttons, and clicks on either button go to the view model's click listener.
 * Setting the view model, or a whole-value change in a tracked field, sets bits in mDirtyFlags and
 * requests a rebind. executeBindings then takes and clears those bits, re-reads only the fields
 * whose masks match, moves observer registrations, and pushes the strings into the views. Every
 * read and write of mDirtyFlags happens while synchronized on this.
 */
package com.callalin.npaccount.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.helper.widget.Flow;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.callalin.npaccount.BR;
import com.callalin.npaccount.R;
import com.callalin.npaccount.generated.callback.OnClickListener;

import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.toy.android.ui.store.view.NXPStoreMultiQuantityPaymentCautionView;

/**
 * Implements OnClickListener.Listener so the two callback objects built in the constructor route
 * clicks back into _internalCallbackOnClick with their source id.
 */
public class NxpStoreMultiQuantityPaymentCautionViewBindingImpl extends NxpStoreMultiQuantityPaymentCautionViewBinding implements OnClickListener.Listener {

    /**
     * Null because the layout includes no other layouts.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Lists views that have ids but no binding expressions, each with its slot in the bindings
        // array. Slots 6 to 8 hold the dialog, the separator and the button Flow, which reach the
        // superclass as fields but never receive bound values.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.mq_caution_dialog, 6);
        sViewsWithIds.put(R.id.mq_caution_separator, 7);
        sViewsWithIds.put(R.id.button_layout, 8);
    }
    // views
    @NonNull
    private final ConstraintLayout mboundView0;
    // listeners
    @Nullable
    private final View.OnClickListener mCallback14;
    @Nullable
    private final View.OnClickListener mCallback15;

    public NxpStoreMultiQuantityPaymentCautionViewBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the view tree into a 9-slot array: slot 0 is the root, slots 1 to 5
        // are the views with binding expressions, and slots 6 to 8 come from sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private NxpStoreMultiQuantityPaymentCautionViewBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 5 is the local field count, one per observable field that executeBindings registers
        // with ids 0 to 4. The bindings slots are cast in the order the superclass constructor
        // declares its view parameters.
        super(bindingComponent, root, 5
            , (Flow) bindings[8]
            , (Button) bindings[4]
            , (TextView) bindings[2]
            , (ConstraintLayout) bindings[6]
            , (TextView) bindings[3]
            , (TextView) bindings[1]
            , (View) bindings[7]
            , (Button) bindings[5]
            );
        // Clears the tags that mapBindings used to find these views, so they are not left on the
        // views.
        this.cancelButton.setTag(null);
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mqCautionDescription.setTag(null);
        this.mqCautionFooterDescription.setTag(null);
        this.mqCautionHeaderDescription.setTag(null);
        this.purchaseButton.setTag(null);
        setRootTag(root);
        // listeners
        mCallback14 = new OnClickListener(this, 1);
        mCallback15 = new OnClickListener(this, 2);
        // Marks everything dirty, so the first executeBindings sets all texts and installs the
        // click listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs. 0x40 is inside every mask in executeBindings (0x61,
                // 0x62, 0x64, 0x68, 0x70, 0x7f), and it is the only bit that installs click
                // listeners. So one full invalidate redoes every step.
                mDirtyFlags = 0x40L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit means executeBindings still has work to apply.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Returns false for a variable id this layout does not declare, so callers can tell the
        // variable was not accepted.
        boolean variableSet = true;
        if (BR.viewModel == variableId) {
            setViewModel((NXPStoreMultiQuantityPaymentCautionView.ViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable NXPStoreMultiQuantityPaymentCautionView.ViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x20 is in all five field masks but not in the listener check. A new model
            // therefore re-reads all five texts and moves the registrations to its fields, and the
            // click listeners stay as they are.
            mDirtyFlags |= 0x20L;
        }
        // viewModel is @Bindable in the base class, so anything observing this binding hears of
        // the swap.
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the id passed to updateRegistration in executeBindings. Ids 0 to 4 are
        // the five text fields in the order of flags 0 to 4. Returning true marks the binding
        // dirty and leads to a rebind. Unknown ids return false.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelCautionDescription((ObservableField<String>) object, fieldId);
            case 1 :
                return onChangeViewModelCancelButtonText((ObservableField<String>) object, fieldId);
            case 2 :
                return onChangeViewModelFooterDescription((ObservableField<String>) object, fieldId);
            case 3 :
                return onChangeViewModelHeaderDescription((ObservableField<String>) object, fieldId);
            case 4 :
                return onChangeViewModelPurchaseButtonText((ObservableField<String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelCautionDescription(ObservableField<String> ViewModelCautionDescription, int fieldId) {
        // Only BR._all, the id sent when the field's whole value is set, marks the binding dirty.
        // Any other property id is ignored and returns false.
        if (fieldId == BR._all) {
            synchronized(this) {
                    // Bit 0x1 together with the view-model bit 0x20 and the full-invalidate bit
                    // 0x40 makes the mask 0x61 used for the description text.
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelCancelButtonText(ObservableField<String> ViewModelCancelButtonText, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    // Bit 0x2 feeds the mask 0x62, which covers the cancel button text.
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelFooterDescription(ObservableField<String> ViewModelFooterDescription, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    // Bit 0x4 feeds the mask 0x64, which covers the footer text.
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelHeaderDescription(ObservableField<String> ViewModelHeaderDescription, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    // Bit 0x8 feeds the mask 0x68, which covers the header text.
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelPurchaseButtonText(ObservableField<String> ViewModelPurchaseButtonText, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    // Bit 0x10 feeds the mask 0x70, which covers the purchase button text.
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and clearing under the lock means a field change that arrives while the
            // views are being updated sets fresh bits for the next pass and is not lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        String viewModelCautionDescriptionGet = null;
        NXPStoreMultiQuantityPaymentCautionView.ViewModel viewModel = mViewModel;
        ObservableField<String> viewModelPurchaseButtonText = null;
        String viewModelFooterDescriptionGet = null;
        ObservableField<String> viewModelCancelButtonText = null;
        ObservableField<String> viewModelHeaderDescription = null;
        ObservableField<String> viewModelCautionDescription = null;
        ObservableField<String> viewModelFooterDescription = null;
        String viewModelHeaderDescriptionGet = null;
        String viewModelPurchaseButtonTextGet = null;
        String viewModelCancelButtonTextGet = null;

        // 0x7f is the union of all seven bits. Example: if only headerDescription changed,
        // dirtyFlags is 0x8. Then 0x8&0x61, 0x8&0x62 and 0x8&0x64 are all 0, while 0x8&0x68 is
        // 0x8. Only the header is read and set.
        if ((dirtyFlags & 0x7fL) != 0) {


            if ((dirtyFlags & 0x61L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.cautionDescription
                        viewModelCautionDescription = viewModel.cautionDescription;
                    }
                    // This runs even when the view model is null. Registering null drops the
                    // observer on the previous model's field, so old fields stop triggering
                    // rebinds.
                    updateRegistration(0, viewModelCautionDescription);


                    // If the view model or the field is null, the text stays null and null is
                    // passed to the view below.
                    if (viewModelCautionDescription != null) {
                        // read viewModel.cautionDescription.get()
                        viewModelCautionDescriptionGet = viewModelCautionDescription.get();
                    }
            }
            if ((dirtyFlags & 0x62L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.cancelButtonText
                        viewModelCancelButtonText = viewModel.cancelButtonText;
                    }
                    updateRegistration(1, viewModelCancelButtonText);


                    if (viewModelCancelButtonText != null) {
                        // read viewModel.cancelButtonText.get()
                        viewModelCancelButtonTextGet = viewModelCancelButtonText.get();
                    }
            }
            if ((dirtyFlags & 0x64L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.footerDescription
                        viewModelFooterDescription = viewModel.footerDescription;
                    }
                    updateRegistration(2, viewModelFooterDescription);


                    if (viewModelFooterDescription != null) {
                        // read viewModel.footerDescription.get()
                        viewModelFooterDescriptionGet = viewModelFooterDescription.get();
                    }
            }
            if ((dirtyFlags & 0x68L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.headerDescription
                        viewModelHeaderDescription = viewModel.headerDescription;
                    }
                    updateRegistration(3, viewModelHeaderDescription);


                    if (viewModelHeaderDescription != null) {
                        // read viewModel.headerDescription.get()
                        viewModelHeaderDescriptionGet = viewModelHeaderDescription.get();
                    }
            }
            if ((dirtyFlags & 0x70L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.purchaseButtonText
                        viewModelPurchaseButtonText = viewModel.purchaseButtonText;
                    }
                    updateRegistration(4, viewModelPurchaseButtonText);


                    if (viewModelPurchaseButtonText != null) {
                        // read viewModel.purchaseButtonText.get()
                        viewModelPurchaseButtonTextGet = viewModelPurchaseButtonText.get();
                    }
            }
        }
        // Only a full invalidate installs the listeners. The callbacks read mViewModel at click
        // time, so swapping the view model needs no rewiring.
        if ((dirtyFlags & 0x40L) != 0) {

            this.cancelButton.setOnClickListener(mCallback14);
            this.purchaseButton.setOnClickListener(mCallback15);
        }
        if ((dirtyFlags & 0x62L) != 0) {

            // The adapter compares the new text with the current one and skips the set when
            // nothing changed.
            TextViewBindingAdapter.setText(this.cancelButton, viewModelCancelButtonTextGet);
        }
        if ((dirtyFlags & 0x61L) != 0) {

            TextViewBindingAdapter.setText(this.mqCautionDescription, viewModelCautionDescriptionGet);
        }
        if ((dirtyFlags & 0x64L) != 0) {

            TextViewBindingAdapter.setText(this.mqCautionFooterDescription, viewModelFooterDescriptionGet);
        }
        if ((dirtyFlags & 0x68L) != 0) {

            TextViewBindingAdapter.setText(this.mqCautionHeaderDescription, viewModelHeaderDescriptionGet);
        }
        if ((dirtyFlags & 0x70L) != 0) {

            TextViewBindingAdapter.setText(this.purchaseButton, viewModelPurchaseButtonTextGet);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , View callbackArg_0) {
        // sourceId is the id given to each OnClickListener in the constructor.
        switch(sourceId) {
            case 1 : {
                // localize variables for thread safety
                // viewModel.onClickListener != null
                boolean viewModelOnClickListenerJavaLangObjectNull = false;
                // viewModel.onClickListener
                ObservableField<NXClickListener> viewModelOnClickListener = null;
                // viewModel.onClickListener.get()
                NXClickListener viewModelOnClickListenerGet = null;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // viewModelOnClickListenerGet != null
                boolean viewModelOnClickListenerGetJavaLangObjectNull = false;
                // viewModel
                NXPStoreMultiQuantityPaymentCautionView.ViewModel viewModel = mViewModel;


                // Each link of viewModel.onClickListener.get() is checked in turn. If the view
                // model, the listener field or its value is null, the click is dropped without
                // error.
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {


                    viewModelOnClickListener = viewModel.onClickListener;

                    viewModelOnClickListenerJavaLangObjectNull = (viewModelOnClickListener) != (null);
                    if (viewModelOnClickListenerJavaLangObjectNull) {


                        viewModelOnClickListenerGet = viewModelOnClickListener.get();

                        viewModelOnClickListenerGetJavaLangObjectNull = (viewModelOnClickListenerGet) != (null);
                        if (viewModelOnClickListenerGetJavaLangObjectNull) {


                            // Both buttons share one listener, which can tell them apart only by
                            // the view passed, here cancelButton.
                            viewModelOnClickListenerGet.onClick(cancelButton);
                        }
                    }
                }
                break;
            }
            case 2 : {
                // localize variables for thread safety
                // viewModel.onClickListener != null
                boolean viewModelOnClickListenerJavaLangObjectNull = false;
                // viewModel.onClickListener
                ObservableField<NXClickListener> viewModelOnClickListener = null;
                // viewModel
                NXPStoreMultiQuantityPaymentCautionView.ViewModel viewModel = mViewModel;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // viewModel.onClickListener.get()
                NXClickListener viewModelOnClickListenerGet = null;
                // viewModelOnClickListenerGet != null
                boolean viewModelOnClickListenerGetJavaLangObjectNull = false;


                // Same null chain as the cancel case: any missing link drops the click.
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {


                    viewModelOnClickListener = viewModel.onClickListener;

                    viewModelOnClickListenerJavaLangObjectNull = (viewModelOnClickListener) != (null);
                    if (viewModelOnClickListenerJavaLangObjectNull) {


                        viewModelOnClickListenerGet = viewModelOnClickListener.get();

                        viewModelOnClickListenerGetJavaLangObjectNull = (viewModelOnClickListenerGet) != (null);
                        if (viewModelOnClickListenerGetJavaLangObjectNull) {


                            // purchaseButton is passed as the clicked view.
                            viewModelOnClickListenerGet.onClick(purchaseButton);
                        }
                    }
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.cautionDescription
        flag 1 (0x2L): viewModel.cancelButtonText
        flag 2 (0x4L): viewModel.footerDescription
        flag 3 (0x8L): viewModel.headerDescription
        flag 4 (0x10L): viewModel.purchaseButtonText
        flag 5 (0x20L): viewModel
        flag 6 (0x40L): null
    flag mapping end*/
}
