/*
 * Keeps the login history alert's guide and description texts in step with one
 * NXPLoginHistoryAlertType. setLoginHistoryAlertType stores the type, sets bit 0x1 and requests a
 * rebind, while invalidateAll, which the constructor calls, sets bit 0x2 for a full refresh.
 * executeBindings takes and clears the bits and, if either bit is set, hands both text views and
 * the current type to NXPLoginHistoryUIBindingAdapter.setTextViewAttribute.
 */
package com.callalin.npaccount.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.callalin.npaccount.BR;
import com.callalin.npaccount.R;

import kr.co.callalin.toy.android.ui.auth.history.NXPLoginHistoryAlertType;
import kr.co.callalin.toy.android.ui.auth.history.NXPLoginHistoryUIBindingAdapter;

public class NxpLoginHistoryAlertViewBindingImpl extends NxpLoginHistoryAlertViewBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // The line view carries no binding expression, so it is found by R.id.line instead of by
        // tag and lands in slot 3 of the array that mapBindings fills.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.line, 3);
    }
    @NonNull
    private final android.widget.ScrollView mboundView0;

    public NxpLoginHistoryAlertViewBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Four slots: 0 is the root ScrollView, 1 the guide, 2 the description, and 3 the line
        // found by id.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private NxpLoginHistoryAlertViewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[1]
            , (android.view.View) bindings[3]
            , (android.widget.TextView) bindings[2]
            );
        // The line is left out of the tag clearing because it was looked up by id rather than by
        // tag.
        this.guide.setTag(null);
        this.mboundView0 = (android.widget.ScrollView) bindings[0];
        this.mboundView0.setTag(null);
        this.tvDesc.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Overwrites with 0x2, the full-refresh bit, so the first pass applies the type
                // even when no setter has run and the type is still null.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Returns false for any id other than loginHistoryAlertType, so the caller knows the
        // variable was not taken.
        if (BR.loginHistoryAlertType == variableId) {
            setLoginHistoryAlertType((NXPLoginHistoryAlertType) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setLoginHistoryAlertType(@Nullable NXPLoginHistoryAlertType LoginHistoryAlertType) {
        this.mLoginHistoryAlertType = LoginHistoryAlertType;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.loginHistoryAlertType);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returns false because this binding tracks no observable fields; its local field count is
        // 0.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        NXPLoginHistoryAlertType loginHistoryAlertType = mLoginHistoryAlertType;

        // Mask 0x3 covers the type bit 0x1 or the full refresh 0x2; both views receive the same
        // type, possibly null, and the adapter decides what each one shows.
        if ((dirtyFlags & 0x3L) != 0) {
            NXPLoginHistoryUIBindingAdapter.setTextViewAttribute(this.guide, loginHistoryAlertType);
            NXPLoginHistoryUIBindingAdapter.setTextViewAttribute(this.tvDesc, loginHistoryAlertType);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): loginHistoryAlertType
    flag mapping end*/
}
