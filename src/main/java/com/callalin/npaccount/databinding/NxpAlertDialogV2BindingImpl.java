/*
 * Keeps the alert dialog's title, message and two button views in step with the bound strings.
 * Each string setter stores its value, sets its own bit in mDirtyFlags under the object's lock and
 * asks the base class to rebind. executeBindings later takes and clears those bits and, for each
 * dirty string, derives visibility from NXStringUtil.isNotEmpty, so a view whose text fails that
 * check is GONE. The divider is the one view that depends on two variables: it shows only when the
 * title and the message both pass. Bit 0x20 stands for a full refresh and is set by invalidateAll,
 * which the constructor calls.
 */
package com.callalin.npaccount.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.callalin.npaccount.BR;

import kr.co.callalin.toy.android.ui.common.view.NXPAlertDialogV2;

public class NxpAlertDialogV2BindingImpl extends NxpAlertDialogV2Binding {

    /**
     * Both tables stay null because every bound view is found through the layout's binding tags,
     * so no view needs a lookup by id.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public NxpAlertDialogV2BindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills 6 slots: slot 0 is the root ConstraintLayout, and slots 1 to 5 are the
        // title, divider, message, negative and positive views, as the casts in the private
        // constructor read them.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private NxpAlertDialogV2BindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[4]
            , (android.widget.Button) bindings[5]
            , (android.view.View) bindings[2]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[1]
            );
        // Clearing the tags removes the binding markers that mapBindings read from each view once
        // the view is resolved.
        this.btNegative.setTag(null);
        this.btPositive.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.titleDivider.setTag(null);
        this.tvMessage.setTag(null);
        this.tvTitle.setTag(null);
        setRootTag(root);
        // Forces the first executeBindings to fill every view, not just those whose setters have
        // run.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assignment rather than OR replaces the all-ones start value and any pending bits
                // with the single full-refresh bit 0x20, which every mask in executeBindings
                // includes.
                mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Reports pending work while any setter or invalidateAll has marked a bit that
            // executeBindings has not yet cleared.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Routes a value by its BR id and returns false for ids this layout does not declare, so
        // the caller can tell the variable was not taken; a value of the wrong type throws
        // ClassCastException at the cast.
        boolean variableSet = true;
        if (BR.dialog == variableId) {
            setDialog((NXPAlertDialogV2) variable);
        }
        else if (BR.message == variableId) {
            setMessage((java.lang.String) variable);
        }
        else if (BR.title == variableId) {
            setTitle((java.lang.String) variable);
        }
        else if (BR.negativeButtonName == variableId) {
            setNegativeButtonName((java.lang.String) variable);
        }
        else if (BR.positiveButtonName == variableId) {
            setPositiveButtonName((java.lang.String) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setDialog(@Nullable NXPAlertDialogV2 Dialog) {
        // Only stores the dialog: it sets no dirty bit, requests no rebind, and executeBindings
        // reads no view state from it.
        this.mDialog = Dialog;
    }
    @Override
    public void setMessage(@Nullable java.lang.String Message) {
        this.mMessage = Message;
        synchronized(this) {
            // Bit 0x2 marks the message; the title, negative and positive labels use 0x4, 0x8 and
            // 0x10.
            mDirtyFlags |= 0x2L;
        }
        // notifyPropertyChanged informs property listeners on this binding, separately from the
        // rebind of the layout's own views.
        notifyPropertyChanged(BR.message);
        super.requestRebind();
    }
    @Override
    public void setNegativeButtonName(@Nullable java.lang.String NegativeButtonName) {
        this.mNegativeButtonName = NegativeButtonName;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.negativeButtonName);
        super.requestRebind();
    }
    @Override
    public void setPositiveButtonName(@Nullable java.lang.String PositiveButtonName) {
        this.mPositiveButtonName = PositiveButtonName;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(BR.positiveButtonName);
        super.requestRebind();
    }
    @Override
    public void setTitle(@Nullable java.lang.String Title) {
        this.mTitle = Title;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.title);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and zeroing under the lock lets setters that run during this pass mark fresh
            // bits for the next pass instead of having them lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String message = mMessage;
        java.lang.String title = mTitle;
        java.lang.String negativeButtonName = mNegativeButtonName;
        java.lang.String positiveButtonName = mPositiveButtonName;
        int titleDividerVisibility = 0;
        int messageVisibility = 0;
        boolean messageNotEmpty = false;
        boolean titleNotEmpty = false;
        boolean titleAndMessageNotEmpty = false;
        int titleVisibility = 0;
        boolean negativeButtonNameNotEmpty = false;
        int negativeButtonVisibility = 0;
        boolean positiveButtonNameNotEmpty = false;
        int positiveButtonVisibility = 0;

        // Mask 0x22 is the message bit 0x2 or the full-refresh bit 0x20, so the message test runs
        // only when the message or everything changed.
        if ((dirtyFlags & 0x22L) != 0) {
                    // com.callalin.core.util.NXStringUtil.isNotEmpty(message)
                    messageNotEmpty = com.callalin.core.util.NXStringUtil.isNotEmpty(message);
                if((dirtyFlags & 0x22L) != 0) {
                    if(messageNotEmpty) {
                            // Bits from 0x40 upward are written only to the local copy and record
                            // which branch a test took; of these, only 0x2000 (title present) is
                            // read again below.
                            dirtyFlags |= 0x20000L;
                    }
                    else {
                            dirtyFlags |= 0x10000L;
                    }
                }
                    // messageNotEmpty ? View.VISIBLE : View.GONE
                    messageVisibility = messageNotEmpty ? View.VISIBLE : View.GONE;
        }
        // Mask 0x26 adds the message bit to the title's 0x24 because the divider depends on both;
        // the title's own visibility is still computed only under 0x24.
        if ((dirtyFlags & 0x26L) != 0) {
                    // com.callalin.core.util.NXStringUtil.isNotEmpty(title)
                    titleNotEmpty = com.callalin.core.util.NXStringUtil.isNotEmpty(title);
                if((dirtyFlags & 0x24L) != 0) {
                    if(titleNotEmpty) {
                            dirtyFlags |= 0x80L;
                    }
                    else {
                            dirtyFlags |= 0x40L;
                    }
                }
                if((dirtyFlags & 0x26L) != 0) {
                    if(titleNotEmpty) {
                            dirtyFlags |= 0x2000L;
                    }
                    else {
                            dirtyFlags |= 0x1000L;
                    }
                }
                if((dirtyFlags & 0x24L) != 0) {
                        // titleNotEmpty ? View.VISIBLE : View.GONE
                        titleVisibility = titleNotEmpty ? View.VISIBLE : View.GONE;
                }
        }
        if ((dirtyFlags & 0x28L) != 0) {
                    // com.callalin.core.util.NXStringUtil.isNotEmpty(negativeButtonName)
                    negativeButtonNameNotEmpty = com.callalin.core.util.NXStringUtil.isNotEmpty(negativeButtonName);
                if((dirtyFlags & 0x28L) != 0) {
                    if(negativeButtonNameNotEmpty) {
                            dirtyFlags |= 0x800L;
                    }
                    else {
                            dirtyFlags |= 0x400L;
                    }
                }
                    // negativeButtonNameNotEmpty ? View.VISIBLE : View.GONE
                    negativeButtonVisibility = negativeButtonNameNotEmpty ? View.VISIBLE : View.GONE;
        }
        if ((dirtyFlags & 0x30L) != 0) {
                    // com.callalin.core.util.NXStringUtil.isNotEmpty(positiveButtonName)
                    positiveButtonNameNotEmpty = com.callalin.core.util.NXStringUtil.isNotEmpty(positiveButtonName);
                if((dirtyFlags & 0x30L) != 0) {
                    if(positiveButtonNameNotEmpty) {
                            dirtyFlags |= 0x8000L;
                    }
                    else {
                            dirtyFlags |= 0x4000L;
                    }
                }
                    // positiveButtonNameNotEmpty ? View.VISIBLE : View.GONE
                    positiveButtonVisibility = positiveButtonNameNotEmpty ? View.VISIBLE : View.GONE;
        }
        // When only the title changed, the message branch above was skipped and messageNotEmpty is
        // still false, so it is recomputed here whenever the title is present. Example:
        // setTitle("Hi") with a null message leaves dirtyFlags 0x4, then sets 0x2000 and
        // recomputes messageNotEmpty as false, so the divider goes GONE.
        if ((dirtyFlags & 0x2000L) != 0) {
                    // com.callalin.core.util.NXStringUtil.isNotEmpty(message)
                    messageNotEmpty = com.callalin.core.util.NXStringUtil.isNotEmpty(message);
                if((dirtyFlags & 0x22L) != 0) {
                    if(messageNotEmpty) {
                            dirtyFlags |= 0x20000L;
                    }
                    else {
                            dirtyFlags |= 0x10000L;
                    }
                }
        }
        if ((dirtyFlags & 0x26L) != 0) {
                // the divider is shown only when both title and message are present
                titleAndMessageNotEmpty = titleNotEmpty ? messageNotEmpty : false;
                if(titleAndMessageNotEmpty) {
                        dirtyFlags |= 0x200L;
                }
                else {
                        dirtyFlags |= 0x100L;
                }
                    // titleAndMessageNotEmpty ? View.VISIBLE : View.GONE
                    titleDividerVisibility = titleAndMessageNotEmpty ? View.VISIBLE : View.GONE;
        }
        // Each view is written only when its own variable or a full refresh is dirty, so untouched
        // views keep their text and visibility.
        if ((dirtyFlags & 0x28L) != 0) {
            // TextViewBindingAdapter.setText compares with the current text and skips the write
            // when nothing changed, unlike a direct setText.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.btNegative, negativeButtonName);
            this.btNegative.setVisibility(negativeButtonVisibility);
        }
        if ((dirtyFlags & 0x30L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.btPositive, positiveButtonName);
            this.btPositive.setVisibility(positiveButtonVisibility);
        }
        if ((dirtyFlags & 0x26L) != 0) {
            // The divider is updated under 0x26, so a change to either the title or the message
            // re-evaluates it.
            this.titleDivider.setVisibility(titleDividerVisibility);
        }
        if ((dirtyFlags & 0x22L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvMessage, message);
            this.tvMessage.setVisibility(messageVisibility);
        }
        if ((dirtyFlags & 0x24L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvTitle, title);
            this.tvTitle.setVisibility(titleVisibility);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
