/*
 * Binds one login-history data row: a LinearLayout holding an email TextView, a date TextView and
 * a GridLayout of member types, driven by an ObservableBoolean that decides whether the email
 * shows, an ObservableInt orientation and the history record. Each setter or observed change ORs a
 * bit into mDirtyFlags and asks for a rebind. executeBindings later takes and clears those bits
 * under the lock and pushes only the affected values into the views. The two observables are
 * watched through updateRegistration, while the record's fields are read only when the record
 * itself is set again or everything is invalidated.
 */
package com.callalin.npaccount.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.npaccount.BR;

public class NxpLoginHistoryDataRowBindingImpl extends NxpLoginHistoryDataRowBinding {

    /**
     * Both are null, so mapBindings handles no included layouts and finds the row's views only
     * through their binding tags.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }

    public NxpLoginHistoryDataRowBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The 4 asks mapBindings for a four-slot array, indexed exactly as the private constructor
        // casts it: root LinearLayout at 0, GridLayout at 1, email at 2, date at 3.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private NxpLoginHistoryDataRowBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 2 is the count of observed local fields, matching updateRegistration ids 0
        // (isEmailShown) and 1 (orientation) and the cases in onFieldChange.
        super(bindingComponent, root, 2
            , (androidx.gridlayout.widget.GridLayout) bindings[1]
            , (android.widget.LinearLayout) bindings[0]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[2]
            );
        // The tags were only needed to locate the views during mapBindings, so they are cleared
        // once the fields hold the views.
        this.glMemTypes.setTag(null);
        this.llDataInfo.setTag(null);
        this.tvDate.setTag(null);
        this.tvEmail.setTag(null);
        setRootTag(root);
        // Without this the first executeBindings would have no bits to act on and the row would
        // show nothing bound.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x8 alone matches every mask in executeBindings (0xf, 0x9 and 0xc all
                // contain it), so a full invalidation rebinds every view, for example on the first
                // pass after construction.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Only the four source bits 0x1 to 0x8 ever reach mDirtyFlags; the higher bits are set
            // on the local copy inside executeBindings.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // An unknown id returns false and leaves all state alone; a value of the wrong type for a
        // known id fails the cast with ClassCastException.
        boolean variableSet = true;
        if (BR.isEmailShown == variableId) {
            setIsEmailShown((androidx.databinding.ObservableBoolean) variable);
        }
        else if (BR.loginHistory == variableId) {
            setLoginHistory((kr.co.callalin.npaccount.auth.result.model.NXPToyLoginHistory) variable);
        }
        else if (BR.orientation == variableId) {
            setOrientation((androidx.databinding.ObservableInt) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setIsEmailShown(@Nullable androidx.databinding.ObservableBoolean IsEmailShown) {
        // Moves the change listener for local field 0 from the old observable to this one, so
        // later set() calls on it arrive through onFieldChange case 0; passing null just drops the
        // listener.
        updateRegistration(0, IsEmailShown);
        this.mIsEmailShown = IsEmailShown;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.isEmailShown);
        super.requestRebind();
    }
    @Override
    public void setLoginHistory(@Nullable kr.co.callalin.npaccount.auth.result.model.NXPToyLoginHistory LoginHistory) {
        // The record is not observed, so changing its fields in place shows up only after this
        // setter runs again or invalidateAll is called.
        this.mLoginHistory = LoginHistory;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.loginHistory);
        super.requestRebind();
    }
    @Override
    public void setOrientation(@Nullable androidx.databinding.ObservableInt Orientation) {
        updateRegistration(1, Orientation);
        this.mOrientation = Orientation;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.orientation);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The local field ids are the ones given to updateRegistration; a true return makes the
        // base class schedule a rebind, and an unknown id returns false.
        switch (localFieldId) {
            case 0 :
                return onChangeIsEmailShown((androidx.databinding.ObservableBoolean) object, fieldId);
            case 1 :
                return onChangeOrientation((androidx.databinding.ObservableInt) object, fieldId);
        }
        return false;
    }
    private boolean onChangeIsEmailShown(androidx.databinding.ObservableBoolean IsEmailShown, int fieldId) {
        // Only BR._all marks the email flag dirty; any other field id returns false and schedules
        // nothing.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeOrientation(androidx.databinding.ObservableInt Orientation, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and clearing under the lock means a setter that runs during this pass marks
            // its bit for the next pass instead of losing it.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        androidx.databinding.ObservableBoolean isEmailShown = mIsEmailShown;
        java.util.List<java.lang.Integer> loginHistoryMemTypes = null;
        boolean androidxDatabindingViewDataBindingSafeUnboxIsEmailShown = false;
        kr.co.callalin.npaccount.auth.result.model.NXPToyLoginHistory loginHistory = mLoginHistory;
        java.lang.String loginHistoryLastAccessDate = null;
        androidx.databinding.ObservableInt orientation = mOrientation;
        int androidxDatabindingViewDataBindingSafeUnboxOrientation = 0;
        java.lang.String loginHistoryEmail = null;
        int isEmailShownViewVISIBLEViewGONE = 0;
        int loginHistoryMemTypesSize = 0;
        int loginHistoryMemTypesSizeInt0ViewVISIBLEViewGONE = 0;

        // Bits 0x1 to 0x8 all pass this test, since srcMemType below depends on all three
        // variables; a null observable leaves its unboxed value at false or 0.
        if ((dirtyFlags & 0xfL) != 0) {

                if (isEmailShown != null) {
                    // read isEmailShown.get()
                    androidxDatabindingViewDataBindingSafeUnboxIsEmailShown = isEmailShown.get();
                }
            if ((dirtyFlags & 0x9L) != 0) {
                if (androidxDatabindingViewDataBindingSafeUnboxIsEmailShown) {
                        dirtyFlags |= 0x80L;
                }
                else {
                        dirtyFlags |= 0x40L;
                }
            }
            if (loginHistory != null) {
                // read loginHistory.memTypes
                loginHistoryMemTypes = loginHistory.memTypes;
            }
                if (orientation != null) {
                    // read orientation.get()
                    androidxDatabindingViewDataBindingSafeUnboxOrientation = orientation.get();
                }
            if ((dirtyFlags & 0x9L) != 0) {
                // read isEmailShown.get() ? View.VISIBLE : View.GONE
                isEmailShownViewVISIBLEViewGONE = (androidxDatabindingViewDataBindingSafeUnboxIsEmailShown) ? (View.VISIBLE) : (View.GONE);
            }
            // Example: memTypes null or empty gives size 0 and GONE for the grid, while a list of
            // 3 entries gives VISIBLE; a null record also leaves email and date null.
            if ((dirtyFlags & 0xcL) != 0) {
                if (loginHistoryMemTypes != null) {
                    // read loginHistory.memTypes.size()
                    loginHistoryMemTypesSize = loginHistoryMemTypes.size();
                }
                if ((loginHistoryMemTypesSize) > (0)) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
                // read loginHistory.memTypes.size() > 0 ? View.VISIBLE : View.GONE
                loginHistoryMemTypesSizeInt0ViewVISIBLEViewGONE = ((loginHistoryMemTypesSize) > (0)) ? (View.VISIBLE) : (View.GONE);
                if (loginHistory != null) {
                    // read loginHistory.lastAccessDate
                    loginHistoryLastAccessDate = loginHistory.lastAccessDate;
                    // read loginHistory.email
                    loginHistoryEmail = loginHistory.email;
                }
            }
        }

        // Runs only for a new record or a full invalidation; a change that sets just 0x2
        // (orientation) skips these text and grid-visibility updates.
        if ((dirtyFlags & 0xcL) != 0) {
            this.glMemTypes.setVisibility(loginHistoryMemTypesSizeInt0ViewVISIBLEViewGONE);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvDate, loginHistoryLastAccessDate);
            kr.co.callalin.toy.android.ui.auth.history.NXPLoginHistoryUIBindingAdapter.setEmailText(this.tvEmail, loginHistoryEmail);
        }
        // Example: after setOrientation alone the flags are 0x2, which passes 0xf but not 0xc or
        // 0x9, so only the grid is rebuilt, from the current memTypes, orientation and email flag.
        if ((dirtyFlags & 0xfL) != 0) {
            kr.co.callalin.toy.android.ui.auth.history.NXPLoginHistoryUIBindingAdapter.srcMemType(this.glMemTypes, loginHistoryMemTypes, androidxDatabindingViewDataBindingSafeUnboxOrientation, androidxDatabindingViewDataBindingSafeUnboxIsEmailShown);
        }
        // A null or false isEmailShown resolves to GONE for the email TextView.
        if ((dirtyFlags & 0x9L) != 0) {
            this.tvEmail.setVisibility(isEmailShownViewVISIBLEViewGONE);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): isEmailShown
        flag 1 (0x2L): orientation
        flag 2 (0x4L): loginHistory
        flag 3 (0x8L): null
        flag 4 (0x10L): loginHistory.memTypes.size() > 0 ? View.VISIBLE : View.GONE
        flag 5 (0x20L): loginHistory.memTypes.size() > 0 ? View.VISIBLE : View.GONE
        flag 6 (0x40L): isEmailShown.get() ? View.VISIBLE : View.GONE
        flag 7 (0x80L): isEmailShown.get() ? View.VISIBLE : View.GONE
    flag mapping end*/
}
